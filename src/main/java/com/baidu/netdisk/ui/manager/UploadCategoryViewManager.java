/*
 * Builds the upload category panel, a set of five file-type entries inflated into a view that the
 * hosting activity places on screen. Clicking an entry checks that external storage is mounted and
 * opens the file picker for that type with startActivityForResult. The host must forward the
 * result to onActivityResultProcess. That method queues the picked URIs for upload on a background
 * AsyncTask behind a progress dialog, runs a network check, and may show a tip offering the
 * wifi-only setting.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.TypeItem;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkException;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

/**
 * 此类负责添加并且初始化上传类目界面，并负责处理点击事件，然后将结果返回给upload界面进行后续上传操作。
 * 
 */
public class UploadCategoryViewManager
{
    private static final String TAG = "UploadCategoryView";
    
    /**
     * Request code for the picker; onActivityResultProcess acts only on results that carry it.
     */
    private final int RES_PICK_FILE = 0;
    
    
    /**
     * Must be an Activity because item clicks call startActivityForResult on it.
     */
    private Activity mContext;
    private LayoutInflater mInflater;
    
    private View mUploadCategoryView;
    private LinearLayout itemBox;

	private ProgressDialog mProgressDialog;
    
    /**
     * When true, doInBackground logs each picked URI before queueing.
     */
    private boolean DBG = true;

    public UploadCategoryViewManager(Activity context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initUploadCategoryView();
    }
    
    private void initUploadCategoryView()
    {
        if(mInflater != null)
        {
            // Inflated with no parent, so the caller attaches the result itself;
            // getUploadCategoryView returns null if inflation did not produce a view.
            View view = mInflater.inflate(R.layout.upload_category_view_layout, null);
            if(view != null)
            {
            	itemBox = (LinearLayout)view.findViewById(R.id.categoryItemBox);
            	
            	TextView tv = (TextView)view.findViewById(R.id.left_text);
            	tv.setText(R.string.select_file_type_to_upload);
            	
                ArrayList<TypeItem> items = getItemDataList();
                
                // Entries are added in list order: picture, document, audio, video, then all
                // files.
                for(int i = 0; i < items.size(); ++i)
                {
                    View itemView = initItemView(items.get(i));
                    if(itemView != null)
                    {
                    	itemBox.addView(itemView);
                    }
                }
                
                mUploadCategoryView = view;
            }
        }
    }
    
