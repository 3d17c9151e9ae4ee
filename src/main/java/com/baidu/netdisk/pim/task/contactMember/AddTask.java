/*
 * Adds contact members to the local database by handing the list in args[0] to a new
 * ContactMemberDBManager's add and wrapping that call's outcome in a value-less Result.
 */
package com.baidu.netdisk.pim.task.contactMember;

import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

/**
 * <p>Description: 添加联系人到本地数据库的Task<p>
 */
public class AddTask implements DBTask<Void> {

    private static final String TAG = AddTask.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public Result<Void> process(Object... args) {

        // A non-List first argument throws ClassCastException here; the element type is erased and
        // not checked.
        List<ContactMember> contactMembers = (List<ContactMember>) args[0];

        return new Result<Void>(new ContactMemberDBManager().add(contactMembers));
    }

}
