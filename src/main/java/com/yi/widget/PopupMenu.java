/*
 * Builds a full-width dialog pinned to the bottom of the screen, holding a vertical column of
 * styled buttons under an optional centered title. The constructor reads padding and item spacing
 * from the theme first, then builds the column, so the themed values are in place before any view
 * exists; the window itself is configured only in onCreate. Every added button is tagged with its
 * id and shares one click listener. That listener opens the sub-menu registered under the id, if
 * there is one, and then reports the id to the item listener. Sub-menus are instances of this same
 * dialog with a different window animation.
 */
package com.yi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

import java.util.HashMap;

/**
 * <strong>使用方法：</strong> 
 * 1.new PopupMenu(context) 
 * 2.PopupMenu.addItem() 
 * 3或者，PopupMenu.addSubMenuItem(),构建子菜单。 
 * 4.PopupMenu.show()
 */
public class PopupMenu extends Dialog{
	public static final int STYLE_WHITE = 0;
	public static final int STYLE_RED = 1;
	public static final int STYLE_GREEN = 2;
	public static final int STYLE_BLUE = 3;
	private static final int STYLE_SUB = 4;
	
	private Context mContext;
	
	private Window mWindow;
	
	private LinearLayout mPopupMenu;
	
	private TextView mTitle;
	
	/**
	 * Checked before each add, and the title view also counts as a child, so six buttons fit:
	 * after six adds the column holds seven children and the next add throws.
	 */
	private int mMaxItems = 6;
	
	/**
	 * Created on the first addSubMenuItem call and keyed by item id, so reusing an id replaces the
	 * earlier sub-menu in the map.
	 */
	private HashMap<Integer, PopupSubMenuBuilder> subMenus;
	
	/**
	 * Read from the theme in initParams; each one stays 0 when its attribute is absent.
	 */
	private int mLeftPadding;
	private int mRightPadding;
	private int mTopPadding;
	private int mBottomPadding;
	private int mItemMargin;
	
	int animationStyle;
	
	public interface OnItemClickListener{
		public void onItemClick(int id);
	}
	private OnItemClickListener mOnItemClickListener;
	
