/*
 * Builds and controls an activity's custom title bar, which has a left button, a right text label,
 * a two-button group and a divider. The constructor can switch the window to the group title
 * layout, then looks the views up by id in the activity, so they must already be inflated. Any
 * view that is not found stays null, and the steps that use it are skipped. Click handlers are
 * wired at install and forward to listener fields that are read at click time, so the setters may
 * run later. The left and right setters keep a listener only if their view was found.
 */
package com.yi.app;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;
import com.yi.widget.ButtonGroup;

/**
 * 标题控制类
 *
 */
public class NewAppTitle
{
    /*************************Log info**********************************/
    private final static String TAG = "NewAppTitle";
    /*********************Type definition*******************************/
    public interface OnLeftTitleButtonClickedListener
    {
        void OnLeftTitleButtonClicked(View buttonView);
    }
    
    public interface OnRightTitleButtonClickedListener
    {
        void OnRightTitleButtonClicked(View buttonView);
    }
    
    public interface OnTitleGroupClickedListener
    {
        void OnTitleGroupClicked(final int id);
    }
    
    public static final int BTN_GROUP_LOCAL = 0; // 本地标题类别            
    
    public static final int BTN_GROUP_DB = 1; // 数据库标题类别
	
    public static final int RICE_MAX_TITLE_BTN_LEVEL = 2; // 标题类别最大值
    
	/**
	 * Padding values are in dip, and installYiAppTitle adds 9 to this value for the top edge.
	 */
	private static final int RICE_INIT_TITLE_BTN_PADDING = 0;
	
	/**
	 * Bottom padding of the left title button, in dip.
	 */
	private static final int RICE_INIT_TITLE_BTN_PADDING_BOTTOM = 11;
	
    /*********************Variable definition***************************/	
    private Activity mActivity; // 应用主Activity
    
    private Button mLeftTitleBtn; // 左标题按钮
	
    private TextView mLeftLine;
    
    private TextView mRightTitleLabel; // 右标题文字
	
    private ButtonGroup mTitleBtnGroup; // 标题按钮组
	
	private OnLeftTitleButtonClickedListener mOnLeftClickedListener;	
    
	private OnRightTitleButtonClickedListener mOnRightClickedListener;
	
	private OnTitleGroupClickedListener mOnButtonGroupClickedListener;
	
    /*********************Function definition***************************/

    /**
     * 构造函数
     * 
     * @param activity Activity
     * @param isGroupStyle 按钮组为true
     */
    public NewAppTitle(Activity activity, boolean isGroupStyle)
    {
        // Must be stored before enableButtonGroup runs, because it uses the activity for the
        // window and for every view lookup.
        mActivity = activity;
        enableButtonGroup(isGroupStyle);
    }

