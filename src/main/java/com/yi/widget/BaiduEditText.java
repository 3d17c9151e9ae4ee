package com.yi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Base of the app's edit boxes: an AutoCompleteTextView, so a box can take a Filterable adapter
 * and show its suggestions in a drop-down. The look comes from the style passed as defStyle.
 */
public class BaiduEditText extends AutoCompleteTextView {

	public BaiduEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
