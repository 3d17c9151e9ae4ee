/*
 * Shows a titleless, content-sized dialog with one message line and two clickable views, and
 * reports both clicks and the back key to a single DialogCtrListener, always with argument 0. The
 * message passed to the constructor is kept until onCreate inflates the layout and only then
 * written into the text view. setDialogContent can replace it later, but only once onCreate has
 * run.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk_sony.R;

/**
 * 
 * 类的功能说明:相册备份的提示dialog
 * 
 */
public class AlbumBackupDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AlbumBackupDialog";
    private DialogCtrListener listener;
    /**
     * Holds the constructor's message until init() can copy it into content; it is never read
     * again after that.
     */
    private String string="";
    private TextView content;

    public AlbumBackupDialog(Context context,String string) {
        super(context, R.style.album_backup_dialog);
        this.string=string;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup_tips_dialog);
        // Width and height are set after setContentView so the window wraps the inflated layout
        // rather than keeping the size from the style.
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        getWindow().setAttributes(lp);  
        init();
    }

    @Override
    public void onBackPressed() {
        // The listener hears about the dismissal before the default back handling closes the
        // dialog.
        if (listener != null) {
            listener.onDialogDismiss(0);
        }
        super.onBackPressed();
    }

    private void init() {
        ((Button)findViewById(R.id.open_album_backup)).setOnClickListener(this);
        ((TextView)findViewById(R.id.temporarily_enable)).setOnClickListener(this);
        content=(TextView) findViewById(R.id.album_backup_content);
        content.setText(string);
    }

    /**
     * Before onCreate, content is still null, so a call made then changes nothing and the text is
     * not kept for later.
     */
    public void setDialogContent(String string){
        if(content!=null){
            content.setText(string);
            content.invalidate();
        }
    }
    
    public void setOnDialogCtrListener(DialogCtrListener listener) {
        this.listener = listener;
    }

    public void unregisterDialogCtrListener(DialogCtrListener listener) {

    }

    @Override
    public void onClick(View view) {
        // Neither button closes the dialog here; the listener has to dismiss it if that is wanted.
        if (view.getId() == R.id.open_album_backup) {
            if (listener != null) {
                listener.onOkBtnClick(0);
            }
        } else if (view.getId() == R.id.temporarily_enable) {
            if (listener != null) {
                listener.onCancelBtnClick(0);
            }
        }

    }

}
