/*
 * A grid that keeps its own checked state by adapter position and pushes that state to visible
 * GridCheckableLayout children. Two stores are kept in step: mCheckStates maps a position to its
 * checked flag, and mCheckedIdStates lists the checked positions. The size of that list is
 * compared with the adapter count to decide whether all items are checked. Clicks pass through
 * performItemClick, which flips both stores, toggles the cell and tells the helper listener before
 * GridView handles the click as usual. On a size change the listener also learns whether the grid
 * reaches the bottom strip of the screen, and the bottom padding is set to match.
 */
package com.yi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;

public class GridViewEx extends GridView {

	private static final String TAG = "GridViewEx";
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_SINGLE = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;

	private int mChoiceMode = CHOICE_MODE_NONE;

	/**
	 * Maps a position to its checked flag, and getCheckedItemPositions returns it as is.
	 */
	private SparseBooleanArray mCheckStates;

	/**
	 * Checked positions stored as boxed integers; its size is the checked count used by
	 * isAllItemChecked.
	 */
	private ArrayList<Integer> mCheckedIdStates;
	private onGridViewHelperListener mGridViewHelperListener = null;
	private boolean isTaskGrid = false;

	public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    // Creates both stores up front, and createState only fills a store that is null, so
	    // calling it again keeps the existing state.
	    createState();
    }

	public GridViewEx(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }

	private void createState(){
		if(mCheckStates == null){
			mCheckStates = new SparseBooleanArray();
		}
		if(mCheckedIdStates == null){
			mCheckedIdStates = new ArrayList<Integer>();
		}
	}

	@Override
    public void setChoiceMode(int choiceMode) {
		createState();
		// Clearing first means any mode switch drops every checked position, and only the children
		// currently attached are told the new mode.
		clearChoices();
		mChoiceMode = choiceMode;
		int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof GridCheckableLayout) {
            	((GridCheckableLayout) child).setChoiceMode(choiceMode);
            }
        }
	}

	@Override
    public int getChoiceMode() {
	    return mChoiceMode;
    }

	public void setAllItemChecked(boolean checked){
		if(mCheckedIdStates != null){
			// Emptying the list first means checking all leaves one entry for each position from 0
			// to count-1, while unchecking leaves it empty.
			mCheckedIdStates.clear();
		}
		if(mChoiceMode != CHOICE_MODE_NONE){
			Adapter adapter = getAdapter();
			if(adapter != null && mCheckStates != null){
				int count = adapter.getCount();
				for(int i = 0; i< count; ++i){
					mCheckStates.put(i, checked);
					if(checked){
						mCheckedIdStates.add(i);
					}else{
						mCheckedIdStates.remove(Integer.valueOf(i));
					}
					View child = getChildAt(i);
		            if (child instanceof GridCheckableLayout) {
		            	((GridCheckableLayout) child).setChecked(checked);
		            }
				}
			}
			requestLayout();
			NetDiskLog.d(TAG, "setAllItemChecked check size = " + mCheckedIdStates.size());
		}
	}

	public void setCurrentItemChecked(int position){
		if(mChoiceMode == CHOICE_MODE_MULTIPLE){
			Adapter adapter = getAdapter();
			if(adapter != null && mCheckStates != null){
				mCheckStates.put(position, true);
				if(!mCheckedIdStates.contains(position)){
					mCheckedIdStates.add(position);
				}
				// The child index is relative to the first visible row. With the first visible row
				// at 8, position 10 is child 2. A position that is off screen yields no child, so
				// only the stores change.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof GridCheckableLayout) {
					((GridCheckableLayout) child).setChecked(true);
				}
			}
	
		}
		requestLayout();
		NetDiskLog.d(TAG, "setAllItemChecked check size = " + mCheckedIdStates.size());
	}


	public boolean isAllItemChecked(){
		
		Adapter adapter = getAdapter();
		// Example: with 12 items and 12 listed positions this returns true.
		int itemCount = adapter.getCount();
		int checkCount = mCheckedIdStates.size();
		return itemCount == checkCount;
	}

	@Override
	public SparseBooleanArray getCheckedItemPositions(){
		return mCheckStates;
	}

	public boolean hasCheckId(int position){
		return mCheckedIdStates != null ? mCheckedIdStates.contains(position) : false;
	}

	@Override
    public void clearChoices() {
		Adapter adapter = getAdapter();
		if(adapter != null && mCheckStates != null){
			int count = adapter.getCount();
			for(int i = 0; i< count; ++i){
				mCheckStates.put(i, false);
			}
		}
		// Both stores end up empty whatever the adapter holds.
		if(mCheckStates != null){
			mCheckStates.clear();
		}
		if(mCheckedIdStates != null){
			mCheckedIdStates.clear();
		}
    }
    
	public void setGridViewHelperListener(onGridViewHelperListener mGridViewHelperListener) {
		this.mGridViewHelperListener = mGridViewHelperListener;
	}
	
	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs measureSize before the superclass, and only once a listener is set and the screen
		// height is known.
		if(mGridViewHelperListener != null && Common.SCREEN_HEIGHT != 0)
		measureSize();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void measureSize(){
		int[] location = new int[2];
		getLocationInWindow(location);
		int topY = location[1];
		int height = getHeight();
		NetDiskLog.d(TAG, "topY = " + topY);
		NetDiskLog.d(TAG, "height = " + height);
		int bottomY = topY + height;
		// Example: at density 2.0 the strip is 50 px. With a screen height of 1280, a grid whose
		// bottom edge is at 1240 is at or below 1230, so it gets 50 px of bottom padding and the
		// listener hears true.
		int bottomBar = (int)(25f * Common.PIXEL_DENSITY);//底部操作区大小，单位dp，转化为像素px
		if(bottomY >= (Common.SCREEN_HEIGHT - bottomBar) && mGridViewHelperListener != null){
			mGridViewHelperListener.onGridViewHeightOverScreen(true);
			setPadding(0, 0, 0, bottomBar);
		}
		else if(mGridViewHelperListener != null){
			mGridViewHelperListener.onGridViewHeightOverScreen(false);
			setPadding(0, 0, 0, 0);
		}
		
	}

	@Override
    public void setAdapter(ListAdapter adapter) {
	    super.setAdapter(adapter);
    }
    
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if(mChoiceMode != CHOICE_MODE_NONE && mCheckStates != null){
			// A missing position counts as unchecked, so the first click on an item checks it.
			boolean newValue = !mCheckStates.get(position, false);
			mCheckStates.put(position, newValue);
			if (view instanceof GridCheckableLayout) {
        		((GridCheckableLayout) view).toggle();
            }
			if(newValue){
				mCheckedIdStates.add(position);
				NetDiskLog.d(TAG, "performItemClick mCheckedIdStates = "+mCheckedIdStates.size() + " add " + position);
			}else{
				mCheckedIdStates.remove(Integer.valueOf(position));
				NetDiskLog.d(TAG, "performItemClick mCheckedIdStates = "+mCheckedIdStates.size() + " remove " + position);
			}
			// While a choice mode is set, the listener hears the all-checked result after every
			// click.
			if(mGridViewHelperListener != null)
				mGridViewHelperListener.onGridViewAllChecked(isAllItemChecked());
		}
		// GridView's own click handling still runs in every mode.
		return super.performItemClick(view, position, id);
	}
	
	public interface onGridViewHelperListener{
		/**
		 * 是否全选
		 * @param allChecked 
		 */
		public void onGridViewAllChecked(boolean allChecked);
		/**
		 * @param isOver 是否超出屏幕
		 */
		public void onGridViewHeightOverScreen(boolean isOver);
	}

}
