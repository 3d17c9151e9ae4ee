/*
 * Static SSO facade over BaiduPCSClient. startPCSSSOService forwards token expiry, auth change and
 * logout events to a BaiduPCSSSOInterface. login runs OAuth with the API key and keeps the
 * returned access_token in the static mbOauth. logout builds a new client with that stored token
 * and reports success as errorCode 0. So logout depends on an earlier successful login; before
 * one, the token is an empty string.
 */
package com.baidu.pcs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.netdisk.util.NetDiskLog;

public class BaiduPCSSSO  {
	
	private final static String mbApiKey = "YOUR_API_KEY";

	/**
	 * Shared by all calls; written only when OAuth completes and read only by logout.
	 */
	private static String mbOauth = "";
	
	private static final String TAG = "BaiduPCSSSO";
	public   BaiduPCSSSO(){
	}
	
	
	public static void cleanOAuthDialog() {
		NetDiskLog.e(TAG, "------------cleanOAuthDialog");
		BaiduPCSClient.handleExternalEvent(0);
	}
	
	public static void stopPCSSSOService() {
		NetDiskLog.e(TAG, "------------stopPCSSSOService");
		BaiduPCSClient.stopSSOService();
		
	}

	public static void startPCSSSOService(final Context fActivity ,final BaiduPCSSSOInterface baiduPCSSSOInterface)
	{
		NetDiskLog.e(TAG, "------------startSSOAccontService");
		// Each SSO event is mapped one-to-one to an interface callback; the interface is called
		// without a null check, so it must not be null here.
		BaiduPCSClient.startSSOService(fActivity, new BaiduPCSClient.SSOAccountListener() {			

			@Override
			public void tokenExpires() {				
				Log.i(TAG, "------------tokenExpires");
				baiduPCSSSOInterface.tokenExpires();
			}
		
			@Override
			public void oauthChanged(Bundle values) {
				Log.i(TAG, "------------oauthChanged");
				baiduPCSSSOInterface.onAuthChanged(values);
			}
			
			@Override
			public void logout() {
				Log.i(TAG, "------------logout");
				baiduPCSSSOInterface.onLogout();
				
			}
		});
		
	}
	    
	public static void login(final Activity fActivity,final BaiduPCSSSOInterface baiduPCSSSOInterface  ){
		try {	
			BaiduPCSClient pcsApi = new BaiduPCSClient();
			NetDiskLog.i(TAG,"------------login");
			pcsApi.startOAuth(fActivity, mbApiKey, new BaiduPCSClient.OAuthListener() {
				@Override
				public void onException(String msg) {
					// On failure a short toast is shown on the given activity before the callback
					// is notified.
					Toast.makeText(fActivity, "登陆失败，请检查网络", Toast.LENGTH_SHORT).show();
					NetDiskLog.i(TAG, "------------onLoginException" + msg);
					baiduPCSSSOInterface.onLoginException();
				}

				@Override
				public void onComplete(Bundle values) {
					// The token is kept statically so that a later logout call can authenticate.
					mbOauth = values.getString("access_token");
					NetDiskLog.i(TAG, "------------onComplete");
					baiduPCSSSOInterface.onLoginComplete(values);
				}
				
				@Override
				public void onCancel() {
					NetDiskLog.i(TAG, "------------onCancel");
					baiduPCSSSOInterface.onLoginCancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * 退出接口
	 */
	public static void logout(final Activity fActivity, final BaiduPCSSSOInterface baiduPCSSSOInterface) {
		BaiduPCSClient api = new BaiduPCSClient();
		api.setAccessToken(mbOauth);
		// The logout request runs on the caller's thread, and its errorCode decides the boolean
		// passed to onLogoutComplete.
		final BaiduPCSActionInfo.PCSSimplefiedResponse response = api.logout();
		NetDiskLog.i(TAG,"--------------------logout" + response.errorCode+" msg:"+ response.message);
		if (baiduPCSSSOInterface != null) {
			baiduPCSSSOInterface.onLogoutComplete(response.errorCode == 0);
		}
	}

	
}
