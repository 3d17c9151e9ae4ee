/*
 * Wraps one file category code; the int constants name the categories, and the checked constructor
 * rejects any code outside -1 to 6.
 */
package com.baidu.netdisk.filesystem;

public final class FileCategory {
	public static final int DIRECTORY = 0; // 目录
	public static final int VIDEO = 1; // 视频
	public static final int AUDIO = 2; // 音乐
	public static final int IMAGE = 3; // 图片
	public static final int DOCUMENT = 4; // 文档
	public static final int APPLICATION = 5; // 应用
	public static final int OTHER = 6; // 其他
	public static final int NODEFINE = -1; // 未定义
	
	private int value = NODEFINE;
	
	public FileCategory(){};
	
	public FileCategory(int value){
		// Bounds come from NODEFINE and OTHER, so 7 or -2 throws IllegalArgumentException; the
		// no-arg constructor keeps NODEFINE.
		if (NODEFINE > value || value > OTHER){
			throw new IllegalArgumentException();
		}
		this.value = value;
	}
	
	public int value(){
		return value;
	}
}
