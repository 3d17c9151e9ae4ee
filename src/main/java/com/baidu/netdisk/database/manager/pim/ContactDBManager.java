/*
 * Contact version of BaseDBManager. Each interface call is forwarded to the matching contact
 * method of the PimDBService singleton and returns its result unchanged. The add, update, delete
 * and record calls first write a debug line under the tag "DB". Two extra single-contact methods
 * that are not part of the interface also delegate to the service.
 */
package com.baidu.netdisk.database.manager.pim;

import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.List;

/**
 * 联系人数据库管理类，实现BaseDBManager接口
 * 
 *
 */
public class ContactDBManager implements BaseDBManager<Contact>{
    private static final String TAG = "DB";
    /**
     * 联系人diff操作实现
     * @return 返回从地址本和数据库中读取的差异数据
     */
    @Override
    public Diff<Contact> diff() throws MissingArgumentException {
        // A MissingArgumentException from the service reaches the caller unchanged, and this call
        // is not logged.
        return PimDBService.getInstance().diff();
    }

    /**
     * 联系人添加操作，调用PimDBService的实现方法
     * @return 是否添加成功   true：添加成功    false：添加不成功
     */
    @Override
    public boolean add(List<Contact> data) {
        NetDiskLog.d(TAG, "ContactDAO add begin");
        return PimDBService.getInstance().addContact(data);
    }

    /**
     * 修改数据库数据的实现
     * @return 是否修改成功   true：修改成功    false：修改不成功
     */
    @Override
    public boolean update(List<Contact> data) {
        NetDiskLog.d(TAG, "ContactDAO update begin");
        return PimDBService.getInstance().updateContact(data);
    }

    /**
     * 删除数据库数据的实现
     * @return 是否删除成功   true：删除成功    false：删除不成功
     */
    @Override
    public boolean delete(List<Contact> data) {
        NetDiskLog.d(TAG, "ContactDAO delete begin");
        return PimDBService.getInstance().deleteContact(data);
    }

    @Override
    public boolean recordDiffDB(Diff<Contact> data) {
        NetDiskLog.d(TAG, "ContactDAO recordDiffDB begin");
        return PimDBService.getInstance().recordDiffDBContact(data);
    }

    @Override
    public boolean recordDiff2AddressAndDB(Diff<Contact> diff) {
        NetDiskLog.d(TAG, "ContactDAO recordDiff2AddressAndDB begin");
        return PimDBService.getInstance().recordDiff2AddressAndDBContact(diff);
    }
    /**
     * Unlike the interface methods, this and updateContact2LDB take a single Contact and write no
     * log line.
     */
    public boolean addContact2LDB(Contact contact) {

        return PimDBService.getInstance().addContact2LDB(contact);
    }

    public boolean updateContact2LDB(Contact contact) {
        return PimDBService.getInstance().updateContact2LDB(contact);
    }
}
