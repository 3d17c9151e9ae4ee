package com.baidu.netdisk.util.openfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片接口类 .
 * 
 * <p>
 * Filename: BaseImagePreviewBeanLoader.java
 */
public abstract class BaseImagePreviewBeanLoader {
    
    private static final String TAG = "BaseImagePreviewBeanLoader";

    /**
     * Callback for asyncLoad. FileImagePreviewBeanLoader calls it from its background loading
     * thread, so the listener has to move any UI work to the main thread itself.
     */
    public static interface ImagePreviewBeanLoaderListener {
        /**
         * .
         * @Description:The method will be called after imagePreviewBeans set up done.
         * @param position The new select position of imagePreviewBeans list.
         * @param imagePreviewBeans current loaded in local imagePreviewBeans.
         */
        public void onLoadSuccess(int position, List<ImagePreviewBean> imagePreviewBeans);
    }
    
    public static final int INIT_POSITION = -1;//Default position start with parameter -1.
    protected static final int FORWARD_LOAD_MODE = 100;
    protected static final int BACKWARD_LOAD_MODE = 101;
    protected static final int UNLOAD_MODE = 102;
    /**
     * A selected position within 5 items of either end of list starts a load. Each load adds at
     * most 25 images.
     */
    protected static final int TRIGGER_LOAD_OFFSET = 5;
    protected static final int MAX_OFFSET = 25;
    
    protected Thread forwardLoadThread;//Store the thread handle of old direction load.
    protected Thread backwardLoadThread;
    
    /**
     * These are indexes into the raw file list, not into list.
     */
    protected int forwardPosition = INIT_POSITION;//forward/backward files indexes which have been loaded.
    protected int backwardPosition = INIT_POSITION;
    
    protected boolean isInited = false; // Label has initied. True means list has been loaded with data.
    
    protected List<ImagePreviewBean> list = new ArrayList<ImagePreviewBean>();

    protected int type;//open file origin.
    
    /**
    * Return a integer to indicate the origin of image.
    * @return
    */
    public abstract int getType();
    
    public List<ImagePreviewBean> getImagePreviewBeanList(){
        return list;
    }
   
   /**
    * Delete ImagePreviewBeanItem, synchronized it.
    * @param position
    */
    public void removeImagePreviewBeanListItem(int position){
        // Uses the same monitor the loaders hold while adding, so a removal never interleaves with
        // an insert. An out-of-range position throws.
        synchronized(this.list){
            this.list.remove(position);
        }
    }
   
    /**
     *
     * @param position: Current ViewPager's select position, or INIT_POSITION for the initial load;
     * @param listener: The interface can be implement after ImagePreviewBean set up.
     */
    public abstract void asyncLoad(int position, ImagePreviewBeanLoaderListener listener);
    
    /**
    * Init imagePreviewBeanLoader.
    * @return
    */
    public abstract int init();
    
    /**
     *.
     * @param position: Current ViewPager's select position;
     * @return: FORWARD_LOAD_MODE or BACKWARD_LOAD_MODE if the position is near an end of the list,
     *             else UNLOAD_MODE means no need to load
     */
    protected int checkLoadType(int position) {
        int loadType = UNLOAD_MODE;
        final int size = list.size();
        // Worked example with size 30: positions 0-4 give FORWARD_LOAD_MODE, positions 26-29
        // (greater than 25) give BACKWARD_LOAD_MODE, and anything else gives UNLOAD_MODE.
        if(size < MAX_OFFSET){ // list length less than 25, no need to load.
            return UNLOAD_MODE;
        }
     
        if(position < TRIGGER_LOAD_OFFSET){// trigger forward load
            loadType = FORWARD_LOAD_MODE;
        } else if(position > size - TRIGGER_LOAD_OFFSET){// trigger backward load
            loadType = BACKWARD_LOAD_MODE;
        }
        return loadType;
   }
}
