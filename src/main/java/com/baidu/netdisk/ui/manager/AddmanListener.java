/*
 * Callback announcing that a line was added, carrying no data.
 */
package com.baidu.netdisk.ui.manager;

public interface AddmanListener {

    public void onLineAdd();
}
