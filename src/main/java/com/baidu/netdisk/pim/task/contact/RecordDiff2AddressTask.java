/*
 * Passes the Diff<Contact> in args[0] to ContactDBManager.recordDiff2AddressAndDB. That call's
 * boolean becomes an OK or ERROR Result with no value, so callers learn only whether the whole
 * diff succeeded.
 */
package com.baidu.netdisk.pim.task.contact;

import com.baidu.netdisk.database.manager.pim.ContactDBManager;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

/**
 * 把增量数据增刷新到数据库和手机通讯录，从数据库中Cursor查面的Model数据，属于数据库操作类型
 */
public class RecordDiff2AddressTask implements DBTask<Void> {

    private static final String TAG = "RecordDiff2AddressTask";

    @Override
    public Result<Void> process(Object... args) {

        Diff<Contact> diff = (Diff<Contact>) args[0];

        ContactDBManager operator = new ContactDBManager();

        boolean isSuccess = operator.recordDiff2AddressAndDB(diff);

        return new Result<Void>(isSuccess);
    }
}
