package com.baidu.netdisk.pim;

import android.util.Pair;

import com.baidu.netdisk.pim.bean.Diff;

import java.util.List;

/**
 * 服务端与本地差异数据的合并模型，具体的合并由子类实现
 */
public class MergeModel<T> {

    private static final String TAG = "MergeModel";

    /** 服务器添加，本地也添加 */
    public static final int SERVER_ADD_LOCAL_ADD = 1;

    /** 服务器修改，本地删除 */
    public static final int SERVER_UPDATE_LOCAL_DELETE = 2;


    /** 服务器修改，本地也修改 */
    public static final int SERVER_UPDATE_LOCAL_UPDATE = 3;

    /** 服务器删除，本地也删除 */
    public static final int SERVER_DELETE_LOCAL_DELETE = 4;

    /** 服务器删除，本地修改 */
    public static final int SERVER_DELETE_LOCAL_UPDATE = 5;

    /**
     * The type numbers here differ from those in MergeContactMember, where 2 means delete on both
     * sides.
     */
    public Diff<T> serverDiff;

    public Diff<T> localDiff;

    /**
     * sDiff holds the server side and cDiff holds the local side.
     */
    public MergeModel(Diff<T> sDiff, Diff<T> cDiff) {
        serverDiff = sDiff;
        localDiff = cDiff;
    }

    /**
     * 合并 若type = SERVER_ADD_LOCAL_ADD，
     * serverData等于sDiff.added，localData等于cDiff.added， 若type =
     * SERVER_UPDATE_LOCAL_DELETE， serverData等于sDiff.updated，localData等于cDiff.deleted
     * 若type = SERVER_UPDATE_LOCAL_UPDATE， serverData等于sDiff.updated，localData等于cDiff.updated，
     * 若type = SERVER_DELETE_LOCAL_DELETE， serverData等于sDiff.deleted，localData等于cDiff.deleted
     * 若type = SERVER_DELETE_LOCAL_UPDATE， serverData等于sDiff.deleted，localData等于cDiff.updated
     * 
     * @param serverData
     * @param localData
     * @param mergedDiffForDB
     *            用于保存合并后的数据需要更新到数据库中的数据
     * @param type
     */
    public void merge(List<T> serverData, List<T> localData,
            Diff<T> mergedDiffForDB, List<Pair<T, T>> conflictData, int type) {

    }

    /**
     * 合并 若type = SERVER_ADD_LOCAL_ADD，
     * serverData等于sDiff.added，localData等于cDiff.added， 若type =
     * SERVER_UPDATE_LOCAL_DELETE， serverData等于sDiff.updated，localData等于cDiff.deleted
     * 若type = SERVER_UPDATE_LOCAL_UPDATE， serverData等于sDiff.updated，localData等于cDiff.updated，
     * 若type = SERVER_DELETE_LOCAL_DELETE， serverData等于sDiff.deleted，localData等于cDiff.deleted
     * 若type = SERVER_DELETE_LOCAL_UPDATE， serverData等于sDiff.deleted，localData等于cDiff.updated
     * 
     * @param serverData
     * @param localData
     * @param mergedDiffForDB
     *            用于保存合并后的数据需要更新到数据库中的数据
     * @param type
     */
    public void merge(List<T> serverData, List<T> localData,
            Diff<T> mergedDiffForDB, int type) {
        // Passes null for conflicts, so an overriding five-argument merge must accept a null
        // conflict list. The base five-argument merge does nothing.
        merge(serverData, localData, mergedDiffForDB, null, type);
    }
}
