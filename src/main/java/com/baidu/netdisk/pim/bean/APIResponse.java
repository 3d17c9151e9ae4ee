/*
 * Declares only a private log tag constant and no other members.
 */
package com.baidu.netdisk.pim.bean;

public class APIResponse {

    private static final String TAG = "APIResponse";

}
