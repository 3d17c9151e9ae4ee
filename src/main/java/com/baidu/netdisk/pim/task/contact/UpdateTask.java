/*
 * Updates the contacts passed as args[0], which must be a List<Contact>, through a new
 * ContactDBManager. The boolean from update becomes an OK or ERROR Result that carries no value.
 */
package com.baidu.netdisk.pim.task.contact;

import com.baidu.netdisk.database.manager.pim.ContactDBManager;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

/**
 * 更新数据库数据
 */
public class UpdateTask implements DBTask<Void> {

    private static final String TAG = "UpdateTask";

    @Override
    public Result<Void> process(Object... args) {

        List<Contact> updatedDiff = (List<Contact>) args[0];

        ContactDBManager operator = new ContactDBManager();

        boolean isSuccess = operator.update(updatedDiff);

        return new Result<Void>(isSuccess);
    }
}