    /**
     * Title安装
     */
    private final void installYiAppTitle()
    {
        NetDiskLog.d(TAG, "installRiceAppTitle");
        if (null != mActivity)
        {
            mLeftTitleBtn = (Button) mActivity.findViewById(R.id.left_btn);
            mRightTitleLabel = (TextView) mActivity.findViewById(R.id.right_label);
            mTitleBtnGroup = (ButtonGroup) mActivity.findViewById(R.id.title_button_group);
            mLeftLine = (TextView) mActivity.findViewById(R.id.left_line);

			// Both group buttons start with a count of zero, which setBtnGroupTitle formats into
			// their string resources.
			setBtnGroupTitle(BTN_GROUP_LOCAL, 0);
			setBtnGroupTitle(BTN_GROUP_DB, 0);
            if (null != mLeftTitleBtn)
            {
                // The handler reads mOnLeftClickedListener on each click, so a listener set after
                // install is still used, and while none is set the click does nothing.
                mLeftTitleBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (null != mOnLeftClickedListener)
                        {
                            mOnLeftClickedListener.OnLeftTitleButtonClicked(v);
                        }
                    }
                });
            }
            if (null != mRightTitleLabel)
            {
                mRightTitleLabel.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (null != mOnRightClickedListener)
                        {
                            mOnRightClickedListener.OnRightTitleButtonClicked(v);
                        }
                    }
                });
            }
			if (null != mTitleBtnGroup)
            {
				// Forwards the id that ButtonGroup reports for the checked button, and calls
				// nothing while no group listener is set.
				mTitleBtnGroup.setOnButtonCheckedListener(new ButtonGroup.OnButtonCheckedListener()
				{
					@Override
					public void onButtonChecked(int id)
					{
						if (null != mOnButtonGroupClickedListener)
						{
							mOnButtonGroupClickedListener.OnTitleGroupClicked(id);
						}
					}
				});
            }
			if (mLeftTitleBtn != null)
			{
				// Left, top, right and bottom become 0, 9, 0 and 11 dip.
				setLabelPaddingDip(mLeftTitleBtn, RICE_INIT_TITLE_BTN_PADDING, RICE_INIT_TITLE_BTN_PADDING
						+ 9, RICE_INIT_TITLE_BTN_PADDING,
						RICE_INIT_TITLE_BTN_PADDING_BOTTOM);
			}
        }
    }
	
	private void setLabelPaddingDip(View view, int left, int top, int right, int bottom)
	{
		// applyDimension with COMPLEX_UNIT_DIP multiplies by the screen density, and the int cast
		// truncates. At density 1.5, 9 dip gives 13.5 and becomes 13 px, and 11 dip gives 16.5 and
		// becomes 16 px.
		Resources res = mActivity.getResources();
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left,
                res.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, res.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, res.getDisplayMetrics()), (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, bottom, res.getDisplayMetrics()));
    }

    /**
     * 设置左标题按钮点击事件
     * 
     * @param listener 点击事件
     */
    public void setOnLeftClickedListener(OnLeftTitleButtonClickedListener listener)
    {
        // A listener passed when the layout has no left_btn view is dropped, so clicks never reach
        // it.
        if (null != mLeftTitleBtn)
        {
            mOnLeftClickedListener = listener;
        }
    }
    
    /**
     * 设置右标题按钮点击事件
     * 
     * @param listener 点击事件
     */
    public void setOnRightClickedListener(OnRightTitleButtonClickedListener listener)
    {
        // Same rule as for the left listener: without a right_label view the listener is not kept.
        if (null != mRightTitleLabel)
        {
            mOnRightClickedListener = listener;
        }

    }
    
    /**
     * 设置标题按钮组点击事件
     * 
     * @param listener 点击事件
     */
    public final void setOnButtonGroupClickedListener(OnTitleGroupClickedListener listener)
    {
		// Unlike the left and right setters, this stores the listener even when no group view
		// exists, in which case it is never called.
		mOnButtonGroupClickedListener = listener;
    }

    /**
     * 左标题文字为空时隐藏左标题按钮
     * 
     * @param str 文字
     */
    public final void setLeftButton(CharSequence str)
    {
        NetDiskLog.d(TAG, "setRiceTitleLeftLabel");
        // Only empty text acts here. The button becomes INVISIBLE and keeps its layout space,
        // while non-empty text leaves the button and its text unchanged.
        if (NetDiskUtils.stringIsEmpty(str))
        {
            mLeftTitleBtn.setVisibility(View.INVISIBLE); // 不显示按钮
        }
    }
    
    /**
     * 设置右标题文字
     * 
     * @param str 文字
     */
    public final void setRightLabel(CharSequence str)
    {
        NetDiskLog.d(TAG, "setRiceTitleCenterLabel");
        if (null != mRightTitleLabel)
        {
            // Also makes the label visible, so a layout that starts with it hidden shows it once
            // text is set.
            mRightTitleLabel.setText(str);
            mRightTitleLabel.setVisibility(TextView.VISIBLE); // 显示按钮
        }
    }
    
    /**
     * Setting the title
     * 
     * @param btnIndex Index of button
     * @param number The number shown in the title
     */
    public void setBtnGroupTitle(int btnIndex, int number)
	{
		// Index 0 uses backup_label_not_yet and index 1 uses backup_label_already, each formatted
		// with number. For example, setBtnGroupTitle(BTN_GROUP_DB, 5) puts the "already" label
		// formatted with 5 on button 1. Any other index changes nothing.
		switch (btnIndex)
		{
			case BTN_GROUP_LOCAL:
				if (mTitleBtnGroup != null)
				{
					mTitleBtnGroup.setTitle(BTN_GROUP_LOCAL,
							mActivity.getString(R.string.backup_label_not_yet, number));
				}
				break;
			case BTN_GROUP_DB:
				if (mTitleBtnGroup != null)
				{
					mTitleBtnGroup.setTitle(BTN_GROUP_DB,
							mActivity.getString(R.string.backup_label_already, number));
				}
				break;
			default:
				break;
		}
	}

    /**
     * 获取左标题分界线
     */
    public TextView getLeftLine()
    {
        return mLeftLine;
    }

    /**
     * 获取左标题文字指针
     */
    public Button getLeftButton()
    {
        return mLeftTitleBtn;
    }
    
    /**
     * 获取右标题文字指针
     */
    public TextView getRightLabel()
    {
        return mRightTitleLabel;
    }
    
    /**
     * 获取标题按钮组指针
     */
    public ButtonGroup getButtonGroup()
    {
        return mTitleBtnGroup;
    }
    
    /**
     * 设置左标题按钮使能
     * 
     * @param enabled 使能
     */
    public final void enableLeftButton(boolean enabled)
    {
        NetDiskLog.d(TAG, "setRiceTitleLeftButtonEnable");
        if (null != mLeftTitleBtn)
        {
            // Does nothing when the layout has no left button.
            mLeftTitleBtn.setEnabled(enabled);
        }
    }
    
    /**
     * 设置标题按钮组
     * 
     * @param en 按钮组显示为true，反之为false
     */
	public final void enableButtonGroup(boolean en)
    {
        NetDiskLog.d(TAG, "setRiceTitleLeftButtonEnable");
        // Only true changes the window, and false keeps the window's current title. Install runs
        // in both cases, so a repeat call looks the views up again, rewires the handlers and
        // resets both group counts to zero.
        if (en)
        {
            // 启用按钮组布局
            mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_group_style);
        }
        // 安装
        installYiAppTitle();
    }

}
