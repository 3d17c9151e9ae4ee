/*
 * Options for opening an image, built only through the nested Builder. The Builder collects the
 * raw file list, the current file, that file's index in the list and an image-filter flag. build()
 * passes the Builder to the private constructor, which copies those four values across. Callers
 * read the values back through the getters. The task fields are never filled by the constructor.
 */
package com.baidu.netdisk.util.openfile;

import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TransferTask;

import java.util.List;

public final class OpenImageOptions {
    private static final String TAG = "BaseOpenImageConfig";
    
    private FileWrapper mCurrentFile;
    
    private List<FileWrapper> mRawFileList;
    
    private  int mCurrentRawFileIndex;
    
    private TransferTask mCurrentTask;
    
    private List<TransferTask> mRawTaskList;
    
    private int mCurrentRawTaskIndex;
    
    /**
     * Stays false unless setIsNeedImageFilter(true) was called on the builder before build().
     */
    private boolean isNeedImageFilter = false;
    
    /**
     * Reachable only through Builder.build(). The list reference is assigned as given, so later
     * changes to the caller's list show through getRawFileList().
     */
    private OpenImageOptions(Builder builder) {
        mRawFileList = builder.mRawFileList;
        mCurrentFile = builder.mCurrentFile;
        mCurrentRawFileIndex = builder.mCurrentRawFileIndex;
        isNeedImageFilter = builder.isNeedImageFilter;
    }
    
    public List<FileWrapper> getRawFileList() {
        return this.mRawFileList;
    }
    
    public FileWrapper getCurrentFile() {
        return this.mCurrentFile;
    }
    
    public int getCurrentRawFileIndex() {
        return this.mCurrentRawFileIndex;
    }
    
    public boolean getIsNeedImageFilter() {
        return this.isNeedImageFilter;
    }
    
    /**
     * Each setter stores its value and returns this, so calls chain, as in new
     * Builder().setRawFileList(files).setCurrentRawFileIndex(3).build(). Values never set keep
     * Java defaults: null, 0 or false.
     */
    public static class Builder {
        private FileWrapper mCurrentFile;
        
        private List<FileWrapper> mRawFileList;
        
        private int mCurrentRawFileIndex;
        
        private TransferTask mCurrentTask;
        
        private List<TransferTask> mRawTaskList;
        
        private int mCurrentRawTaskIndex;
        
        private boolean isNeedImageFilter = false;
        
        
        public Builder setRawFileList(List<FileWrapper> mRawFileList){
            this.mRawFileList = mRawFileList;
            return this;
        }
        
        public Builder setCurrentFile(FileWrapper mCurrentFile){
            this.mCurrentFile = mCurrentFile;
            return this;
        }
        
        
        public Builder setCurrentRawFileIndex(int mCurrentRawFileIndex){
            this.mCurrentRawFileIndex = mCurrentRawFileIndex;
            return this;
        }
    
        public Builder setIsNeedImageFilter(boolean isNeed){
            this.isNeedImageFilter = isNeed;
            return this;
        }
        
        /**
         * May be called more than once. Each call makes a new options object from the builder's
         * current values.
         */
        public OpenImageOptions build() {
            return new OpenImageOptions(this);
        }
    }
}
