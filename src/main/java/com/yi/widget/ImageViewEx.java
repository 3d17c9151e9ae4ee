/*
 * An image view that can draw a small mark icon over the bottom-left corner of its image.
 * setProperty picks the icon from a property value and a mode, where 0 selects the list icon and 1
 * the thumbnail icon. setMarkDrawable attaches the chosen icon, and onDraw paints it at its
 * intrinsic size after the normal image.
 */
package com.yi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.netdisk_sony.R;

public class ImageViewEx extends ImageView {

	private static final int LIST_MODE = 0;
	private static final int GRID_MODE = 1;

	private Drawable mMarkDrawable = null;

	private final static int PROPERTY_NONE = -1;
	private final static int PROPERTY_SHARE = 0;
	private final static int PROPERTY_PUBLIC = 1;

	public ImageViewEx(Context context) {
		this(context, null);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProperty(int property, int mode) {
		// Shortcut that always allows the mark to be shown.
		setProperty(property, mode, true);
	}

	/**
	 * A property of 0 means share, and any value of 1 or more means public. Negative values and
	 * needShowThumb false clear the mark, so a reused row keeps no earlier item's mark.
	 */
	public void setProperty(int property, int mode, boolean needShowThumb) {
		setMarkDrawable(null);
		if (needShowThumb) {
			if (property == PROPERTY_SHARE) {
				// A mode other than 0 or 1 leaves no mark, because the mark was already cleared
				// above.
				if (mode == LIST_MODE) {
					setMarkDrawable(getResources().getDrawable(R.drawable.ic_netdisk_share));
				} else if (mode == GRID_MODE) {
					setMarkDrawable(getResources().getDrawable(
							R.drawable.ic_netdisk_thumbnail_share));
				}
			} else if (property >= PROPERTY_PUBLIC) {
				if (mode == LIST_MODE) {
					setMarkDrawable(getResources().getDrawable(R.drawable.ic_netdisk_public));
				} else if (mode == GRID_MODE) {
					setMarkDrawable(getResources().getDrawable(
							R.drawable.ic_netdisk_thumbnail_public));
				}
			}
		}
	}

	private void setMarkDrawable(Drawable d) {
		if (mMarkDrawable != null) {
			// Detaching the old mark stops it from invalidating this view after it has been
			// replaced.
			mMarkDrawable.setCallback(null);
		}

		if (d != null) {
			// With this view as its callback, the mark's invalidate requests redraw this view, and
			// its visibility follows the view's visibility.
			d.setCallback(this);
			d.setVisible(getVisibility() == VISIBLE, false);
		}

		mMarkDrawable = d;

		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable markDrawable = mMarkDrawable;
		if (markDrawable != null) {
			int intrinsicWidth = markDrawable.getIntrinsicWidth();
			int intrinsicHeight = markDrawable.getIntrinsicHeight();

			int left = 0;
			// Example: a view 100 px tall with a 24 by 24 mark gives bounds of 0, 76, 24 and 100,
			// which is the bottom-left corner.
			int top = getHeight() - intrinsicHeight;
			int right = intrinsicWidth;
			int bottom = top + intrinsicHeight;

			markDrawable.setBounds(left, top, right, bottom);

			markDrawable.draw(canvas);
		}
	}
}
