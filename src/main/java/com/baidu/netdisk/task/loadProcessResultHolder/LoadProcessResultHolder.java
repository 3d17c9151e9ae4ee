/*
 * Subclasses implement doResultProcess to act on a load step's outcome with the given Activity,
 * for example through a toast or dialog.
 */
package com.baidu.netdisk.task.loadProcessResultHolder;

import android.app.Activity;

/**
 * 加载处理结束后的结果处理，用来解决特殊情况，如文件修改后的MD5是否一致这类情况。
 */
public abstract class LoadProcessResultHolder {

    private static final String TAG = "LoadProcessResultHolder";

    public abstract void doResultProcess(Activity activity);

}
