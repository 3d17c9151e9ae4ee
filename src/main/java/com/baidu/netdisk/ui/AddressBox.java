/*
 * Lays out recipients as a wrapping row of buttons after a label, with an auto-complete input at
 * the end, and collapses to a one-line summary when the input loses focus. Typed text becomes a
 * button on Enter, on a trailing comma or semicolon, or on focus loss; it is checked as a phone
 * number or email according to mType and drawn with a normal or wrong background. The add and
 * remove paths keep mButtons, mIsAllAddressValid and mRecipients in step, and while editing button
 * i sits at child index i+1, behind the label. setState switches between editing (0, or 2 without
 * the keyboard) and summary (1) by rebuilding the children in setViewDisplay, and onMeasure and
 * onLayout flow them into rows of DEFAULT_HEIGHT. The public static helpers validate and normalize
 * phone numbers and email addresses without needing an instance.
 */
package com.baidu.netdisk.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBox extends ViewGroup {
	/**
	 * Matches a display name, quoted or free of angle brackets and quotes, followed by an address
	 * in angle brackets; group 2 is the bare address, which extractAddrSpec returns.
	 */
	public static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	private static final String TAG = "AdressBox";
	/**
	 * Longest phone-type entry that isAcceptedAddress allows, counted in raw characters including
	 * spaces and punctuation.
	 */
	public static final int PHONE_MAX = 17;
	public enum AddressBoxType{
		TO,
		CC,
		BCC
	}
	Context mContext;
	TextView mLabel;
	AutoCompleteTextView mInput;
	/**
	 * One button per recipient in display order; index i lines up with mIsAllAddressValid and,
	 * while editing, with child i+1.
	 */
	ArrayList<Button> mButtons = new ArrayList<Button>();

	ArrayList<Boolean> mIsAllAddressValid = new ArrayList<Boolean>();
	/**
	 * Full addresses currently shown, used to reject duplicates; removing a button takes its
	 * address out so the same recipient can be added again.
	 */
	HashSet<String> mRecipients = new HashSet<String>();
	/**
	 * Friendly names rejected between beginAddRecipients and endAddRecipients, reported together
	 * in a single toast.
	 */
	ArrayList<String> mDuplicateRecipients = new ArrayList<String>();

	public boolean mIsCurrentAddressValid = true;//当前加入按键的地址是否是有效的
	private boolean noNeedRefreshFocus = false;
	/**
	 * Index into mButtons of the tapped button, or -1 for none; removeButton deletes this one
	 * instead of the last.
	 */
	private int mSelectedButton = -1;
	/**
	 * True while collapsed to label plus summary; setState sets it and setViewDisplay reads it.
	 */
	boolean mShowSummary = true;
	/**
	 * Set while setState rebuilds the children, so that mInput's focus listener ignores the focus
	 * loss this causes.
	 */
	boolean mInChange = false;

	Object mLock = new Object();
	private AddressBoxType mAddressType;
	private Handler activityHandle;

	public static final int MSG_SHOW = 0;
	public static final int MSG_DISMISS = 1;
	public static final int MSG_EDIT_RECIPIENTS = 5;
	public static final int MSG_SHOW_WRONG_TIPS = 6;
	final static int PADDING = 8;
	final static int PADDING_WIDTH=8;
	private static final float CUSTOMTEXT_SIZE = 15.0f;
	private static final int MSG_SHOW_INPUTMETHOD = 0;
	/**
	 * Row height in pixels from a dimension resource; every child is laid out this tall.
	 */
	int DEFAULT_HEIGHT;

	/**
	 * 0 while editing, 1 while showing the summary; setState stores a requested 2 as 0.
	 */
	int mState = 1;

	TextView mSummary;
	/**
	 * False after setState(2), so setViewDisplay neither focuses the input nor asks for the
	 * keyboard.
	 */
	boolean showInputMethod = true;

	public void resetAddressBoxType(AddressBoxType type){
		mAddressType = type;
	}

	public void resetActivityHandle(Handler handle){
		activityHandle = handle;
	}

	/**
	 * Deletes the selected button, or the last one when none is selected.
	 */
	public void deleteRecipient(){
		removeButton();
	}

	//设置输入框的输入类型
	public void setInputType(int type){
		if(mInput != null){
			mInput.setInputType(type);
		}
	}

	/**
	 * Uses the first button's text; with none it returns "", with one that text, with more the
	 * add_email string formatted with the first text and the count, e.g. buttons "a", "b", "c"
	 * give getString(add_email, "a", 3).
	 */
	public String makeDisplayName(){
		String ret = "";
		int nRecipients = 0;

		boolean first = true;
		for(Button button : mButtons){
			if (first) {
				ret = (String) button.getText();
				first = false;
			}
			nRecipients++;
		}
		if(nRecipients != 1){
			if (nRecipients == 0) {
				ret = "";
			} else {
				ret = mContext.getString(R.string.add_email, ret, nRecipients);
			}
		}
		return ret;
	}

	public void beginAddRecipients() {
		mDuplicateRecipients.clear();
	}

	public void endAddRecipients() {
		// Called after a batch of addButtons; one duplicate is named in the toast, two or more are
		// reported by count.
		final int size = mDuplicateRecipients.size();
		if (size != 0) {
			String msg;
			if (size == 1) {
				msg = mContext.getResources().getString(
						R.string.add_one_repeat_recipients,
						mDuplicateRecipients.get(0));
			} else {
				msg = mContext.getResources().getString(
						R.string.add_some_repeat_recipients,
						String.valueOf(size));
			}
			Toast.makeText(mContext, msg,
					Toast.LENGTH_LONG).show();
		}
		mDuplicateRecipients.clear();
	}

	/**
	 * 添加收件人按钮，重复的收件人记录下来，由endAddRecipients统一提示
	 */
	public void addButtons(String friendly_addr, String full_addr) {
		// Duplicates are detected by full_addr, while the later toast shows friendly_addr;
		// getRawTextList and refreshView read full_addr back from the TAG_ADDRESS tag.
		NetDiskLog.v("debug_only_lock", "add button" + friendly_addr + " " +full_addr);
		if (mRecipients.add(full_addr)) {
			addButton(friendly_addr).setTag(R.id.TAG_ADDRESS, full_addr);
		} else {
			mDuplicateRecipients.add(friendly_addr);
		}
	}

	/**
	 * Like addButtons, but a duplicate is reported at once with its full address instead of being
	 * collected.
	 */
	public void addButton(String friendly_addr, String full_addr) {
		NetDiskLog.v("debug_only_lock", "add button" + friendly_addr + " " + full_addr);
		if (mRecipients.add(full_addr)) {
			addButton(friendly_addr).setTag(R.id.TAG_ADDRESS, full_addr);
		} else {
			String msg = mContext.getResources().getString(
					R.string.add_one_repeat_recipients,
					full_addr);
			Toast.makeText(mContext,
					msg,
					Toast.LENGTH_LONG).show();
		}
	}

	public void updateLeft(){
		// Commits the trimmed text as both label and address, checked as addInput2Button does.
		// Empty text is ignored.
		String text = mInput.getText().toString().trim();
		if (text == null || text.equals("")) {
		} else {
			mIsCurrentAddressValid = isAcceptedAddress(text);
			addButton(text, text);
			mInput.setText("");
		}
	}

	/**
	 * Returns the full addresses in button order, not the labels shown on the buttons.
	 */
	public ArrayList<String> getRawTextList(){
		ArrayList<String> raw_list = new ArrayList<String>();
		for(Button button:mButtons){
			raw_list.add((String)button.getTag(R.id.TAG_ADDRESS));
		}
		return raw_list;
	}

	/**
	 * Returns the text not yet committed to a button, trimmed.
	 */
	public String getLastAddress(){
		return mInput.getText().toString().trim();
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		this.mListener = l;
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mInput.addTextChangedListener(watcher);
	}

	public void setValidator(AutoCompleteTextView.Validator validator) {
		mInput.setValidator(validator);
	}

	public void requestFocus2() {
		//状态改为编辑状态
		setState(0);
	}

	public void setError(String error) {
		mInput.setError(error);
	}

	public void resetSelectedButton(){
		// Clears the selection only when the index is at most mButtons.size().
		if (mSelectedButton != -1 && mSelectedButton <= mButtons.size()) {
			mSelectedButton = -1;
		}
	}

	protected Button removeButton() {
		Button removed_button = null;
		if (mButtons.size() != 0) {
			int selectedINdex = mSelectedButton;
			// With nothing selected the last button goes, matching delete on an empty input.
			if (mSelectedButton == -1) {
				selectedINdex = mButtons.size() - 1;
			}
			removed_button = mButtons.remove(selectedINdex);
			mIsAllAddressValid.remove(selectedINdex);
			// +1 skips the label at child 0 in the editing layout.
			removeButtonView(selectedINdex+1);
			String address = (String) removed_button.getTag(R.id.TAG_ADDRESS);
			mRecipients.remove(address);

			if(mContext instanceof ContactsPickActivity){
				((ContactsPickActivity)mContext).checkAndUpdateRiceRightButtonState();

				}

			// Reports to the activity handler whether the remaining addresses are all valid.
			showTips();
		}
		return removed_button;
	}

	private void showTips() {
		// Nothing is sent until resetActivityHandle supplies a handler; arg1 is 1 when no
		// remaining entry is invalid, including when none remain, and 0 otherwise.
		if (activityHandle != null) {
			Message msg = activityHandle.obtainMessage(MSG_SHOW_WRONG_TIPS);
			if (isAllAddressInvalid()) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			activityHandle.sendMessage(msg);
		}
	}

	protected void removeLastButton() {

		// Unlike removeButton, this ignores the selection and sends neither tips nor an activity
		// update.
		if (mButtons.size() != 0) {

			Button removed_button = mButtons.remove(mButtons.size() - 1);
			// After the removal mButtons.size() equals the removed index, so it also indexes the
			// validity entry; its view sits one further on, behind the label.
			mIsAllAddressValid.remove(mButtons.size());
			removeButtonView(mButtons.size() - 1 + 2);
			String address = (String) removed_button.getTag(R.id.TAG_ADDRESS);
			mRecipients.remove(address);
		}
	}

	public void setLabel(String label) {
		mLabel.setText(label);
	}

	/**
	 * Removes every recipient view and empties the three parallel collections; label, input and
	 * summary stay.
	 */
	public void initButtons(){
		for(Button button:mButtons){
				removeView(button);
		}
		mButtons.clear();
		mIsAllAddressValid.clear();
		mRecipients.clear();
	}


	public void setAdapter(ResourceCursorAdapter adapter) {
		mInput.setAdapter(adapter);
	}

	/**
	 * Looks up each button's address among contact emails and maps the button to the first row's
	 * display name and email, columns 1 and 2; buttons with no match are left out of the map.
	 */
	public HashMap<Button, String[]> refreshView() {
		HashMap<Button, String[]> maps = new HashMap<Button, String[]>();
		final ContentResolver resolver = mContext.getContentResolver();
		final String[] PROJECTION = new String[] { "_id", "display_name", "data1" };
		Cursor c = null;
		for (Button button : mButtons) {
			String text = button.getTag(R.id.TAG_ADDRESS).toString();
			Uri contentUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(text));
			try {
				c = resolver.query(contentUri, PROJECTION, null, null, null);
				if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
					// The finally block still runs on continue, so each cursor is closed.
					continue;
				}
				maps.put(button, new String[]{c.getString(1), c.getString(2)});
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return maps;
	}

	public Button addButton(String label) {
		NetDiskLog.v("debug_only", "add Button");
		Button buttonAdd = new Button(mContext);
		buttonAdd.setText(label);
		buttonAdd.setTextSize(NetDiskUtils.dip2sp(mContext, CUSTOMTEXT_SIZE));
		buttonAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The caller sets mIsCurrentAddressValid before calling, and it picks the normal or wrong
		// background.
		if (mIsCurrentAddressValid) {
			buttonAdd.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_btn_normal));
		} else {
			buttonAdd.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_btn_wrong));
		}

		buttonAdd.setSingleLine(true);
		buttonAdd.setEllipsize(TextUtils.TruncateAt.END);
		buttonAdd.setOnClickListener(new OnClickListener() {

			// Pending input is committed first, which may append a button before the tapped index
			// is looked up.
			public void onClick(View v) {
				// 将输入的地址置入button
				addInput2Button();
				// 将之前的button状态恢复
				if (mSelectedButton != -1) {
					boolean isvalid = mIsAllAddressValid.get(mSelectedButton);
					if (isvalid) {
						mButtons.get(mSelectedButton).setBackgroundDrawable(
								mContext.getResources().getDrawable(
										R.drawable.ic_mess_receiver_btn_normal));
					} else {
						mButtons.get(mSelectedButton).setBackgroundDrawable(
								mContext.getResources().getDrawable(
										R.drawable.ic_mess_receiver_btn_wrong));
					}
				}

				mSelectedButton = mButtons.indexOf((Button)v);

				// 设置所选button为按下状态

				boolean isvalid = mIsAllAddressValid.get(mSelectedButton);
				if (isvalid) {
					((Button)v).setBackgroundDrawable(
							mContext.getResources().getDrawable(
									R.drawable.ic_mess_receiver_btn_pressed));
				} else {
					((Button)v).setBackgroundDrawable(
							mContext.getResources().getDrawable(
									R.drawable.ic_mess_receiver_wrong_btn_pressed));
				}

				// A hidden cursor marks that the next key acts on the selected button: typing
				// replaces it and delete on empty input removes it.
				setCursorVisible(false);
			}
		});

		// Validity is appended before the button so showTips already counts it; both lists grow
		// together, keeping indices aligned.
		mIsAllAddressValid.add(mIsCurrentAddressValid);

		showTips();
		mButtons.add(buttonAdd);
		// addView appends after existing children; the next setState(0) rebuilds the label,
		// buttons, input order.
		addView(buttonAdd);

        if(mContext instanceof ContactsPickActivity){
        ((ContactsPickActivity)mContext).checkAndUpdateRiceRightButtonState();

        }


		return buttonAdd;
	}

	private void setCursorVisible(boolean visible) {
		if (mInput != null) {
			mInput.setCursorVisible(visible);
		}
	}


	/**
	 * Commits the trimmed input as a button labeled and tagged with itself, then rebuilds the
	 * editing layout; empty input is only logged, and the result is true in both cases.
	 */
	private boolean addInput2Button() {
		// 先假定要加入的地址是有效的
		mIsCurrentAddressValid = true;
		String text = mInput.getText().toString().trim();

		if (text == null || text.equals("")) {
			NetDiskLog.v(TAG , "address=" + text);
		} else {
			mIsCurrentAddressValid = isAcceptedAddress(text);
			mInput.setText("");
			addButton(text, text);
			setState(0);
		}
		return true;
	}
	public void showButtons() {
		NetDiskLog.v("debug_onlyxxxxxxxxx", "show buttons num");
	}

	public void setState(int status) {
		// Status 2 means editing without focusing the input or showing the keyboard; it is stored
		// as 0.
		synchronized (this) {
			mState = status;
			if (status == 2) {
				showInputMethod = false;
				mState = 0;
			} else {
				showInputMethod = true;
			}
			// Any change of state drops the button selection.
			resetSelectedButton();
			// Guards mInput's focus listener while the views below are removed and re-added.
			mInChange = true;
			if (mState == 0) {
				mShowSummary = false;
			} else {
				// Leaving edit mode clears any error shown on the input.
				setError(null);
				mShowSummary = true;
			}
			setViewDisplay();
			requestLayout();
			mInChange = false;
		}
	}

	private void removeButtonView(int index) {
		// An index with no child is ignored; otherwise the cursor is shown again, since a
		// selection may have hidden it.
		if (getChildAt(index) != null) {
			removeViewAt(index);
			requestLayout();
			setCursorVisible(true);
		}
	}

	public int getState() {
		// Returns 1 whatever mState holds, and clears mShowSummary as a side effect.
		synchronized (mLock) {
			mShowSummary = false;
			return 1;
		}
	}

	OnFocusChangeListener mListener;
	public void clearText() {
		mInput.setText("");
	}


	/**
	 * 判断本地址框中的地址状态，
	 * 地址框中的地址都有效，或地址为空时返回true
	 * @return
	 */
	public boolean isAllAddressInvalid() {
		// Any false entry makes the result false; an empty list gives true. showTips turns this
		// into arg1.
		for (boolean isInvalid : mIsAllAddressValid) {
			if (!isInvalid) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counter used only in the log lines below.
	 */
	static int i = 0;
	private synchronized void setViewDisplay() {
		NetDiskLog.v("debug_only_0310", "set view display " + mShowSummary + " " + ++i + " " + this);
		// Summary layout keeps the buttons as hidden children after the label and summary, so
		// their views remain for the edit layout.
		if (mShowSummary) {
			removeView(mLabel);
			for (Button button : mButtons) {
				button.setVisibility(View.GONE);
			}
			removeView(mSummary);
			mInput.setVisibility(View.GONE);

			// Label and summary are re-inserted at 0 and 1 so they come before the hidden buttons.
			addView(mLabel, 0);
			mSummary.setText(makeDisplayName());
			addView(mSummary, 1);
		} else {
			// Edit layout is rebuilt from scratch: label at 0, buttons from 1 in list order, input
			// last; removeButtonView relies on this order.
			removeAllViews();
			addView(mLabel);
			for (Button button : mButtons) {
				if (button.getParent() == null) {
					addView(button);
				}
				button.setVisibility(View.VISIBLE);
			}
			addView(mInput);
			mInput.setVisibility(View.VISIBLE);
			if (!mInput.hasFocus() && showInputMethod) {
				mInput.requestFocus();
				// mHandler shows the soft keyboard for mInput 100 ms after the focus request.
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_INPUTMETHOD, 100);
			}
		}
		NetDiskLog.v("debug_only_0310", "set view display " + mShowSummary + " " + i + " " + this);
	}

	public AddressBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Entries are validated as phone numbers until setType changes the type.
		mType=0;
		DEFAULT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.addressbox_height_size);

		mLabel = new TextView(context);
		mLabel.setText("");
		mLabel.setTextSize(NetDiskUtils.dip2sp(mContext, CUSTOMTEXT_SIZE));

		// A tap on the box itself opens the edit state when it is collapsed.
		setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mState != 0) {
					setState(0);
				}
			}
		});


		mSummary = new TextView(context);
		mSummary.setSingleLine(true);
		mSummary.setEllipsize(TextUtils.TruncateAt.END);
		mSummary.setTextSize(NetDiskUtils.dip2sp(mContext, CUSTOMTEXT_SIZE));

		mInput = new AutoCompleteTextView(context);
		mInput.setTextSize(NetDiskUtils.dip2sp(mContext, CUSTOMTEXT_SIZE));
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

			@Override
			public void afterTextChanged(Editable edit) {

				// 输入文本时删除所选按钮并重置所选按钮状态
				if (mSelectedButton != -1
						&& !edit.toString().equals("")) {
					// Typing while a button is selected replaces it: the button is removed and the
					// selection cleared.
					removeButton();
					resetSelectedButton();
				}

				// Only a trailing comma or semicolon commits; the setText("") calls below re-enter
				// this watcher with empty text and return here.
				if (null == edit || edit.length() < 1 ||
						(',' != edit.charAt(edit.length() - 1)
							&& ';' != edit.charAt(edit.length() - 1))) {
					return;
				}

                int len = edit.length();
                char key = edit.charAt(len - 1);
                NetDiskLog.d("AddressBox", "key = " + key + " text = " + edit.toString());
                // A lone separator is discarded without adding anything.
                if (len == 1) {
                    mInput.setText("");
                    return;
                }

                // 收件人限制用逗号、分号分开
				String address = edit.toString().substring(0, len - 1);
				// Same rule as addInput2Button, on the text before the separator.
				mIsCurrentAddressValid = isAcceptedAddress(address);
				mInput.setText("");
				// E.g. "13912345678;" adds a button labeled and tagged "13912345678"; the text is
				// not trimmed here, unlike addInput2Button.
				addButton(address, address);
				setState(0);
			}
		});
		mInput.setSingleLine(true);
		mInput.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.autotextview_min_width));
		mInput.setBackgroundDrawable(null);
		mInput.setPadding(0, 10, 0, 0);
		mInput.setDropDownWidth(context.getResources().getDimensionPixelSize(R.dimen.autotextview_drop_width));
		mInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a suggestion rebuilds the edit layout.
				setState(0);
			}
		});

		mInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
				mInput.setError(null);
				NetDiskLog.v("onKeycodex", " "+view+" "+ mInput.getText().toString());
				// Only key-down events act; returning false lets the input still handle the key.
				if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Enter commits the typed text as a button.
						addInput2Button();
					} else if (keyCode == KeyEvent.KEYCODE_DEL) {
						NetDiskLog.v("onKeycode", " "+view+" "+ mInput.getText().toString());
						// 输入框为空时删除按钮
						if (mInput.getText().toString().equals("")) {
							// Delete on an empty input removes the selected or last button and
							// consumes the event.
							removeButton();
							resetSelectedButton();
							return true;
						} else {
							resetSelectedButton();
						}
					} else {
						// Any other key clears the button selection.
						resetSelectedButton();
					}

				}
				return false;
			}
		});

		mInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				NetDiskLog.v("debug_only_0310", "onfocuschange"+ v + " "+ hasFocus);
				synchronized (this) {
					// Losing focus outside a setState rebuild commits leftover text and collapses
					// to the summary.
					if (!mInChange && ! hasFocus) {
						NetDiskLog.v("debug_only_0310", "on focus set state 1 updateleft"+ v + " "+ hasFocus);
						updateLeft();
						setState(1);
					}
				}
				// Every input focus change, including those during rebuilds, reaches the listener
				// given to setOnFocusChangeListener.
				if (mListener != null) {
					mListener.onFocusChange(v, hasFocus);
				}
			}
		});


		mSummary.setText("summaryText");

		// The box starts collapsed in the summary state.
		setState(1);
	}

	/**
	 * Bound to the looper of the constructing thread; any message, whatever its what, shows the
	 * soft keyboard for mInput.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mInput, 0);
		}
	};

	public void setHint(String hint){
		mInput.setHint(hint);
	}

	/**存放收件人类型：手机号码、email等*/
	private int mType;
	public void setType(int type){
		mType=type;
	}
	/**
	 * Character class of (, ), comma, + and -; these are stripped before phone matching.
	 */
	public static String regnum = "[\\(,\\),+,-]";
	/**
	 * Eleven digits starting 13, 14, 15 or 18, anchored at the end; used with find, so a leading
	 * prefix such as a country code is allowed.
	 */
	public static final Pattern PHONE = Pattern.compile("(13|14|15|18)\\d{9}$");
	public static final Pattern MOBILE = Pattern.compile("(([0\\+]\\d{2,3}-?)?(0\\d{2,3})-?)?(\\d{7,8})(-(\\d{3,}))?");
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input's window token, so it works only while mInput is attached.
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

		int w = MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();

        int count = getChildCount();
        // Counts rows from one; the measured height is rows times DEFAULT_HEIGHT plus two
        // paddings, plus the view's own padding.
        int line_height = 1;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        boolean firstButton=false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child 1, the first after the label, is measured against the width left on the
            // current row; later children get the full width less padding.
            if(i==1){
            firstButton=true;
            }
            if(child.getVisibility() != GONE)
            {
            	int childw;
            	if(firstButton){
                    child.measure(MeasureSpec.makeMeasureSpec(w-xpos-PADDING_WIDTH, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
                    childw = child.getMeasuredWidth();
                    int childh = child.getMeasuredHeight();
                	firstButton=false;
                    if(child instanceof Button){
                    	if(xpos+childw+PADDING_WIDTH>w){
                    		xpos = getPaddingLeft()+PADDING_WIDTH;
                    		ypos += DEFAULT_HEIGHT+PADDING_WIDTH;
                    		line_height++;
                    	}

                	}else{
                		// Non-button children such as the input wrap when less than LENGTH plus
                		// padding remains on the row.
                		if(xpos+PADDING_WIDTH+LENGTH>w){
                    		xpos = getPaddingLeft()+PADDING_WIDTH;
                    		ypos += DEFAULT_HEIGHT+PADDING_WIDTH;
                    		line_height++;
                    	}
                	}
            	}else{
            		child.measure(MeasureSpec.makeMeasureSpec(w-PADDING_WIDTH, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
                    childw = child.getMeasuredWidth();
                    int childh = child.getMeasuredHeight();
                    if(child instanceof Button){
                    	// E.g. w=300 and xpos=176: a 120-wide button gives 176+120+16=312>300, so
                    	// it starts row 2 at xpos 8 and xpos becomes 136.
                    	if(xpos+childw+PADDING_WIDTH*2>w){
                    		xpos = getPaddingLeft()+PADDING_WIDTH;
                    		ypos += DEFAULT_HEIGHT+PADDING_WIDTH;
                    		line_height++;
                    	}

                	}else{
                		if(xpos+PADDING_WIDTH+LENGTH>w){
                    		xpos = getPaddingLeft()+PADDING_WIDTH;
                    		ypos += DEFAULT_HEIGHT+PADDING_WIDTH;
                    		line_height++;
                    	}
                	}
            	}

                xpos += childw + PADDING_WIDTH;
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (DEFAULT_HEIGHT+2*PADDING_WIDTH)*line_height+getPaddingBottom()+getPaddingTop());
	}
	/**
	 * Minimum room in pixels the input needs on a row before it wraps.
	 */
	private int LENGTH=80;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		int w = r - l - getPaddingLeft() - getPaddingRight();
        int h = t - b -getPaddingTop()-getPaddingBottom();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int x = getPaddingLeft();
	        int y = getPaddingTop();

	        if(child.getVisibility() != GONE)
	        {
	            // Children are measured again here with the full width less padding.
	            child.measure(MeasureSpec.makeMeasureSpec(w-PADDING_WIDTH, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
	            int childw = child.getMeasuredWidth();
	            int childh = child.getMeasuredHeight();
	            NetDiskLog.v("AdressBox", "xpos="+xpos+"childw="+childw+"PADDING_WIDTH="+PADDING_WIDTH+"width="+w);
	            if(child instanceof Button){
	            	// Wrapped buttons restart at the left padding, without the extra PADDING_WIDTH
	            	// that other children get.
	            	if(xpos+childw+PADDING_WIDTH*2>w){
	            		xpos = getPaddingLeft();
	            		ypos += DEFAULT_HEIGHT+PADDING_WIDTH;
	            		NetDiskLog.v("AdressBox", "> width ypos="+ypos);
	            	}

	        	}else{
	        		if(xpos+PADDING_WIDTH>w){
	            		xpos = getPaddingLeft()+PADDING_WIDTH;
	            		ypos += DEFAULT_HEIGHT + PADDING_WIDTH;
	            		NetDiskLog.v("AdressBox", "other > width ypos="+ypos);
	            	}
	        	}

	            // Exact-class checks, so only plain AutoCompleteTextView, Button and TextView
	            // children are placed.
	            if(child.getClass().equals(AutoCompleteTextView.class)){
	            	// The drop-down matches the room left on the row; the input then stretches to
	            	// w minus padding, moving to a new row first when less than LENGTH plus
	            	// padding remains.
	            	mInput.setDropDownWidth(w-PADDING_WIDTH-xpos);
	            	if(xpos+PADDING_WIDTH+LENGTH>w){
	            		ypos += DEFAULT_HEIGHT + PADDING_WIDTH;
	            		xpos = getPaddingLeft()+PADDING_WIDTH;
	            		child.layout(xpos, ypos, w - PADDING_WIDTH, ypos + DEFAULT_HEIGHT);
	            	}else{
	            		child.layout(xpos, ypos, w - PADDING_WIDTH, ypos + DEFAULT_HEIGHT);
	            	}
        		}else if(child.getClass().equals(Button.class)){
	            	child.layout(xpos, ypos, xpos +childw , ypos + DEFAULT_HEIGHT);
	            	NetDiskLog.v("AdressBox", "childw="+childw);
	            	xpos += childw +PADDING_WIDTH;
	            }else if(child.getClass().equals(TextView.class)){
	            	child.layout(xpos, ypos, xpos + childw, ypos + DEFAULT_HEIGHT);
	            	xpos += childw + PADDING_WIDTH;
	            }

	            // Text and button padding is reapplied on every layout pass.
	            if(child.getClass().equals(TextView.class)){
	            	((TextView) child).setPadding(0, PADDING_WIDTH, 0, 5);
	            }else if(child.getClass().equals(Button.class)){
	            	((Button) child).setPadding(child.getPaddingLeft(), 2, child.getPaddingRight(), 5);
	            }

	        }
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		NetDiskLog.v("debug_only", "xxxxxxxxxxxxxxxfocus"+ gainFocus);
	}

	/**
	 * Valid for this box's type, and for a phone number no longer than PHONE_MAX.
	 */
	private boolean isAcceptedAddress(String address) {
		// 手机号码过长时标记为无效地址
		return isValidAddress(mType, address) && !(mType == 0 && address.length() > PHONE_MAX);
	}

	public static boolean isValidAddress(int type, String address){
		boolean result = false;

		// Type 0 checks a phone number, 1 an email; any other type gives false.
		switch (type) {
		case 0:
			// 判断是否是手机号
			result = isPhoneNumber(address);

			break;
		case 1:
			// 判断地址是否为合法的email
			result = isEmailAddress(address);

			break;
		}
		return result;
	}


	/**
	 * 判断一个字符串是否是eamil地址
	 * @param address，可以是纯地址如user@mail.example，也可以是<user@mail.example>
	 * @return true表示是合法地址
	 */
	public static boolean isEmailAddress(String address) {
		if (NetDiskUtils.stringIsEmpty(address)) {
			return false;
		}
		// Strips a display name and angle brackets first, then the whole remainder must match
		// Patterns.EMAIL_ADDRESS.
		String mail = AddressBox.extractAddrSpec(address);
		Matcher isEmail = Patterns.EMAIL_ADDRESS.matcher(mail);
		if (isEmail.matches()) {
			return true;
		}
		return false;
	}


	/**
	 * 判断一个字符串是否是手机号码
	 * @param number
	 * @return 仅当为true是表示是合法的手机号码，其余情况都是非法号码
	 */
	public static boolean isPhoneNumber(String number) {
		if (NetDiskUtils.stringIsEmpty(number)) {
			return false;
		}
		// E.g. "+86 139-1234-5678" becomes "8613912345678", and find matches "13912345678" at its
		// end.
		number = number.replace(" ", "");
		number = number.replaceAll(regnum, "");
		Matcher isPhone = PHONE.matcher(number);
		if (isPhone.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 得到正则化的号码
	 * @param phoneNumber
	 * @return
	 */
	public static String getRegulationPhoneNum(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		String reasult = phoneNumber;
		phoneNumber = phoneNumber.replace(" ", "");
		phoneNumber = phoneNumber.replaceAll(regnum, "");
		// Input made only of spaces and stripped characters comes back unchanged, as does input
		// with no match.
		if (phoneNumber.equals("")) {
			return reasult;
		}
		Matcher isPhone = PHONE.matcher(phoneNumber);
		if (isPhone.find()) {
			// Returns just the eleven matched digits, e.g. "13912345678" for "+86 139-1234-5678".
			return isPhone.group(0);
		}
		return reasult;
	}

	/**
	 * 截取字符串的email纯地址，即去掉尖括号部分
	 * @param ***<user@mail.example>
	 * @return user@mail.example
	 */
	public static String extractAddrSpec(String address) {
		Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
		if (match.matches()) {
			return match.group(2);
		}

		return address;
	}
}
