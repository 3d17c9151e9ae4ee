/*
 * Response data adding total and incremental sizes and a my_bind flag.
 */
package com.baidu.netdisk;

public class BindData extends ResponseData {
	public long total_size   = 0;
	public long inc_size     = 0;
	public int  my_bind      = 0;
}
