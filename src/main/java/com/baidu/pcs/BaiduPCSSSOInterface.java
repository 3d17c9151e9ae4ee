/*
 * Callbacks the SSO facade invokes for login results (complete, exception, cancel), for SSO
 * service events (token expiry, auth change, logout) and for the logout result.
 */
package com.baidu.pcs;

import android.os.Bundle;

public interface BaiduPCSSSOInterface {
	
	/**
	 *  用户Oauth过期，用户登陆使用
	 */
    public 	abstract void tokenExpires() ;  

	/**
	 * 用户Oauth更新，用户登陆更新使用
	 * @param values
	 */
    public 	abstract void onAuthChanged(Bundle values) ;  
	/**
	 *  用户登出，用户登陆成功使用
	 */
    public abstract void onLogout() ;

	/**
	 * 调用登陆，返回成功，用户登陆成功使用
	 * @param values
	 */
    public abstract void onLoginComplete(Bundle values);
	
	/**
	 * 登陆异常，用户登陆成功使用
	 */
	public void onLoginException();
	
	/**
	 * 返回登出结果，bStatus为true表示登出成功，为false表示登出失败
	 * @param bStatus
	 */
	public void onLogoutComplete(boolean bStatus) ;
	
	public abstract void onLoginCancel();
}
