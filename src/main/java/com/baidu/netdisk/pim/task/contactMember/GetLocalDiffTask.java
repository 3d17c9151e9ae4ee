/*
 * Asks a new ContactMemberDBManager for the local contact diff and returns it as the value of a
 * Result built from whether the diff is non-null; the arguments are ignored.
 */
package com.baidu.netdisk.pim.task.contactMember;

import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBTask;
import com.baidu.netdisk.pim.task.Result;

/**
 * <p>Description: 与本地数据库比较<p>
 */
public class GetLocalDiffTask implements DBTask<Diff<ContactMember>> {
    private static final String TAG = "GetServerDiffTask";

    @Override
    public Result<Diff<ContactMember>> process(Object... args) {
        Diff<ContactMember> diff = new ContactMemberDBManager().diff();

        // A null diff still yields a Result, built with false and carrying null as its value.
        Result<Diff<ContactMember>> result = new Result<Diff<ContactMember>>(diff != null);
        result.value = diff;

        return result;
    }
}
