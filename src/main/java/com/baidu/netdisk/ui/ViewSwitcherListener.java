/*
 * Callback that receives the new view mode and the displayed items.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.filesystem.FileWrapper;

import java.util.ArrayList;

public interface ViewSwitcherListener {
    public void onViewModeChanged(int mode, ArrayList<FileWrapper> items);
}
