/*
 * Passes the Diff<ContactGroup> in args[0] to ContactGroupDBManager.recordDiffDB. That call's
 * boolean becomes an OK or ERROR Result with no value, so callers learn only whether the whole
 * diff succeeded.
 */
package com.baidu.netdisk.pim.task.contactGroup;

import com.baidu.netdisk.database.manager.pim.ContactGroupDBManager;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

/**
 * 把增量数据刷新到数据库，从数据库中Cursor查面的Model数据，属于数据库操作类型
 */
public class RecordDiff2DBTask implements DBTask<Void> {

    private static final String TAG = "RecordDiff2DBTask";

    @Override
    public Result<Void> process(Object... args) {

        Diff<ContactGroup> diff = (Diff<ContactGroup>) args[0];

        ContactGroupDBManager operator = new ContactGroupDBManager();

        boolean isSuccess = operator.recordDiffDB(diff);

        return new Result<Void>(isSuccess);
    }
}
