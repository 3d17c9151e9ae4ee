/*
 * Holds one value whose reads and writes both lock on the holder, so a thread reads the value last
 * set.
 */
package com.baidu.netdisk.ui.album;

//这里是模板类
public class SynchronizedDataHolder<T> {

	private T t;
	
	private SynchronizedDataHolder(){
		
	}
	
	public SynchronizedDataHolder(T t){
		this.t = t;
	}
	
	public T getData(){
		synchronized(this){
			return t;
		}
	}
	
	public void setData(T t){
		synchronized(this){
			this.t = t;
		}
	}
}
