/*
 * Holds one login's credentials as package-visible strings: access token, BDUSS, user name and
 * expiry date. It also compares two accounts field by field.
 */
package com.baidu.pcs;

import android.util.Log;

/**
 * 
 *账户信息类
 */
public class BaiduPCSAccount {
    public static final String ACCOUNT_TYPE = "com.baidu.pcs.ssoaccount.sdk.account.type";
    String accessToken = null;
    String bduss = null;
    String userName = null;
    String expiresDate = null;
    /**
     * This overloads Object.equals rather than overriding it, so only callers with a
     * BaiduPCSAccount-typed argument reach it. It returns false whenever any of this account's
     * fields is null, even if the other account matches.
     */
    public boolean equals(BaiduPCSAccount account) {
        Log.d("BDPCSSSOSDK",
                          "BaiduPCSAccount equals");
        boolean ret = false;
        if (account == null || this.accessToken == null || this.bduss == null
            || this.userName == null || this.expiresDate == null)
            ret = false;
        else {
            Log.d("BDPCSSSOSDK",
                              "BaiduPCSAccount account is not null");
            ret = this.accessToken.equals(account.accessToken)
                && this.bduss.equals(account.bduss)
                && this.userName.equals(account.userName)
                && this.expiresDate.equals(account.expiresDate);
        }
        return ret;
    }
}
