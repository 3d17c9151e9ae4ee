/*
 * Mutable holder for an error number, a cursor string, hasMore and needReset flags, and a HashMap
 * from string keys to Nodes. It has no logic of its own, and getEntries hands back the same map
 * object that setEntries stored.
 */
package com.baidu.netdisk.info;

import com.baidu.netdisk.filesystem.Node;

import java.util.HashMap;

public class NetFileDiffInfo {
	/**
	 * Starts at 0, the same value as ErrorCode.ERROR_CODE_SUCCESS.
	 */
	private int errorno = 0;
	private boolean hasMore;
	private boolean needReset;
	private String cursor;
	private HashMap<String, Node> entries;
	
	public int getErrorno() {
		return errorno;
	}
	
	public void setErrorno(int errorno) {
		this.errorno = errorno;
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isNeedReset() {
		return needReset;
	}

	public void setNeedReset(boolean needReset) {
		this.needReset = needReset;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public HashMap<String, Node> getEntries() {
		return entries;
	}

	public void setEntries(HashMap<String, Node> entries) {
		this.entries = entries;
	}

	
}
