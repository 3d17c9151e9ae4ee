/*
 * Base listener for the failure path: onFailed logs the error code, runs the subclass hook
 * excuteFailedProcess, then calls end(false) on the shared ProcessState singleton.
 */
package com.baidu.netdisk.pim;

import com.baidu.netdisk.io.Api;
import com.baidu.netdisk.util.NetDiskLog;

/**
 * 抽象Api.OnResultListener
 */
public abstract class AbstractOnResultListener<T> implements Api.OnResultListener<T> {

	private static final String TAG = "AbstractOnResultListener";

	/**
	 * 处理出错情况下的具体逻辑
	 * @param errorCode 错误码
	 */
	protected void excuteFailedProcess(int errorCode) {

	}

	/**
	 * Subclasses override the hook, not onFailed, so the ProcessState call still happens.
	 */
	@Override
	public void onFailed(int errorCode) {
		NetDiskLog.i(TAG, String.format("error code = %1$d", errorCode));
		excuteFailedProcess(errorCode);
		ProcessState.getInstance().end(false);
	}
}
