/*
 * Base for the app's activities: onCreate runs density setup, an optional layout, then the
 * subclass hooks for views, params, listeners and handler registration. A shared static stack
 * records resumed activities so the top one can be found or all of them finished at once. One
 * static progress dialog is shared across screens.
 */
package com.baidu.netdisk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.UIEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Stack;

public abstract class BaseActivity extends Activity{
	
	/*静态方法一起，且应在成员变量之前*/
	private static Stack<BaseActivity> activities=new Stack<BaseActivity>();	
	/**
	 * Removing before pushing keeps each activity in the stack once and moves it to the top;
	 * resuming A, then B, then A again leaves B below A.
	 */
	public static void addActivity(BaseActivity act){
		activities.remove(act);
		activities.push(act);
	}	
	public static BaseActivity getTopActivity(){
		return activities.empty()?null:activities.peek();
	}
	public static void removeActivity(BaseActivity act){
		if(activities.contains(act)) activities.remove(act);	
	}
	/**
	 * Finishes every tracked activity, then empties the stack so getTopActivity returns null
	 * afterwards.
	 */
	public void closeApplication(){
		if(!activities.empty()){
			for(BaseActivity activity :activities){
				activity.finish();
			}
			activities.clear();
		}
	}
	
	protected abstract int getLayoutId();				/* setcontentView */
	protected abstract void initView(Context context);
	protected abstract void initParam(Context context);
	protected abstract void initListener(Context context);
	protected abstract Handler initHandler();		

	protected static final int NO_LAYOUT = 0;							/* 不需要单独设置布局的 */
	
	public static ProgressDialog progressDialog;

	protected ImageLoader imageLoader=ImageLoader.getInstance();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetDiskUtils.initDenisity(this);
		super.onCreate(savedInstanceState);
		// NO_LAYOUT lets a subclass skip setContentView and build its own content.
		int id = getLayoutId();					
		if (id != NO_LAYOUT) {
			setContentView(getLayoutId());
		}
		initView(this);
		initParam(this);
		initListener(this);
		UIEvent.getInstance().register(initHandler()); 
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Registering in onResume rather than onCreate keeps the most recently resumed activity at
		// the top of the stack.
		BaseActivity.addActivity(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		UIEvent.getInstance().remove(initHandler());
		endLoading();
		removeActivity(BaseActivity.this);
		System.gc();
		super.onDestroy();
	}
	
	
	
	/**
	 * Any dialog already showing is dismissed first, so only one loading dialog is held in the
	 * static field.
	 */
	public void startLoading(String title,String msg){
		endLoading();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	public  static void endLoading(){
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
