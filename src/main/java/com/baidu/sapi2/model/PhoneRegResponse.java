package com.baidu.sapi2.model;

/**
 * The answer to a phone registration, filled by BusinessExecutor from the native JSON.
 */
public class PhoneRegResponse {
    public String mBduss;
    public String mPtoken;
    public String mStoken;
}
