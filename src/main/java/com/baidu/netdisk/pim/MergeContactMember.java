/*
 * Pairs server and local group-member records that both sides added, or both deleted, under the
 * same ggid. For each pair it collects the member guids found on both sides into a new record,
 * which goes into the added or deleted list of mergedDiffForDB. Matched guids and their luids are
 * removed from both input records, so the caller's lists are changed and keep only unmatched
 * members. Records left empty are removed from both input lists.
 */
package com.baidu.netdisk.pim;

import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 专门为合并联系人分组成员创建
 * 
 */
class MergeContactMember {
    /** 服务器添加 本地同添加 */
    public static final int SERVER_ADD_LOCAL_ADD = 1;

    /** 服务器删除 本地同删除 */
    public static final int SERVER_DELETE_LOCAL_DELETE = 2;

    /**
     * 
     * 用于合并服务器和本地的同为添加或删除
     * 
     * @param serverData
     *            服务端的联系人信息
     * @param localData
     *            本地的联系人信息
     * @param mergedDiffForDB
     *            保存合并后需要更新到数据库中的数据
     * @param type
     *            服务器和本地的操作组合类型，是同为添加，还是同为删除
     */
    void merge(List<ContactMember> serverData, List<ContactMember> localData,
            Diff<ContactMember> mergedDiffForDB, int type) {
        // With nothing on one side no pair can match, so the method returns without touching
        // mergedDiffForDB.
        if (!CollectionUtils.isNotEmpty(serverData)
                || !CollectionUtils.isNotEmpty(localData)) {
            return;
        }

        Iterator<ContactMember> serverIterator = serverData.iterator();
        while (serverIterator.hasNext()) {
            // 1.遍历服务器分组成员的添加
            Iterator<ContactMember> localIterator = localData.iterator();
            // The local iterator is created again for each server record, so every server record
            // scans the local list from its start.
            ContactMember serverContactMember = serverIterator.next();
            while (localIterator.hasNext()) {
                // 2.遍历本地分组成员的添加
                ContactMember localContact = localIterator.next();
                // 3.用分组的ggid匹配，可以确定是同一个分组
                if (serverContactMember.ggid != null
                        && serverContactMember.ggid.equals(localContact.ggid)) {
                    Iterator<String> guidserverIterator = serverContactMember.guidList
                            .iterator();
                    // The output record takes the group's ggid from the server and its lgid from
                    // the local side, so it can be written against the local group.
                    ContactMember contactMember = new ContactMember();
                    contactMember.ggid = serverContactMember.ggid;
                    contactMember.lgid = localContact.lgid;
                    while (guidserverIterator.hasNext()) {
                        // 4.遍历分组的成员是否在服务器和本地均添加了
                        String guid = guidserverIterator.next();
                        // Both iterators are made again for each server guid, so the local list is
                        // searched from its start each time.
                        Iterator<String> guidIterator = localContact.guidList
                                .iterator();
                        Iterator<String> luidIterator = localContact.luidList
                                .iterator();
                        while (guidIterator.hasNext()) {
                            String guidLocal = guidIterator.next();
                            // guidList与luidList一一对应，需同步前进
                            boolean hasLuid = luidIterator.hasNext();
                            // If luidList is shorter than guidList, luid is null and hasLuid is
                            // false, so that guid cannot match.
                            String luid = hasLuid ? luidIterator.next() : null;
                            // 5.如果服务器添加的和本地添加的联系人相同，则找到了应该添加到本地数据库的信息
                            if (guid != null && guid.equals(guidLocal)
                                    && hasLuid) {
                                contactMember.guidList.add(guid);
                                contactMember.luidList.add(luid);
                                // 6.这个联系人已经处理过了，下次不需要了
                                guidserverIterator.remove();
                                guidIterator.remove();
                                luidIterator.remove();
                                break;
                            }
                        }
                    }

                    // 7.保存这个联系人需要存储到到本地数据库中
                    if (!CollectionUtils.isEmpty(contactMember.guidList)) {
                        // With any other type value, matched members are still removed from the
                        // inputs, but the record is not added to the diff.
                        if (type == SERVER_ADD_LOCAL_ADD) {
                            mergedDiffForDB.added.add(contactMember);
                        } else if (type == SERVER_DELETE_LOCAL_DELETE) {
                            mergedDiffForDB.deleted.add(contactMember);
                        }
                    }

                    // 8.服务器与本地的成员全部匹配处理完，则这个记录就可以全部移除了，不需要再遍历匹配了
                    if (CollectionUtils.isEmpty(serverContactMember.guidList)
                            && CollectionUtils
                                    .isEmpty(localContact.luidList)) {
                        serverIterator.remove();
                        localIterator.remove();
                    }
                    // After the first ggid match the scan stops, so each server record pairs with
                    // at most one local record.
                    break;
                }
            }
        }
    }
}
