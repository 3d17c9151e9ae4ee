package com.baidu.netdisk.logic;

/**
 * BaseLogic calls onNotify on the main thread, once per registration matching the event type.
 */
public interface Observer {

	/**
	 * The notification method of the listener<br>
	 * The publisher use it to notify the listener of some public information.<br>
	 *
	 * @param event Custom classes containing information data
	 */
	public void onNotify(Event event);
}
