package com.baidu.netdisk.logic;

/**
 * Observers subscribe per event type, and removeListener drops an observer from all types at once.
 */
public interface Subject {

	/**
	 * Monitoring module for registered<br>
	 * Notifies the publisher to notify the subscriber of some public information.<br>
	 *
	 * @param observer
	 *            事件监听接口，页面、view 等需要把此接口实现，用于接收事件通知
	 * @param eventType
	 *            事件类型
	 */
	public void addListener(Observer observer, int... eventType);

	/**
	 * Unregister the listener before the publisher notifies the listener of
	 * some public information.<br>
	 *
	 * @param observer
	 *            事件监听接口，页面、view 等需要把此接口实现，用于接收事件通知
	 */
	public void removeListener(Observer observer);
}
