/*
 * A guide page that inflates a layout with an image, a check box and a close button, and gives
 * setters for each. initCheckBox takes the starting check state from a CheckBoxHelper the caller
 * supplies, and isChecked reads the box's current state back.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.netdisk_sony.R;

/**
 *
 * Custom UI Component UI Guide Page.
 */
public class UserGuidePageViewWithCheckBox extends RelativeLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = "UserGuidLastPageView";
    private ImageView imageView;
    private CheckBox checkBox;
    private ImageButton imageBtn;
    
    public UserGuidePageViewWithCheckBox(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.user_guid_last_page_view, this);
        imageView = (ImageView) findViewById(R.id.image);
        checkBox = (CheckBox) findViewById(R.id.autu_sync_address);
        imageBtn = (ImageButton) findViewById(R.id.close);
    }

    // set imageview background
    public void setImageRes(int res) {
        // Only these two setters check for null. The other methods assume the layout contains all
        // three ids.
        if (null != imageView) {
            imageView.setBackgroundResource(res);
        }
    }

    public void setCheckBoxText(int res) {
        if (null != checkBox) {
            checkBox.setText(res);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
    
    /**
     * GONE, unlike INVISIBLE, removes the check box from the layout so it takes no space.
     */
    public void setVisiable(boolean bvisiable) {
		if (bvisiable) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}
    
    public void initCheckBox(CheckBoxHelper checkBoxHelper) {
        // A null helper leaves the check box in its current state.
        if (checkBoxHelper != null) {
            checkBox.setChecked(checkBoxHelper.isChecked());
        }
    }
    
    public void setOnCloseBtnClickListener(android.view.View.OnClickListener l){
    	imageBtn.setOnClickListener(l);
    }

    /**
     * Lets the caller supply the starting check state without this view knowing where it is
     * stored.
     */
    public interface CheckBoxHelper {
        boolean isChecked();
    }
}
