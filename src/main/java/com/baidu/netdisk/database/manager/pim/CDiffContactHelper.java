/*
 * Computes which contacts were added, updated or deleted by comparing the phone's contacts
 * provider against a local snapshot table named pimdata. getDiffContact walks the non-deleted raw
 * contact ids from the provider and the luid rows of pimdata. It builds a Contact for each side
 * with getSystemContactByID or getLocalContactByID, and checks each matched pair with
 * isSystemDBSameWithLocalDB. That check turns each list field into strings through
 * mapToStringList, matches them as multisets with isTwoListSame, and stops at the first field that
 * differs. Both loaders fill the same map keys (tp, num, name, url, prt, ma, fmaddr, time, r and
 * the rest), so rows from the two sources compare equal when their values match.
 */
package com.baidu.netdisk.database.manager.pim;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.baidu.netdisk.database.contract.pim.ContactFields;
import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 联系人变化计算类 
 */
public class CDiffContactHelper {

    /**
     * Tag passed to every NetDiskLog call in this class.
     */
    private static final String TAG = "CDiffContactHelper";
    
    /**
     * Supplies the ContentResolver used for the system contacts provider; the local snapshot table
     * is reached through the PimLocalDBHandler singleton instead.
     */
    private Context mContext = null;
    
    /**
     * Only stores the context; no query runs until getDiffContact or one of the loaders is called.
     */
    public CDiffContactHelper(Context context){
        mContext = context;
    }
    
