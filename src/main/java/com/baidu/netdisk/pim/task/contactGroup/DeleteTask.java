/*
 * Deletes the groups passed as args[0], which must be a List<ContactGroup>, through a new
 * ContactGroupDBManager. The boolean from delete becomes an OK or ERROR Result that carries no
 * value.
 */
package com.baidu.netdisk.pim.task.contactGroup;

import com.baidu.netdisk.database.manager.pim.ContactGroupDBManager;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

/**
 * 收到数据库表删除数据后的增量数据后刷新数据库
 */
public class DeleteTask implements DBTask<Void> {

    private static final String TAG = "DeleteTask";

    @Override
    public Result<Void> process(Object... args) {

        List<ContactGroup> deletedDiff = (List<ContactGroup>) args[0];

        ContactGroupDBManager operator = new ContactGroupDBManager();

        boolean isSuccess = operator.delete(deletedDiff);

        return new Result<Void>(isSuccess);
    }
}
