/*
 * Builds the app's custom-styled dialogs from a shared confirm layout and a share-target chooser
 * layout, shows each one before returning it, and turns button, list and dismiss events into
 * DialogCtrListener calls. The tips dialog and the list dialog read the listener and type from
 * static fields at the moment of each click, so setOnDialogCtrListener must be called before the
 * user acts and a later call redirects dialogs that are already on screen. The network-error
 * dialog keeps one cached instance per context and captures its listener and type when it is
 * built. The replace dialog always reports -1, and the one-button dialog uses its own listener
 * with the shared static type.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.ui.CustomListAdapter;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AppInfo;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * This is a helper class for some special Dialogs
 *
 */
public class DialogUtils {
	/**
	 * Layout choice: both OK and Cancel are shown, and Cancel reports onCancelBtnClick.
	 */
	public static final int TIPS_DIALOG = 1;
	/**
	 * Layout choice: the Cancel button and its separator line are hidden, leaving only OK.
	 */
	public static final int ONE_BUTTON_DIALOG = 2;
	/**
	 * Shared type code passed back in every callback that reads it; the list dialog also
	 * overwrites it with the selected row, so the tips dialogs report whatever value was written
	 * last.
	 */
	private static int mType;
	/**
	 * Listener read at event time by the tips, list and app-chooser dialogs.
	 */
	private static DialogCtrListener mTipsListener;

	/**
	 * Both values are read only when a button is clicked or a dialog is dismissed, so calling this
	 * after building a dialog still affects that dialog.
	 */
	public static void setOnDialogCtrListener(DialogCtrListener listener , int type) {
		mTipsListener = listener;
		mType = type;
	}

	/**
	 * A null context passes the Activity check but then fails when the Dialog is constructed; a
	 * dialogType other than the two constants returns null without building anything.
	 */
	public static Dialog buildTipsDialog(Context context, int dialogType , int title, int content,
			int confirmText, int cancelText) {
		if (context != null && !(context instanceof Activity)) {
			throw new IllegalArgumentException();
		}
		Dialog mDialog = null;
		switch (dialogType) {
		case TIPS_DIALOG:
			mDialog = setupTipsDialog(context, title, content, confirmText, cancelText, TIPS_DIALOG, mTipsListener);
			break;
		case ONE_BUTTON_DIALOG:
			mDialog = setupTipsDialog(context, title, content, confirmText, cancelText, ONE_BUTTON_DIALOG, mTipsListener);
			break;
		}

		return mDialog;
	}

	private static Dialog setupTipsDialog(Context mContext, int title, int content,
			int confirmText, int cancelText, int dialogType, DialogCtrListener listener) {
		// Title, content and button labels are resource ids, so each setText call below resolves a
		// string resource.
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final Button bnOK = (Button) mDialog.findViewById(R.id.alertdialog_btn_ok);
		bnOK.setText(confirmText);
		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		// The layout's content text view has the id button_icon.
		final TextView dialogContent = (TextView) mDialog.findViewById(R.id.button_icon);
		dialogContent.setText(content);

		final Button bnCancel = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);
		final ImageView verticalLine = (ImageView) mDialog.findViewById(R.id.vertical_line);

