/*
 * An event carries a type and a string-keyed map of values of any type. The typed getters check
 * the stored value's class and fall back to a default when the value is missing or of another
 * type.
 */
package com.baidu.netdisk.logic;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 定义MVC的数据模型，启用全局逻辑通知机制
 *
 */
public class Event implements Cloneable {

	/**
	 * BaseLogic uses this type to choose which observers receive the event.
	 */
	public int type;

	/** 发出事件的对象 */
	public Subject subject;

	/** 数据集合，用很多事件类型，传递的数据不同，所以采用集合方式 */
	public Map<String, Object> datas;

	public Event(int type) {
		this.type = type;
		datas = new HashMap<String, Object>();
	}

	/**
	 * 存入传递的数据
	 *
	 * @param key
	 *            数据的唯一标识
	 * @param value
	 *            数据内容
	 */
	public void put(String key, Object value) {
		datas.put(key, value);
	}

	/**
	 * 根据标识返回存入的object数据
	 *
	 * @param key
	 *            数据的唯一标识
	 */
	public Object get(String key) {
		return datas.get(key);
	}

	/**
	 * 将String类型的数据放入集合中
	 */
	public void putString(String key, String value) {
		datas.put(key, value);
	}

	/**
	 * 取出集合中的String类型的数据
	 */
	public String getString(String key) {
		Object temp = datas.get(key);
		// Returns null both when the key is missing and when it holds a non-String value.
		return temp == null ? null : ((temp instanceof String) ? (String) temp : null);
	}

	/**
	 * 将long类型的数据放入集合中
	 */
	public void putLong(String key, long value) {
		datas.put(key, value);
	}

	/**
	 * 将Boolean类型的数据放入集合中
	 */
	public void putBoolean(String key, boolean value) {
		datas.put(key, value);
	}

	/**
	 * 取出集合中的long类型的数据
	 */
	public long getLong(String key) {
		return getLong(key, 0);
	}

	/**
	 * 取出集合中的long类型的数据
	 */
	public long getLong(String key, long defVal) {
		Object temp = datas.get(key);
		long value = defVal;
		// Only a boxed Long matches here: put(key, 5) stores an Integer, so getLong returns the
		// default, while putLong always stores a Long.
		if (temp != null && temp instanceof Long) {
			value = (Long) temp;
		}

		return value;
	}

	/**
	 * 取出集合Boolean类型的数据
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/**
	 * 取出集合Boolean类型的数据
	 */
	private boolean getBoolean(String key, boolean defVal) {
		Object temp = datas.get(key);
		boolean value = defVal;
		if (temp != null && temp instanceof Boolean) {
			value = (Boolean) temp;
		}

		return value;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so a clone shares the same datas map and subject
		// with the original.
		return super.clone();
	}
}
