/*
 * Builds a dialog view from a layout and keeps its title, content and two buttons in a holder. It
 * also prepares WindowManager layout parameters for a centered, wrap-content floating window,
 * which callers obtain through getWindowManagerParams to place the view in a window themselves.
 * setupDialog fills in the texts and connects both buttons to one listener. It must run before any
 * button is clicked.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk_sony.R;

/**
 *
 * Custom UI Component for a floating dialog.
 */
public class FlowAlertDialog extends RelativeLayout {

    /**
     * Held per instance: each setupDialog call sets the listener for this dialog only.
     * It must not be null when a button is clicked, because the handlers call it
     * without a check.
     */
    private DialogCtrListener mListener;
    private WindowManager wm = null;
    private WindowManager.LayoutParams params = null;
    /**
     * Filled once in init and reused by setupDialog to avoid looking views up again.
     */
    private ViewHolder viewHolder = null;

    private static class ViewHolder {
        TextView text_title = null;
        TextView text_content = null;
        Button btn_ok = null;
        Button btn_cancel = null;
    }

    public FlowAlertDialog(Context context) {
        super(context);
        init(context);
    }

    public FlowAlertDialog(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * The layout is inflated without a parent and then added, so this view becomes its container.
     */
    private void init(Context context) {
        View convertView = LayoutInflater.from(context).
                inflate(R.layout.alertdialog_delete_content, null);
        addView(convertView);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.text_title = (TextView)convertView.findViewById(R.id.txt_confirmdialog_title);
        viewHolder.text_content = (TextView)convertView.findViewById(R.id.button_icon);
        viewHolder.btn_ok = (Button)convertView.findViewById(R.id.alertdialog_btn_ok);
        viewHolder.btn_cancel = (Button)convertView.findViewById(R.id.alertdialog_btn_cancel);
        params = new WindowManager.LayoutParams();
        // TYPE_PHONE makes this a system-level window rather than one tied to an activity;
        // RGBA_8888 below lets it have translucent pixels.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.RGBA_8888;

        if (wm == null) {
        }
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return this.params;
    }

    /**
     * The four ints are string resource ids passed to setText. A second call replaces the texts
     * and the listener.
     */
    public void setupDialog(int titleID, int contentID, int btnOK, int btnCancel,
                            DialogCtrListener listener) {
        viewHolder.text_title.setText(titleID);
        viewHolder.text_content.setText(contentID);
        viewHolder.btn_ok.setText(btnOK);
        viewHolder.btn_cancel.setText(btnCancel);

        mListener = listener;
        // The handlers read mListener when the click happens, so they always use the latest
        // listener that was set.
        viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons pass the fixed value 1 to the listener.
                mListener.onOkBtnClick(1);
            }
        });
        viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelBtnClick(1);
            }
        });
    }

}
