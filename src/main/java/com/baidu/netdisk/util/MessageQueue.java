/*
 * Keeps one process-wide, insertion-ordered list of Message objects that callers add, remove and
 * count by type. getInstance builds the single instance lazily with double-checked locking on a
 * volatile field. Every method that touches the list locks on the class object, the same monitor
 * the creation path uses, so no two list accesses overlap.
 */
package com.baidu.netdisk.util;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageQueue {
	private static final String TAG = "MessageQueue";
	
	private ArrayList<Message> messages;
	/**
	 * volatile so that a thread which sees a non-null value on the unlocked first check also sees
	 * the list the constructor built.
	 */
	private static volatile MessageQueue queue;
	
	/**
	 * 得到MessageQueue的单例对象
	 * @return
	 */
	public static MessageQueue getInstance(){
		if(null==queue){
			synchronized (MessageQueue.class) {
				if(null==queue){
					queue = new MessageQueue();
				}
			}
		}
		return queue;
	}
	
	private MessageQueue(){
		messages = new ArrayList<Message>();
	}
	
	/**
	* <p>
	* Title: deQueue <／p>
	* <p>
	* Description: 删除队列中对应的Message对象 <／p>
	* @param msg
	*/ 
	public void deQueue(Message msg){
		synchronized (MessageQueue.class) {
			if(null != messages && null!=msg){
				if(messages.contains(msg)){
					// ArrayList.remove(Object) drops only the first element equal to msg, so a
					// message enqueued twice needs two calls to disappear.
					messages.remove(msg);
				}
			}
		}
	}
	
	/**
	 * 将消息存入队列
	 * @param msg
	 */
	public void enQueue(Message msg){
		synchronized (MessageQueue.class) {
			if(null!=msg){
				// Null is skipped, but the same message may be added more than once and is then
				// kept twice.
				messages.add(msg);
			} 
		}
	}
	
	/**
	 * 将队列中的全部数据删除
	 */
	public void reMoveAll(){
		synchronized (MessageQueue.class) {
			if(null!=messages){
				messages.clear();
			}
		}
	}
	
	/**
	 * 将队列中所有指定类型的任务从队列中删除
	 */
	public void removeAllByType(int type){
		synchronized (MessageQueue.class) {
			if(null!=messages){
				// Removal goes through the iterator because removing from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				Iterator<Message> iterator = messages.iterator();
				while (iterator.hasNext()) {
					Message msg = iterator.next();
					if(msg != null && msg.getType() == type){
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * 返回队列的现有大小
	 * @return
	 */
	public int getQueueSize(){
		int size = 0;
		synchronized (MessageQueue.class) {
			if(null!=messages){
				size = messages.size();
			}
			return size;
		}
		
	}
	/**
	 * 根据消息的类型，返回件这个类型的消息的数量
	 * @param type
	 * @return
	 */
	public int getQueueSizeByType(int type){
		int size = 0;
		synchronized (MessageQueue.class) {
			if(null!=messages){
				Iterator<Message> iterator = messages.iterator();
				while (iterator.hasNext()) {
					Message msg = iterator.next();
					// Example: entries of types 1, 2 and 1 give 2 for type 1 and 0 for type 3.
					if(null!= msg && msg.getType() == type){
						size++;
					}
				}
			}
			return size;
		}
		
	}
	
}
