/*
 * Deletes the contacts passed as args[0], which must be a List<Contact>, through a new
 * ContactDBManager. The boolean from delete becomes an OK or ERROR Result that carries no value.
 */
package com.baidu.netdisk.pim.task.contact;

import com.baidu.netdisk.database.manager.pim.ContactDBManager;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

/**
 * 删除数据库数据
 */
public class DeleteTask implements DBTask<Void> {

    private static final String TAG = "DeleteTask";

    @Override
    public Result<Void> process(Object... args) {

        List<Contact> deletedDiff = (List<Contact>) args[0];

        ContactDBManager operator = new ContactDBManager();

        boolean isSuccess = operator.delete(deletedDiff);

        return new Result<Void>(isSuccess);
    }
}
