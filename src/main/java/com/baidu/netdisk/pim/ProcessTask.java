/*
 * Base for one unit of sync work. A subclass runs in process and calls finish, which needs setHook
 * first so the manager can count it.
 */
package com.baidu.netdisk.pim;

public abstract class ProcessTask {
	private static final String TAG = "ProcessTask";
	
	public boolean running;

	public boolean finish;

	private ProcessTaskManager processTaskManager;

	public abstract void process();
	
	public void finish() {
		running = false;
		finish = true;
		processTaskManager.finish(this);
	}
	
	public void setHook(ProcessTaskManager processTaskManager) {
		this.processTaskManager = processTaskManager;
	}
}
