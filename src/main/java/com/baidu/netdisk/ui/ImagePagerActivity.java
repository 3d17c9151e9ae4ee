/*
 * Shows a list of images as swipeable full-screen pages, with a title and button overlay for
 * viewing the original picture, downloading, sharing and deleting the current image. initParam
 * takes a shared loader from OpenFileHelper, along with its display type and starting index, wraps
 * the loader's bean list in an ImagePagerAdapter and selects that page. Selecting a page updates
 * currentBean and the title, then asks the loader to reload, and the adapter's list is swapped on
 * the UI thread. Most actions read currentBean, and downloadMap links download task ids to beans
 * so the handler can refresh them. Deletion runs from dialog to server request to taskCompleted,
 * which clears local records and rebuilds the pager through changeDelView.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.DelCacheFile;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkException;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UIEvent;
import com.baidu.netdisk.util.openfile.BaseImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_sony.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：预览图片
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener,Animation.AnimationListener,ViewPager.OnPageChangeListener,GestureDetector.OnGestureListener,View.OnTouchListener,TaskListener{
    
    private final String TAG = "ImagePagerActivity";

    private ViewPager mPager;
    private RelativeLayout mButtonsFloat;
    private DisplayImageOptions mOptions;
    /**
     * Created in initHandler and registered with MessageUtil so other components can post refresh
     * and download messages here; it is cancelled in onDestroy before the activity goes away.
     */
    private Handler handler;
    /**
     * Shared loader taken from the OpenFileHelper singleton; it owns the bean list the pager shows
     * and is cleared from the singleton in onDestroy. When it is null, initParam gives the pager a
     * null adapter.
     */
    private BaseImagePreviewBeanLoader imagePreviewBeanLoader;
    private Animation mAnimationRotate;
    private RelativeLayout titleLayout;
    private String mTitle = "文件名";
    private TextView tileView;
    private LinearLayout sharePicView;
    /**
     * Bean of the selected page, set in initParam, initPageTitle and taskCompleted, and read by
     * the original-picture, download, share and delete actions and by the refresh message.
     */
    private ImagePreviewBean currentBean;
    private GestureDetector mGestureDetector = null;
    private Dialog mDelDialog = null;//删除图对话框
    /**
     * Remembers which bean the delete request was sent for, because the user may swipe to another
     * page before the server replies; taskCompleted looks it up to move back to it.
     */
    private ImagePreviewBean delBean = null;//待删除的图片
    private int noNetworkCount = 0;
    private AnimationDrawable animationDrawable;
    /**
     * Request code for the original-picture dialog; onActivityResult matches it before refreshing
     * the current bean.
     */
    public static final int GET_ORIGINAL_PIC_REQUEST = 100;
    /**
     * Display mode copied from the loader; the bottom button bar is only shown or hidden when this
     * equals FILE_IMAGE_PREVIEW_MODE, which is also the value kept when there is no loader.
     */
    private int type = OpenFileHelper.FILE_IMAGE_PREVIEW_MODE;
    /**
     * Maps each download task id started from this screen to its bean. It is filled by downloadPic
     * and read when a done-state download message arrives. Entries are not removed on completion;
     * the map is only emptied in onDestroy.
     */
    private HashMap<Integer, ImagePreviewBean> downloadMap = new HashMap<Integer, ImagePreviewBean>();

    Request request;//向服务器发送请求
    protected MyPopupMenu mSharePopupWindow;//分享
    /**
     * Window attributes captured in initParam; fullScreenChange edits their flags and writes them
     * back to the window.
     */
    WindowManager.LayoutParams attrs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and is passed the intent that started this
        // activity.
        NetDiskUtils.dealLoginShareDialog(this, getIntent());
    }

    @Override
    protected void onStop() {
        // Halts the image loader's running display tasks while the activity is off screen;
        // imageLoader is an inherited field.
        imageLoader.stop();
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // The handler is unregistered first so no queued message reaches a destroyed activity. The
        // shared loader is then cleared so a later preview does not reuse this list.
        MessageUtil.cancel_handler(handler);
        OpenFileHelper.getInstance().clearImagePreviewBeanLoader();
        downloadMap.clear();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_image_pager;
    }

    @Override
    protected void initView(Context context) {
        mPager = (ViewPager) findViewById(R.id.pager);
        mButtonsFloat = (RelativeLayout) findViewById(R.id.imagepage_layout_float);
        titleLayout = (RelativeLayout) findViewById(R.id.imagepage_title_layout);
        tileView = (TextView) findViewById(R.id.imagepage_title);
        sharePicView = (LinearLayout) findViewById(R.id.imagepage_ll_sharePic);
    }

    private void initAnimationRotate() {
        // Spinner animation used on each page while its image loads; the linear interpolator keeps
        // the rotation at a constant speed.
        mAnimationRotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate_animation);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimationRotate.setInterpolator(lir);
    }

    @Override
    protected void initParam(Context context) {
        // Options for every page image: an empty URI shows the failure drawable, loaded images are
        // cached on disk, and IN_SAMPLE_INT decodes large photos at a reduced integer sample size
        // to save memory.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic_preview_bg_failure)
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Stays 0 when there is no loader, so the pager starts on its first page.
        int currentPositon = 0;
        imagePreviewBeanLoader = OpenFileHelper.getInstance().getImagePreviewBeanLoader();
        ImagePagerAdapter adapter = null;
        if(imagePreviewBeanLoader != null) {
            type = imagePreviewBeanLoader.getType();
            NetDiskLog.d(TAG, "initParam");
            // init returns the index of the image to open first. For example, a list of 5 with
            // init returning 3 opens on the fourth image and takes the title from bean 3.
            currentPositon = imagePreviewBeanLoader.init();
            adapter = new ImagePagerAdapter(imagePreviewBeanLoader.getImagePreviewBeanList());
        }
        if(mPager != null) {
            mPager.setAdapter(adapter);
            mPager.setCurrentItem(currentPositon);
        }
        // currentBean and the title are set directly here for the first page; later pages set them
        // through the page-change listener in initListener.
        if(adapter != null && adapter.getItemList() != null) {
            currentBean = adapter.getItemList().get(currentPositon);
            tileView.setText(currentBean.getFileName());
        }
        // The detector reports to mSimpleOnGestureListener, not to this activity's own
        // OnGestureListener methods. It is fed from onTouch.
        mGestureDetector = new GestureDetector(getApplicationContext(), mSimpleOnGestureListener);// 手势
        initAnimationRotate();
        attrs = this.getWindow().getAttributes();
    }
    
    /**
     * A confirmed single tap, one that did not become a double tap, toggles the overlay. A double
     * tap is consumed and does nothing.
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            NetDiskLog.i(TAG, "onSingleTapConfirmed::显示浮层");
            changeFloatView();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击不操作
            return true;
        }

    };

    @Override
    protected Handler initHandler() {
        // Each message is ignored once the activity is finishing, so nothing touches views that
        // are being torn down.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                NetDiskLog.d(TAG, TAG + " " + msg.what);
                if (ImagePagerActivity.this != null && !ImagePagerActivity.this.isFinishing()) {
                    switch (msg.what) {
                        // 更新图片列表
                        case MessageUtil.IMAGEPAGER_REFRESH:
                            // Refreshes the current bean's original picture. Because
                            // getItemPosition returns POSITION_NONE, notifyDataSetChanged
                            // recreates every page view, which reloads the updated image.
                            currentBean.refreshOriginalPic();
                            mPager.getAdapter().notifyDataSetChanged();
                            NetDiskLog.d(TAG, "MessageUtil.IMAGEPAGER_REFRESH");
                            break;

                        case MessageUtil.message_download_update:
                            // arg1 carries the task id and arg2 the task state. Only the done
                            // state is handled, and messages with any other state are ignored.
                            int taskId = msg.arg1;    
                            int state = msg.arg2;
                            ImagePreviewBean bean = null;
                            // 110: 下载完成
                            if(state == Common.STATE_TASK_DONE) {
                                // Only tasks started from this screen have a bean in downloadMap,
                                // so completions of other downloads get null and are skipped.
                                bean = downloadMap.get(taskId);
                                if(bean != null) {
                                    TransferTask task = TaskManager.getInstance(ImagePagerActivity.this).getTaskByID(taskId);
                                    if(task != null) {
                                        // Hands the finished task's file to the bean, and the page
                                        // is then rebuilt so it shows the downloaded copy.
                                        bean.refreshDownloadPic(task.getFile());
                                        mPager.getAdapter().notifyDataSetChanged();
                                        NetDiskLog.d(TAG, "message_download_update");
                                    }
                                }
                            }
                            break;

                        case MessageUtil.IMAGEPAGER_AUTOMATIC_REFRESH:
                            // The automatic refresh only hides a visible overlay and never shows a
                            // hidden one.
                            if(titleLayout.isShown()){
                                changeFloatView();
                            }
                            break;
                    }
                }
            }
        };
        MessageUtil.set_handler(handler);
        return handler;
    }
    
    /**
     * Sets currentBean to the item at currentIndex when the list is non-empty; with an empty list
     * the previous bean is kept. The index must lie within the list.
     */
    private void initPageTitle(int currentIndex){
        ImagePagerAdapter adapter = (ImagePagerAdapter) mPager.getAdapter();
        if(adapter.getItemList() != null && adapter.getItemList().size() > 0) {
            currentBean = adapter.getItemList().get(currentIndex);
        }
        if (tileView != null && currentBean!= null) {
            tileView.setText(currentBean.getFileName());
        }
    }
    
    @Override
    protected void initListener(Context context) {
        // This anonymous listener is the one the pager reports page changes to, because
        // setOnPageChangeListener holds a single listener.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(final int position) {
                // Counts one image open for statistics on each page selection.
                NetdiskStatisticsLog.updateCount("open_image_file");
                initPageTitle(position);
                
                if(imagePreviewBeanLoader != null) {
                    // Asks the loader to load around the newly selected position; on success the
                    // adapter's list is replaced as the comment below describes.
                    imagePreviewBeanLoader.asyncLoad(position, new BaseImagePreviewBeanLoader.ImagePreviewBeanLoaderListener() {
                        
                        @Override
                        public void onLoadSuccess(int position, final List<ImagePreviewBean> list) {
                            // Loader callbacks may arrive off the main thread, so the list swap
                            // and notify are posted to the UI thread. The whole item list is
                            // replaced, not merged, and the pager stays on the selected image at
                            // its new position.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    ImagePagerAdapter adapter = (ImagePagerAdapter) mPager.getAdapter();
                                    adapter.setItemList(list);
                                    adapter.notifyDataSetChanged();
                                    mPager.setCurrentItem(position, false);
                                }
                            });
                        }
                    });
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }

    /**
     * fullScreenChange reads the title's visibility before it is flipped here, so a visible
     * overlay leads to full screen and a hidden one leads back out. Calling it after the toggle
     * would reverse the window state relative to the overlay.
     */
    private void changeFloatView() {
        fullScreenChange();//全屏
        if (titleLayout.isShown() ) {
            // The button bar follows the title only in preview mode; in other modes its visibility
            // is left as the layout set it.
            if(type == OpenFileHelper.FILE_IMAGE_PREVIEW_MODE) {
                mButtonsFloat.setVisibility(View.GONE);
            }
            titleLayout.setVisibility(View.GONE);
        } else {
            if(type == OpenFileHelper.FILE_IMAGE_PREVIEW_MODE) {
                mButtonsFloat.setVisibility(View.VISIBLE);
            }
            titleLayout.setVisibility(View.VISIBLE);
        }
        if(type == OpenFileHelper.FILE_IMAGE_PREVIEW_MODE) {
            mButtonsFloat.setClickable(true);
        }
        NetDiskLog.i(TAG,"changeFloatView:View::" + mButtonsFloat.isShown());
    }
    
    public void onClickFloat(View view) {
        NetDiskLog.i(TAG, "onClickFloat::View::" +view);
        // Toggles the overlay the same way a single tap on a page does.
        changeFloatView();
    }

    /**
     * 查看原图
     */
    public void originalPic(View view) {
        // Nothing happens when the network check fails.
        if (!checkNetwork()) {
            return;
        }
            
        // An image already downloaded, or whose original is already available locally, only gets a
        // toast. Otherwise a dialog activity is opened with the file's name, URL, path, md5 and
        // size, and its result returns to onActivityResult.
        if(currentBean.isDownloaded() || currentBean.isHasOriginalPic()) {
            ToastHelper.showToast(this, R.string.already_original_pic);
        } else {
            FileWrapper item = currentBean.getFileWrapper();
            if (item != null) {
                Intent intent = new Intent(ImagePagerActivity.this, ImagePreviewActivityOriginalDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("filename", item.getName());
                intent.putExtra("remoteurl", item.getUrl());
                intent.putExtra("filepath", item.getFilePath());
                intent.putExtra("md5", item.getMd5());
                intent.putExtra("filesize", item.getSize());
                startActivityForResult(intent, GET_ORIGINAL_PIC_REQUEST);
            }
        }
    }

    /**
     * 检查网络 
     * @return
     */
    private boolean checkNetwork() {
        // Delegates the check to NetworkException; a true result means the caller may go ahead.
        NetworkException exception = new NetworkException(this);
        return exception.checkNetworkException();
    }

    /**
     * 下载图片
     * @param view
     */
    public void downloadPic(View view) {        
        // The checks run in order: already queued, already downloaded, original already held
        // locally, and only then a new network download.
        if(currentBean != null) {
            if(currentBean.isDownloading()) {
                ToastHelper.showToast(this, R.string.already_in_download_list);
            } else if(currentBean.isDownloaded()) {
                ToastHelper.showToast(this, R.string.already_has_downloaded);
            } else if(currentBean.isHasOriginalPic()) {
                ToastHelper.showToast(this, R.string.added_in_download_list);
                // When the original is held locally, a download task is created and registered but
                // immediately set to its finished state. The local original is copied to the
                // task's path, after it is passed through FileHelper.removeBN, instead of being
                // transferred again.
                File file = currentBean.getOriginalFile();
                if(file != null) {
                    TransferTask task = TaskManager.getInstance(this).createDownloadTaskWithFileWrapper(this, currentBean.getFileWrapper());
                    if(task != null) {
                        TaskManager.getInstance(this).addDownloadFile(this, task);
                        task.setTaskState(task.getFinishedState());
                        String desPath = FileHelper.removeBN(task.mFilePath);
                        FileHelper.copyFile(this, currentBean.getOriginalFile().getAbsolutePath() , desPath);
                        NetDiskLog.d(TAG, "sb.toString() = " + desPath);
                        NetDiskLog.d(TAG, "currentBean.getOriginalFile().getAbsolutePath() = " + currentBean.getOriginalFile().getAbsolutePath());
                        // Marks the bean downloaded so a later tap takes the already-downloaded
                        // branch.
                        currentBean.setDownloaded(true);
                    }
                } 
            } else {
                // A new network download is queued as a one-item list. Its task id is recorded in
                // downloadMap so the handler can refresh this bean when the done message arrives.
                TransferTask task = TaskManager.getInstance(this).createDownloadTaskWithFileWrapper(this, currentBean.getFileWrapper());
                if(task == null) {
                    NetDiskLog.d(TAG, "task == null");
                } else {
                    List<TransferTask> list = new ArrayList<TransferTask>(1);
                    list.add(task);
                    TaskManager.getInstance(this).addDownloadFileList(this, list);
                    downloadMap.put(task.mTaskId, currentBean);
                    // Marks the bean as downloading so a repeated tap reports that it is already
                    // queued instead of starting a second task.
                    currentBean.setDownloading(true);
                    ToastHelper.showToast(this, R.string.added_in_download_list);
                }
            }
        }
    }
    
    public void titleBack(View view) {
        finish();
    }
    
    /**
     * 分享图片
     * 
     * @param view
     */
    public void sharePic(View view) {
        try {
            if(checkNetwork()){
                // Falls back to the clicked view as the popup anchor when the layout view was not
                // found in initView.
                if (sharePicView == null) {
                    sharePicView = (LinearLayout) view;
                }
                ArrayList<String> shareFilesList = new ArrayList<String>();
                if (currentBean != null) {
                    FileWrapper fw =  currentBean.getFileWrapper();
                    if(fw != null) {
                        shareFilesList.add(fw.getFilePath());//分享路径
                        NetDiskLog.i(TAG,"sharePic::handler::"+handler+"::handler::"+handler+"::sharePicView::"+sharePicView+":currentBean::"+currentBean);
                        // One-element flag array for the single shared path; it stays false
                        // because the shared item is one image file.
                        boolean[] isDir = new boolean[1];
                        if (handler != null && sharePicView != null) {
                            // The popup needs both the handler and an anchor view; without either,
                            // no share window is shown.
                            ShareController sc = new ShareController(this, shareFilesList, isDir, handler, sharePicView);
                            sc.showPopupWindow();// 弹出分享框
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while sharing is logged and swallowed, so a failed share leaves the
            // preview open.
            e.toString();
            NetDiskLog.i(TAG,e.toString());
        }
    }
    
    /**
     * 删除图片
     * 
     * @param view
     */
    public void deletePic(View view) {
        // The dialog is only shown when the network check passes, since confirming it sends a
        // server request.
        if(checkNetwork()){
            NetDiskLog.i(TAG, "deletePic::view::"+ view);
            showDialogDel();//显示删除对话框
        }
    }
    
    /**
     * 删除图片-显示对话框
     */
    private void showDialogDel() {
        // Each call builds a new dialog and replaces the previous reference.
        mDelDialog = new Dialog(this, R.style.BaiduNetDiskDialogTheme);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.alertdialog_delete_content, null);
        mDelDialog.setContentView(view);
        mDelDialog.setCancelable(true);
        mDelDialog.show();
        
        Button bnOK = (Button) mDelDialog.findViewById(R.id.alertdialog_btn_ok);
        Button bnCancel = (Button) mDelDialog.findViewById(R.id.alertdialog_btn_cancel);
        
        bnOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //发送删除图片请求
                sendRequestDelFile();
                mDelDialog.dismiss();
            }
               });
        
        bnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDelDialog.dismiss();
            }
               });
    }
    
    /**
     * 删除文件
     */
    private void sendRequestDelFile() {
        // delBean is captured when the request is sent so the reply can be matched to this image.
        // The request carries one path followed by the end marker, and this activity is passed as
        // the TaskListener that receives the result.
        FileWrapper fw =  currentBean.getFileWrapper();
        if(fw != null) {
            String filePath = fw.getFilePath();
            delBean = currentBean;
            request = RequestFactory.build(Common.REQ_DEL_FILE);
            request.add_del_file(filePath);
            request.add_del_file_end();
            TransportOperator.getInstance().sendRequest(this, request,AccountUtils.getBduss(),this, 1);
        }
    }
    
    /**
     * Removes the current page from the loader's list, gives the pager a new adapter over the
     * shortened list and picks the page to show. For example, deleting index 2 of 3 moves to index
     * 1 and retitles; deleting index 1 of 3 stays at 1, now showing the former third image;
     * deleting the only image finishes the activity.
     */
    public void changeDelView() {
        if(mPager != null) {
            int currentIndex = mPager.getCurrentItem();
            // The size is taken before the removal, so every comparison below uses the old count.
            int totalPager = 0;
            List<ImagePreviewBean> list = null;
            list = imagePreviewBeanLoader.getImagePreviewBeanList();
            if(list != null) {
                totalPager = list.size();
            }
            imagePreviewBeanLoader.removeImagePreviewBeanListItem(currentIndex);
            // A new adapter, rather than a notify call, makes the pager drop all old page views.
            mPager.setAdapter(new ImagePagerAdapter(imagePreviewBeanLoader.getImagePreviewBeanList()));
            if(totalPager > 0) {
                switch(currentIndex) {
                    case 0:
                        if(totalPager > 1 ) {
                            mPager.setCurrentItem(currentIndex);
                            initPageTitle(currentIndex);
                        } else {
                            finish();
                        }
                        break;
                        
                    default:
                        // Any index other than the old last one still exists after removal, so the
                        // pager stays at the same index, which now holds the following image.
                        if(currentIndex < totalPager -1) {
                            mPager.setCurrentItem(currentIndex);
                        } else {
                            mPager.setCurrentItem(currentIndex - 1);
                            initPageTitle(currentIndex - 1);
                        }
                        break;
                }
            }else {
                finish();
            }
            mPager.getAdapter().notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds each touch to the gesture detector. It is attached to every page view and to the
        // pager when it rests on the first page.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * These OnGestureListener callbacks return false or do nothing, so they never consume an
     * event.
     */
    @Override
    public boolean onDown(MotionEvent e) { // Touch之后，还未松开时
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        NetDiskLog.i(TAG,"onScroll::e1::"+e1+"；e2:"+e2+"；distanceX:"+distanceX+"；distanceY:"+distanceY);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        NetDiskLog.i(TAG,"onScroll::arg0::"+arg0+":CurrentItem:"+mPager.getCurrentItem());
        
        // State 0 is ViewPager's idle state; reaching it removes the pager's own touch listener,
        // while dragging (1) and settling (2) leave it as it is.
        switch (arg0) {
        
        case 0:
            mPager.setOnTouchListener(null);
            break;
        case 1:
        case 2:
            break;
        }
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
        NetDiskLog.i(TAG,"onScroll::index::"+index+"；arg1:"+arg1+"；arg2:"+arg2);
        // Index 0 with zero offset and zero pixels means the pager rests exactly on the first
        // page, and only then does it get this activity as its touch listener.
        if (index == 0 && arg1 == 0 && arg2 == 0) {
            mPager.setOnTouchListener(this);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onClick(View arg0) {
        NetDiskLog.i(TAG, "onClick::"+arg0.getId());
        // Only a click on the float layout toggles the overlay; other ids are ignored.
        switch (arg0.getId()) {
            case R.id.imagepage_layout_float:
                changeFloatView();
                break;
            default:break;
        }
    }

    /**
     * Pages over a list of beans that the activity may swap through setItemList; the list
     * reference is held, not copied.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<ImagePreviewBean> itemList;
        private LayoutInflater inflater;

        ImagePagerAdapter(List<ImagePreviewBean> itemList) {
            this.itemList = itemList;
            inflater = getLayoutInflater();
        }
        
        public List<ImagePreviewBean> getItemList() {
            return itemList;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
            // notifyDataSetChanged, which is how refreshed beans and replaced lists become
            // visible.
            return POSITION_NONE;
        }
        
        public void setItemList(List<ImagePreviewBean> itemList) {
            this.itemList = itemList;
        }
        
        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Inflates one page, makes this activity its click and touch listener, and starts
            // displaying the bean's URL asynchronously. With a null list the view is returned
            // without being added to the pager.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ImageView albumLoading = (ImageView) imageLayout.findViewById(R.id.image_loading);
            imageLayout.setOnClickListener(ImagePagerActivity.this);
            imageLayout.setOnTouchListener(ImagePagerActivity.this);
            if(itemList != null) {
                ImagePreviewBean bean = itemList.get(position);
                imageLoader.displayImage(bean.getUrl(), imageView, mOptions, new ImageLoadingListener(){

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The spinner turns for as long as the loader is working on this page.
                        albumLoading.startAnimation(mAnimationRotate);
                        albumLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                            case OUT_OF_MEMORY:
                            case UNKNOWN:
                                message = getString(R.string.imagepager_error);
                                break;
                        }
                        // Whatever the failure reason, the spinner stops and the failure drawable
                        // replaces the image.
                        albumLoading.clearAnimation();
                        albumLoading.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.pic_preview_bg_failure);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        albumLoading.clearAnimation();
                        albumLoading.setVisibility(View.GONE);
                        // A successful load stops the spinner and fades the image in.
                        Animation anim = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.fade_in);
                        imageView.setAnimation(anim);
                        anim.start();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load only stops the spinner and leaves the image view as it
                        // is.
                        albumLoading.clearAnimation();
                        albumLoading.setVisibility(View.GONE);
                    }
                });
                ((ViewPager) view).addView(imageLayout, 0);
            }
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for a page is its view, so identity is plain view equality.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        int keyCode2 = event.getKeyCode();
        // Key handling is left to the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    public void fullScreenChange() {
        // The target state comes from the title's visibility before the toggle: a visible title
        // enters full screen by setting FLAG_FULLSCREEN and LAYOUT_NO_LIMITS, and a hidden title
        // clears both.
        final boolean fullScreen = titleLayout.isShown();
        if (!fullScreen) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NetDiskLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // 重新显示图片
        if (requestCode == GET_ORIGINAL_PIC_REQUEST && resultCode == RESULT_OK) {
            // Only an OK result from the original-picture dialog refreshes the current bean and
            // rebuilds the pages; any other result leaves them as they are.
            currentBean.refreshOriginalPic();
            mPager.getAdapter().notifyDataSetChanged();
        } 
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void taskStarted(final HttpTask task) {
    }

    @Override
    public void taskProgress(final HttpTask task, final Progress progress) {
    }

    @Override
    public void taskCompleted(final HttpTask task,final Response obj) {
        // Only one request type is handled here, and replies of any other type do nothing.
        int requestType = obj.getRequestType();

        NetDiskLog.d(TAG,"delete result:" + obj.getResult()+":requestType:"+requestType);
        switch (requestType) {
            //删除文件
            case 8:
                switch (obj.getResult()) {
                    //成功
                    case 0:
                    case 12:
                        //获取当前对象
                        List<ImagePreviewBean> items = ((ImagePagerAdapter) mPager.getAdapter()).getItemList();
                        // The reply may arrive after a swipe, so the pager first returns to
                        // delBean's page without animation. When delBean is no longer in the list,
                        // indexOf gives -1 and the pager stays where it is.
                        int delIndex = items.indexOf(delBean);
                        if(delIndex >= 0 && delIndex != mPager.getCurrentItem()) {
                            mPager.setCurrentItem(delIndex, false);
                        }
                        // currentBean is taken from the pager's current index, the same index that
                        // changeDelView removes.
                        currentBean = items.get(mPager.getCurrentItem());
                        FileWrapper fw =  currentBean.getFileWrapper();
                        if(fw != null) {
                            // The local database row and the cached file are removed before the
                            // view is rebuilt.
                            delDbFile(fw);//删除数据库
                            delFile(fw.getFilePath());//删除缓存
                        }

                        //更新UI
                        changeDelView();
                        // Runs even when changeDelView has already called finish, since finish
                        // only schedules closing and does not stop this method.
                        UIEvent.getInstance().notifications(1090, 0, 0, null, null);//广播删除通知
                        break;

                    default:
                        // Any other result code shows a failure toast and leaves the list
                        // unchanged.
                        ToastHelper.showToast(this, R.string.file_delete_failed);

                }
                break;
        }
    }
    
    private void delFile(String FilePath) {
        if (FilePath != null) {
            // Wraps the single path in a one-item list for the batch cache-delete call; a null
            // path is skipped.
            ArrayList<String> deleteFile = new ArrayList<String>();
            deleteFile.add(FilePath);
            DelCacheFile.delCacheFileWithNetdisk(deleteFile, this);//缓存
        }
    }
    
    private void delDbFile(FileWrapper fileWrapper) {
        if (fileWrapper != null) {//数据库
            // Wraps the single item in a one-item list for the batch database removal.
            ArrayList<FileWrapper> deleteItems = new ArrayList<FileWrapper>();
            deleteItems.add(fileWrapper);
            FileListDBManager.getInstance().removeDeletedItemsById(this, deleteItems);
        }
    }
    
    /**
     * A failed or cancelled delete request shows nothing and leaves the list unchanged.
     */
    @Override
    public void taskFailed(final HttpTask task, final Throwable ex) {
    }

    @Override
    public void taskCancelled(final HttpTask task) {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu request toggles the overlay, and returning false keeps Android from showing an
        // options menu.
        changeFloatView();
        return false;
    }
}
