package com.baidu.sapi2.model;

/**
 * The answer to a sign-in, filled by BusinessExecutor from the native JSON.
 */
public class LoginResponse {
    public boolean mNeedVerifyCode;
    public String mVcodeStr;
    public String mUsername;
    public String mUid;
    public String mEmail;
    public int mWeakPass;
    public String mBduss;
    public String mPtoken;
    public String mStoken;
    public String mAuth;
}
