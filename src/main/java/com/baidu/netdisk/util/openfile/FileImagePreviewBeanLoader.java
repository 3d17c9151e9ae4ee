/*
 * Builds the pager's list of image beans from one directory's file list, starting at the clicked
 * entry and growing in chunks of at most MAX_OFFSET images as the user nears either end. init, or
 * asyncLoad with INIT_POSITION on a new thread, scans down from mCurrentRawFileIndex putting
 * images at the front, then up from the next index appending them. It records in forwardPosition
 * and backwardPosition the lowest and highest raw indices scanned. Later asyncLoad calls ask
 * checkLoadType whether to extend the front through doForwardLoad or the back through
 * doBackwardLoad; each runs at most one thread at a time, and insertions lock on the shared list.
 */
package com.baidu.netdisk.util.openfile;

import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.List;

/**
 * Loads the image files of a file list.
 * 
 * <p>
 * Filename: FileImagePreviewBeanLoader.java
 */
public class FileImagePreviewBeanLoader extends BaseImagePreviewBeanLoader{
    
    private static final String TAG = "FileImagePreviewBeanLoader";
    
    /**
     * Entries may be directories or non-images; only entries with isImage true and isDir false
     * become beans, and every scan below walks raw indices, skipping the rest.
     */
    private List<FileWrapper> mRawFileList;//Current directory's children file objects.
    private int mCurrentRawFileIndex;//Click item's position of files list.
    
    public FileImagePreviewBeanLoader(List<FileWrapper> rawList, int currentFileId){
        super();
        this.mRawFileList = rawList;
        this.mCurrentRawFileIndex = currentFileId;
    }
    
     @Override
     public int getType() {
         return OpenFileHelper.FILE_IMAGE_PREVIEW_MODE;
     }
     
     @Override
     public void asyncLoad(final int position, final ImagePreviewBeanLoaderListener listener){
         //Initial load: load in both directions in a background thread.
         if(INIT_POSITION == position){
             Thread initThread = new Thread(new Runnable() {
                 @Override
                 public void run() {
                     //Forward load data.
                     int forwardCount = 0;
                     // Walks down from the clicked index, so with raw images at 1 and 3 and
                     // mCurrentRawFileIndex 3 the list becomes [bean 3], then [bean 1, bean 3],
                     // and forwardPosition ends at 0.
                     for(int i = mCurrentRawFileIndex;i >= 0;i--){
                         FileWrapper node = mRawFileList.get(i);
                         if(node.isImage() && !node.isDir()){
                             synchronized(list){
                             list.add(0,new ImagePreviewBean(node));
                             forwardCount++;
                             }
                         }
                         // Set for every index scanned, image or not, so a later front load
                         // resumes below entries already skipped; after the break it holds the raw
                         // index of the 25th image.
                         forwardPosition = i;
                         if(forwardCount == MAX_OFFSET){
                             break;
                         }
                     }
                     
                     //Backward load data.
                     final int size = mRawFileList.size();
                     int backwardCount = 0;
                     // Appends in raw order after the clicked entry; if the clicked entry is last,
                     // this loop never runs and backwardPosition stays INIT_POSITION.
                     for(int j = mCurrentRawFileIndex + 1;j < size;j++){
                         FileWrapper node = mRawFileList.get(j);
                         if(node.isImage() && !node.isDir()){
                             synchronized(list){
                             list.add(new ImagePreviewBean(node));
                             backwardCount++;
                             }
                         }
                         backwardPosition = j;
                         if(backwardCount == MAX_OFFSET){
                             break;
                         }
                     }
                     NetDiskLog.d(TAG,"forwardPosition = " + forwardPosition + " backwardPosition " + backwardPosition);
                     // Runs on this background thread, not the caller's; forwardCount - 1 is the
                     // list index of the nearest image at or before the clicked entry, or -1 if
                     // there is none. isInited is set only after the callback returns, so
                     // asyncLoad calls made inside it are ignored.
                     listener.onLoadSuccess(forwardCount - 1, list);
                     isInited = true;
                 }
             });
             initThread.start();
         }else if(isInited){
         int loadType = checkLoadType(position);
         NetDiskLog.d(TAG,"type = " + loadType);
         switch(loadType){
             case FORWARD_LOAD_MODE :
                 doForwardLoad(position, listener);
             break;
             case BACKWARD_LOAD_MODE :
                 doBackwardLoad(position, listener);
             break;
             default:break;
         }
         }
     }
    
