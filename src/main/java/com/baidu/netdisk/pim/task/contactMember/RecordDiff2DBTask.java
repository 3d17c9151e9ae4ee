/*
 * Passes the contact diff in args[0] to a new ContactMemberDBManager's recordDiffDB and returns
 * that outcome as a value-less Result; it differs from RecordDiff2AddressTask only in the manager
 * method it calls.
 */
package com.baidu.netdisk.pim.task.contactMember;

import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

/**
  * <p>Description: 保存联系人到数据库<p>
  */
public class RecordDiff2DBTask implements DBTask<Void>{

    private static final String TAG = RecordDiff2DBTask.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public Result<Void> process(Object... args) {
        // A missing or non-Diff first argument throws before the manager is created.
        Diff<ContactMember> diff = (Diff<ContactMember>)args[0];

        return new Result<Void>(new ContactMemberDBManager().recordDiffDB(diff));
    }
}
