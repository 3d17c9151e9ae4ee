package com.baidu.sapi2.model;

/**
 * The answer to a sign-out, filled by BusinessExecutor from the native JSON.
 */
public class LogoutResponse {
    public String mUid;
    public String mBduss;
    public String mUsername;
}
