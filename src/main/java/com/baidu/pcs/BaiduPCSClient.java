/*
 * Entry point that hands account sharing and OAuth sign-in to the shared
 * BaiduPCSAccountUpdatedService instance. The static methods start and stop that service, and
 * startOAuth gets an account through it. An instance holds the access token that logout passes on.
 */
package com.baidu.pcs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

/**
 * PCS账号共享（SSO）与OAuth登录的入口。
 */
public class BaiduPCSClient {
    private static final String TAG = "BaiduPCSClient";

    /**
     * 外部事件：关闭OAuth登录窗口
     */
    private static final int Event_CleanOAuthDialog = 0;

    /**
     * Set only through setAccessToken; logout hands it to the service, and it is null when never
     * set.
     */
    private String mAccessToken = null;

    public BaiduPCSClient() {
    }

    /**
     * 账号共享服务的事件回调
     */
    public static interface SSOAccountListener {
        /**
         * 授权过期
         */
        public void tokenExpires();

        /**
         * 授权变化
         */
        public void oauthChanged(Bundle values);

        /**
         * 账号已登出
         */
        public void logout();
    }

    /**
     * OAuth登录结果回调；onComplete的values含access_token、username、BDUSS。
     */
    public static interface OAuthListener {
        public void onException(String msg);

        public void onComplete(Bundle values);

        public void onCancel();
    }

    public static void handleExternalEvent(int event) {
        NetDiskLog.d(TAG, "handleExternalEvent " + event);
        // Only Event_CleanOAuthDialog (0) has an effect, which is to drop the BaiduOAuth instance;
        // any other value is only logged.
        if (event == Event_CleanOAuthDialog) {
            BaiduOAuth.removeInstance();
        }
    }

    /**
     * 启动账号共享服务，账号事件通过listener通知。
     */
    public static void startSSOService(Context context, SSOAccountListener listener) {
        BaiduPCSAccountUpdatedService.instance().startService(listener, context);
    }

    public static void stopSSOService() {
        BaiduPCSAccountUpdatedService.instance().stopService();
    }

    /**
     * 获取授权：已有有效的共享账号时直接回调onComplete，否则弹出OAuth登录窗口。
     */
    public void startOAuth(Activity activity, String apiKey, OAuthListener listener) {
        BaiduPCSAccountUpdatedService.instance().getAccount(activity, apiKey, listener);
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * Drops the held account at once and revokes the token in the background, so it does not
     * block the caller. errorCode is 0 when an account was held.
     */
    public PCSSimplefiedResponse logout() {
        PCSSimplefiedResponse ret = new PCSSimplefiedResponse();
        // When the service's logout returns false, errorCode keeps its starting -1 and only
        // message is set.
        if (BaiduPCSAccountUpdatedService.instance().logout(mAccessToken)) {
            ret.errorCode = 0;
        } else {
            ret.message = "no account";
        }
        return ret;
    }
}
