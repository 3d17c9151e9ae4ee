/*
 * Builds and grows a window of image preview beans taken from a list of transfer tasks, centred on
 * the task that was opened. The first load, either init() or asyncLoad(-1, ...) on a background
 * thread, scans down from the current index and then up past it. It keeps up to 25 image,
 * non-directory tasks on each side and records the outermost raw indexes scanned in
 * forwardPosition and backwardPosition. Once isInited is true, later asyncLoad calls let
 * checkLoadType pick a direction. A worker thread then extends the window by up to 25 more images
 * and reports the selected bean's new index in the shared list to the listener.
 */
package com.baidu.netdisk.util.openfile;

import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.List;

public class TaskImagePreviewBeanLoader extends BaseImagePreviewBeanLoader {
    
    private static final String TAG = "TaskImagePreviewBeanLoader";
    
    /**
     * Held by reference and read by index from worker threads. mCurrentRawTaskIndex and the saved
     * positions must stay within its size.
     */
    private List<TransferTask> mRawTaskList;
    
    /**
     * Raw index of the opened task. The first downward scan includes it, and the first upward scan
     * starts just after it.
     */
    private int mCurrentRawTaskIndex;
    
    public TaskImagePreviewBeanLoader(List<TransferTask> mRawTaskList, int mCurrentRawTaskIndex) {
        super();
        this.mRawTaskList = mRawTaskList;
        this.mCurrentRawTaskIndex = mCurrentRawTaskIndex;
    }

    @Override
    public int getType() {
        return OpenFileHelper.TASK_IMAGE_PREVIEW_MODE;
    }

