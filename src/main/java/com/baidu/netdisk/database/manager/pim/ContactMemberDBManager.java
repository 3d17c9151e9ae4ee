/*
 * ContactMember version of BaseDBManager. Each method forwards to the member-specific PimDBService
 * method and returns its result unchanged, without logging.
 */
package com.baidu.netdisk.database.manager.pim;

import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;

import java.util.List;

/**
 * 联系人群组关系数据库管理类，实现BaseDBManager接口
 * 
 *
 */
public class ContactMemberDBManager implements BaseDBManager<ContactMember>{
    private static final String TAG="DB";
    @Override
    public Diff<ContactMember> diff() {
        return PimDBService.getInstance().diffMember();
    }

    @Override
    public boolean add(List<ContactMember> data) {
        return PimDBService.getInstance().addMember(data);
    }

    @Override
    public boolean update(List<ContactMember> data) {
        return PimDBService.getInstance().updateMember(data);
    }

    @Override
    public boolean delete(List<ContactMember> data) {
        return PimDBService.getInstance().deleteMember(data);
    }

    @Override
    public boolean recordDiffDB(Diff<ContactMember> data) {
        return PimDBService.getInstance().recordDiffDBMember(data);
    }
    @Override
    public boolean recordDiff2AddressAndDB(Diff<ContactMember> diff) {
        return PimDBService.getInstance().recordDiff2AddressAndDBMember(diff);
    }

}