    /**
     *   当前系统 contact和本地保存contact进行计算差量，比较出新增、删除、更新的联系人
     *   更新的逻辑：1头像md5 2通讯录各个属性：姓名、电话、单位、等
     */
    public Diff<Contact> getDiffContact() throws MissingArgumentException{
        
        // Starts empty and is set to null when a cursor cannot be opened or any exception occurs,
        // so callers get null in those cases rather than a partial diff.
        Diff<Contact> diff = new Diff<Contact>();
        
        // 查询所有的联系人数据库id
        String rawContactProjection[] = new String[] { RawContacts._ID };
        // Raw contacts flagged as deleted but still present in the provider are left out, so they
        // are never added or updated, and their snapshot rows fall through to the deletion pass.
        String selection = RawContacts.DELETED + "=0";
        // Either query may return null; that case is handled first inside the try below.
        Cursor systemDBcursor = mContext.getContentResolver().query(
                RawContacts.CONTENT_URI, rawContactProjection, selection, null,
                null);
        
        // 本地保存的所有联系人数据库id
        Cursor localDBCursor = PimLocalDBHandler.getInstance().query("pimdata",
                null, null, null, null, null, "luid");
        
        // 已处理的本地联系人id、系统联系人id
        ArrayList<String> localContactIDList = new ArrayList<String>();
        // The snapshot holds several rows per luid, one per data item, ordered by luid, so these
        // lists record ids already handled and keep each contact from being loaded or reported
        // twice; systemContactIDList is also the lookup the deletion pass relies on.
        ArrayList<String> systemContactIDList = new ArrayList<String>();
      // The finally below closes both cursors on every path, including the early returns inside
      // this try.
      try{
        // A failed query on either side means no diff can be computed, so null is returned instead
        // of an empty diff.
        if(systemDBcursor == null || localDBCursor == null){
            diff = null;
            return diff;
        } else if (systemDBcursor.getCount() == 0 && localDBCursor.getCount() == 0){
            // Nothing on either side means nothing changed, so the empty diff is returned as is.
            return diff;
        } else if (systemDBcursor.getCount() == 0 && localDBCursor.getCount() != 0){
            // 系统数据库没有通讯录数据，本地数据库全部删除， 所有的删除数据全部来自于本地数据库离线表
            while (localDBCursor.moveToNext() && PimPemission.hasPimPemission()) {
                // Each loop in this method checks PimPemission.hasPimPemission() before each row,
                // so losing the permission mid-walk ends that loop and the contacts gathered so
                // far are returned. With no system contacts, every distinct luid in the snapshot
                // becomes a deletion.
                String luid = localDBCursor.getString(localDBCursor
                        .getColumnIndex("luid"));
                if (!localContactIDList.contains(luid)) {
                    Contact localContact = getLocalContactByID(luid);
                    diff.deleted.add(localContact);
                    localContactIDList.add(luid);
                    NetDiskLog.pimlog(TAG, "getDiffContact del contact = " + localContact.toString());
                }
            }
        } else if (systemDBcursor.getCount() != 0 && localDBCursor.getCount() == 0){
            // 本地数据库没有数据，所有的添加数据全部来自于系统数据库
            while (systemDBcursor.moveToNext() && PimPemission.hasPimPemission()) {
                // The RawContacts _ID becomes the contact's luid, the same key the snapshot rows
                // use.
                String luid = systemDBcursor.getString(systemDBcursor.getColumnIndex("_id"));
                if(!systemContactIDList.contains(luid)){
                    Contact systemContact = getSystemContactByID(luid);
                    // A new contact that has a photo hash is marked isMd5Changed so its photo is
                    // treated as changed along with the contact; without a photo the flag is left
                    // untouched here.
                    if(systemContact.hmd5 != null){
                        systemContact.isMd5Changed = true;
                    }
                    diff.added.add(systemContact);
                    NetDiskLog.pimlog(TAG, "getDiffContact add contact = " + systemContact.toString());
                    
                    systemContactIDList.add(luid);
                }
            }
        } else if (systemDBcursor.getCount() != 0 && localDBCursor.getCount() != 0) {
            // 遍历系统数据库获取新增、更新的联系人，再根据本地数据库获取删除的联系人
            while (systemDBcursor.moveToNext() && PimPemission.hasPimPemission()) {
                // General case: this first loop finds additions and updates, and must finish
                // before the snapshot loop below, because that loop decides deletions by looking
                // up the ids collected here.
                String rawContactID = systemDBcursor.getString(systemDBcursor
                        .getColumnIndex("_id"));

                // The id is recorded before the contact is loaded, so it counts as present in the
                // provider even if loading or comparing it fails later.
                if (!systemContactIDList.contains(rawContactID)) {
                    systemContactIDList.add(rawContactID);    //保存所有系统联系人id
                    // Presence in the snapshot decides between update and add; a null cursor or a
                    // query error inside isLocalDBHasRawContactID reads as absent, so such a
                    // contact is reported as added.
                    boolean isLocalDBhas = isLocalDBHasRawContactID(rawContactID);
                    Contact systemContact = getSystemContactByID(rawContactID);
                    
                    if(isLocalDBhas == true){
                        // 获取本地联系人
                        Contact localContact = getLocalContactByID(rawContactID); // 本地联系人
                        // A matched snapshot contact must carry a guid, read from its mimetype_id
                        // 14 row; an empty or null guid throws MissingArgumentException, which the
                        // catch below rethrows to the caller instead of swallowing.
                        if(localContact.guid == null || localContact.guid.equals("")){
                            throw new MissingArgumentException(10000, "there is no guid for current contact");
                        }
                        // 本地数据库、系统数据库联系人进行对比
                        boolean isSame = CDiffContactHelper.isSystemDBSameWithLocalDB(systemContact, localContact);
                        NetDiskLog.pimlog(TAG, "systemContact=" + systemContact.toString());
                        NetDiskLog.pimlog(TAG, "localContact=" + localContact.toString());
                        NetDiskLog.pimlog(TAG, " is two contact same = ?" + isSame);
                        // On any difference the system version becomes the update record, with
                        // guid and other copied from the snapshot because getSystemContactByID
                        // never fills them.
                        if (!isSame) {
                            // 更新guid到系统联系人
                            systemContact.guid = localContact.guid;
                            systemContact.other = localContact.other;
                            // If the photo hash changed and the system side now has no photo, hurl
                            // is cleared; in every other case, including a photo replaced by a
                            // different image, the snapshot's hurl is carried over. Example:
                            // snapshot hmd5 "x", system hmd5 null, so isMd5Changed is true and
                            // hurl becomes null.
                            if(systemContact.isMd5Changed == true && systemContact.hmd5 == null){  // md5改变成无图片
                                systemContact.hurl = null;
                            }else{
                                systemContact.hurl = localContact.hurl;
                            }
                            diff.updated.add(systemContact);
                            NetDiskLog.pimlog(TAG, "getDiffContact updated contact = " + systemContact.toString());
                        }
                    }else {
                        // 添加系统联系人到diff
                        if(systemContact.hmd5 != null){
                            // As in the branch for an empty snapshot, a contact not yet in the
                            // snapshot that has a photo hash is marked so its photo is handled as
                            // changed.
                            systemContact.isMd5Changed = true;
                        }
                        NetDiskLog.pimlog(TAG, "getDiffContact added contact = " + systemContact.toString());
                        diff.added.add(systemContact);
                    }
                }
            }
     
            // 遍历本地数据库，获取删除的联系人
            while (localDBCursor.moveToNext() && PimPemission.hasPimPemission()) {
                // Deletion pass: any snapshot luid not seen among the non-deleted raw contacts is
                // reported as deleted. Example: snapshot luids {3, 3, 7} and provider ids {3, 5}
                // give 5 added, 3 compared, 7 deleted, and the second 3 is skipped.
                String localID = localDBCursor.getString(localDBCursor
                        .getColumnIndex("luid"));
                if (!localContactIDList.contains(localID)) {
                    localContactIDList.add(localID); // 保存已处理的本地联系人id
                    if (!systemContactIDList.contains(localID)) {    // 联系人id不在系统列表中，删除
                        Contact localContact = getLocalContactByID(localID);
                        // Deleted contacts must also have a guid; the same
                        // MissingArgumentException is thrown and passed on.
                        if(localContact.guid == null || localContact.guid.equals("")){
                            throw new MissingArgumentException(10000, "there is no guid for current contact");
                        }
                        NetDiskLog.pimlog(TAG, "getDiffContact deleted contact = " + localContact.toString());
                        diff.deleted.add(localContact); // deletedList
                    }
                }
            }
        }
        
      }catch(Exception e){
          // Any failure discards the whole diff by returning null; only MissingArgumentException
          // is rethrown, so callers can tell a missing guid apart from other errors.
          NetDiskLog.pimlog(TAG, "getDiffContact Exception = "+e.getMessage());
          diff = null;
          if(e instanceof MissingArgumentException){
              throw (MissingArgumentException)e;
          }
      }finally{
            // Runs on every exit, including the early returns and the rethrow, so neither cursor
            // is left open.
            recyleCursor(systemDBcursor);
            recyleCursor(localDBCursor);
        }
        return diff;
    }
    
