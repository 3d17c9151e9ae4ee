/*
 * Updates contact members in the local database: the list in args[0] is handed to a new
 * ContactMemberDBManager's update and the outcome is wrapped in a value-less Result.
 */
package com.baidu.netdisk.pim.task.contactMember;

import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

public class UpdateTask implements DBTask<Void> {

    private static final String TAG = UpdateTask.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public Result<Void> process(Object... args) {

        // Only the List type is checked by this cast.
        List<ContactMember> contactMembers = (List<ContactMember>) args[0];

        return new Result<Void>(new ContactMemberDBManager().update(contactMembers));
    }
}
