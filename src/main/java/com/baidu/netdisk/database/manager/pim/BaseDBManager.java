package com.baidu.netdisk.database.manager.pim;

import com.baidu.netdisk.pim.bean.Diff;

import java.util.List;

/**
 * 通讯录hander的接口
 *
 */
public interface BaseDBManager<T> {
    /**
     *
     *获取联系人，联系人群组以及联系人群组关系的差异数据
     * @return 联系人，联系人群组以及联系人群组关系的差异数据
     */
    public Diff<T> diff() throws MissingArgumentException;
    
    /**
     * 向地址本或者数据库中添加联系人，联系人群组以及联系人群组关系
     * 
     * @param data
     * @return 是否添加成功
     */
    public boolean add(List<T> data);
    /**
     *  更新地址本或者数据库中的联系人，联系人群组以及联系人群组关系
     * @param data
     * @return 是否更新成功
     */
    public boolean update(List<T> data);
    
    /**
     *  删除地址本或者数据库中的联系人，联系人群组以及联系人群组关系
     * @param data
     * @return 是否删除成功
     */
    public boolean delete(List<T> data);
    
    /**
     *  记录执行过的diff操作的同步到数据库中
     * @param data
     * @return 是否记录成功
     */
    public boolean recordDiffDB(Diff<T> data);
    /**
     *  记录执行过的diff操作的同步到地址本和数据库中
     * @param diff
     */
    public boolean recordDiff2AddressAndDB(Diff<T> diff);
}