    /**
     * Null-tolerant close used by every query in this class, so finally blocks can call it even
     * when a query returned null.
     */
    private void recyleCursor(Cursor c){
        if(c != null){
            c.close();
        }
    }

    /**
     *   本地数据库是否存在systemid
     */
    private boolean isLocalDBHasRawContactID(String rawContactID){
        
        // Returns true only when pimdata has at least one row with this luid; a null cursor, zero
        // rows or an exception all give false.
        boolean rtnValue = false;
        String selection = "luid=?";
        String[] selectionArgs = new String[] { rawContactID };
        
        Cursor cursor = null;
        try {
            // The id is bound as a selection argument rather than joined into the SQL text.
            cursor = PimLocalDBHandler.getInstance().query(
                    "pimdata", null, selection,
                    selectionArgs, null, null, null);
            
            if (cursor == null) { // 查询失败
                return rtnValue;
            }
            if (cursor.getCount() <= 0) { // 本地离线表中没有该数据
                return rtnValue;
            }
            rtnValue = true;
        }catch(Exception e){
            NetDiskLog.pimlog(TAG, "isLocalDBHasRawContactID Exception = "+e.getMessage());
        } finally {
            recyleCursor(cursor);
        }
        return rtnValue;
        
    }
    
    /**
     * 比较系统数据库、本地数据库联系人是否相同
     * @param systemContact
     * @param localContact
     * @return false 不同，true （相同）
     */
    public static boolean isSystemDBSameWithLocalDB(Contact systemContact, Contact localContact) {
        // Fields are compared in a fixed order: photo hash, name, phones, organizations, websites,
        // IMs, emails, postal addresses, events, relations, nicknames, notes. The first mismatch
        // returns false and later fields are not examined.
        boolean retValue = false;

        // 1 md5头像判断
        retValue = isTwoStringSame(systemContact.hmd5, localContact.hmd5);
        // Only this step writes isMd5Changed: true when the hashes differ after trimming, with
        // null read as empty, and false when they match. Because the method returns right here on
        // a mismatch, a contact whose photo changed is reported as different without its other
        // fields being compared.
        if (!retValue) {
            // 头像被修改过了，或者md5发生改变了
            systemContact.isMd5Changed = true;
            return retValue;
        }else{
            systemContact.isMd5Changed = false;
        }

        // 2 姓名
        String sysName = getStringFilterNull(systemContact.displayName);
        String sysNamePrefix = getStringFilterNull(systemContact.prefix);
        String sysNameSuffix = getStringFilterNull(systemContact.suffix);
        String localName = getStringFilterNull(localContact.displayName);
        String localNamePrefix = getStringFilterNull(localContact.prefix);
        String localNameSuffix = getStringFilterNull(localContact.suffix);

        // Display name, prefix and suffix are joined into one string per side, each null read as
        // empty, and the two strings are compared trimmed. Example: system ("A", null, "Jr") gives
        // "AJr" and local ("A", "", "Jr") gives "AJr", so the names match.
        StringBuilder sbSysName = new StringBuilder();
        sbSysName.append(sysName);
        sbSysName.append(sysNamePrefix);
        sbSysName.append(sysNameSuffix);

        StringBuilder sbLocalSysName = new StringBuilder();
        sbLocalSysName.append(localName);
        sbLocalSysName.append(localNamePrefix);
        sbLocalSysName.append(localNameSuffix);

        retValue = isTwoStringSame(sbSysName.toString(), sbLocalSysName.toString());
        if (!retValue) {
            return retValue;
        }
        
        // mapPhoneList 判断
        // （1）从联系人中获取 mapPhoneList 组合成一个list数据，进行判断
        String[] sourceList = ContactFields.PUBLIC_PHONE_ARRAYS; // 数据库映射字段
        // sourceList names the map keys whose values make up each compared string; publicList is
        // the list of type names passed to mapToStringList, which checks each entry's tp against
        // it.
        String[] publicList = ContactFields.PUBLIC_PHONE_TYPES;  // 公开类型
        ArrayList<String> systemList = mapToStringList(systemContact.mapPhoneList, sourceList, publicList);// 系统数据库联系人数据
        ArrayList<String> localList = mapToStringList(localContact.mapPhoneList, sourceList, publicList); // 本地数据库联系人数据
        // mapToStringList builds new lists on every call, so the element removal inside
        // isTwoListSame touches only these temporary lists, not the contacts' own maps.
        retValue = isTwoListSame(systemList, localList);

        if (!retValue) {
            return retValue;
        }

        // mapOrganizationList 判断
        sourceList = ContactFields.PUBLIC_ORGANIZATION_ARRAYS;
        publicList = ContactFields.PUBLIC_ORGANIZATION_TYPES;
        systemList = mapToStringList(systemContact.mapOrganizationList, sourceList, publicList);
        localList = mapToStringList(localContact.mapOrganizationList, sourceList, publicList);
        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }

