/*
 * Process-wide album backup state, reached through a lazily created singleton. It tracks whether a
 * backup run is active, per-type adding and deleting flags for keys 1 and 2, and a separate plain
 * deleting flag. Adding state is guarded by addLock and deleting state by the instance monitor, so
 * the two change independently. Every setAdding call sends an add-start or add-end message through
 * MessageUtil.
 */
package com.baidu.netdisk.logic;

import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlbumState {
	
	private static final String TAG = "AlbumState";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile AlbumState state;
	
	private Object addLock = new Object();
	
	/**
	 * This is derived from addingMap and is true when no type is marked adding; it starts as true
	 * before any setAdding call.
	 */
	private boolean isAddStop;
	
	private boolean isRunning;
	
	private boolean isDeleting;
	private boolean runAfterDel;
	
	private HashMap<Integer, Boolean> runningMap;
	private HashMap<Integer, Boolean> addingMap;
	private ArrayList<Integer> addTypeList;
	private HashMap<Integer, Boolean> deletingMap;
	
	private AlbumState() {
		isAddStop = true;
		isRunning = false;
		
		isDeleting = false;
		runAfterDel = false;
		
		runningMap = new HashMap<Integer, Boolean>();
		addingMap = new HashMap<Integer, Boolean>();
		addTypeList = new ArrayList<Integer>();
		deletingMap = new HashMap<Integer, Boolean>();
	}
	
	public static AlbumState getInstance() {
		if (state == null) {
			synchronized (AlbumState.class) {
				if (state == null) {
					state = new AlbumState();
				}
			}
		}
		return state;
	}
	
	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean running) {
		NetDiskLog.v(TAG, "RUNNING=" + running);
		this.isRunning = running;
	}
	
	// type: 0 = both kinds (1 and 2), -1 = reset both to false
	public void setAdding(boolean isAdding, int type) {
		synchronized (addLock) {
			NetDiskLog.v(TAG, "type=" + type + "adding=" + isAdding);
			if(type == 0) {
				addingMap.put(1, isAdding);
				addingMap.put(2, isAdding);
			} else if(type == -1) {
				addingMap.put(1, false);
				addingMap.put(2, false);
			} else {
				addingMap.put(type, isAdding);
			}
			
			// Recomputes isAddStop: the scan stops at the first true value, otherwise a false
			// value leaves it true. Example: setAdding(true, 1) followed by setAdding(false, 2)
			// leaves {1: true, 2: false}, so isAddStop is false and add-start is sent again.
			Iterator<Map.Entry<Integer, Boolean>> iter = addingMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				Boolean add = entry.getValue();
				if(add != null && add == true) {
					isAddStop = false;
					break;
				} else {
					isAddStop = true;
				}
			}
			// A message goes out on every call, even when the overall state did not change.
			if(isAddStop) {
				MessageUtil.send_msg(MessageUtil.message_add_end, 0, 0);
			} else {
				MessageUtil.send_msg(MessageUtil.message_add_start, 0, 0);
			}
		}
		
	}
	
	/**
	 * For type 0 only key 1 is read when present, and key 2 is read only if key 1 was never set.
	 * So with {1: false, 2: true}, isAdding(0) returns false. Types never set return false.
	 */
	public boolean isAdding(int type) {
		synchronized (addLock) {
			boolean result = false;
			if(type == 0) {
				if(addingMap.containsKey(1)) {
					result = addingMap.get(1);
				} else  if(addingMap.containsKey(2)) {
					result = addingMap.get(2);
				}
			} else {
				if(type != 0) {
					if(addingMap.containsKey(type)) {
						result = addingMap.get(type);
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Uses the same type rules as setAdding but has no stop flag or message, and this map is kept
	 * apart from the plain isDeleting flag.
	 */
	public synchronized void setDeleting(boolean isDeleting, int type) {
		if(type == 0) {
			deletingMap.put(1, isDeleting);
			deletingMap.put(2, isDeleting);
		} else if(type == -1) {
			deletingMap.put(1, false);
			deletingMap.put(2, false);
		} else {
			deletingMap.put(type, isDeleting);
		}
	}
	
	/**
	 * Type 0 follows the same key-1-first rule as isAdding.
	 */
	public synchronized boolean getDeleting(int type) {
		boolean result = false;
		if(type == 0) {
			if(deletingMap.containsKey(1)) {
				result = deletingMap.get(1);
			} else  if(deletingMap.containsKey(2)) {
				result = deletingMap.get(2);
			}
		} else {
			if(type != 0) {
				if(deletingMap.containsKey(type)) {
					result = deletingMap.get(type);
				}
			}
		}
		return result;
	}
	
	public boolean isAddStop() {
		synchronized (addLock) {
			return isAddStop;
		}
	}

	public synchronized boolean isDeleting() {
		return isDeleting;
	}

	/**
	 * Changes only the plain flag, not the per-type map.
	 */
	public synchronized void setDeleting(boolean isDeleting) {
		this.isDeleting = isDeleting;
	}

	public boolean isRunAfterDel() {
		return runAfterDel;
	}

	public void setRunAfterDel(boolean runAfterDel) {
		this.runAfterDel = runAfterDel;
	}
	
}
