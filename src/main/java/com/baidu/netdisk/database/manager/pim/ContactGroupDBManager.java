/*
 * ContactGroup version of BaseDBManager. Each method forwards to the group-specific PimDBService
 * method and returns its result unchanged, without logging.
 */
package com.baidu.netdisk.database.manager.pim;

import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;

import java.util.List;

/**
 * 联系人群组数据库管理类，实现BaseDBManager接口
 * 
 *
 */
public class ContactGroupDBManager implements BaseDBManager<ContactGroup>{
    private static final String TAG = "DB";

    @Override
    public Diff<ContactGroup> diff() {
        return PimDBService.getInstance().diffGroup();
    }

    @Override
    public boolean add(List<ContactGroup> data) {
        return PimDBService.getInstance().addGroup(data);
    }

    @Override
    public boolean update(List<ContactGroup> data) {
        return PimDBService.getInstance().updateGroup(data);
    }

    @Override
    public boolean delete(List<ContactGroup> data) {
        return PimDBService.getInstance().deleteGroup(data);
    }

    @Override
    public boolean recordDiffDB(Diff<ContactGroup> data) {
        return PimDBService.getInstance().recordDiffDBGroup(data);
    }
    @Override
    public boolean recordDiff2AddressAndDB(Diff<ContactGroup> diff) {
        return PimDBService.getInstance().recordDiff2AddressAndDBGroup(diff);
    }
}
