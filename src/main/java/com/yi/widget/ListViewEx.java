package com.yi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are CheckableItemLayouts. The check state is ListView's own (setItemChecked,
 * getCheckedItemPositions); this class adds check-all and check-one and keeps the rows on screen
 * in step with the choice mode.
 */
public class ListViewEx extends ListView {

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Old choices are cleared before the mode changes, and each row on screen gets the new mode,
	 * which shows or hides its check mark.
	 */
	@Override
	public void setChoiceMode(int choiceMode) {
		clearChoices();
		super.setChoiceMode(choiceMode);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof CheckableItemLayout) {
				((CheckableItemLayout) child).setChoiceMode(choiceMode);
			}
		}
	}

	/**
	 * Checks or unchecks every item (header and footer rows aside). Does nothing in
	 * CHOICE_MODE_NONE.
	 */
	public void setAllItemChecked(boolean checked) {
		ListAdapter adapter = getAdapter();
		if (getChoiceMode() == CHOICE_MODE_NONE || adapter == null) {
			return;
		}
		int end = adapter.getCount() - getFooterViewsCount();
		for (int i = getHeaderViewsCount(); i < end; i++) {
			setItemChecked(i, checked);
			showChecked(i, checked);
		}
	}

	/**
	 * Checks the item at position; acts only in CHOICE_MODE_MULTIPLE.
	 */
	public void setCurrentItemChecked(int position) {
		if (getChoiceMode() == CHOICE_MODE_MULTIPLE && getAdapter() != null) {
			setItemChecked(position, true);
			showChecked(position, true);
		}
	}

	/**
	 * setItemChecked reaches the rows only at the next layout; the row on screen is set at once.
	 */
	private void showChecked(int position, boolean checked) {
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof CheckableItemLayout) {
			((CheckableItemLayout) child).setChecked(checked);
		}
	}
}
