/*
 * Generic response holder: one string and two longs, defaulting to empty and zero.
 */
package com.baidu.netdisk;

public class ResponseData {
	public String str_data1  = "";
	public long long_data1   = 0;
	public long long_data2   = 0;
}
