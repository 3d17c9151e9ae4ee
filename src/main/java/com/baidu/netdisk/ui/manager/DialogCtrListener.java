/*
 * Callbacks for dialog OK, cancel and dismiss, each tagged with an int.
 */
package com.baidu.netdisk.ui.manager;

public interface DialogCtrListener {

    public void onOkBtnClick(int which);
    
    public void onCancelBtnClick(int which);
    
    public void onDialogDismiss(int which);
}