    /**
     * Position -1 starts the first load. Any other position asks to grow the window around that
     * bean index.
     */
    @Override
    public void asyncLoad(int currentPosition, ImagePreviewBeanLoaderListener listener) {
        // -1 means the list has not been loaded yet
        if(-1 == currentPosition) {
            // The first scan runs off the calling thread, so its result reaches the caller only
            // through listener.onLoadSuccess.
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    int size;
                    int count = 0;
                    TransferTask file;
                    ImagePreviewBean bean;
                    for(int i = mCurrentRawTaskIndex; i >= 0; i--) {
                        file = mRawTaskList.get(i);
                        if(file.isImageTask() && !file.isDir()) {
                            // Each insert locks list, because the forward and backward workers may
                            // add to it at the same time.
                            synchronized(list) {
                                bean = new ImagePreviewBean(file);
                                list.add(0, bean);
                                count++;
                            }
                        }
                        // Records every scanned raw index, not only images, so a later forward
                        // load resumes just below it. When the loop runs out, it ends at 0.
                        forwardPosition = i;
                        // At most 25 images per side, with the current task counted if it is an
                        // image.
                        if(count == 25){
                            break;
                        }
                    }
                    int forwardCount = count;
                    count = 0;
                    size = mRawTaskList.size();
                    for(int i = mCurrentRawTaskIndex + 1; i < size; i++){
                        file = mRawTaskList.get(i);
                        if(file.isImageTask() && !file.isDir()){
                            synchronized(list) {
                                bean = new ImagePreviewBean(file);
                                list.add(bean);
                                count++;
                            }
                        }
                        backwardPosition = i;
                        if(count == 25){
                            break;
                        }
                    }
                    NetDiskLog.d(TAG, "forwardPosition = " + forwardPosition + " backwardPosition "+  backwardPosition);
                    // All forwardCount images come before anything after the current task, so
                    // forwardCount - 1 is the last of them. With raw tasks 0..10 all images and
                    // current index 10, 11 beans come first and 10 is reported. If no task at or
                    // below the current index is an image, -1 is reported.
                    listener.onLoadSuccess(forwardCount - 1, list);
                    // Set after the listener call, so asyncLoad requests with other positions that
                    // arrive before this point do nothing.
                    isInited = true;
                }
            });
            thread.start();
        } else if(isInited) {
            int type = checkLoadType(currentPosition);
            NetDiskLog.d(TAG, "type = " + type);
           
            switch(type) {
                case FORWARD_LOAD_MODE :
                    doForwardLoad(currentPosition, listener);
                    break;
                case BACKWARD_LOAD_MODE :
                    doBackwardLoad(currentPosition, listener);
                    break;
                default:
                    break;
            }
        }
    }
    
    
    private void doForwardLoad(final int currentPosition, final ImagePreviewBeanLoaderListener listener) {
        // forwardPosition 0 means the scan already reached the first raw task, so nothing lies
        // before the window.
        if(forwardPosition == 0) {
            return;
        }
        // Only one forward worker runs at a time. A request made while one is running is dropped
        // and the listener is not called.
        if(null != forwardLoadThread && forwardLoadThread.isAlive()){
            return;
        }
        forwardLoadThread = new Thread(new Runnable(){
            @Override
            public void run() {
                int count = 0;
                // Resumes just below the lowest raw index already scanned, so no task is added
                // twice.
                int index = forwardPosition - 1;
                TransferTask file;
                ImagePreviewBean bean;
                for(int i = index; i >= 0; i--) {
                    file = mRawTaskList.get(i);
                    if(file.isImageTask() && !file.isDir()) {
                        synchronized(list) {
                            bean = new ImagePreviewBean(file);
                            list.add(0, bean);
                            count++;
                        }
                    }
                    forwardPosition = i;
                    if(count == 25){
                        break;
                    }
                }
                NetDiskLog.d(TAG, "doForwardLoad   forwardPosition = " + forwardPosition + " backwardPosition "+  backwardPosition);
                // The selected image has moved up by the count images put at the front.
                listener.onLoadSuccess(currentPosition + count, list);
            }
        });
        forwardLoadThread.start();
    }
    
    private void doBackwardLoad(final int currentPosition, final ImagePreviewBeanLoaderListener listener) {
        final int size  = mRawTaskList.size();
        // Taking the max with mCurrentRawTaskIndex covers the case where the current task is the
        // last one, so the first upward scan never ran and never set backwardPosition.
        if(Math.max(backwardPosition, mCurrentRawTaskIndex) >= size - 1) {
            NetDiskLog.d(TAG, "doBackwardLoad return ");
            return;
        }
        if(null != backwardLoadThread && backwardLoadThread.isAlive()){
            NetDiskLog.d(TAG, "doBackwardLoad return ");
            return;
        }
        backwardLoadThread = new Thread(new Runnable(){
            @Override
            public void run() {
                int count = 0;
                // Resumes just above the highest index scanned. For example, with backwardPosition
                // 40 and 100 tasks, indexes from 41 upward are read until 25 more images are found
                // or index 99 has been read.
                int index = backwardPosition + 1;
                TransferTask file;
                ImagePreviewBean bean;
                for(int i = index; i < size; i++){
                    file = mRawTaskList.get(i);
                    if(file.isImageTask() && !file.isDir()){
                        synchronized(list) {
                            bean = new ImagePreviewBean(file);
                            list.add(bean);
                            count++;
                        }
                    }
                    backwardPosition = i;
                    if(count == 25){
                        break;
                    }
                }
                NetDiskLog.d(TAG, " doBackwardLoad  forwardPosition = " + forwardPosition + " backwardPosition "+  backwardPosition);
                // Images were only added at the end, so the selected image keeps its place.
                listener.onLoadSuccess(currentPosition, list);
            }
        });
        backwardLoadThread.start();
    }
    
    /**
     * Does the same two scans as asyncLoad(-1, ...), but on the calling thread. It returns the
     * current bean's index, forwardCount - 1, instead of passing it to a listener.
     */
    @Override
    public int init() {
        int count = 0;
        TransferTask file;
        ImagePreviewBean bean;
        for(int i = mCurrentRawTaskIndex; i >= 0; i--) {
            file = mRawTaskList.get(i);
            if(file.isImageTask() && !file.isDir()) {
                synchronized(list) {
                    bean = new ImagePreviewBean(file);
                    list.add(0, bean);
                    count++;
                }
            }
            forwardPosition = i;
            if(count == 25){
                break;
            }
        }
        int forwardCount = count;
        count = 0;
        int size = mRawTaskList.size();
        for(int i = mCurrentRawTaskIndex + 1; i < size; i++){
            file = mRawTaskList.get(i);
            if(file.isImageTask() && !file.isDir()){
                synchronized(list) {
                    bean = new ImagePreviewBean(file);
                    list.add(bean);
                    count++;
                }
            }
            backwardPosition = i;
            if(count == 25){
                break;
            }
        }
        NetDiskLog.d(TAG, "forwardPosition = " + forwardPosition + " backwardPosition "+  backwardPosition);
        isInited = true;
        return forwardCount - 1;
    }
}