        // mapWebSiteList 判断
        sourceList = ContactFields.PUBLIC_WEBSITE_ARRAYS;
        // Websites, emails and postal addresses all pass the same PUBLIC_WEBSITE_EMAIL_ADDR_TYPES
        // list as their type list.
        publicList = ContactFields.PUBLIC_WEBSITE_EMAIL_ADDR_TYPES;
        systemList = mapToStringList(systemContact.mapWebSiteList, sourceList, publicList);
        localList = mapToStringList(localContact.mapWebSiteList, sourceList, publicList);
        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }

        // mapImList 判断
        sourceList = ContactFields.PUBLIC_IM_ARRAYS;
        publicList = ContactFields.PUBLIC_IM_PROTOCOLS_TYPES;
        systemList = mapToStringList(systemContact.mapImList, sourceList, publicList);
        localList = mapToStringList(localContact.mapImList, sourceList, publicList);
        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }


        // mapEmailList 判断
        sourceList = ContactFields.PUBLIC_EM_ARRAYS;
        publicList = ContactFields.PUBLIC_WEBSITE_EMAIL_ADDR_TYPES;
        systemList = mapToStringList(systemContact.mapEmailList, sourceList, publicList);
        localList = mapToStringList(localContact.mapEmailList, sourceList, publicList);
        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }

        // mapStructuredPostalList 判断
        sourceList = ContactFields.PUBLIC_ADDRESS_ARRAYS;
        publicList = ContactFields.PUBLIC_WEBSITE_EMAIL_ADDR_TYPES;
        systemList = mapToStringList(systemContact.mapStructuredPostalList, sourceList, publicList);
        localList = mapToStringList(localContact.mapStructuredPostalList, sourceList, publicList);

        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }


        // mapEventList 判断
        sourceList = ContactFields.PUBLIC_EVENT_ARRAYS;
        publicList = ContactFields.PUBLIC_EVENT_TYPES;
        systemList = mapToStringList(systemContact.mapEventList, sourceList, publicList);
        localList = mapToStringList(localContact.mapEventList, sourceList, publicList);

        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }

        // mapRelationList 判断
        sourceList = new String[] { "tp", "r" };
        // Relations are compared on tp and r only, the two keys both loaders put into each
        // relation map, with an empty type list. Example: an entry with tp "sister" and r null
        // becomes the string "tpsisterr".
        publicList = new String[0];
        systemList = mapToStringList(systemContact.mapRelationList, sourceList, publicList);
        localList = mapToStringList(localContact.mapRelationList, sourceList, publicList);

        retValue = isTwoListSame(systemList, localList);
        if (!retValue) {
            return false;
        }

        // mapNickNameList 判断
        retValue = isTwoListSame(copyList(systemContact.mapNickNameList), copyList(localContact.mapNickNameList));
        if (!retValue) { return false; }

        // mapNoteList 判断
        retValue = isTwoListSame(copyList(systemContact.mapNoteList), copyList(localContact.mapNoteList));
        if (!retValue) {
            return false;
        }


        // Reached only when every field matched; isMd5Changed was already set to false in the
        // first step.
        return retValue; // 判断联系人数据未改变
    }

    /**
     * Shallow copy that keeps null as null, so isTwoListSame still sees the case of a null list.
     */
    private static ArrayList<String> copyList(ArrayList<String> list) {
        return list == null ? null : new ArrayList<String>(list);
    }

    /**
     * 比较两个字符串（去除首尾空白，null 视为空串）
     * @param str1
     * @param str2
     * @return true 两个字符相同
     */
    public static boolean isTwoStringSame(String str1, String str2) {
        // Null and empty strings count as equal, and leading and trailing whitespace is ignored.
        // Example: " a " and "a" match, and null and "  " match.
        String s1 = getStringFilterNull(str1);
        String s2 = getStringFilterNull(str2);
        return s1.trim().equals(s2.trim());
    }

    /**
     * 比较两个链表字符是否相同（会移除两个链表中相同的元素）
     * @param systemList
     * @param localList
     * @return true 相同
     */
    public static boolean isTwoListSame(ArrayList<String> systemList, ArrayList<String> localList) {
        // Two nulls are equal. When only one list is null, the pair counts as the same only if the
        // other list is empty, so a missing list and an empty list are treated alike.
        if (systemList == null && localList == null) {
            return true;
        }

        if (systemList == null || localList == null) {
            if (systemList != null && systemList.size() == 0) {
                return true;
            }
            if (localList != null && localList.size() == 0) {
                return true;
            }
            return false;
        }

        // Equal sizes are required up front; the removal loop below then matches elements as a
        // multiset.
        if (systemList.size() != localList.size()) {
            return false;
        }

        // 删除两个链表中重复的元素
        Iterator<String> iterator = systemList.iterator();
        // ArrayList.remove(Object) drops only the first equal element, so a duplicate must appear
        // as often on both sides. Example: system [a, b, b] and local [b, a, c]: a and one b are
        // removed from both, the second b finds no partner, leaving [b] and [c], so the result is
        // false. Both input lists are left holding only their unmatched elements.
        while (iterator.hasNext()) {
            String str = iterator.next();
            if (localList.contains(str)) {
                localList.remove(str);
                iterator.remove();
            }
        }

        // Both lists end empty only when every element found a partner.
        if (localList.size() == 0 && systemList.size() == 0) {
            return true;
        }
            
        return false;
    }
    
    /**
     * 将联系人对应的hashmap数据 转换成 ArrayList<String> 数据，每项由 compareType 中的字段名和值拼接而成
     * @param map
     * @return
     */
    public static ArrayList<String> mapToStringList (ArrayList<HashMap<String, String>> map, 
                String[] compareType, String[] publicListType){
        // One string per map entry, in list order; a null map gives an empty list, never null.
        ArrayList<String> rtnList = new ArrayList<String>();

        if (map != null) {
            for (int i = 0; i < map.size(); i++) {
                String rtnString = "";
                boolean isPublicFiled = false;
                HashMap<String, String> hashMap = map.get(i);
                
                // 判断是否为公开类型
                String keyType = hashMap.get("tp");
                if(keyType != null){
                    for (int k = 0; k < publicListType.length; k++) {
                        if (publicListType[k].equals(keyType)) {
                            isPublicFiled = true;
                        }
                    }
                }
                
                // Each compareType key is written followed by its value, with null read as empty,
                // so the key names separate the values. Example: compareType {tp, r} and entry
                // {tp=sister, r=null} give "tpsisterr". Map keys not named in compareType take no
                // part in the comparison.
                for (int j = 0; j < compareType.length; j++) { // 值
                    String key = compareType[j];
                    rtnString = rtnString + key + getStringFilterNull(hashMap.get(key)); 
                }
                rtnList.add(rtnString);
            }
        }
        
        return rtnList;
    }
    
    /**
     * Maps null to the empty string and returns any other value unchanged; the comparisons go
     * through it so that null and empty are treated alike.
     */
    private static String getStringFilterNull (String string) {
        String retString = "";
        if(string == null){
            retString = "";
        }else{
            retString = string;
        }
        return retString;
    }
    
    /**
     * Gives every list field a new empty list so the loaders can add to them without null checks;
     * a contact with no rows of a kind ends up with an empty list, not null.
     */
    private void initContactItem(Contact item) {
        if (item != null) {
            item.mapNickNameList = new ArrayList<String>();
            item.mapPhoneList = new ArrayList<HashMap<String, String>>();
            item.mapNoteList = new ArrayList<String>();
            item.mapOrganizationList = new ArrayList<HashMap<String, String>>();
            item.mapWebSiteList = new ArrayList<HashMap<String, String>>();
            item.mapImList = new ArrayList<HashMap<String, String>>();
            item.mapEmailList = new ArrayList<HashMap<String, String>>();
            item.mapStructuredPostalList = new ArrayList<HashMap<String, String>>();
            item.mapEventList = new ArrayList<HashMap<String, String>>();
            item.mapRelationList = new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     *  获取联系人一条数据 
     */
    public Contact getLocalContactByID(String contactID) {
        // The snapshot stores one row per data item keyed by luid, with the kind in mimetype_id
        // and values in data1 to data10; the loop rebuilds a Contact from those rows in the same
        // map shapes getSystemContactByID produces.
        String selection = "luid=?";
        String[] args = new String[] { contactID };
        
        Cursor cursor = PimLocalDBHandler.getInstance().query(
                "pimdata", null, selection, args,
                null, null, null);
        
        // luid comes from the argument, not from a row, so an id with no rows still yields a
        // Contact with empty lists and null single-value fields.
        Contact item = new Contact();
        initContactItem(item);
        item.luid = contactID;
        try {
            // A null cursor or any exception while reading makes the method return null instead of
            // a partly filled contact.
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("mimetype_id"));
                // mimetype_id 15 supplies hmd5 from data2 and hurl from data1; 14 supplies guid
                // and 17 supplies other, both from data1. When several rows of one kind exist, the
                // last one read wins.
                if(type == 15){
                    item.hmd5 = cursor.getString(cursor.getColumnIndex("data2"));
                    item.hurl = cursor.getString(cursor.getColumnIndex("data1"));
                }
                if (type == 14) {
                    item.guid = cursor.getString(cursor.getColumnIndex("data1"));
                }
                if (type == 17) {
                    item.other = cursor.getString(cursor.getColumnIndex("data1"));
                }
                if (type == 6) { // 姓名
                    item.displayName = cursor.getString(cursor.getColumnIndex("data1"));
                    item.prefix = cursor.getString(cursor.getColumnIndex("data4"));
                    item.suffix = cursor.getString(cursor.getColumnIndex("data6"));
                }

                if (type == 5) { // phone
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String phoneType = null;
                        // A stored type of 0 is the custom case, whose label comes from data3; any
                        // other value indexes ContactFields.PHONE_TYPES, mirroring how
                        // getSystemContactByID reads Phone.TYPE and Phone.LABEL.
                        int phoneTypeInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (phoneTypeInSql == 0) {
                            phoneType = cursor.getString(cursor.getColumnIndex("data3"));
                        } else {
                            phoneType = ContactFields.PHONE_TYPES[phoneTypeInSql];
                        }
                        map.put("tp", phoneType);
                        map.put("num", data1);
                        item.mapPhoneList.add(map);
                    }
                }
                if(type == 8){ // 昵称
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    // Values NetDiskUtils.stringIsEmpty rejects are skipped here and in
                    // getSystemContactByID alike, so blank nicknames or notes on one side do not
                    // cause a mismatch.
                    if(!NetDiskUtils.stringIsEmpty(data1)){
                        item.mapNickNameList.add(data1);
                    }
                    
                }
                
                if (type == 11) { // 备注
                    String note = cursor.getString(cursor.getColumnIndex("data1"));
                    if (!NetDiskUtils.stringIsEmpty(note)) {
                        item.mapNoteList.add(note);
                    }
                }
                
                if(type == 7){ // organization
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String organizationtType = null;
                        // Organization rows map data4 to data9 onto title, dep, jd, sb, pn and
                        // loc, the same keys the provider loader fills from the Organization
                        // columns.
                        int organizationInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (organizationInSql == 0) {
                            organizationtType = cursor.getString(cursor.getColumnIndex("data3"));
                        } else {
                            organizationtType = ContactFields.ORGANIZATION_TYPES[organizationInSql];
                        }
                        map.put("tp", organizationtType);
                        map.put("name", data1);
                        map.put("title", cursor.getString(cursor.getColumnIndex("data4")));
                        map.put("dep", cursor.getString(cursor.getColumnIndex("data5")));
                        map.put("jd", cursor.getString(cursor.getColumnIndex("data6")));
                        map.put("sb", cursor.getString(cursor.getColumnIndex("data7")));
                        map.put("pn", cursor.getString(cursor.getColumnIndex("data8")));
                        map.put("loc", cursor.getString(cursor.getColumnIndex("data9")));
                        item.mapOrganizationList.add(map);
                    }
                }
                if (type == 12) { // website
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String webSiteType = null;
                        int webSiteTypeInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (webSiteTypeInSql == 0) {
                            webSiteType = cursor.getString(cursor.getColumnIndex("data3"));
                        } else {
                            webSiteType = ContactFields.WEBSITE_TYPES[webSiteTypeInSql];
                        }
                        map.put("tp", webSiteType);
                        map.put("url", data1);
                        item.mapWebSiteList.add(map);
                    }
                }
                if (type == 2) { // im
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    if(data1 != null){ 
                        HashMap<String, String> map = new HashMap<String, String>();
                        String imType = null;
                        int imTypeInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (imTypeInSql == 0) {
                            imType = cursor.getString(cursor.getColumnIndex("data3"));
                        } else {
                            imType = ContactFields.ADDR_TYPES[imTypeInSql];
                        }
                        map.put("tp", imType);
                        map.put("num", data1);
                        
                        String prt = null;
                        // For the IM protocol, -1 is the custom case and its name comes from
                        // data6; other values index ContactFields.IM_PROTOCOLS.
                        int prtInSql = cursor.getInt(cursor.getColumnIndex("data5"));
                        if (prtInSql == -1) {
                            prt = cursor.getString(cursor.getColumnIndex("data6"));
                        } else {
                            prt = ContactFields.IM_PROTOCOLS[prtInSql];
                        }
                        map.put("prt", prt);
                        item.mapImList.add(map);
                    }
                }
                
                if (type == 1) { // email_v2
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    if(data1 != null){ 
                        HashMap<String, String> map = new HashMap<String, String>();
                        String emailType = null;
                        int emailTypeInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                        if (emailTypeInSql == 0) {
                            emailType = cursor.getString(cursor.getColumnIndex("data3"));
                        } else {
                            emailType = ContactFields.EMAIL_TYPES[emailTypeInSql];
                        }
                        map.put("tp", emailType);
                        map.put("ma", cursor.getString(cursor.getColumnIndex("data1")));
                        
                        item.mapEmailList.add(map);
                    }
                }
                
                if (type == 3) { // address
                    // Unlike most other kinds, an address does not need data1: it is added when
                    // its type name or any one of its eight address parts is non-null.
                    HashMap<String, String> map = new HashMap<String, String>();
                    String addressType = null;
                    int addressTypeInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                    if (addressTypeInSql == 0) {
                        addressType = cursor.getString(cursor.getColumnIndex("data3"));
                    } else {
                        addressType = ContactFields.ADDR_TYPES[addressTypeInSql];
                    }

                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                    String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                    String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                    String data8 = cursor.getString(cursor.getColumnIndex("data8"));
                    String data9 = cursor.getString(cursor.getColumnIndex("data9"));
                    String data7 = cursor.getString(cursor.getColumnIndex("data7"));
                    String data10 = cursor.getString(cursor.getColumnIndex("data10"));
                    
                    if(addressType != null || data1 != null || data4 != null || data5 != null 
                            || data6 != null || data8 != null || data9 != null || data7 != null 
                            || data10 != null){
                        map.put("tp", addressType);
                        map.put("fmaddr", data1);
                        map.put("strt", data4);
                        map.put("mail", data5);
                        map.put("nb", data6);
                        map.put("prv", data8);
                        map.put("zip", data9);
                        map.put("cty", data7);
                        map.put("cntry", data10);
                        item.mapStructuredPostalList.add(map);
                    }
                }

                // The event type is range-checked before indexing EVENT_TYPES; an out-of-range
                // type leaves kinds null, and an event is kept only when it has both a type name
                // and a date in data1.
                if (type == 10) { // contact_event
                    String value = cursor.getString(cursor.getColumnIndex("data1"));
                    String kinds = null;
                    int kindsInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                    if (kindsInSql == 0) {
                        kinds = cursor.getString(cursor.getColumnIndex("data3"));
                    } else if (kindsInSql >= 0 && kindsInSql < ContactFields.EVENT_TYPES.length) {
                        kinds = ContactFields.EVENT_TYPES[kindsInSql];
                    }
                    
                    if(kinds != null && value != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("tp", kinds);
                        map.put("time", cursor.getString(cursor.getColumnIndex("data1")));
                        item.mapEventList.add(map);
                    }
                }

                // A relation is skipped only when both the name and the type name are null;
                // otherwise it is stored, possibly with a null tp or r.
                if (type == 13) { // relation
                    String value = cursor.getString(cursor.getColumnIndex("data1"));
                    String kind = null;
                    int kindInSql = cursor.getInt(cursor.getColumnIndex("data2"));
                    if (kindInSql == 0) {
                        kind = cursor.getString(cursor.getColumnIndex("data3"));
                    } else {
                        kind = ContactFields.RELATIVE_TYPES[kindInSql];
                    }
                    if (value == null && kind == null) {
                        continue;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tp", kind);
                    map.put("r", cursor.getString(cursor.getColumnIndex("data1")));
                    item.mapRelationList.add(map);
                }
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, "getLocalContactByID", e);
            item = null;
        }finally{
            recyleCursor(cursor);
        }
        return item;
    }
    
    private Contact getSystemContactByID(String contactID) {
        // Reads every Data row of one raw contact from the provider and rebuilds the same Contact
        // shape as getLocalContactByID, telling kinds apart by MIMETYPE string rather than a
        // number; guid, other and hurl are never filled here.
        String selection = "raw_contact_id=?";
        String[] args = new String[] { contactID };
        
        Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
                null, selection, args, null);
        
        Contact item = new Contact();
        initContactItem(item);
        item.luid = contactID;
        try {
            while (cursor.moveToNext()) {
                // Every Data row has the same MIMETYPE column, so the Photo constant reads the
                // kind for rows of every type.
                String type = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Photo.MIMETYPE));
                if (type
                        .equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                    // Below Ice Cream Sandwich the hash is taken from the Photo.PHOTO blob. From
                    // that release on, the full-size display photo is tried first: its file id
                    // column name comes from PimDBService, the stream is read into a buffer sized
                    // by available() and hashed, and if no stream opens the Photo.PHOTO blob is
                    // hashed instead.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        byte[] avatarByte = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        // A missing or empty blob leaves hmd5 null, which the comparison reads the
                        // same as an empty hash.
                        if(avatarByte != null && avatarByte.length > 0){
                            item.hmd5 = NetDiskUtils.toMd5(avatarByte, false);
                        }
                    }else {
                        String PHOTO_FILE_ID = PimDBService.getInstance().getPhotoFileId();
                        long id = cursor.getLong(cursor.getColumnIndex(PHOTO_FILE_ID));
                        InputStream in = PimDBService.getInstance().openDisplayPhoto(id);
                        if (in != null) {
                            try {
                                int length = in.available();
                                byte[] data = new byte[length];
                                in.read(data);
                                if (data != null && data.length > 0) {
                                    item.hmd5 = NetDiskUtils.toMd5(data, false);
                                }
                            } finally {
                                // The stream is closed even when reading throws; the exception
                                // then reaches the outer catch, and the method returns null.
                                in.close();
                            }
                        } else{
                            byte[] avatarByte = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if(avatarByte != null && avatarByte.length > 0){
                                item.hmd5 = NetDiskUtils.toMd5(avatarByte, false);
                            }
                        }
                    }
                }
                if (type
                        .equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    // Display name, prefix and suffix are read from the StructuredName row, the
                    // three values isSystemDBSameWithLocalDB joins into one name string.
                    item.displayName = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    item.prefix = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                    item.suffix = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                }

                if (type
                        .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) { // phone
                    String data1 = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String phoneType = null;
                        // Phone.TYPE 0 is the custom case, whose text comes from Phone.LABEL;
                        // other values index ContactFields.PHONE_TYPES, as the local loader does
                        // with data2 and data3.
                        int phoneTypeInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (phoneTypeInSql == 0) {
                            phoneType = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        } else {
                            phoneType = ContactFields.PHONE_TYPES[phoneTypeInSql];
                        }
                        map.put("tp", phoneType);
                        map.put("num", data1);
                        item.mapPhoneList.add(map);
                    }
                }
                
                if (type
                        .equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) { // NickName
                    String nn = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
                    if(!NetDiskUtils.stringIsEmpty(nn)){
                        item.mapNickNameList.add(nn);
                    }
                }
                if (type
                        .equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {// note
                    String note = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    if (!NetDiskUtils.stringIsEmpty(note)) {
                        item.mapNoteList.add(note);
                    }
                }

                if (type
                        .equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) { // organization
                    String data1 = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String organizationtType = null;
                        int organizationInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                        if (organizationInSql == 0) {
                            organizationtType = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL));
                        } else {
                            organizationtType = ContactFields.ORGANIZATION_TYPES[organizationInSql];
                        }
                        map.put("tp", organizationtType);
                        // name is read from Organization.DATA, the same column already read into
                        // data1 above.
                        map.put("name", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA)));
                        map.put("title", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
                        map.put("dep", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)));
                        map.put("jd", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION)));
                        map.put("sb", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.SYMBOL)));
                        map.put("pn", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME)));
                        map.put("loc", cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION)));
                        item.mapOrganizationList.add(map);
                    }
                }
                if (type
                        .equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) { // website
                    String data1 = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                    if(data1 != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String webSiteType = null;
                        int webSiteTypeInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                        if (webSiteTypeInSql == 0) {
                            webSiteType = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
                        } else {
                            webSiteType = ContactFields.WEBSITE_TYPES[webSiteTypeInSql];
                        }
                        map.put("tp", webSiteType);
                        map.put("url", data1);
                        item.mapWebSiteList.add(map);
                    }
                }
                if (type.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) { // im
                    String data1 = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    if(data1 != null){ 
                        HashMap<String, String> map = new HashMap<String, String>();
                        String imType = null;
                        int imTypeInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
                        if (imTypeInSql == 0) {
                            imType = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL));
                        } else {
                            // IM type names come from ContactFields.ADDR_TYPES, the same table
                            // getLocalContactByID uses for IM rows, so both sides name types the
                            // same way.
                            imType = ContactFields.ADDR_TYPES[imTypeInSql];
                        }
                        map.put("tp", imType);
                        map.put("num", data1);
                        
                        String prt = null;
                        int prtInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                        // Im.PROTOCOL -1 is the custom case, whose name comes from
                        // Im.CUSTOM_PROTOCOL, matching the local loader's data5 and data6
                        // handling.
                        if (prtInSql == -1) {
                            prt = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
                        } else {
                            prt = ContactFields.IM_PROTOCOLS[prtInSql];
                        }
                        map.put("prt", prt);
                        item.mapImList.add(map);
                    }
                }
                
                if (type
                        .equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) { // email_v2
                    String email = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    if(email != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        String emailType = null;
                        int emailTypeInSql = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        if (emailTypeInSql == 0) {
                            emailType = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                        } else {
                            emailType = ContactFields.EMAIL_TYPES[emailTypeInSql];
                        }
                        map.put("tp", emailType);
                        map.put("ma", email);
                        
                        item.mapEmailList.add(map);
                    }
                }


                if (type
                        .equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) { // address
                    String addressType = null;
                    int addressTypeInSql = cursor
                            .getInt(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    if (addressTypeInSql == 0) {
                        addressType = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    } else {
                        addressType = ContactFields.ADDR_TYPES[addressTypeInSql];
                    }
                    
                    String data1 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                    String data4 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.STREET));
                    String data5 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.POBOX));
                    String data6 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                    String data8 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.REGION));
                    String data9 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.POSTCODE));
                    String data7 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.CITY));
                    String data10 = cursor
                            .getString(cursor
                                    .getColumnIndex(StructuredPostal.COUNTRY));
                    // Kept when the type name or any of the eight address parts is non-null, the
                    // same rule the local loader applies.
                    if(data1 != null || data4 != null || data5 != null 
                            || data6 != null || data8 != null || data9 != null || data7 != null 
                            || data10 != null || addressType !=  null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("tp", addressType);
                        map.put("fmaddr", data1);
                        map.put("strt", data4);
                        map.put("mail", data5);
                        map.put("nb", data6);
                        map.put("prv", data8);
                        map.put("zip", data9);
                        map.put("cty", data7);
                        map.put("cntry", data10);
                        item.mapStructuredPostalList.add(map);
                    }
                }

                if (type
                        .equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) { // contact_event
                    String kinds = null;
                    String value = cursor
                            .getString(cursor.getColumnIndex(Event.START_DATE));
                    int kindsInSql = cursor
                            .getInt(cursor
                                    .getColumnIndex(Event.TYPE));
                    // Event.TYPE 0 takes the custom label; other values are range-checked before
                    // indexing EVENT_TYPES, and the event is kept only with both a type name and a
                    // START_DATE.
                    if (kindsInSql == 0) {
                        kinds = cursor
                                .getString(cursor
                                        .getColumnIndex(Event.LABEL));
                    } else if (kindsInSql >= 0 && kindsInSql < ContactFields.EVENT_TYPES.length) {
                        kinds = ContactFields.EVENT_TYPES[kindsInSql];
                    }
                    if(kinds != null && value != null){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("tp", kinds);
                        map.put("time", cursor.getString(cursor.getColumnIndex(Event.START_DATE)));
                        item.mapEventList.add(map);
                    }
                }
                
                if (type.equals(Relation.CONTENT_ITEM_TYPE)) { // relation
                    String value = cursor
                            .getString(cursor
                                    .getColumnIndex(Relation.NAME));
                    String kind = null;
                    int kindInSql = cursor
                            .getInt(cursor
                                    .getColumnIndex(Relation.TYPE));
                    if (kindInSql == 0) {
                        kind = cursor
                                .getString(cursor.getColumnIndex(Relation.LABEL));
                    } else {
                        kind = ContactFields.RELATIVE_TYPES[kindInSql];
                    }
                    // Skipped only when both the relation name and its type name are null, as in
                    // the local loader.
                    if(value == null && kind == null){
                        continue;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tp", kind);
                    map.put("r", cursor.getString(cursor.getColumnIndex(Relation.NAME)));
                    item.mapRelationList.add(map);
                }
            }
        } catch (Exception e) {
            NetDiskLog.pimlog(TAG, "getSystemContactByID Exception = "+e.getMessage());
            // Any failure while reading, including a null cursor, returns null rather than a
            // partly built contact.
            item = null;
        }finally{
            recyleCursor(cursor);
        }
        return item;
    }

}
