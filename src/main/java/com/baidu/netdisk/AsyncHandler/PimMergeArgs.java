/*
 * Carries a server-side and a client-side diff of one element type into an asynchronous merge, and
 * the merged diff back, alongside the token, result and handler inherited from WorkArgs.
 */
package com.baidu.netdisk.AsyncHandler;

import com.baidu.netdisk.pim.bean.Diff;

public class PimMergeArgs<T> extends WorkArgs {

    private static final String TAG = "PimMergeArgs";
    /**
     * 当前的类型
     */
    private int type;

    /**
     * 本地的diff
     */
    private Diff<T> cDiff;

    /**
     * 服务器端的diff
     */
    private Diff<T> sDiff;

    /**
     * Merge完成之后的diff
     */
    private Diff<T> mergeDiff;

    /**
     * Takes the server diff first and the client diff second; type stays 0 and mergeDiff stays
     * null until their setters run.
     */
    public PimMergeArgs(Diff<T> sdiff, Diff<T> cdiff) {
        this.cDiff = cdiff;
        this.sDiff = sdiff;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Diff<T> getcDiff() {
        return cDiff;
    }

    public void setcDiff(Diff<T> cDiff) {
        this.cDiff = cDiff;
    }
    public Diff<T> getsDiff() {
        return sDiff;
    }

    public void setsDiff(Diff<T> sDiff) {
        this.sDiff = sDiff;
    }

    public Diff<T> getMergeDiff() {
        return mergeDiff;
    }

    public void setMergeDiff(Diff<T> mergeDiff) {
        this.mergeDiff = mergeDiff;
    }
}
