/*
 * Finds which contacts joined or left each group by comparing group-membership rows in the Android
 * contacts provider with the local "pimdata" rows of mimetype_id 9 whose data1 holds the lgid.
 * getDiffContactMember walks the system groups and loads both member lists for each lgid. It
 * removes the luids found on both sides and reports the system leftovers as added and the local
 * leftovers as deleted, each with its ggid and a guid list. getAllLDBContactMembers uses only the
 * local tables: for every pimgroup row it joins mimetype_id 14 rows, which map a luid to a guid,
 * with mimetype_id 9 rows whose data2 equals the ggid. Every cursor is closed through
 * recyleCursor.
 */
package com.baidu.netdisk.database.manager.pim;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * contact member diff辅助函数
 *
 */
public class CDiffContactMemberHelper {
    private Context mContext;

    public CDiffContactMemberHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 实现群组联系人的diff
     * 

     * @return contact member的diff结果
     */
    public Diff<ContactMember> getDiffContactMember() {
        Diff<ContactMember> contactMemberDiff = new Diff<ContactMember>();
        String selection = ContactsContract.Groups.DELETED + "=0" + " and " + ContactsContract.Groups.TITLE + "<> ''"; // 选取没有删除的群组，和群组没有被同步到云端的联系人不算
        // All columns are fetched, but only _ID is read from each group row.
        Cursor systemDBCursor = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, selection, null, null);
        // The local cursor is used only for its row count.
        Cursor localDBCursor = PimLocalDBHandler.getInstance().query("pimgroup", null, null, null, null, null, null);
        if (systemDBCursor != null && localDBCursor != null) {
            try {
                // 地址本和联系人数据库中均有数据时才计算差异
                if (systemDBCursor.getCount() != 0 && localDBCursor.getCount() != 0) {
                    // If either side has no rows, the diff returned is empty rather than null.
                    while (systemDBCursor.moveToNext()) {
                        String systemLGID = systemDBCursor.getString(systemDBCursor.getColumnIndex(ContactsContract.Groups._ID)); // 获取系统的Lgid
                        ArrayList<String> systemUIDList = new ArrayList<String>();
                        ArrayList<String> localUIDList = new ArrayList<String>();
                        // Each reader returns null when there are no rows or a read fails. The
                        // group is skipped only when both lists are null.
                        systemUIDList = getSystemUIDListByGroupID(systemLGID);
                        localUIDList = getLocalUIDListByGroupID(systemLGID);
                        if ((systemUIDList == null) && (localUIDList == null)) {
                            continue;
                        }
                        // 去除两个ArrayList中相同的元素
                        if (systemUIDList != null && localUIDList != null) {
                            // For example, system [1,2,3] and local [2,4] leave [1,3] to be added
                            // and [4] to be deleted. The local list is not deduplicated and remove
                            // takes out one copy at a time, so a luid listed twice locally keeps
                            // one copy in the deleted list.
                            Iterator<String> itrSystem = systemUIDList.iterator();
                            while (itrSystem.hasNext()) {
                                String systemUID = itrSystem.next();
                                if (localUIDList.contains(systemUID)) {
                                    localUIDList.remove(systemUID);
                                    itrSystem.remove();
                                }
                            }
                        }
                        // All removed luids of a group are collected into a single ContactMember.
                        if (localUIDList != null && localUIDList.size() > 0) {
                            ContactMember delContactMember = new ContactMember();
                            delContactMember.luidList = localUIDList;
                            delContactMember.lgid = systemLGID;
                            // The ggid is looked up in pimgroup by lgid and is null when no local
                            // row has that lgid.
                            delContactMember.ggid = getGGIDByLGID(systemLGID);
                            // Each luid is mapped to a guid through mimetype_id 14 rows, index
                            // for index; a luid with no such row gets null.
                            delContactMember.guidList = getGUIDListByLUIDList(localUIDList);
                            contactMemberDiff.deleted.add(delContactMember);
                        }
                        // The system luids still left after the removal are reported as additions
                        // to this group.
                        if (systemUIDList != null && systemUIDList.size() > 0) {
                            ContactMember addContactMember = new ContactMember();
                            addContactMember.luidList = systemUIDList;
                            addContactMember.lgid = systemLGID;
                            addContactMember.ggid = getGGIDByLGID(systemLGID);
                            addContactMember.guidList = getGUIDListByLUIDList(systemUIDList);
                            contactMemberDiff.added.add(addContactMember);
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception drops the whole diff and returns null.
                contactMemberDiff = null;
            } finally {
                recyleCursor(systemDBCursor);
                recyleCursor(localDBCursor);
                systemDBCursor = null;
                localDBCursor = null;
            }
        } else {
            // If either cursor is null, the method returns null and closes whichever cursor was
            // opened.
            contactMemberDiff = null;
            recyleCursor(systemDBCursor);
            recyleCursor(localDBCursor);
        }
        return contactMemberDiff;
    }

    /**
     * Scans every mimetype_id 14 row and keeps data1 where luid is in the list. The result is
     * paired with luidList index for index, with null for a luid that has no guid. It returns null
     * for an empty input.
     */
    private ArrayList<String> getGUIDListByLUIDList(ArrayList<String> luidList) {
        ArrayList<String> guidList = null;
        if (luidList != null && luidList.size() > 0) {
            String selection = "mimetype_id=?";
            String[] selectionArgs = { String.valueOf(14) };
            String[] columns = { "luid", "data1" };
            Cursor cursor = PimLocalDBHandler.getInstance().query("pimdata", columns, selection,
                    selectionArgs, null, null, null);
            try {
                // The list is filled with nulls first so set(index) can place each guid at its
                // luid's position.
                guidList = new ArrayList<String>(Collections.nCopies(luidList.size(), (String) null));
                while (cursor != null && cursor.moveToNext()) {
                    // indexOf gives the first match, so if a luid appears twice in luidList only
                    // its first position gets the guid. If several rows share a luid, the last row
                    // read wins.
                    int index = luidList.indexOf(cursor.getString(0));
                    if (index >= 0) {
                        guidList.set(index, cursor.getString(1));
                    }
                }
            } catch (Exception e) {
                // A failure returns null rather than a list of nulls.
                guidList = null;
            } finally {
                recyleCursor(cursor);
                cursor = null;
            }
        }
        return guidList;
    }

    /**
     * Returns the ggid of the last pimgroup row with this lgid, or null when there is no such row
     * or the query throws.
     */
    private String getGGIDByLGID(String groupID) {
        String ggid = null;
        String selection = "lgid=?";
        String[] selectionArgs = { groupID };
        Cursor cursor = PimLocalDBHandler.getInstance().query("pimgroup", null, selection,
                selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ggid = cursor.getString(cursor.getColumnIndex("ggid"));
            }
        } catch (Exception e) {
            ggid = null;
        } finally {
            recyleCursor(cursor);
            cursor = null;
        }
        return ggid;
    }

    /**
     * Reads the provider's group-membership data rows whose data1 equals the group row id and
     * collects their raw contact ids as luids, dropping duplicates.
     */
    private ArrayList<String> getSystemUIDListByGroupID(String groupID) {
        ArrayList<String> uidList = null;
        String selection = "mimetype=? and data1=?";
        String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupID };
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
        // No rows gives null rather than an empty list, so that getDiffContactMember can tell a
        // group with no members on this side.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            recyleCursor(cursor);
            cursor = null;
            return null;
        }
        uidList = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID));
                if (!uidList.contains(uid)) { // 过滤掉重复的数据，可能ContactMember中有重复的
                    uidList.add(uid);
                }
            }
        } catch (Exception e) {
            uidList = null;
        } finally {
            recyleCursor(cursor);
            cursor = null;
        }
        return uidList;
    }

    /**
     * Collects the luid of each pimdata row with mimetype_id 9 and data1 equal to the lgid.
     * Duplicates are kept, and no rows gives null.
     */
    private ArrayList<String> getLocalUIDListByGroupID(String groupID) {
        ArrayList<String> uidList = null;
        Cursor cursor = null;
        String selection = "mimetype_id=?" + " and " + " data1=?";
        String[] selectionArgs = { String.valueOf(9), groupID };
        try {
            cursor = PimLocalDBHandler.getInstance().query("pimdata", null, selection, selectionArgs, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                uidList = null;
            } else {
                uidList = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("luid"));
                    uidList.add(uid);
                }
            }
        } catch (Exception e) {
            uidList = null;
        } finally {
            recyleCursor(cursor);
            cursor = null;
        }
        return uidList;
    }

    /**
     * Accepts null, so callers can pass a cursor that was never opened.
     */
    private void recyleCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * 从联系人本地数据库中读取所有的群组联系人
     * 

     * @return 联系人群组关系的list
     */
    public List<ContactMember> getAllLDBContactMembers() {
        // There is one entry per pimgroup row, even for a group with no members. Exceptions are
        // swallowed, so a failed query returns whatever entries were read before it.
        List<ContactMember> contactMemberLists = new ArrayList<ContactMember>();
        ContactMember cm;
        Cursor ldbCursor = null;
        try {
            ldbCursor = PimLocalDBHandler.getInstance().query("pimgroup", new String[] { "ggid" }, null, null, null,
                    null, null);
            while (ldbCursor.moveToNext()) {
                cm = new ContactMember();
                String ggid = ldbCursor.getString(ldbCursor.getColumnIndex("ggid"));
                cm.ggid = ggid;
                // guidList is empty for a group with no members and null if the join query failed.
                cm.guidList = getGUIDListByGGID(ggid);
                contactMemberLists.add(cm);
            }
        } catch (Exception e) {
        } finally {
            recyleCursor(ldbCursor);
            ldbCursor = null;
        }
        return contactMemberLists;
    }

    private ArrayList<String> getGUIDListByGGID(String ggid) {
        ArrayList<String> guidList = new ArrayList<String>();
        // 转义单引号，避免ggid破坏SQL语句
        String escapedGgid = String.valueOf(ggid).replace("'", "''");
        // Alias a is the mimetype_id 14 row giving the guid in data1, and alias b is a mimetype_id
        // 9 row for the same luid whose data2 is the ggid. A contact with two matching b rows
        // yields its guid twice.
        String sql = "SELECT a.data1 FROM " + "pimdata" + " as a," + "pimdata"
                + " as b" + " WHERE a.mimetype_id = " + 14 + " and a.luid =  b.luid"
                + " and b.mimetype_id = " + 9 + " and b.data2 = '" + escapedGgid + "'";
        Cursor ldbCursor = null;
        try {
            ldbCursor = PimLocalDBHandler.getInstance().query(sql, null);
            while (ldbCursor.moveToNext()) {
                String guid = ldbCursor.getString(ldbCursor.getColumnIndex("data1"));
                guidList.add(guid);
            }
        } catch (Exception e) {
            // A failed query returns null rather than an empty list.
            guidList = null;
        } finally {
            recyleCursor(ldbCursor);
            ldbCursor = null;
        }
        return guidList;
    }

}
