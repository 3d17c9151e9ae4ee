/*
 * Its init sets nothing, so the request keeps type 0, the GET default and no path.
 */
package com.baidu.netdisk.network.request;

public class CreateSuperFileRequest extends Request {

    @Override
    protected void init() {
    }

}