    private void doForwardLoad(final int position, final ImagePreviewBeanLoaderListener listener){
        // 0 means the front scan already reached raw index 0, so there is nothing left to prepend
        // and the listener is not called.
        if(forwardPosition == 0){
            return;
        }
        //Load in a background thread, unless one is still running.
        if(forwardLoadThread == null || !forwardLoadThread.isAlive()){
            forwardLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int forwardCount = 0;
                    // Resumes one below the lowest raw index already scanned.
                    final int beginIndex = forwardPosition - 1;
                    for(int i = beginIndex;i >= 0;i--){
                        FileWrapper node = mRawFileList.get(i);
                        if(node.isImage() && !node.isDir()){
                            synchronized(list){
                            list.add(0,new ImagePreviewBean(node));
                            forwardCount++;
                            }
                        }
                        forwardPosition = i;
                        if(forwardCount == MAX_OFFSET){
                            break;
                        }
                    }
                    // With position 2 and 25 images prepended, the listener below receives 27,
                    // which still points at the same bean.
                    NetDiskLog.d(TAG,"doForwardLoad   forwardPosition = " + forwardPosition + " backwardPosition " + backwardPosition);
                    // The selected image has moved up by the forwardCount images put at the front.
                    listener.onLoadSuccess(position + forwardCount, list);
                }
            });
            forwardLoadThread.start();
        }
    }
    
    private void doBackwardLoad(final int position, final ImagePreviewBeanLoaderListener listener){
        final int size = mRawFileList.size();
        //Load in a background thread, unless one is still running.
        if(Math.max(backwardPosition, mCurrentRawFileIndex) < size - 1 && (backwardLoadThread == null || !backwardLoadThread.isAlive())){
            backwardLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int backwardCount = 0;
                    final int beginIndex = Math.max(backwardPosition, mCurrentRawFileIndex) + 1;
                    for(int i = beginIndex;i < size;i++){
                        FileWrapper node = mRawFileList.get(i);
                        if(node.isImage() && !node.isDir()){
                            synchronized(list){
                            list.add(new ImagePreviewBean(node));
                            backwardCount++;
                            }
                        }
                        // Like forwardPosition, it advances over non-image entries too, so the
                        // next back load does not rescan them.
                        backwardPosition = i;
                        if(backwardCount == MAX_OFFSET){
                            break;
                        }
                    }
                    NetDiskLog.d(TAG," doBackwardLoad  forwardPosition = " + forwardPosition + " backwardPosition " + backwardPosition);
                    // Images were only added at the end, so the selected image keeps its place.
                    listener.onLoadSuccess(position, list);
                }
            });
            backwardLoadThread.start();
        }else{
            NetDiskLog.d(TAG,"doBackwardLoad return ");
        }
    }

    /**
     * Same two scans as the initial asyncLoad branch, but on the calling thread, returning the
     * start index instead of calling a listener.
     */
    @Override
    public int init() {
        int beginIndex = 0;
        final int size = mRawFileList.size();
        // An empty raw list returns 0 without setting isInited, so later asyncLoad calls with real
        // positions do nothing.
        if(size == 0){
            return beginIndex;
        }
        //Forward load data.
        int forwardCount = 0;
        for(int i = mCurrentRawFileIndex;i >= 0;i--){
            FileWrapper node = mRawFileList.get(i);
            if(node.isImage() && !node.isDir()){
                synchronized(list){
                list.add(0,new ImagePreviewBean(node));
                forwardCount++;
                }
            }
            forwardPosition = i;
            if(forwardCount == MAX_OFFSET){
                break;
            }
        }
        
        //Backward load data.
        int backwardCount = 0;
        for(int j = mCurrentRawFileIndex + 1;j < size;j++){
            FileWrapper node = mRawFileList.get(j);
            if(node.isImage() && !node.isDir()){
                synchronized(list){
                list.add(new ImagePreviewBean(node));
                backwardCount++;
                }
            }
            backwardPosition = j;
            if(backwardCount == MAX_OFFSET){
                break;
            }
        }
        NetDiskLog.d(TAG,"forwardPosition = " + forwardPosition + " backwardPosition " + backwardPosition);
        isInited = true;
        // With images at raw 1, 3, 5 and 6 and mCurrentRawFileIndex 3, the list is [1, 3, 5, 6]
        // and this returns 1, the clicked image.
        beginIndex = forwardCount - 1;
        return beginIndex;
    }
   
}
