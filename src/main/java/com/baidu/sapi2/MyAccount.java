/*
 * Holds the signed-in account's tokens and profile fields in a process-wide singleton and persists
 * them through UtilConfig. The first getInstance call loads state in one of two ways. It either
 * moves a bduss and username found in the legacy "settings" shared preferences into UtilConfig and
 * clears that file, or it reads every field back from UtilConfig. Setters change memory only;
 * setBduss is the only call that writes all nine fields and commits, so other fields should be set
 * before it.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.UtilConfig;

public class MyAccount {

    private static final String TAG = "Account";
    /**
     * Key names are shared by the legacy preferences file and UtilConfig; renaming one loses the
     * stored value.
     */
    private static String PREFS_FILE = "settings";
    private static String USERNAME = "account_name";
    private static String BDUSS = "account_bduss";
    private static String PHONE = "account_phone";
    private static String UID = "account_uid";
    private static String AUTH = "account_auth";
    private static String PTOKEN = "account_ptoken";
    private static String STOKEN = "account_stoken";
    private static String WEAKPASS = "account_weakpass";
    private static String EMAIL = "account_email";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile MyAccount mInstance = null;

    private String mUid;
    private String mBduss = null;
    private String mUsername = null; // 用户名
    private String mPhoneNum = null;

    private String weakPass;
    private String email;
    private String stoken;

    private String mAuth;

    private String pToken = null;

    /**
     * A null context skips loading and leaves every field null, yet getInstance still caches that
     * empty instance.
     */
    private MyAccount(Context context) throws IllegalArgumentException {
        if (context != null) {
            initAccount(context);
        }
    }

    public static MyAccount getInstance(Context context)
            throws IllegalArgumentException {
        // The context matters only on the call that creates the instance; later calls ignore it.
        if (mInstance == null) {
            synchronized (MyAccount.class) {
                if (mInstance == null) {
                    NetDiskLog.d(TAG, "get instantce");
                    mInstance = new MyAccount(context);
                    return mInstance;
                }
            }
        }
        return mInstance;
    }

    public String getBduss() {
        return mBduss;
    }

    public String getPtoken() {
        return pToken;
    }

    /*
     * 内存中没有用户名时，从外部公共配置存放处读取
     */
    public String getUsername() {
        // A null or empty in-memory name falls back to whatever was last committed to UtilConfig
        // under the username key.
        return TextUtils.isEmpty(mUsername) ? UtilConfig.getString(USERNAME)
                : mUsername;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Every field is handed to putString, nulls included, so values from the other setters are
     * persisted only when this method runs.
     */
    public void setBduss(String newBduss) {
        NetDiskLog.v("token_debug", "setBduss");
        mBduss = newBduss;
        // 下面将所有内容都放并且commit一下
        UtilConfig.putString(USERNAME, mUsername);
        UtilConfig.putString(UID, mUid);
        UtilConfig.putString(PHONE, mPhoneNum);
        UtilConfig.putString(BDUSS, mBduss);
        UtilConfig.putString(PTOKEN, pToken);
        UtilConfig.putString(STOKEN, stoken);
        UtilConfig.putString(AUTH, mAuth);
        UtilConfig.putString(WEAKPASS, weakPass);
        UtilConfig.putString(EMAIL, email);
        UtilConfig.commit();
    }

    public void setUsername(String username) {
        NetDiskLog.d(TAG, "set username:" + username);
        mUsername = username;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * Returns the same field as getPtoken.
     */
    public String getpToken() {
        return pToken;
    }

    public void setpToken(String pToken) {
        this.pToken = pToken;
    }

    public String getmAuth() {
        return mAuth;
    }

    public void setmAuth(String mAuth) {
        this.mAuth = mAuth;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeakPass() {
        return weakPass;
    }

    public void setWeakPass(String weakPass) {
        this.weakPass = weakPass;
    }

    private void initAccount(Context context) {
        NetDiskLog.d(TAG, "init account" + mUsername);
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                0);
        // A bduss in the legacy preferences takes priority over anything already in UtilConfig.
        mBduss = settings.getString(BDUSS, null);
        if (mBduss != null) {
            // Only the username and bduss are carried over; uid, phone, tokens, weakpass and email
            // stay null in memory until set again.
            mUsername = settings.getString(USERNAME, null);
            // 这里也保存一下
            UtilConfig.putString(USERNAME, mUsername);
            UtilConfig.putString(BDUSS, mBduss);
            UtilConfig.commit();
            NetDiskLog.v(TAG, "mBduss != null");
            // Clearing the legacy file sends later launches into the else branch, which reads from
            // UtilConfig.
            settings.edit().clear().commit();
        } else {
            // Each getString uses a null default, so a key with nothing stored leaves its field
            // null.
            mBduss = UtilConfig.getString(BDUSS, null);
            mUsername = UtilConfig.getString(USERNAME, null);
            mUid = UtilConfig.getString(UID, null);
            mPhoneNum = UtilConfig.getString(PHONE, null);
            mAuth = UtilConfig.getString(AUTH, null);
            stoken = UtilConfig.getString(STOKEN, null);
            pToken = UtilConfig.getString(PTOKEN, null);
            weakPass = UtilConfig.getString(WEAKPASS, null);
            email = UtilConfig.getString(EMAIL, null);
            NetDiskLog.v(TAG, "mUserName=" + mUsername);
        }
        NetDiskLog.d(TAG, "init2 account" + mUsername);
    }
}
