package com.yi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.baidu.netdisk_sony.R;

/**
 * List row that shows its own check state: in a choice mode it keeps a slot at its right edge
 * (as right padding) and draws the check mark there, checked or not. In CHOICE_MODE_NONE the slot
 * and the mark are gone. The checked state is also merged into the drawable state, so a
 * background selector can follow it.
 */
public class CheckableItemLayout extends RelativeLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private int mChoiceMode = AbsListView.CHOICE_MODE_NONE;

	private boolean mChecked = false;

	private final Drawable mCheckMark;

	/** Right padding given by the layout; the mark's slot is added to it. */
	private final int mBasePaddingRight;

	public CheckableItemLayout(Context context) {
		this(context, null);
	}

	public CheckableItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCheckMark = getResources().getDrawable(R.drawable.rice_btn_check);
		mCheckMark.setCallback(this);
		mBasePaddingRight = getPaddingRight();
	}

	/**
	 * Takes the list's choice mode (0 none, 1 single, 2 multiple). The row starts unchecked; the
	 * list sets its state again when it lays the row out.
	 */
	public void setChoiceMode(int mode) {
		mChoiceMode = mode;
		mChecked = false;
		int right = mBasePaddingRight;
		if (mode != AbsListView.CHOICE_MODE_NONE) {
			right += getMarkSlotWidth();
		}
		setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
		refreshDrawableState();
		invalidate();
	}

	private int getMarkSlotWidth() {
		return mCheckMark.getIntrinsicWidth() * 2;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mCheckMark != null) {
			mCheckMark.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mCheckMark || super.verifyDrawable(who);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mChoiceMode != AbsListView.CHOICE_MODE_NONE) {
			int w = mCheckMark.getIntrinsicWidth();
			int h = mCheckMark.getIntrinsicHeight();
			int left = getWidth() - mBasePaddingRight - getMarkSlotWidth() + (getMarkSlotWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			mCheckMark.setBounds(left, top, left + w, top + h);
			mCheckMark.draw(canvas);
		}
	}
}
