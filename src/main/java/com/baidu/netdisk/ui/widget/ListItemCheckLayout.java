package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

/*
 * this is a custom Layout for ListView Item Layout, It will show Layout 
 * change by set values
 */
public class ListItemCheckLayout extends RelativeLayout implements View.OnClickListener{
    
	private RelativeLayout textCheckLayout;
    private TextView title;
    private ImageButton controller;
    
    
    private LayoutInflater viewInflater;
    
	private ItemCheckListener listener;
    private int myId;
    /**
     * Order: [0] checked, [1] unchecked and enabled, [2] unchecked and disabled. Without [2], [1]
     * is also used when disabled.
     */
    private int [] resources;

    private boolean isChecked = false;//the item is currently checked
    private boolean isClickable = false; //the item can be checked or not
    
    /* 
     * construction function with no styles
     */
    public ListItemCheckLayout(Context context) {
        super(context);
        this.viewInflater = LayoutInflater.from(context);
        
        // init ListItemCheckLayout views
        setupUi();
    }
    
    /*
     * construction function with some styles
     */
    public ListItemCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewInflater = LayoutInflater.from(context);
        
        //init ListItemCheckLayout views
        setupUi();
    }
    
    /*
     * construction function with some styles
     */
    public ListItemCheckLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewInflater = LayoutInflater.from(context);
        //init ListItemCheckLayout views
        setupUi();
    }
    
    /*
     *  init ListItemCheckLayout views
     */
    private void setupUi(){
        //inflater layout from text_checkbox_layout.xml
        if(this.viewInflater != null){
            // Inflated with this as the root, so the layout's children are attached to this view
            // directly.
            View convertView = this.viewInflater.inflate(R.layout.text_checkbox_layout, this);
            textCheckLayout = (RelativeLayout) convertView.findViewById(R.id.text_check_layout);
            textCheckLayout.setOnClickListener(this);
            title = (TextView) convertView.findViewById(R.id.list_item_text);
            controller = (ImageButton) convertView.findViewById(R.id.list_item_controller);
            controller.setOnClickListener(this);
        }
    }
    
    /*
     * set check first resource to imagebutton
     */
    public void setResourcesCheckedFirst(int []resId){
        // Must be set before setCheckedAndEnable, because getDrawable reads the array length
        // without a null check.
        this.resources = resId;
    }
    
    /*
     * return different drawable resource by enable or not
     */
    private int getDrawable(){
        
        // Checked items use [0] even when disabled. With ids {a, b}, unchecked always gives b;
        // with {a} alone, unchecked gives -1.
        if(isChecked && this.resources.length > 0){
            return this.resources[0];
        }else if(!isChecked && this.isClickable && this.resources.length > 1){
            return this.resources[1];
        }else if(!isChecked && !this.isClickable && this.resources.length > 2){
            return this.resources [2];
        }else if(!isChecked && !this.isClickable && this.resources.length > 1){
            return this.resources[1];
        }
        
        // -1 means no id matches; setCheckable then leaves the current image unchanged.
        return -1;
    }
    
    /*
     * inteface for click event on button to return inform
     */
    public interface ItemCheckListener{
        public void onItemCheckBack(boolean isChecked, int whichOne);
    }
    
    /*
     * set ItemCheckListener for every item
     */
    public void setListener(ItemCheckListener listener, int itemId){
        this.listener = listener;
        this.myId = itemId;
    }
    
    /*
     * set title for every list item
     */
    public void setTitle(String titleText){
        if(title != null){
            title.setText(titleText);
        }
    }
    /*
     * set checked or not to item
     */
    @SuppressWarnings("deprecation")
	private void setCheckable(){
    	int drawableResource = getDrawable();
        if(controller != null && drawableResource!=-1){
        	//if imageButton has background picture delete it
        	//if not ,default background picture will over other picture same size of his
        	controller.setBackgroundDrawable(null); 
            controller.setImageResource(drawableResource);
        }
    }
    
    
    private void setEnable(boolean isClickable){
        controller.setEnabled(isClickable);
        textCheckLayout.setEnabled(isClickable);
    }
    
    public boolean isChecked(){
    	return isChecked;
    }
    
    /**
     * Only this path redraws the icon. It also enables or disables both the row and the button.
     */
    public void setCheckedAndEnable(boolean checkState, boolean isHaveControl){
    	isChecked = checkState;
        isClickable = isHaveControl;
        setEnable(isHaveControl);
        setCheckable();
    }

    @Override
    public void onClick(View v) {
    	// Disabled rows never reach this method, since setEnable turns off both click targets. The
    	// icon is not redrawn here, and myId is 0 if setListener was never called.
    	isChecked = !isChecked;
    	if(listener != null){
			listener.onItemCheckBack(isChecked, myId);
		}
    }

}
