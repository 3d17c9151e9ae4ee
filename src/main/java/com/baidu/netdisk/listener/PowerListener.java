/*
 * Callbacks for reacting to battery power becoming adequate or running low.
 */
package com.baidu.netdisk.listener;

public interface PowerListener {
	/*电量充足时处理*/
	public void powerAdequated();
	/*电量不足时处理*/
	public void powerLacked();
}
