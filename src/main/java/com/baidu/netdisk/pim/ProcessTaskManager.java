/*
 * Runs a list of ProcessTasks, hooking each one to itself. It calls its listener when the number
 * of finished calls equals the number of tasks.
 */
package com.baidu.netdisk.pim;

import com.baidu.netdisk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessTaskManager {

	private static final String TAG = "ProcessTaskManager";

	private List<ProcessTask> mTasks;
	private List<ProcessTask> mFinishTasks;
	
	private ProcessTaskListener mListener;

	public void setListener(ProcessTaskListener listener) {
		mListener = listener;
	}

	public ProcessTaskManager(List<ProcessTask> tasks) {
		mTasks = tasks;
		mFinishTasks = new ArrayList<ProcessTask>();
	}

	public void execute() {
		if (!CollectionUtils.isEmpty(mTasks)) {
			for (ProcessTask task : mTasks) {
				task.setHook(this);
				task.running = true;
				task.process();
			}
		}
	}

	void finish(ProcessTask task) {
		mFinishTasks.add(task);
		// This compares counts, not tasks. A task that calls finish twice is counted twice, and
		// adding a task later raises the target.
		if (mFinishTasks.size() == mTasks.size()) {
			if (mListener != null) {
				mListener.end();
			}
		}
	}

	public void executeAllTask() {
		for (ProcessTask task : mTasks) {
			// Tasks already running or finished are skipped, so only pending ones start here.
			if (!task.running && !task.finish) {
				task.running = true;
				task.process();
			}
		}
	}
	
	public void addTask(ProcessTask task) {
		if (task != null) {
			// The list passed to the constructor must accept add.
			mTasks.add(task);
			task.setHook(this);
		}
	}
	
	public void addTaskAndExecute(ProcessTask task) {
		if (task != null) {
			addTask(task);
			task.running = true;
			task.process();
		}
	}
}
