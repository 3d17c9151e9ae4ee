/*
 * Result summary of category, count, size and error number, printable through toString.
 */
package com.baidu.netdisk;

public class ResponseInfo {
	public int  category   = 0;
	public int  count      = 0;
	public long size       = 0;
	public int  errno      = 0;
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ResponseInfo = [");
		sb.append("category=" + category);
		sb.append(" count=" + count);
		sb.append(" size=" + size);
		sb.append(" errno=" + errno);
		sb.append("]");
		return sb.toString();
	}
	/**
	 * True only when count is zero; size and errno are not checked.
	 */
	public boolean zero() {
		return count == 0;
	}
}