	public PopupMenu(Context context) {
		super(context);
		mContext = context;
		initParams();
		
		initContent(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs when the dialog is created, so the column built in the constructor is attached and
		// the window is placed only at that point.
		mWindow = getWindow();
		mWindow.setContentView(mPopupMenu);
		initWindow();
	}

	/**
	 * Must run before initContent, which applies these paddings to the column.
	 */
	private void initParams(){
		TypedArray t = mContext
				.obtainStyledAttributes(null, R.styleable.PopupMenu,
						R.attr.popupMenuStyle, 0);
		final int N = t.getIndexCount();
		for (int i = 0; i < N; i++) {
			int index = t.getIndex(i);
			// attribute indices within R.styleable.PopupMenu
			switch (index) {
			case R.styleable.PopupMenu_paddingLeft:
				mLeftPadding = t.getDimensionPixelSize(index, -1);
				break;
			case R.styleable.PopupMenu_paddingRight:
				mRightPadding = t.getDimensionPixelSize(index, -1);
				break;
			case R.styleable.PopupMenu_paddingTop:
				mTopPadding = t.getDimensionPixelSize(index, -1);
				break;
			case R.styleable.PopupMenu_paddingBottom:
				mBottomPadding = t.getDimensionPixelSize(index, -1);
				break;
			case R.styleable.PopupMenu_itemMargin:
				mItemMargin = t.getDimensionPixelSize(index, -1);
				break;
			}
		}
		t.recycle();
	}
	
	private void initWindow() {
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Combined with MATCH_PARENT width, this anchors the menu to the bottom edge across the
		// full width.
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// Uses the overridable getAnimationStyle, so a sub-menu can animate differently from the
		// main menu.
		params.windowAnimations = getAnimationStyle();
		mWindow.setAttributes(params);
		mWindow.setBackgroundDrawableResource(R.drawable.ic_function_bar_background);
	}
	
	private void initContent(Context context){
		mPopupMenu = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setLayoutParams(lp);
		mPopupMenu.setOrientation(LinearLayout.VERTICAL);
		mPopupMenu.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
		
		mTitle = new TextView(mContext);
		// The title is the column's first child, so buttons stack below it; it stays hidden until
		// setMenuTitle gives it non-empty text.
		mTitle.setTextAppearance(mContext, R.style.Yi_TextAppearance_Large);
		mPopupMenu.addView(mTitle, lp);
		mTitle.setVisibility(View.GONE);
	}
	
	public void setMenuTitle(String title){
		// An empty title is set to GONE so that it takes up no space.
		if(!NetDiskUtils.stringIsEmpty(title)){
			mTitle.setVisibility(View.VISIBLE);
		}else{
			mTitle.setVisibility(View.GONE);
		}
		mTitle.setText(title);
		mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void setBackgroundDrawable(Drawable d){
		getWindow().setBackgroundDrawable(d);
	}
	
	/**
	 * 添加条目
	 * 
	 * @param id
	 *            id
	 * @param txt
	 *            文字
	 * @param style
	 *            样式，STYLE_WHITE、STYLE_RED、STYLE_GREEN、STYLE_BLUE
	 * @return id
	 */
	public int addItem(int id, String txt, int style) {
		// Throws before the button is built if the column is already past the cap.
		checkValidate();

		Button btn = getButtonByStyle(style);
		if(btn == null){
			id = -1;
		}else{
			btn.setText(txt);
			addChild(btn, id);
		}
		return id;
	}
	
	public int addItem(int id, String txt){
		return addItem(id, txt, STYLE_WHITE);
	}
	
	/**
	 * Adds a trigger button with the sub-menu look, then registers a new nested menu under the
	 * same id; the caller fills the returned menu with its own items.
	 */
	public PopupSubMenu addSubMenuItem(int id, String txt){
		addItem(id, txt, STYLE_SUB);
		if(subMenus == null){
			subMenus = new HashMap<Integer, PopupSubMenuBuilder>();
		}
		PopupSubMenuBuilder sub = new PopupSubMenuBuilder(mContext);
		subMenus.put(id, sub);
		return sub;
	}
	
	private void addChild(Button btn, int id){
		// The shared click listener reads this tag back to find the sub-menu and to report the
		// click.
		btn.setTag(id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Spaces each button from the view above it, which is either the title or the previous
		// button.
		lp.topMargin = mItemMargin;
		mPopupMenu.addView(btn, lp);
		btn.setOnClickListener(mButtonClick);
	}
	
	/**
	 * Any style value not listed here, STYLE_BLUE included, gets the default white look.
	 */
	private Button getButtonByStyle(int style){
		Button btn;
		switch (style) {
		case STYLE_WHITE:
			btn = new Button(mContext, null, R.attr.buttonStyleSub);
			btn.setBackgroundResource(R.drawable.yi_menu_btn_default);
			break;
		case STYLE_RED:
			btn = new Button(mContext, null, R.attr.buttonStyleRed);
			btn.setBackgroundResource(R.drawable.yi_menu_btn_red);
			break;
		case STYLE_GREEN:
			btn = new Button(mContext, null, R.attr.buttonStyleGreen);
			btn.setBackgroundResource(R.drawable.yi_menu_btn_green);
			break;
		case STYLE_SUB:
			btn = new Button(mContext, null, R.attr.buttonStyleSub);
			btn.setBackgroundResource(R.drawable.yi_menu_btn_sub);
			break;
		default:
			btn = new Button(mContext, null, R.attr.buttonStyleSub);
			btn.setBackgroundResource(R.drawable.yi_menu_btn_default);
			break;
		}
	
		return btn;
	}
	
	private View.OnClickListener mButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The sub-menu is shown first, and the item listener is still given the id, so the
			// listener also sees clicks on sub-menu triggers.
			int tag = (Integer)v.getTag();
			if(subMenus != null){
				PopupSubMenuBuilder sublMenu = subMenus.get(tag);
				if(sublMenu != null){
					sublMenu.show();
				}
			}
			if(mOnItemClickListener != null){
				mOnItemClickListener.onItemClick(tag);
			}
		}
	};
	
	private void checkValidate(){
		if (mPopupMenu.getChildCount() > mMaxItems) {
			throw new RuntimeException("Exceed max item count " + mMaxItems);
		}
	}

	/**
	 * Package-private so that PopupSubMenuBuilder can override it.
	 */
	int getAnimationStyle(){
		return R.style.Yi_Animation_PopupMenu;
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	/**
	 * The view argument is ignored; placement comes from the window gravity set in initWindow.
	 */
	public void show(View v) {
		show();
	}
}
