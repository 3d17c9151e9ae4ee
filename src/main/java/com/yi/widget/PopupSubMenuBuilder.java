/*
 * A nested popup menu that behaves like the main one but uses its own window animation.
 */
package com.yi.widget;

import android.content.Context;

import com.baidu.netdisk_sony.R;

class PopupSubMenuBuilder extends PopupMenu implements PopupSubMenu {
	
	public PopupSubMenuBuilder(Context context) {
		super(context);
	}

	@Override
	int getAnimationStyle(){
		return R.style.Yi_Animation_PopupSubMenu;
	}
	
}
