package com.yi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.netdisk_sony.R;

/**
 * A row of buttons of which exactly one is checked, like a tab bar. The number of buttons and
 * their width come from the attributes buttonNumber (default 2) and buttonLength. A button is
 * known by its index, 0 at the left.
 */
public class ButtonGroup extends LinearLayout {

	public interface OnButtonCheckedListener {
		void onButtonChecked(int id);
	}

	private static final int DEFAULT_BUTTON_NUMBER = 2;

	private CompoundButton[] mButtons;

	private int mCheckedIndex = -1;

	private OnButtonCheckedListener mOnButtonCheckedListener;

	public ButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonGroup);
		int number = a.getInt(R.styleable.ButtonGroup_buttonNumber, DEFAULT_BUTTON_NUMBER);
		int length = a.getDimensionPixelSize(R.styleable.ButtonGroup_buttonLength,
				LayoutParams.WRAP_CONTENT);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		mButtons = new CompoundButton[number];
		for (int i = 0; i < number; i++) {
			int layout;
			if (i == 0) {
				layout = R.layout.yi_group_button_left;
			} else if (i == number - 1) {
				layout = R.layout.yi_group_button_right;
			} else {
				layout = R.layout.yi_group_button_middle;
			}
			CompoundButton button = (CompoundButton) inflater.inflate(layout, this, false);
			button.getLayoutParams().width = length;
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean changed = index != mCheckedIndex;
					setCheckedButton(index);
					if (changed && mOnButtonCheckedListener != null) {
						mOnButtonCheckedListener.onButtonChecked(index);
					}
				}
			});
			mButtons[i] = button;
			addView(button);
		}
		setCheckedButton(0);
	}

	public void setOnButtonCheckedListener(OnButtonCheckedListener listener) {
		mOnButtonCheckedListener = listener;
	}

	public void setTitle(int index, String text) {
		mButtons[index].setText(text);
	}

	/**
	 * Checks the button at index and unchecks the others. The listener is told only of clicks.
	 */
	public void setCheckedButton(int index) {
		mCheckedIndex = index;
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setChecked(i == index);
		}
	}
}
