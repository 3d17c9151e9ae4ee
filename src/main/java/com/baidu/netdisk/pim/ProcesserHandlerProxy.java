/*
 * Forwards handle to the ContactAvatarRetrieveProcessor instance it gets with a new ContactProcess
 * when constructed.
 */
package com.baidu.netdisk.pim;

public class ProcesserHandlerProxy extends ProcesserHandler {
	
	private final ProcesserHandler mHandler;
	
	public ProcesserHandlerProxy() {
		this.mHandler = ContactAvatarRetrieveProcessor.getInstance(new ContactProcess());
	}

	@Override
	public void handle() {
		mHandler.handle();
	}

}
