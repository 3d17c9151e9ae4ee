/*
 * Base of a handler chain. Each handler may hold a successor, and setSuccessor returns this so
 * calls can be chained. Subclasses supply handle.
 */
package com.baidu.netdisk.pim;

import android.content.Context;

public abstract class ProcesserHandler {
	
	private ProcesserHandler mSuccessor;
	
	protected OnFinishListener mOnFinishListener;
	
	public ProcesserHandler setSuccessor(ProcesserHandler successor) {
		mSuccessor = successor;
		return this;
	}
	
	public ProcesserHandler getSuccessor() {
		return mSuccessor;
	}
	
	public interface OnFinishListener {
		public void onFinish(Context ctx, int tag, Object data);
	}
	
	public abstract void handle();
}
