/*
 * Called once every task a manager holds has finished.
 */
package com.baidu.netdisk.pim;

interface ProcessTaskListener {
	public void end();
}
