/*
 * A checkable grid cell that inflates one of several item layouts into itself and shows its state
 * by setting the level of the thumbnail's background drawable. Choice mode and checked state both
 * end in setLevel. Mode none gives level 1 and mode multiple gives 2. Checked gives 3 and
 * unchecked gives 2. A parent grid therefore drives the look through setChoiceMode and setChecked
 * or toggle. View fields stay null when the chosen constructor does not look them up.
 */
package com.yi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.netdisk.ui.widget.EllipsizeText;
import com.baidu.netdisk_sony.R;

public class GridCheckableLayout extends RelativeLayout
 implements Checkable {
	
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_MULTIPLE = 2;
	
	public int mChoiceMode = CHOICE_MODE_NONE;
	
	private static final int NO_CHECK = 1;
	private static final int UN_CHECK = 2;
	private static final int CHECK = 3;
	
	private boolean mChecked = false;
	public ImageViewEx mThumbnail;
	public EllipsizeText mTitle;
	public ImageView mCheckView;
	public ImageView gray_view;
	
	/**
	 * True for the second and third constructors, since neither of them assigns mTitle.
	 */
	public final boolean isTitleGone()
	{
		return mTitle == null;
	}
	
	public GridCheckableLayout(Context context) {
		
		super(context);
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.gridview_item, this);
		mCheckView = (ImageView)findViewById(R.id.check);
        mThumbnail = (ImageViewEx)findViewById(R.id.thumbnail);
        mTitle = (EllipsizeText)findViewById(R.id.title);
        mTitle.setMaxLines(1);
        mTitle.setSingleLine(true);
        gray_view = (ImageView)findViewById(R.id.is_deleting);
	}
	
	public GridCheckableLayout(Context context,int layout_id) {
		super(context);
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ids missing from the caller's layout leave the matching field null, and the title is
        // never looked up here.
        inflater.inflate(layout_id, this);
        mCheckView = (ImageView)findViewById(R.id.check);
        mThumbnail = (ImageViewEx)findViewById(R.id.thumbnail);
        gray_view = (ImageView)findViewById(R.id.is_deleting);
	}
	
	public GridCheckableLayout(Context context,boolean flag) {
		super(context);
		// With flag false nothing is inflated, so every view field stays null and setLevel returns
		// early.
		if(flag)
		{
			LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.photo_gridview_item, this);
	         mThumbnail = (ImageViewEx)findViewById(R.id.thumbnail);
	         gray_view = (ImageView)findViewById(R.id.is_deleting);
	         // The check view is the thumbnail itself here, so both fields point to the same view.
	         mCheckView = mThumbnail;
		}
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	public void setChoiceMode(int mode){
		mChoiceMode = mode;
		// Any other mode, such as 1, leaves the current level unchanged.
		if(mChoiceMode == CHOICE_MODE_MULTIPLE){
			setLevel(UN_CHECK);
		}else if(mChoiceMode == CHOICE_MODE_NONE){
			setLevel(NO_CHECK);
		}
	}
	
	@Override
	public void toggle() {
        setChecked(!mChecked);
    }

	@Override
    public boolean isChecked() {
		return mChecked;
    }

	@Override
    public void setChecked(boolean checked) {
		mChecked = checked;
        if(checked){
        	setLevel(CHECK);
        }else{
        	setLevel(UN_CHECK);
        }
    }
	
	private void setLevel(int level){
		// Guards cells built with flag false, which have no thumbnail.
		if(mThumbnail == null)
		{
			return;
		}
		Drawable d = mThumbnail.getBackground();
		if(d != null){
			// What each level looks like depends on the background resource, and a drawable that
			// does not react to levels shows no change.
			d.setLevel(level);
		}
	}

}
