/*
 * Asks a new ContactDBManager for the local contact diff and returns it as the Result value,
 * ignoring any arguments. A missing-argument failure or a null diff both produce an ERROR status.
 */
package com.baidu.netdisk.pim.task.contact;

import com.baidu.netdisk.database.manager.pim.ContactDBManager;
import com.baidu.netdisk.database.manager.pim.MissingArgumentException;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

/**
 * 获取联系人本地变化数据对象
 */
public class GetLocalDiffTask implements DBTask<Diff<Contact>> {

    private static final String TAG = "GetServerDiffTask";

    @Override
    public Result<Diff<Contact>> process(Object... args) {

        Result<Diff<Contact>> result = new Result<Diff<Contact>>();

        Diff<Contact> diff = null;
        ContactDBManager operator = new ContactDBManager();
        try {
            diff = operator.diff();

        } catch (MissingArgumentException e) {
            result.setErrorCode(Result.MISS_ARGUMENT);
        }

        // After a MissingArgumentException, diff is still null and MISS_ARGUMENT stays as the
        // error code. A null diff without an exception gives ERROR with errorCode left at 0.
        if (diff == null) {
            result.statusCode = Result.ERROR;
        }

        result.value = diff;

        return result;

    }
}
