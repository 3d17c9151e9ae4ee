package com.baidu.netdisk.network;

/**
 * request listener
 */
public interface TaskListener {
	/**
	 * when request start
	 * 
	 * @param task the subclass of AsyncTask
	 */
	void taskStarted(HttpTask task);

	/**
	 * progress of the request
	 * 
	 * @param task the subclass of AsyncTask
	 * @param progress the progress of the request
	 */
	void taskProgress(HttpTask task, Progress progress);

	/**
	 * when request is finished
	 * 
	 * @param task the subclass of AsyncTask
	 * @param result the response of the request
	 */
	void taskCompleted(HttpTask task, Response result);

	/**
	 * when failed
	 * 
	 * @param task the subclass of AsyncTask
	 * @param e the exception of when failed
	 */
	void taskFailed(HttpTask task, Throwable e);

	/**
	 * when canceled
	 * 
	 * @param task
	 */
	void taskCancelled(HttpTask task);
}
