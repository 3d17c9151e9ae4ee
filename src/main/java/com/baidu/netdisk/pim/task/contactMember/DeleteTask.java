/*
 * Removes contact members from the local database: the list in args[0] goes to a new
 * ContactMemberDBManager's delete, and that call's outcome becomes the value-less Result.
 */
package com.baidu.netdisk.pim.task.contactMember;

import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

import java.util.List;

/**
  * <p>Description: 删除联系人Task<p>
  */
public class DeleteTask implements DBTask<Void> {
    private static final String TAG = DeleteTask.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public Result<Void> process(Object... args) {
        // The caller must pass the list first; only its List type is checked at runtime, not its
        // elements.
        List<ContactMember> contactMembers = (List<ContactMember>) args[0];

        return new Result<Void>(new ContactMemberDBManager().delete(contactMembers));
    }
}
