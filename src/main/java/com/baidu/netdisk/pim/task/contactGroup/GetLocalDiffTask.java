/*
 * Fetches the local contact-group diff from a new ContactGroupDBManager, ignoring any arguments.
 * It then removes every group whose name is null or empty from the added, updated and deleted
 * lists before returning the diff as the Result value. A null diff returns ERROR at once.
 */
package com.baidu.netdisk.pim.task.contactGroup;

import android.text.TextUtils;

import com.baidu.netdisk.database.manager.pim.ContactGroupDBManager;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.Iterator;

/**
 * 获取增量数据的处理数据类，从数据库中Cursor查面的Model数据，属于数据库操作类型
 */
public class GetLocalDiffTask implements DBTask<Diff<ContactGroup>> {

    private static final String TAG = "GetServerDiffTask";

    @Override
    public Result<Diff<ContactGroup>> process(Object... args) {

        ContactGroupDBManager operator = new ContactGroupDBManager();

        Diff<ContactGroup> diff = operator.diff();
        if (diff == null) {
            return new Result<Diff<ContactGroup>>(false);
        }

        // Entries are removed through the iterator, because calling the list's own remove inside
        // this loop would throw ConcurrentModificationException. For example, added names
        // ["Family", "", null] become ["Family"]. The same filter runs on each of the three lists
        // below.
        Iterator<ContactGroup> it1 = diff.added.iterator();
        while (it1.hasNext()) {
            ContactGroup group = it1.next();
            if (TextUtils.isEmpty(group.groupName)) {
                it1.remove();
            }
        }

        Iterator<ContactGroup> it2 = diff.updated.iterator();
        while (it2.hasNext()) {
            ContactGroup group = it2.next();
            if (TextUtils.isEmpty(group.groupName)) {
                it2.remove();
            }
        }

        Iterator<ContactGroup> it3 = diff.deleted.iterator();
        while (it3.hasNext()) {
            ContactGroup group = it3.next();
            if (TextUtils.isEmpty(group.groupName)) {
                it3.remove();
            }
        }

        // diff cannot be null at this point, so this Result is always OK.
        Result<Diff<ContactGroup>> result = new Result<Diff<ContactGroup>>(diff != null);

        result.value = diff;

        return result;

    }
}
