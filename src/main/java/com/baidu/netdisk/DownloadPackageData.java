/*
 * Response data adding auth, url and list strings, all defaulting empty.
 */
package com.baidu.netdisk;

public class DownloadPackageData extends ResponseData {
	public String auth        = "";
	public String url         = "";
	public String list       = "";
}
