/*
 * Holds one process-wide PIM permission flag, true at start. It is read and written under the
 * class lock.
 */
package com.baidu.netdisk.pim;

/**
 * 联系人相关的权限
 */
public class PimPemission {

	private static final String TAG = "PimPemission";

	private static boolean pimPemission = true;

	public static boolean hasPimAnim = false;

	/**
	 * 获取是否拥有pim的权限
	 *
	 * @return 是否拥有pim的权限
	 */
	public static synchronized boolean hasPimPemission() {
		return pimPemission;
	}

	public static synchronized void setPimPemission(boolean has) {
		pimPemission = has;
	}
}
