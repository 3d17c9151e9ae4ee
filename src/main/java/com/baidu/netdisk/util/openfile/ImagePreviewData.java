/*
 * Carries a list of image beans, the selected index in it and a source type from one component to
 * another; it only stores what its setters receive.
 */
package com.baidu.netdisk.util.openfile;

import java.util.List;

/**
 * Used for sending data, control open file types.
 * 
 */
public class ImagePreviewData {
    private List<ImagePreviewBean> imagePreviewBeanList;
    private int currentImagePreviewIndex;
    /**
     * Defaults to the file-list source; currentImagePreviewIndex defaults to 0 and the list to
     * null.
     */
    private int type = OpenFileHelper.FILE_IMAGE_PREVIEW_MODE;

    public List<ImagePreviewBean> getImagePreviewBeanList() {
        return imagePreviewBeanList;
    }

    public void setImagePreviewBeanList(List<ImagePreviewBean> imagePreviewBeanList) {
        this.imagePreviewBeanList = imagePreviewBeanList;
    }

    public int getCurrentImagePreviewIndex() {
        return currentImagePreviewIndex;
    }

    public void setCurrentImagePreviewIndex(int currentImagePreviewIndex) {
        this.currentImagePreviewIndex = currentImagePreviewIndex;
    }
    

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
