/*
 * Base for transfer progress callbacks: subclasses supply onProgress, while toContinue defaults to
 * true and progressInterval to 200.
 */
package com.baidu.pcs;

/**
 * 远程调用状态回调接口
 * 
 * 用于文件操作transfer操作的状态回调时的状态传递类
 * 
 */
public abstract class BaiduPCSStatusListener {
    public abstract void onProgress(final long bytes, final long total);

    public boolean toContinue() {
        return true;
    }

    public long progressInterval() {
        return 200;
    }
}
