/*
 * An edit text that takes the searchEditTextStyle theme attribute as its default style and lets
 * callers change the state of its left icon.
 */
package com.yi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.netdisk_sony.R;

/** 输入框,status 0 normal; 1 online */
public final class SearchEditText extends BaiduEditText {
	
	public static final int LEFT_ICON_NOMAL = 0;
	public static final int LEFT_ICON_ONLINE = 1;
	
	/**
	 * @see android.widget.TextView#TextView(Context)
	 */
	public SearchEditText(Context context) {
		this(context, null);
	}
	
	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet)
	 */
	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.searchEditTextStyle);
	}
	
	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet, int)
	 */
	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets the level on the left compound drawable, so a level-aware drawable can change its look
	 * between LEFT_ICON_NOMAL and LEFT_ICON_ONLINE. Does nothing when no left drawable is set.
	 */
	public void setLeftIcon(int level) {
		Drawable[] drawables = getCompoundDrawables();
		if(drawables[0] != null){
			drawables[0].setLevel(level);
		}
	}
	
}
