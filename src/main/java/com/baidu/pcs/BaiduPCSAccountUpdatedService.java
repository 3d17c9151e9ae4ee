/*
 * Keeps one cached Baidu account for the SDK and decides whether a caller gets credentials
 * straight from the cache or must go through the OAuth login dialog. startService fills the cache
 * from the current system account and registers for account changes. getAccount either answers
 * from the cache or runs the dialog, whose worker thread looks up the user name, registers the
 * device and refills the cache. logout and the system-account listener both clear the cache, and
 * the listener also tells the SSO listener. The cache, context and listener are fields of the one
 * shared instance, so startService must run before stopService or the account listener can use
 * mContext.
 */
package com.baidu.pcs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.netdisk.util.AccountUtils;

class BaiduPCSAccountUpdatedService {
	private BaiduPCSAccountUpdatedService(){
		
	}
	
	/**
	 * BaiduPCSAccountUpdatedService实例
	 */
	public static BaiduPCSAccountUpdatedService instance() {
		Log.d(LOG_TAG, "instance");
		
		// The object is created on the first call and reused for every later call.
		if (mInstance == null) {
			mInstance = new BaiduPCSAccountUpdatedService();
		}
		
		return mInstance; 			
	}
	
	/**
	 * Reads the current account once, here. The cached account then stays until logout or a logout
	 * event (the system account being removed), even if the system account changes.
	 */
	public void startService(BaiduPCSClient.SSOAccountListener listener, Context context)
	{
		Log.d(LOG_TAG, "startService");
		
		mContext = context;
		mListener = listener;
		mAccount = readAccount(context);
		// With a null handler the callbacks arrive on the main thread. With false, no callback
		// fires at registration, so the account just read is not checked again at once.
		AccountManager.get(context).addOnAccountsUpdatedListener(mAccountsListener, null, false);
	}
	
	/**
	 * Only the listeners and the OAuth instance are dropped. The cached account is kept, so
	 * getAccount can still answer without a dialog.
	 */
	public void stopService()
	{
		Log.d(LOG_TAG, "stopService");
		
		BaiduOAuth.removeInstance();
		AccountManager.get(mContext).removeOnAccountsUpdatedListener(mAccountsListener);
		mListener = null;
	}
	
	/**
	 * Returns true only when a valid cached account was handed to the listener right away. False
	 * means the listener was null, or the login dialog was started and its result comes later. A
	 * null listener does nothing and returns false.
	 */
	public boolean getAccount(final Context context, final String apiKey, final BaiduPCSClient.OAuthListener listener)
	{
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService getAccount +++");
		boolean ret = false;
		
		if (null != listener) {
			if (isAccountValid(mAccount)) {
				Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService getAccount isAccountValid");
				listener.onComplete(makeBundleByAccount(mAccount));
				ret = true;
			}
						
			if (false == ret) {
				Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService getAccount showLoginDialog");
				showLoginDialog(context, apiKey, listener);
			}
		}
		
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService getAccount ---");
		return ret;
	}
	
