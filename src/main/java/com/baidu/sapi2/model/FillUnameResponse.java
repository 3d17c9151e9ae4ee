package com.baidu.sapi2.model;

/**
 * The answer to filling in a user name, filled by BusinessExecutor from the native JSON.
 */
public class FillUnameResponse {
    public String mBduss;
    public String mPtoken;
    public String mStoken;
}