		// OK calls onOkBtnClick and then dismiss, and dismiss triggers the dismiss listener below,
		// so the listener receives onOkBtnClick followed by onDialogDismiss with the same mType.
		bnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsListener != null) {
					mTipsListener.onOkBtnClick(mType);
				}
				mDialog.dismiss();
			}
		});

		if (dialogType == TIPS_DIALOG) {
			bnCancel.setText(cancelText);
			bnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTipsListener != null) {
						mTipsListener.onCancelBtnClick(mType);
					}
					mDialog.dismiss();
				}
			});
		} else if (dialogType == ONE_BUTTON_DIALOG) {
			bnCancel.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}

		mDialog.show();

		// Attached after show, so the listener still fires when the user dismisses the dialog,
		// whether by a button, back or an outside touch (setCancelable(true)).
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mTipsListener != null) {
					mTipsListener.onDialogDismiss(mType);
				}
			}
		});

		return mDialog;
	}

	/**
	 * Cache for the network-error dialog: one instance together with the context it was built for.
	 */
	private static Dialog exceptionDialog = null;
	private static Context exceptionContext = null;
	private static int exceptionType;

	/**
	 * build neterror dialog, reusing the last one while the context stays the same
	 * 
	 * @param dialogType
	 *            TIPS_DIALOG :like TipsDialog; ONE_BUTTON_DIALOG :no Cancel button
	 */
	public static Dialog buildNetExceptionDialog(Context context, int dialogType, int title, int content,
			int confirmText, int cancelText, DialogCtrListener listener, int listenerType) {
		// Unlike buildTipsDialog, a null context is rejected here too.
		if (context != null && !(context instanceof Activity) || context == null) {
			throw new IllegalArgumentException();
		}

		// Must be stored before setupNetWorkDialog runs, because that method copies exceptionType
		// into its click handlers.
		exceptionType = listenerType;

		// Trace: on the first call the cache is empty, so building happens at the third check, and
		// setup also shows the dialog. A second call with the same context reuses the cached
		// dialog and only re-shows it if hidden; new title, texts, listener and listenerType are
		// not applied to it. A call with a different Activity rebuilds, and since setup already
		// showed the dialog, the next check skips show.
		if (exceptionDialog != null && !context.equals(exceptionContext)) {
			exceptionContext = context;
			exceptionDialog = setupNetWorkDialog(context, title, content, confirmText, cancelText, dialogType, listener);
		}

		if (exceptionDialog != null && !exceptionDialog.isShowing()) {
			exceptionDialog.show();
		}

		if (exceptionDialog == null) {
			exceptionContext = context;
			exceptionDialog = setupNetWorkDialog(context, title, content, confirmText, cancelText, dialogType, listener);
		}

		return exceptionDialog;
	}

	private static Dialog setupNetWorkDialog(Context mContext, int title, int content,
			int confirmText, int cancelText, int dialogType, final DialogCtrListener listener) {
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final Button bnOK = (Button) mDialog.findViewById(R.id.alertdialog_btn_ok);
		bnOK.setText(confirmText);
		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		final TextView dialogContent = (TextView) mDialog.findViewById(R.id.button_icon);
		dialogContent.setText(content);

		final Button bnCancel = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);

		final ImageView verticalLine = (ImageView) mDialog.findViewById(R.id.vertical_line);

		// Captured once at build time, so the callbacks of an existing cached dialog keep their
		// original type even after exceptionType changes.
		final int type = exceptionType;
		bnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Uses the listener and the type passed in when this dialog was built.
					listener.onOkBtnClick(type);
				}
				mDialog.dismiss();
			}
		});

		if (dialogType == TIPS_DIALOG) {
			bnCancel.setText(cancelText);
			bnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancelBtnClick(type);
					}
					mDialog.dismiss();
				}
			});
		} else if (dialogType == ONE_BUTTON_DIALOG) {
			bnCancel.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}

		mDialog.show();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDialogDismiss(type);
				}
			}
		});

		return mDialog;
	}

	/**
	 * Rows come from the sort_list_text string array resource, with the same radio icon on every
	 * row. The adapter marks the selected row, which starts from the value saved for the current
	 * user.
	 */
	public static Dialog buildListDialog(Context mContext, int title, int content,
			int confirmText, int cancelText, int dialogType, final DialogCtrListener listener,
			ArrayList<String> items) {
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final Button bnOK = (Button) mDialog.findViewById(R.id.alertdialog_btn_ok);
		bnOK.setText(confirmText);
		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		final TextView dialogContent = (TextView) mDialog.findViewById(R.id.button_icon);
		dialogContent.setVisibility(View.GONE);

		ListView listview = (ListView) mDialog.findViewById(R.id.list_content);
		listview.setVisibility(View.VISIBLE);
		List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		String texts[] = mContext.getResources().getStringArray(R.array.sort_list_text);
		int num = texts.length;
		for (int i = 0; i < num; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.rice_ic_element_radiobtn_active);
			map.put("text", texts[i]);
			lists.add(map);
		}
		final CustomListAdapter cla = new CustomListAdapter(mContext, R.layout.icon_text_horizontal_item_layout,
				lists, 2);
		// Key is the username followed by sort_rule; -1 means no choice was saved and maps to row
		// 0. The value goes into the shared static mType, so it also changes what the tips dialogs
		// report.
		mType = UtilConfig.getInt(AccountUtils.getUsername() + "sort_rule");
		cla.setSelectedPosition(mType == -1 ? 0 : mType);
		listview.setAdapter(cla);

		// Example: the saved value is 1 and the user taps row 2, so the highlight moves, mType
		// becomes 2, and OK then reports onOkBtnClick(2). Tapping the row that is already selected
		// returns early without redrawing. This dialog does not save the choice; the listener
		// receives it.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (mType == position) {
					return;
				}
				cla.setSelectedPosition(position);
				mType = position;
				cla.notifyDataSetChanged();
			}
		});
		final Button bnCancel = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);

		bnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsListener != null) {
					mTipsListener.onOkBtnClick(mType);
				}
				mDialog.dismiss();
			}
		});

		bnCancel.setText(cancelText);
		bnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsListener != null) {
					mTipsListener.onCancelBtnClick(mType);
				}
				mDialog.dismiss();
			}
		});

		mDialog.show();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mTipsListener != null) {
					mTipsListener.onDialogDismiss(mType);
				}
			}
		});

		return mDialog;
	}

	/**
	 * Each row is one AppInfo; its ActivityInfo and shareContent are kept in the row map so the
	 * click handler can rebuild the target intent from the tapped position.
	 */
	public static Dialog buildAppChooseDialog(final Context mContext, int title, final List<AppInfo> items, final Intent intent) {
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.choose_app_dialog_layout, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		ListView listview = (ListView) mDialog.findViewById(R.id.list_content);
		listview.setVisibility(View.VISIBLE);
		final List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();

		int num = items.size();
		for (int i = 0; i < num; i++) {
			AppInfo appInfo = items.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", appInfo.icon);
			map.put("text", appInfo.title);
			map.put("info", appInfo.info);
			map.put("shareContent", appInfo.shareContent);
			lists.add(map);
		}
		final CustomListAdapter cla =
				new CustomListAdapter(mContext, R.layout.icon_text_horizontal_item_layout,
				lists, 1);
		listview.setAdapter(cla);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				HashMap<String, Object> shareItem = lists.get(position);
				ActivityInfo info = (ActivityInfo) shareItem.get("info");
				String shareContent = (String) shareItem.get("shareContent");
				// A copy of the caller's intent, so the template is not changed between taps;
				// setFlags replaces any flags the copy carried with NEW_TASK, which startActivity
				// needs when the context is not an Activity.
				Intent shareIntent = new Intent(intent);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// An explicit component sends the share to the tapped app only, named by its
				// package and activity class.
				shareIntent.setComponent(new ComponentName(info.applicationInfo.packageName,
						info.name));

				try {
					mContext.startActivity(shareIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, R.string.open_app_failed, Toast.LENGTH_SHORT).show();
				} finally {
					mDialog.dismiss();
				}
			}
		});

		mDialog.show();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mTipsListener != null) {
					mTipsListener.onDialogDismiss(mType);
				}
			}
		});

		return mDialog;
	}

	/**
	 * Takes plain strings instead of resource ids. The Cancel button is always hidden, and the
	 * callbacks go to the listener passed in with the shared static mType.
	 */
	public static Dialog setOneButtonDialog(Context mContext, String title, String content,
			String confirmText, String cancelText, int dialogType, final DialogCtrListener listener) {
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final Button bnOK = (Button) mDialog.findViewById(R.id.alertdialog_btn_ok);
		bnOK.setText(confirmText);
		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		final TextView dialogContent = (TextView) mDialog.findViewById(R.id.button_icon);
		dialogContent.setText(content);

		final Button bnCancel = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);
		final ImageView verticalLine = (ImageView) mDialog.findViewById(R.id.vertical_line);

		bnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOkBtnClick(mType);
				}
				mDialog.dismiss();
			}
		});

		bnCancel.setVisibility(View.GONE);
		verticalLine.setVisibility(View.GONE);

		mDialog.show();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDialogDismiss(mType);
				}
			}
		});

		return mDialog;
	}

	/**
	 * OK and Cancel report a fixed -1 instead of a type. The dismiss listener does nothing, so
	 * this caller is told only about button clicks, not about back or outside-touch dismissals.
	 */
	public static Dialog buildReplaceDialog(Context mContext, String title, String content,
			int confirmText, int cancelText, final DialogCtrListener listener) {
		final Dialog mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
		mDialog.setCancelable(true);
		mDialog.setContentView(view);

		final Button bnOK = (Button) mDialog.findViewById(R.id.alertdialog_btn_ok);
		bnOK.setText(confirmText);
		final TextView dialogTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
		dialogTitle.setText(title);

		final TextView dialogContent = (TextView) mDialog.findViewById(R.id.button_icon);
		dialogContent.setText(content);

		final Button bnCancel = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);
		bnCancel.setText(cancelText);

		bnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOkBtnClick(-1);
				}
				mDialog.dismiss();
			}
		});

		bnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelBtnClick(-1);
				}
				mDialog.dismiss();
			}
		});

		mDialog.show();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		return mDialog;
	}
}
