/*
 * Checked exception that carries a numeric server error code along with the message passed to
 * Exception.
 */
package com.baidu.netdisk.io.exception;

public class RemoteException extends Exception {
	
	private static final long serialVersionUID = -1460894893738016580L;

	private int mErrorCode;
	
	public RemoteException(int errorCode, String errorMessage) {
		super(errorMessage);
		mErrorCode = errorCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