	/**
	 * 弹出登录百度透明授权【OAuth】窗口
	 */
	private void showLoginDialog(final Context context, final String apiKey, final BaiduPCSClient.OAuthListener listener) {
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService showLoginDialog +++");
		
		// The Handler binds to the calling thread's looper, so results posted through it run on
		// the thread that called getAccount, not on the worker thread.
		final Handler uiThreadHandler = new Handler();
		BaiduOAuth dialog = BaiduOAuth.instance(context);
		dialog.startDialogAuth(context, mbPermission, apiKey, new BaiduOAuth.DialogListener() {
			@Override
			public void onComplete(final Bundle values) {
				Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService showLoginDialog onComplete +++");
				
				if (null != listener) {
					// The user-name lookup and device registration run on this separate thread,
					// off the thread that delivered the dialog result.
					final Thread workThread = new Thread(new Runnable(){
						public void run() {
							final String token = values.getString("access_token");
							// With a missing or empty token the listener gets onException.
							if (null != token && token.length() > 0) {
								Log.d(LOG_TAG,
										"BaiduPCSAccountUpdatedService showLoginDialog null != token +++");
								
								BaiduOAuthUtility utility = new BaiduOAuthUtility();
								utility.setAccessToken(token);
								final String userName = utility.getUserName();
								
								// The device id goes to registration only when a telephony service
								// exists. Without one, registration is skipped and login still
								// completes.
								TelephonyManager tm = (TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE);
								if (tm != null) {
									String imei = tm.getDeviceId();
									utility.register(apiKey, imei);
								}
								
								BaiduPCSAccount account = new BaiduPCSAccount();
								account.accessToken = token;
								account.userName = userName;
								account.expiresDate = values.getString("expires_in");				
								final String bduss = values.getString("BDUSS");								
								account.bduss = bduss;
								// The cache is replaced before the listener is notified, so
								// getLoginStatus called from onComplete already returns the new
								// account.
								mAccount = account;
								
								// The bundle reaches the listener 100 ms later on the Handler's
								// thread. It carries the token, user name and BDUSS, but unlike
								// makeBundleByAccount it has no expires_in.
								uiThreadHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService showLoginDialog run +++");
										
										Bundle b = new Bundle();
										b.putString("access_token", token);
										b.putString("username", userName);
										b.putString("BDUSS", bduss);
										listener.onComplete(b);										
									}
								}, 100);
								Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService showLoginDialog null != token ---");
							} else {
								uiThreadHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onException("access_token is empty");
									}
								});
							}
						}
					});
					
					workThread.start();
				}
				
				Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService showLoginDialog onComplete ---");				
			}

			@Override
			public void onException(String msg) {
				// Dialog errors and cancellation pass straight to the caller's listener without
				// touching the cache.
				if (null != listener) {
					listener.onException(msg);
				}
			}

			@Override
			public void onCancel() {
				if (null != listener) {
					listener.onCancel();
				}
			}
		});
	}
	
	/**
	 * Returns true only if an account was cached, and clears that account either way. The
	 * server-side logout runs only for a non-empty token, on an AsyncTask background thread. A
	 * null or empty token just drops the local account.
	 */
	public boolean logout(String token)
	{
		boolean success = false;
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService logout +++");
		
		if (mAccount != null) {
			success = true;
			mAccount = null;
			if (null != token && token.length() > 0) {
				// 异步
				Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService RemoveAccountTask");
				new RemoveAccountTask().execute(token);
			}
		}
		
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService logout ---" + success);
		
		return success;
	}
	
	/**
	 * Yields null when nothing is cached. Otherwise it returns the cached fields with no expiry
	 * check.
	 */
	public Bundle getLoginStatus()
	{
		BaiduPCSAccount ret = null;
		if (0 == 0) {
			ret = mAccount;
		}
		return makeBundleByAccount(ret);
	}
	
	private void notifyLogoutEvent()
	{
		// Clearing first means the SSO listener's logout callback already sees getLoginStatus
		// return null.
		mAccount = null;
		
		Log.i(LOG_TAG, "BaiduPCSAccountUpdatedService notifyLogoutEvent +++");
		if (null != mListener) {
			mListener.logout();
			Log.i(LOG_TAG, "BaiduPCSAccountUpdatedService notifyLogoutEvent null != mListener");
		}
		
		Log.i(LOG_TAG, "BaiduPCSAccountUpdatedService notifyLogoutEvent ---");
	}
	
	/**
	 * Gives null when AccountUtils reports no current system account.
	 */
	private BaiduPCSAccount readAccount(Context context)
	{
		Account account = AccountUtils.getCurrentAccount(context);
		
		BaiduPCSAccount ret = null;
		if (account != null && account != null) {
			ret = parseAccountInfo(account, context);
		}
		
		return ret;
	}	
	
	private BaiduPCSAccount parseAccountInfo(Account account, Context context)
	{
		AccountManager mAccountMgr = AccountManager.get(context);
		BaiduPCSAccount ret = null;
		
		if (null != account) {
			ret = new BaiduPCSAccount();		
			ret.userName = account.name;
			// Token, BDUSS and expiry come from the account's user data under the same keys the
			// bundles use. Any missing key leaves that field null.
			ret.accessToken = mAccountMgr.getUserData(account, "access_token");
			ret.bduss = mAccountMgr.getUserData(account, "BDUSS");
			ret.expiresDate = mAccountMgr.getUserData(account, "expires_in");		
		}
		
		return ret;
	}
	
	private boolean isAccountValid(BaiduPCSAccount account)
	{
		boolean ret = false;
		
		// A null token, user name or expiry makes the account invalid, which sends getAccount to
		// the login dialog. Expiry is checked last, so isTokenExpired never sees null.
		if (null != account 
				&& null != account.accessToken
				&& null != account.userName
				&& null != account.expiresDate
				&& false == isTokenExpired(account.expiresDate)) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * The stored value is read as a millisecond timestamp and compared with the current time; for
	 * example, "1000" is long past and counts as expired. A value that fails to parse falls back
	 * to 0, so it also counts as expired.
	 */
	private boolean isTokenExpired(String expiresDate)
	{
		long currentDate = System.currentTimeMillis();
		long expiresDateLong = 0;
		try {
			expiresDateLong = Long.parseLong(expiresDate);
		} catch(Exception e){
		}
		
		return (currentDate >= expiresDateLong);
	}
	
	private Bundle makeBundleByAccount(BaiduPCSAccount account)
	{
		Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService makeBundleByAccount");
		Bundle ret = null;
		if (null != account) {
			Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService makeBundleByAccount account not null");
			
			ret = new Bundle();
			ret.putString("access_token", account.accessToken);
			ret.putString("BDUSS", account.bduss);
			ret.putString("username", account.userName);
			ret.putString("expires_in", account.expiresDate);
		}	
		
		return ret;
	}
	
	/**
	 * Logs the token out on the server, off the calling thread. A call with no parameters does
	 * nothing.
	 */
	private class RemoveAccountTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Log.d(LOG_TAG, "BaiduPCSAccountUpdatedService remove account task");
			if (null != params && params.length > 0) {
				BaiduOAuthUtility utility = new BaiduOAuthUtility();
				utility.setAccessToken(params[0]);
				utility.logout();
			}
			return null;
		}
	}
	
	private final OnAccountsUpdateListener mAccountsListener = new OnAccountsUpdateListener() {
		@Override
		public void onAccountsUpdated(Account[] accounts) {
			// A logout event fires only when an account was cached and the system no longer has a
			// current account. Adding or changing accounts while one remains leaves the cache
			// alone.
			if (mAccount != null && readAccount(mContext) == null) {
				notifyLogoutEvent();
			}
		}
	};
	private BaiduPCSClient.SSOAccountListener mListener = null;
	private Context mContext = null;
	private BaiduPCSAccount mAccount = null;
	/**
	 * These scope names are passed to every login dialog as the requested permissions.
	 */
	private String[] mbPermission = new String[] { "basic", "netdisk" }; // 获取授权的模块名称
	
	private static final String LOG_TAG = "BDPCSSSOSDK";
	
	private static BaiduPCSAccountUpdatedService mInstance = null;
}
