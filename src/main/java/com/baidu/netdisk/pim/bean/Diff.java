/*
 * Holds one batch of changed records split into added, updated and deleted lists, together with
 * the cursor, hasMore and reset values that travel with that batch. addAll merges only the three
 * lists, so this batch keeps its own cursor and flags.
 */
package com.baidu.netdisk.pim.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 变化数据的内存对象
 * added:新增的数据集合
 * updated:更新的数据集合
 * deleted:删除的数据集合
 */
public class Diff<T> {

    public List<T> added = new ArrayList<T>();
    public List<T> updated = new ArrayList<T>();
    public List<T> deleted = new ArrayList<T>();
    public String cursor;
    public boolean hasMore;
    public boolean reset;

    /**
     * 把新的Diff对象的数据加到本对象中
     */
    public void addAll(Diff<T> data) {
        added.addAll(data.added);
        updated.addAll(data.updated);
        deleted.addAll(data.deleted);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean detail) {
        String str = "added.size()=" + added.size() + ", updated.size()=" + updated.size()
                + ", deleted.size()=" + deleted.size();
        if (detail) {
            // The cursor is cut to at most five characters before the dots, so "abcdefgh" prints
            // as "abcde..." and "abc" prints as "abc...".
            str += ", reset=" + reset + ", hasMore=" + hasMore + ", cursor="
                    + (cursor == null ? "null" : cursor.substring(0, Math.min(5, cursor.length()))) + "...";
        }
        return str;
    }

    public int getAllSize() {
        return added.size() + updated.size() + deleted.size();
    }

}
