/*
 * Holds what the pager needs to show one image: its name, a local file URI and a remote thumbnail
 * URL, with getUrl choosing between them. From a FileWrapper, a non-empty local path marks it
 * downloaded; otherwise a matching cache file, when FileHelper finds one, supplies the local URI,
 * and the remote preview URL is built either way. From a TransferTask it points only at the task's
 * file. refreshDownloadPic and refreshOriginalPic switch it to a local URI later, and
 * isHasOriginalPic re-checks the cache on each call.
 */
package com.baidu.netdisk.util.openfile;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Base64;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;

import java.io.File;
import java.net.URLEncoder;

/**
 * Entity class of image show on screen in openfile process.
 * 
 */
public class ImagePreviewBean {

    private static final String TAG = "ImagePreviewBean";
    
    private String fileName;
    private String localUrl;
    private String remoteRawUrl;
    private String remotePreviewUrl;
    private boolean isDownloaded = false;//True means localUrl points to the downloaded file.
    private boolean isDownloading = false;//True means downloading imagefile in background.
    private boolean hasOriginalPic = false; //True means the image's original file ,compare with thumb nail.
    private File originalFile; //The cached original image file.
    private FileWrapper fileWrapper;
    
    public ImagePreviewBean( FileWrapper item) {
        this.fileName =  item.getName();
        // checkIsDownload also calls refreshDownloadPic, so when it returns true localUrl and
        // isDownloaded are already set and no remote URL is built.
        boolean isDownload = checkIsDownload(item);
        if(!isDownload){
            long startT = System.currentTimeMillis();
            File cacheFile = FileHelper.getMatchCacheFile(item.getName(), item.getFilePath(),item.getUrl(), item.getMd5(),item.getSize(), NetDiskApplication.getInstance());
            long endT = System.currentTimeMillis();
            NetDiskLog.d(TAG, " time cost =" + (endT-startT));
            if(cacheFile != null) {
                this.localUrl = initLocalUrl(cacheFile);
                this.hasOriginalPic = true;
                this.originalFile = cacheFile;
            }
            this.remotePreviewUrl = initRemotePreviewUrl(item);
        }
        this.fileWrapper = item;
    }
    
    public ImagePreviewBean(TransferTask item) {
        // No FileWrapper is kept for this kind, so refreshOriginalPic does nothing on it.
        this.fileName =   FileHelper.removeBN(item.getFileName()) ;
        this.localUrl = initLocalUrl(item.getFile());
        isDownloaded = true;
    }
    
    private boolean checkIsDownload(FileWrapper item){
        String path = item.getLocalPath();
        if(TextUtils.isEmpty(path)){
            return false;
        }else{
            File f = new File(path);
            refreshDownloadPic(f);
            return true;
        }
    }
    
    public void refreshOriginalPic(){
        if(fileWrapper != null){
            File cacheFile = FileHelper.getMatchCacheFile(fileWrapper.getName(), fileWrapper.getFilePath(),fileWrapper.getUrl(),fileWrapper.getMd5(), fileWrapper.getSize(), NetDiskApplication.getInstance());
            if(cacheFile != null) {
                this.localUrl = initLocalUrl(cacheFile);
                this.hasOriginalPic = true;
                this.originalFile = cacheFile;
                NetDiskLog.d(TAG, "refreshOriginalPic done");
            }
        }
    }
    
     /**
      * Also clears isDownloading, ending any download state set through setDownloading; a null
      * file changes nothing.
      */
     public void refreshDownloadPic(File oriFile){
         if(oriFile!=null){
             this.localUrl = initLocalUrl(oriFile);
             isDownloaded = true;
             isDownloading = false;
             NetDiskLog.d(TAG, "refreshDownloadPic done");
         }
     }
    
    private String initLocalUrl(File file) {
        Uri localUri = Uri.fromFile(file);
        return localUri.toString();
    }
    
    
    
    private String initRemotePreviewUrl(FileWrapper item) {
        String loadUrl = String.format(ServerURL.getThumbnailUrl(), URLEncoder.encode(item.getFilePath()),getDimension());
        loadUrl += "&logid=" + Base64.encode(Setting.getRandomString());
        if(item != null && item.getFilePath() != null && item.getFilePath().startsWith("http://")) {
            loadUrl = item.getFilePath();
        }
        NetDiskLog.d(TAG, "loadUrl = " + loadUrl);
        return loadUrl;
       
    }
    
    /**
     * On a 720 by 1280 pixel screen this gives c720_u1280.
     */
    private String getDimension(){
        return "c"+ NetDiskUtils.getDisplayMetrics().widthPixels + "_u"+NetDiskUtils.getDisplayMetrics().heightPixels;
    }

    /**
     * Local file URI once downloaded or cached, otherwise the remote thumbnail URL.
     */
    public String getUrl() {
        if(isDownloaded || hasOriginalPic){
            return localUrl;
        }else{
            return remotePreviewUrl;
        }
    }
    
    public String getFileName() {
        return fileName;
    }

    public FileWrapper getFileWrapper() {
        return fileWrapper;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    /**
     * A true flag is checked again against the cache and cleared for good if the cached file is
     * gone; localUrl is left as is, but getUrl then falls back to the remote URL unless
     * isDownloaded is set.
     */
    public boolean isHasOriginalPic() {
        if(this.hasOriginalPic){
            File cacheFile = FileHelper.getMatchCacheFile(fileWrapper.getName(), fileWrapper.getFilePath(),fileWrapper.getUrl(), fileWrapper.getMd5(),fileWrapper.getSize(), NetDiskApplication.getInstance());
            if(cacheFile == null){
                hasOriginalPic = false;
            }
        }
        return hasOriginalPic;
    }

    public void setHasOriginalPic(boolean hasOriginalPic) {
        this.hasOriginalPic = hasOriginalPic;
    }

    public File getOriginalFile() {
        return originalFile;
    }
 
}
