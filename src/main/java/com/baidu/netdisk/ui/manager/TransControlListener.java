package com.baidu.netdisk.ui.manager;

/**
 * 开始传输和结束传输时，进行UI显示的回调
 * 
 */
public interface TransControlListener {

    /**
     * 传输开始时的回调
     */
    public void onTransmitAnimStart();

    /**
     * 传输结束时的回调
     */
    public void onTransmitAnimStop();

}
