/*
 * Compares the contact groups in the Android contacts provider with the rows of the local
 * "pimgroup" table, matching them by lgid, and reports which groups were added, retitled or
 * deleted on the device. getContactGroupDiff loads both sides into maps through getSystemGroupMap
 * and getLocalGroupsMap. It walks the system keys to find added and updated groups, then walks the
 * local keys to find deleted ones. Local rows are kept as seven-string arrays, and
 * getContactGroupByLocalMap turns them back into ContactGroup objects. A null map from either
 * reader marks a failed read and makes the whole result null.
 */
package com.baidu.netdisk.database.manager.pim;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;

import java.util.HashMap;
import java.util.Iterator;

public class CDiffContactGroupHelper {
    private Context mContext;

    public CDiffContactGroupHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 实现联系人群组的diff
     * 
     * @return Diff<ContactGroup> 联系人群组的diff结果
     */
    public Diff<ContactGroup> getContactGroupDiff() {
        Diff<ContactGroup> contactGroupDiff = new Diff<ContactGroup>();
        HashMap<String, String> groupsMapFromSysDB = new HashMap<String, String>();
        // The empty map built just above is replaced here; getSystemGroupMap returns null when
        // reading its cursor throws.
        groupsMapFromSysDB = getSystemGroupMap();
        HashMap<String, String[]> groupsMapfromLocalDB = new HashMap<String, String[]>();
        groupsMapfromLocalDB = getLocalGroupsMap();
        // A failed read on either side returns null instead of a partial diff, so callers must
        // check for null.
        if (groupsMapFromSysDB != null && groupsMapfromLocalDB != null) {
            for (Iterator<String> listItr = groupsMapFromSysDB.keySet().iterator(); listItr.hasNext();) {
                String lgidSys = listItr.next();
                ContactGroup contactGroup = new ContactGroup();
                if (groupsMapfromLocalDB.containsKey(lgidSys)) {
                    String groupTitleSys = groupsMapFromSysDB.get(lgidSys);
                    String groupTitleLocalDB = groupsMapfromLocalDB.get(lgidSys)[2];
                    // Only titles are compared. For example, if lgid "5" is titled "Work" in the
                    // system and "Office" locally, the group becomes one updated entry named
                    // "Work".
                    if (!groupTitleSys.equals(groupTitleLocalDB)) {
                        // The updated group keeps the local ggid and timestamps, so only its name
                        // changes.
                        contactGroup = getContactGroupByLocalMap(groupsMapfromLocalDB.get(lgidSys));
                        contactGroup.groupName = groupTitleSys;
                        contactGroupDiff.updated.add(contactGroup);
                    }
                } else {
                    // A group found only on the device carries just its lgid and name; ggid and
                    // times keep the ContactGroup defaults.
                    contactGroup.lgid = lgidSys;
                    contactGroup.groupName = groupsMapFromSysDB.get(lgidSys);
                    contactGroupDiff.added.add(contactGroup);
                }
            }
            if (groupsMapfromLocalDB.size() > 0) {
                for (Iterator<String> itr = groupsMapfromLocalDB.keySet().iterator(); itr.hasNext();) {
                    String lgidLocal = itr.next();
                    // A local lgid missing from the system goes to deleted, built from the full
                    // local row so that its ggid is present.
                    if (!groupsMapFromSysDB.containsKey(lgidLocal)) {
                        ContactGroup cg = new ContactGroup();
                        cg = getContactGroupByLocalMap(groupsMapfromLocalDB.get(lgidLocal));
                        contactGroupDiff.deleted.add(cg);
                    }
                }
            }
        } else {
            contactGroupDiff = null;
        }
        return contactGroupDiff;
    }

    /**
     * The array indexes follow the column order in getLocalGroupsMap. A missing time was already
     * turned into "-1" by initString, so it parses to -1, but any other non-numeric text makes
     * Long.valueOf throw.
     */
    private ContactGroup getContactGroupByLocalMap(String[] groupMap) {
        ContactGroup contactGroup = new ContactGroup();
        contactGroup.ggid = groupMap[0];
        contactGroup.lgid = groupMap[1];
        contactGroup.groupName = groupMap[2];
        contactGroup.sctime = Long.valueOf(groupMap[3]);
        contactGroup.smtime = Long.valueOf(groupMap[4]);
        contactGroup.lctime = Long.valueOf(groupMap[5]);
        contactGroup.lmtime = Long.valueOf(groupMap[6]);
        return contactGroup;
    }

    private HashMap<String, String> getSystemGroupMap() {
        // Deleted groups and groups with empty titles are left out, which matches the local
        // query's title<>'' filter.
        String selection = ContactsContract.Groups.TITLE + "<>''" + " and " + ContactsContract.Groups.DELETED + "=0";
        String[] columns = new String[] { ContactsContract.Groups._ID, // 0
                ContactsContract.Groups.TITLE // 1
        };
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, columns, selection,
                null, null);
        HashMap<String, String> mapGroup = new HashMap<String, String>();
        try {
            // A null cursor or zero rows gives an empty map rather than null, so every local group
            // would then be reported as deleted.
            if ((cursor != null) && (cursor.getCount() != 0)) {
                while (cursor.moveToNext()) {
                    String lgid = cursor.getString(0);
                    String title = cursor.getString(1);
                    mapGroup.put(lgid, title);
                }
            }
        } catch (Exception e) {
            mapGroup = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return mapGroup;
    }

    private HashMap<String, String[]> getLocalGroupsMap() {
        // Rows with empty titles are skipped, the same rule the system query applies.
        String selection = "title<>''";
        String[] columns = new String[] { "ggid", // 0
                "lgid", // 1
                "title", // 2
                "gctime", // 3
                "gmtime", // 4
                "lctime", // 5
                "lmtime" // 6
        };
        
        Cursor cursor = PimLocalDBHandler.getInstance().query("pimgroup", columns, selection,
                null, null, null, null);
        HashMap<String, String[]> mapLocalGroup = new HashMap<String, String[]>();
        try {
            while (cursor.moveToNext()) {
                String ggid = initString(cursor.getString(0));
                String lgid = initString(cursor.getString(1));
                String title = initString(cursor.getString(2));
                String gctime = initString(cursor.getString(3));
                String gmtime = initString(cursor.getString(4));
                String lctime = initString(cursor.getString(5));
                String lmtime = initString(cursor.getString(6));
                String[] value = new String[] { ggid, lgid, title, gctime, gmtime, lctime, lmtime };
                // Rows are keyed by lgid. If several rows share an lgid, the last one read wins,
                // and a null lgid is stored under "-1".
                mapLocalGroup.put(lgid, value);
            }
        } catch (Exception e) {
            mapLocalGroup = null;
        } finally {
            cursor.close();
            cursor = null;
        }
        return mapLocalGroup;
    }

    /**
     * Null becomes "-1", so the timestamp columns can still be parsed by Long.valueOf.
     */
    private String initString(String temp) {
        if (temp == null) {
            temp = String.valueOf(-1);
        }
        return temp;
    }
}