    private View initItemView(final TypeItem item)
    {
        View itemView = mInflater.inflate(R.layout.upload_list_type_item, null);
        if(itemView == null)
        {
        	itemView = null;
        }
        else
        {
	        TextView textView = (TextView)itemView.findViewById(R.id.type_name);
	        ImageView imageView = (ImageView)itemView.findViewById(R.id.image);
	        
	        if(textView != null && imageView != null)
	        {
	            textView.setText(item.text);
	            imageView.setImageResource(item.resourceId);
	        }
			// 点击上传类目选项ITEM的时候，跳转到文件选择界面
	        itemView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	String ext_state = Environment.getExternalStorageState();
	            	// Without mounted external storage, the click only shows a toast and no picker
	            	// starts.
	            	if(!ext_state.equals(Environment.MEDIA_MOUNTED)){
	            		ToastHelper.showToast(mContext, R.string.sd_inval);
	    			}else{
	    				// 打开文件选择器进行选择文件
	    				Intent intent = new Intent(mContext, FilePickActivity.class);
	    				intent.setAction("com.baidu.netdisk.PICK_FILES");
	    				// The filter is an int, the ordinal of the FileBrowser.FilterType constant
	    				// stored in the item.
	    				intent.putExtra("com.baidu.netdisk.FITER_TYPE", item.typeId);
	    				mContext.startActivityForResult(intent, RES_PICK_FILE);
	    			}
	            }
	        });
	        
	        // Every entry gets the same weight of 1.0, so the entries share the box's space
	        // equally.
	        itemView.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT,
	        		LinearLayout.LayoutParams.MATCH_PARENT,
	        		1.0f));
        }
        
        return itemView;
    }
    
    private ArrayList<TypeItem> getItemDataList()
    {
        ArrayList<TypeItem> items = new ArrayList<TypeItem>();
        // Each TypeItem carries a label, an icon and a filter id; the click handler reads the
        // filter id back.
        items.add(new TypeItem(mContext.getString(R.string.type_pic),R.drawable.catetory_image, FileBrowser.FilterType.EImage.ordinal()));
        items.add(new TypeItem(mContext.getString(R.string.type_document),R.drawable.catetory_document,FileBrowser.FilterType.EDocument.ordinal()));
        items.add(new TypeItem(mContext.getString(R.string.type_audio),R.drawable.catetory_audio,FileBrowser.FilterType.EAudio.ordinal()));
        items.add(new TypeItem(mContext.getString(R.string.type_video),R.drawable.catetory_video,FileBrowser.FilterType.EVideo.ordinal()));
        items.add(new TypeItem(mContext.getString(R.string.type_all),R.drawable.catetory_all,FileBrowser.FilterType.EAllFiles.ordinal()));
        return items;
    }
    
    public View getUploadCategoryView()
    {
        return mUploadCategoryView;
    }
    
    public void onActivityResultProcess(int requestCode, int resultCode, Intent data)
    {
    	switch(requestCode)
    	{
    	case RES_PICK_FILE:
    		// When data is null, nothing is queued and neither the network check nor the tip runs.
    		if(data != null)
    		{
    			// The list can be null if the extra is missing; doInBackground checks for that.
    			ArrayList<Uri> ls = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    			AsyncAddTask task = new AsyncAddTask();
    			task.execute(ls);

    			// The network check and tip run right after the task starts, without waiting for
    			// queueing to finish.
    			new NetworkException(mContext).checkNetworkException();

                showWifiConfigDialog(mContext);
    		}
    		break;
    	}
    }

    public void hideCategoryItemBox(){
        if(itemBox != null){
            itemBox.setVisibility(View.GONE);
        }
    }

	public void showCategoryItemBox(){
		if(itemBox != null){
			itemBox.setVisibility(View.VISIBLE);
		}
	}

    private void showWifiConfigDialog(final Context context){
        // The tip flag is turned off and committed as soon as the tip is shown, whichever button
        // the user later presses.
        if(NetDiskUtils.isShowWifiConfigDialog(context)){
            UtilConfig.putBoolean("on_wifi_config_switch_tips", false);
            UtilConfig.commit();

            DialogUtils.buildTipsDialog(context, 1, R.string.alert_title, R.string.on_wifi_dialog_users_guide, R.string.on_wifi_dialog_confirm, R.string.on_wifi_dialog_cancel);
            DialogUtils.setOnDialogCtrListener(new DialogCtrListener() {
                @Override
                public void onOkBtnClick(int type) {

                    // Writes the same per-user key as FlowAlertDialogManager's OK button, username
                    // plus download_at_wifi, but notifies no config listener here.
                    UtilConfig.putBoolean(AccountUtils.getUsername() + "download_at_wifi", true);
                    UtilConfig.commit();

                    NetdiskStatisticsLog.updateCount("accept_wifionly");

                    ToastHelper.showToast(context, R.string.wifi_download_upload_only_open_toast);
                }

                @Override
                public void onCancelBtnClick(int type) {
                    NetdiskStatisticsLog.updateCount("reject_wifionly");
                }

                @Override
                public void onDialogDismiss(int type) {
                }
            }, 1);
        }
    }
    
	private void showDialog(String title,String message){
		// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
		mProgressDialog= ProgressDialog.show(mContext,title, message, true, false);
	}
	
	private void dismissDialog(){
		// Skips the call when the dialog was never created or is no longer showing.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}	
	}
    
    class AsyncAddTask extends AsyncTask<ArrayList<Uri>,Void,Void>{

		@Override
		protected Void doInBackground(ArrayList<Uri>... ls) {
	
			// Only the first argument is used; onActivityResultProcess passes a single list.
			ArrayList<Uri> uris = ls[0];
			if(uris != null)
			{
				if(DBG)
				{
					int num = 0;
					for(Uri uri : uris)
					{
						// num++ numbers the log lines from 0 in list order.
						NetDiskLog.i(TAG, "File " + num++ + uri.toString());
					}
				}
				
				// Runs on the background thread while the progress dialog from onPreExecute covers
				// the screen.
				TaskManager.getInstance(mContext).addToUploadList(mContext, uris, Common.UPLOAD_PATH, true, true);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is visible before
			// queueing starts.
			String msg = mContext.getString(R.string.add_select_items);
			showDialog(null,msg);	
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissDialog();
		}
    	
    }

}
