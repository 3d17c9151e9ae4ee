/*
 * Keeps a local record of synced contacts, groups and group memberships in the handler's pimdata,
 * pimgroup and pimavatar tables, and on the record-to-address paths mirrors the same changes into
 * the Android contacts provider. The public diff methods get change sets from helper classes. The
 * record methods then apply a Diff's added, updated and deleted lists inside one local
 * transaction, first filling in local ids (luid, lgid) from the local tables or from provider
 * insert results. Avatar work is split: contact updates hand Avatar objects to the registered
 * listener, and a later download callback writes the photo and stores its hash. Most mutators are
 * synchronized on the single instance returned by getInstance.
 */
package com.baidu.netdisk.database.manager;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.contract.pim.ContactFields;
import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.database.manager.pim.CDiffContactGroupHelper;
import com.baidu.netdisk.database.manager.pim.CDiffContactHelper;
import com.baidu.netdisk.database.manager.pim.CDiffContactMemberHelper;
import com.baidu.netdisk.database.manager.pim.MissingArgumentException;
import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.pim.bean.Avatar;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PIM 增量+数据库增删改
 */
public class PimDBService {
    /**
     * Log tag shared by every NetDiskLog call in this class; its text differs from the class name,
     * so log filters must match this string.
     */
    private static final String TAG = "PimDBManager";

    /**
     * Flush threshold for provider batches: callers apply and clear the pending list once its size
     * exceeds this value, so a flushed batch holds at least 101 operations. For example
     * insertCDBGroupMember adds a delete and an insert per luid and reaches 102 after the 51st
     * luid, which triggers the flush.
     */
    private static final int MAX_OPERATIONS_SIZE = 100;

    /**
     * Contact diff helper, created lazily by diff() and by assignAvatarNewMd5 and then reused; it
     * is the only helper kept between calls, while the group and member helpers are built fresh
     * each time.
     */
    private CDiffContactHelper helper = null;

    /**
     * Single instance; volatile so the double-checked creation in getInstance hands other threads
     * a fully constructed object.
     */
    private static volatile PimDBService _INSTANCE;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PimDBService() {
    }

    /**
     * Double-checked lazy creation: the unlocked null test avoids taking the class lock once the
     * instance exists, and the second test inside the lock stops two racing threads from each
     * creating one.
     */
    public static PimDBService getInstance() {
        if (_INSTANCE == null) {
            synchronized (PimDBService.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new PimDBService();
                }
            }
        }
        return _INSTANCE;
    }

    /**
     * Not synchronized, so it can run while a record method holds the instance lock. It lazily
     * creates the shared helper and returns whatever change set that helper computes; the empty
     * Diff built first is discarded once the helper answers.
     */
    public Diff<Contact> diff() throws MissingArgumentException {
        NetDiskLog.pimlog(TAG, "Diff<Contact> diff() begin");
        Diff<Contact> diff = new Diff<Contact>();
        Context context = NetDiskApplication.getInstance();
        if (helper == null) {
            helper = new CDiffContactHelper(context);
        }
        diff = helper.getDiffContact();
        NetDiskLog.pimlog(TAG, "Diff<Contact> diff() done");
        return diff;
    }

    /**
     * Writes the contacts to the local table only, avatar rows included (withAvatar true), inside
     * one local transaction. Returns true for a null or empty list without touching the database,
     * and false only when insertLDBContactList throws, in which case the transaction ends without
     * the success mark.
     */
    public synchronized boolean addContact(List<Contact> data) {
        NetDiskLog.pimlog(TAG, "ContactDAO add begin");
        long time1 = System.currentTimeMillis();
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            // The success mark below is only reached when the insert returns normally, so the
            // endTransaction in the finally block settles the whole batch together.
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                insertLDBContactList(data, true);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                NetDiskLog.e(TAG, "addContact()", e);
                isSuccess = false;
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                long time2 = System.currentTimeMillis();
                NetDiskLog.pimlog(TAG, "ContactDAO add done isSuccess " + isSuccess + " size = " + data.size()
                        + " time cost = " + (time2 - time1));
            }
        }
        return isSuccess;
    }

    /**
     * Local-only counterpart of addContact: replaces each contact's stored rows by luid through
     * updateLDBContactList, avatar rows included. Empty-list and failure results follow
     * addContact.
     */
    public synchronized boolean updateContact(List<Contact> data) {
        NetDiskLog.pimlog(TAG, "ContactDAO update begin");
        long time1 = System.currentTimeMillis();
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                updateLDBContactList(data, true);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                NetDiskLog.e(TAG, "updateContact()", e);
                isSuccess = false;
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                long time2 = System.currentTimeMillis();
                NetDiskLog.pimlog(TAG, "ContactDAO update done isSuccess " + isSuccess + "size = " + data.size()
                        + " time cost = " + (time2 - time1));
            }
        }
        return isSuccess;
    }

    /**
     * Removes every local pimdata row of each contact's luid; contacts without a luid are skipped
     * inside deleteLDBContactList. The delete matches on luid alone, so the group-membership rows
     * of those luids go too.
     */
    public synchronized boolean deleteContact(List<Contact> data) {
        NetDiskLog.pimlog(TAG, "ContactDAO delete begin");
        long time1 = System.currentTimeMillis();
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                deleteLDBContactList(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                NetDiskLog.e(TAG, "deleteContact()", e);
                isSuccess = false;
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                long time2 = System.currentTimeMillis();
                NetDiskLog.pimlog(TAG, "ContactDAO delete done isSuccess " + isSuccess + " size = " + data.size()
                        + " time cost = " + (time2 - time1));
            }
        }
        return isSuccess;
    }

    /**
     * Applies a whole contact Diff to the local table only, in one transaction, with deletes
     * first, then inserts, then updates. Because deletes run first, a luid present in both deleted
     * and added ends up with the freshly inserted rows. A null diff returns true with no work; the
     * final log reads all three list sizes, so each list must be non-null.
     */
    public synchronized boolean recordDiffDBContact(Diff<Contact> diff) {
        NetDiskLog.pimlog(TAG, "ContactDAO recordDiffDB begin");
        long time1 = System.currentTimeMillis();
        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                deleteLDBContactList(diff.deleted);
                insertLDBContactList(diff.added, true);
                updateLDBContactList(diff.updated, true);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiffDBContact()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                long time2 = System.currentTimeMillis();
                NetDiskLog.pimlog(TAG, "ContactDAO recordDiffDB done isSuccess " + isSuccess + " addsize = "
                        + diff.added.size() + " updatesize = " + diff.updated.size() + " deletedsize = "
                        + diff.deleted.size() + " time cost = " + (time2 - time1));
            }
        }

        return isSuccess;
    }

    /**
     * Applies a contact Diff to both the contacts provider and the local table. Order matters:
     * added contacts are inserted into the provider first so each gets its luid before the local
     * rows keyed by luid are written; updated and deleted contacts get their luid from the local
     * guid rows; avatar changes are checked once luids are known; then updates and deletes go to
     * both stores. Provider batches take effect as each applyBatch runs, so only the local writes
     * follow the transaction outcome.
     */
    public synchronized boolean recordDiff2AddressAndDBContact(Diff<Contact> diff) {
        if (diff != null) {
            NetDiskLog.pimlog(TAG, "ContactDAO recordDiff2AddressAndDB begin addsize = " + diff.added.size()
                    + " updatesize = " + diff.updated.size() + " deletedsize = " + diff.deleted.size());
        }
        long time1 = System.currentTimeMillis();

        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();

            try {
                // The provider insert here also hands an Avatar to the listener for each added
                // contact that carries a photo hash.
                insertContactList2CDBLDB(diff.added);
                // isUpdate true: any updated contact whose guid has no local luid is inserted into
                // both stores here, which also gives it a luid before the update steps below.
                assignLuid2ContactList(diff.updated, true);
                // Must follow the luid assignment, because processUpdateAvatar skips contacts
                // whose luid is empty.
                processUpdateAvatar(diff.updated);
                // isUpdate false: deleted contacts with no known luid keep a null luid and are
                // left out of the local delete.
                assignLuid2ContactList(diff.deleted, false);
                // Runs after processUpdateAvatar, which may already have removed photos; it
                // replaces every provider data kind except photo and group membership.
                updateContactList2CDBLDB(diff.updated);
                deleteContactList2CDBLDB(diff.deleted);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiff2AddressAndDBContact()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                long time2 = System.currentTimeMillis();
                NetDiskLog.pimlog(TAG, "ContactDAO recordDiff2AddressAndDB done isSuccess " + isSuccess + "  addsize = "
                        + diff.added.size() + " updatesize = " + diff.updated.size() + " deletedsize = "
                        + diff.deleted.size() + " time cost = " + (time2 - time1));
            }
        }
        return isSuccess;
    }

    /**
     * Queues one avatar record in pimavatar. A null avatar or a negative time returns false with
     * no write. Returns true when the insert yields a non-negative row id.
     */
    public synchronized boolean insertAvatarDB(Avatar avatar) {
        NetDiskLog.pimlog(TAG, "insertAvatarDB begin");
        boolean isSuccess = false;
        if (avatar != null && avatar.time >= 0) {
            ContentValues values = new ContentValues();
            values.put("timestamp", avatar.time);
            values.put("guid", avatar.guid);
            values.put("luid", avatar.luid);
            values.put("new_md5", avatar.newMd5);
            values.put("old_md5", avatar.oldMd5);
            values.put("url", avatar.url);
            // Deleting by guid before the insert replaces a pending record for the same contact
            // instead of adding a second one, so this method leaves at most one row per guid.
            PimLocalDBHandler.getInstance().delete("pimavatar", "guid =? ",
                    new String[] {
                        avatar.guid
                    });
            long result = PimLocalDBHandler.getInstance().insert("pimavatar", null, values);
            NetDiskLog.v(TAG,
                    "insertAvatarDB done guid=" + avatar.guid + " luid = " + avatar.luid + " time=" + avatar.time
                            + "url=" + avatar.url + "avatar = "+avatar.toString());
            if (result >= 0) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Single-contact wrapper around addContact. A null contact counts as success because there is
     * nothing to write; missing PIM permission returns false. Calling the synchronized addContact
     * from here works because the instance lock is re-entrant.
     */
    public synchronized boolean addContact2LDB(Contact c) {
        NetDiskLog.pimlog(TAG, "addContact2LDB begin");
        if (c == null) {
            return true;
        }
        // Permission is checked once here and then again per contact inside the list writers.
        if (!PimPemission.hasPimPemission()) {
            return false;
        }
        ArrayList<Contact> array = new ArrayList<Contact>();
        array.add(c);
        NetDiskLog.pimlog(TAG, "addContact2LDB done");
        return addContact(array);
    }

    /**
     * Single-contact wrapper around updateContact with the same null and permission rules as
     * addContact2LDB.
     */
    public synchronized boolean updateContact2LDB(Contact c) {
        NetDiskLog.pimlog(TAG, "updateContact2LDB begin");
        if (c == null) {
            return true;
        }
        if (!PimPemission.hasPimPemission()) {
            return false;
        }
        ArrayList<Contact> array = new ArrayList<Contact>();
        array.add(c);
        NetDiskLog.pimlog(TAG, "updateContact2LDB done");
        return updateContact(array);
    }

    /**
     * Removes the contacts from the provider first, by raw contact id, then deletes their local
     * rows; it returns true whenever it returns, and failures show up only as exceptions.
     */
    private boolean deleteContactList2CDBLDB(List<Contact> data) throws Exception {
        NetDiskLog.pimlog(TAG, "deleteContactList2CDBLDB() begin ");
        getInstance().deleteContactList2CDB(data);
        getInstance().deleteLDBContactList(data);
        NetDiskLog.pimlog(TAG, "deleteContactList2CDBLDB() end ");
        return true;
    }

    /**
     * Replaces each contact's data rows in the provider, then its local rows with withAvatar
     * false, so the local avatar row kept by processUpdateAvatar and updateLDBAvatar stays as it
     * is.
     */
    private boolean updateContactList2CDBLDB(List<Contact> data) throws Exception {
        updateContactList2CDB(data);
        updateLDBContactList(data, false);
        return true;
    }

    /**
     * The provider insert must come first: insertCDBContactList sets each contact's luid from the
     * new raw contact id, and insertLDBContactList skips contacts whose luid is still empty. No
     * local avatar rows are written on this path; the provider insert hands avatars to the
     * listener instead.
     */
    private boolean insertContactList2CDBLDB(List<Contact> data) throws Exception {
        insertCDBContactList(data);
        insertLDBContactList(data, false);
        return true;
    }

    /**
     * Builds a fresh group diff helper on each call and returns its change set; the empty Diff
     * created first is replaced by the helper's result. Not synchronized.
     */
    public Diff<ContactGroup> diffGroup() {
        NetDiskLog.pimlog(TAG, "diffGroup() begin");
        Diff<ContactGroup> diff = new Diff<ContactGroup>();
        Context context = NetDiskApplication.getInstance();
        CDiffContactGroupHelper cg = new CDiffContactGroupHelper(context);
        diff = cg.getContactGroupDiff();
        NetDiskLog.pimlog(TAG, "diffGroup() done");
        return diff;
    }

    /**
     * Inserts groups into pimgroup only, in one local transaction; returns true for null or empty
     * input and false if the insert throws.
     */
    public synchronized boolean addGroup(List<ContactGroup> data) {
        NetDiskLog.pimlog(TAG, "addGroup() begin");
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                insertLDBGroupList(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "addGroup()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "addGroup() done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Rewrites title and time columns of local groups matched on both lgid and ggid; groups
     * missing either id are skipped inside updateLDBGroupList.
     */
    public synchronized boolean updateGroup(List<ContactGroup> data) {
        NetDiskLog.pimlog(TAG, "updateGroup begin");
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                updateLDBGroupList(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "updateGroup()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "updateGroup done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Deletes local groups matched on both ggid and lgid. Only pimgroup rows are removed; pimdata
     * membership rows that refer to the group stay.
     */
    public synchronized boolean deleteGroup(List<ContactGroup> data) {
        NetDiskLog.pimlog(TAG, "deleteGroup begin");
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                deleteLDBGroupList(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "deleteGroup()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "deleteGroup done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Applies a group Diff locally in the order insert, update, delete within one transaction; a
     * null diff returns true without touching the table.
     */
    public synchronized boolean recordDiffDBGroup(Diff<ContactGroup> diff) {
        NetDiskLog.pimlog(TAG, "recordDiffDBGroup begin");
        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();

            try {
                insertLDBGroupList(diff.added);
                updateLDBGroupList(diff.updated);
                deleteLDBGroupList(diff.deleted);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {

                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiffDBGroup()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "recordDiffDBGroup done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Applies a group Diff to the provider Groups table and to pimgroup. Added groups are created
     * in the provider first so insertCDBGroup can set their lgid before the local insert stores
     * it. Updated and deleted groups get their lgid from the local ggid-to-lgid map before any
     * write, since the provider update and delete build their where clauses from lgid and the
     * local update and delete skip groups without one.
     */
    public synchronized boolean recordDiff2AddressAndDBGroup(Diff<ContactGroup> diff) {
        NetDiskLog.pimlog(TAG, "recordDiff2AddressAndDBGroup begin");
        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                insertCDBGroup(diff.added);
                insertLDBGroupList(diff.added);

                assignLgid2GroupList(diff.updated);
                assignLgid2GroupList(diff.deleted);
                // updateCDBGroup concatenates lgid into its where clause, so a group left with a
                // null lgid gives _id=null and updates nothing.
                updateCDBGroup(diff.updated);
                updateLDBGroupList(diff.updated);
                // Provider delete before local delete; deleteCDBGroup does not change lgid, so the
                // local delete still has it.
                deleteCDBGroup(diff.deleted);
                deleteLDBGroupList(diff.deleted);

                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiffDBGroup()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "recordDiff2AddressAndDBGroup done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Computes the membership change set with a new helper; the local variable named helper is
     * separate from the instance field of the same name, which stays untouched.
     */
    public Diff<ContactMember> diffMember() {
        NetDiskLog.pimlog(TAG, "diffMember() begin");
        Diff<ContactMember> diff = new Diff<ContactMember>();
        Context context = NetDiskApplication.getInstance();
        CDiffContactMemberHelper helper = new CDiffContactMemberHelper(context);
        diff = helper.getDiffContactMember();
        NetDiskLog.pimlog(TAG, "diffMember() done");
        return diff;
    }

    /**
     * Writes membership rows to pimdata only, in one transaction. Each ContactMember must already
     * carry its luidList, lgid and ggid, because insertLDBGroupMember does not look them up.
     */
    public synchronized boolean addMember(List<ContactMember> data) {
        NetDiskLog.pimlog(TAG, "addMember() begin");
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();

            try {
                insertLDBGroupMember(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "addMember()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "addMember() done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Memberships are only ever added or removed; every call throws UnsupportedOperationException.
     */
    public synchronized boolean updateMember(List<ContactMember> data) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes local membership rows in one transaction; members without lgid or luids are skipped
     * inside deleteLDBGroupMember.
     */
    public synchronized boolean deleteMember(List<ContactMember> data) {
        NetDiskLog.pimlog(TAG, "deleteMember() begin");
        boolean isSuccess = true;
        if (!CollectionUtils.isEmpty(data)) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                deleteLDBGroupMember(data);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "deleteMember()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "deleteMember() done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Applies only the added and deleted lists of a membership Diff to pimdata; an updated list is
     * not read.
     */
    public synchronized boolean recordDiffDBMember(Diff<ContactMember> diff) {
        NetDiskLog.pimlog(TAG, "recordDiffDBMember() begin");
        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();

            try {
                insertLDBGroupMember(diff.added);
                deleteLDBGroupMember(diff.deleted);
                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "deleteMember()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "recordDiffDBMember() done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Resolves ids before writing: each member's guidList becomes luids through the local guid
     * rows and its ggid becomes an lgid through pimgroup. Provider writes then precede local
     * writes for added and deleted members. Only RemoteException and OperationApplicationException
     * turn into false; any other exception still ends the local transaction without the success
     * mark and then propagates.
     */
    public synchronized boolean recordDiff2AddressAndDBMember(Diff<ContactMember> diff) {
        NetDiskLog.pimlog(TAG, "recordDiff2AddressAndDBMember() begin");
        boolean isSuccess = true;
        if (diff != null) {
            PimLocalDBHandler.getInstance().beginTransaction();
            try {
                // Both lists are resolved before any write; a member whose guids map to no local
                // luid ends with an empty list, and every writer below does nothing for it.
                assignLuidListAndLgid2ContactMemberList(diff.added);
                assignLuidListAndLgid2ContactMemberList(diff.deleted);

                // Each list goes to the provider before the local table, so an exception in the
                // provider step leaves the local transaction unmarked.
                insertCDBGroupMember(diff.added);
                insertLDBGroupMember(diff.added);
                deleteCDBGroupMember(diff.deleted);
                deleteLDBGroupMember(diff.deleted);

                PimLocalDBHandler.getInstance().setTransactionSuccessful();
            } catch (RemoteException e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiff2AddressAndDBMember()", e);
            } catch (OperationApplicationException e) {
                isSuccess = false;
                NetDiskLog.e(TAG, "recordDiff2AddressAndDBMember()", e);
            } finally {
                PimLocalDBHandler.getInstance().endTransaction();
                NetDiskLog.pimlog(TAG, "recordDiff2AddressAndDBMember() done isSuccess " + isSuccess);
            }
        }
        return isSuccess;
    }

    /**
     * Clears all three local tables outright, without a transaction, and logs how many rows each
     * delete removed; the contacts provider is not touched.
     */
    public synchronized void resetLDB() {
        NetDiskLog.pimlog(TAG, "resetLDB");
        int num = PimLocalDBHandler.getInstance().delete("pimgroup", null, null);
        int dataNum = PimLocalDBHandler.getInstance().delete("pimdata", null, null);
        int t = PimLocalDBHandler.getInstance().delete("pimavatar", null, null);
        NetDiskLog.pimlog(TAG, "reset num group = " + num + " data " + dataNum + " avatar " + t);
    }

    /**
     * Callback for avatar work done outside this class: onAddAvatar receives an Avatar naming a
     * photo to fetch, from processUpdateAvatar and insertCDBContactList, and onPostUpdateAvatar
     * receives a contact whose stored photo hash changed after a write, from assignAvatarNewMd5.
     */
    public interface OnAvatarListener {
        /**
         * post download avatar
         * 
         * @param avatar
         */
        public void onAddAvatar(Avatar avatar);

        /**
         * Called with the contact reloaded from the provider, its hmd5 set to the hash read back
         * and its avatar bytes loaded from the provider.
         */
        public void onPostUpdateAvatar(Contact contact);

    }

    /**
     * Single listener; while it is null, avatar notifications are dropped and no download is
     * requested. It is a plain field, not volatile, set through setOnAvatarListener.
     */
    private OnAvatarListener onAvatarListener;

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setOnAvatarListener(OnAvatarListener listener) {
        onAvatarListener = listener;
    }

    /*************************** Member Level ******************************/
    private boolean insertLDBGroupMember(List<ContactMember> data) {
        // For every luid of every member, writes one pimdata row with mimetype_id 9, data1 lgid
        // and data2 ggid. Members with no luids and blank luids are skipped. Losing PIM permission
        // stops the loop, yet a non-empty list still returns true.
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {

            for (ContactMember cm : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (CollectionUtils.isEmpty(cm.luidList)) {
                    NetDiskLog.pimlog(TAG, "insertLDBGroupMember luidList == null");
                    continue;
                }
                for (String luid : cm.luidList) {
                    if (TextUtils.isEmpty(luid)) {
                        NetDiskLog.pimlog(TAG, "insertLDBGroupMember luid == null");
                        continue;
                    }
                    // A matching row is deleted before each insert, so repeating the call keeps
                    // one row per luid, lgid and ggid combination instead of duplicating it.
                    PimLocalDBHandler.getInstance().delete(
                            "pimdata",
                            "mimetype_id =? and luid =? and data1 =? and data2 =?",
                            new String[] {
                                    String.valueOf(9),
                                    luid,
                                    cm.lgid,
                                    cm.ggid
                            });

                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put("mimetype_id", 9);
                    values.put("luid", luid);
                    values.put("data1", cm.lgid);
                    values.put("data2", cm.ggid);
                    PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                }
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Deletes pimdata rows with mimetype_id 9 whose data1 is the member's lgid and whose luid is
     * in the member's luidList, one delete statement per member. Members lacking lgid or luids are
     * skipped; a non-empty list returns true even if lost permission ended the loop.
     */
    private boolean deleteLDBGroupMember(List<ContactMember> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            for (ContactMember cm : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (TextUtils.isEmpty(cm.lgid) || CollectionUtils.isEmpty(cm.luidList)) {
                    NetDiskLog.pimlog(TAG, "deleteLDBGroupMember  lgid or luidList ==null");
                    continue;
                }

                // The luid list is inlined into the where clause, each value passed through
                // DatabaseUtils.sqlEscapeString, which quotes it and doubles inner quotes. For
                // luidList [3, 7] the clause ends with luid in ( '3','7' ).
                String where = "mimetype_id =? and data1 =? and luid in ";
                StringBuilder argsBuilder = new StringBuilder();
                argsBuilder.append("( ");

                int index = 0;
                int size = cm.luidList.size();

                for (String luid : cm.luidList) {
                    argsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(luid)));

                    // Appends a comma after every element except the last, since index reaches
                    // size only on the final element.
                    if (++index != size) {
                        argsBuilder.append(",");
                    }
                }

                argsBuilder.append(" )");

                where += argsBuilder.toString();
                // Only mimetype and lgid are bound arguments; the escaped luid list is already
                // part of the clause.
                PimLocalDBHandler.getInstance().delete("pimdata", where,
                        new String[] {
                                String.valueOf(9), cm.lgid
                        });
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Insert the group members which in the list to system contacts' database.
     * 
     * @param data ArrayList, should be the ContactMember's list
     * @return Result of the applying.
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private boolean insertCDBGroupMember(List<ContactMember> data) throws RemoteException,
            OperationApplicationException {
        // Each luid contributes a delete of any existing membership row for that raw contact and
        // group followed by an insert, so the provider does not end up with the same membership
        // twice. Pending operations are flushed once they pass the limit and the rest are applied
        // at the end; a flushed batch stays applied even if a later batch throws.
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (ContactMember cm : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                // The provider row needs both a luid and an lgid; members missing either are
                // logged and skipped.
                if (CollectionUtils.isEmpty(cm.luidList) || TextUtils.isEmpty(cm.lgid)) {
                    NetDiskLog.pimlog(TAG, "addCDBGroupMember luidList or lgid == null");
                    continue;
                }
                for (String luid : cm.luidList) {
                    if (TextUtils.isEmpty(luid)) {
                        NetDiskLog.pimlog(TAG, "addCDBGroupMember luid == null");
                        continue;
                    }

                    operations.add(ContentProviderOperation
                            .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                            .withSelection(
                                    android.provider.ContactsContract.Data.MIMETYPE
                                            + " =? and "
                                            + android.provider.ContactsContract.Data.RAW_CONTACT_ID
                                            + " =? and "
                                            + android.provider.ContactsContract.Data.DATA1
                                            + " =? ",
                                    new String[] {
                                            android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                            luid, cm.lgid
                                    }).build());

                    // RAW_CONTACT_ID takes the luid and DATA1 the provider group id (lgid); the
                    // ggid is stored only in the local table.
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put(android.provider.ContactsContract.Data.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, luid);
                    values.put(android.provider.ContactsContract.Data.DATA1, cm.lgid);

                    operations.add(ContentProviderOperation
                            .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValues(values).build());

                    // Checked after each delete-and-insert pair; the size grows by two from zero,
                    // so flushes happen at exactly 102, and the two operations for one luid always
                    // land in the same batch.
                    if (operations.size() > MAX_OPERATIONS_SIZE) {
                        mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                        operations.clear();
                    }
                }
            }
            // Applies the remainder; an empty list, as when every member was skipped, still goes
            // to applyBatch.
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Delete the group members which in the list from system contacts' database.
     * 
     * @param data ArrayList, should be the ContactMember's list
     * @return Result of the applying.
     * @throws RemoteException OperationApplicationException
     */
    private boolean deleteCDBGroupMember(List<ContactMember> data) throws RemoteException,
            OperationApplicationException {
        // Uses plain null checks instead of emptiness checks, so empty-string luids or lgid still
        // go to the provider, where they match no row. Builds one delete per luid and flushes the
        // same way as the insert path.
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // One selection string shared by every delete; only the arguments change per luid.
            String selection = android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                    + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =? and "
                    + android.provider.ContactsContract.Data.DATA1 + " =?";
            for (ContactMember cm : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (null == cm.luidList || null == cm.lgid) {
                    NetDiskLog.pimlog(TAG, "deleteCDBGroupMember luidList or lgid == null");
                    continue;
                }
                for (String luid : cm.luidList) {
                    if (null == luid) {
                        NetDiskLog.pimlog(TAG, "deleteCDBGroupMember luid == null");
                        continue;
                    }
                    String[] selectionArgs = new String[] {
                            android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, luid,
                            cm.lgid
                    };
                    operations.add(ContentProviderOperation
                            .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                            .withSelection(selection, selectionArgs).build());

                    // Each luid adds a single operation here, so flushes happen at exactly 101
                    // operations.
                    if (operations.size() > MAX_OPERATIONS_SIZE) {
                        mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                        operations.clear();
                    }
                }
            }
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Fills each member's luidList and lgid from the local tables: luids come from mimetype_id 14
     * rows whose data1 is one of the member's guids, and lgid from the pimgroup row with the
     * member's ggid. Failures are logged per member and the loop carries on, leaving that member's
     * fields as they stood at the moment of failure. guidList must be non-null.
     */
    private void assignLuidListAndLgid2ContactMemberList(List<ContactMember> data) {
        if (!CollectionUtils.isEmpty(data)) {
            long time1 = System.currentTimeMillis();

            for (ContactMember cm : data) {
                StringBuilder argsBuilder = new StringBuilder();
                argsBuilder.append("( ");

                int index = 0;
                int size = cm.guidList.size();

                // Guids are escaped and inlined, giving for example data1 in ( 'g1','g2' ); a guid
                // with no local row simply contributes no luid.
                for (String guid : cm.guidList) {
                    argsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(guid)));

                    if (++index != size) {
                        argsBuilder.append(",");
                    }
                }

                argsBuilder.append(" )");

                Cursor c = null;
                try {
                    c = PimLocalDBHandler.getInstance().query(
                            "pimdata",
                            new String[] {
                                "luid"
                            },
                            "mimetype_id =? and data1 in " + argsBuilder.toString(),
                            new String[] {
                                String.valueOf(14)
                            }, null, null, null);
                    ArrayList<String> luidlist = new ArrayList<String>();
                    while (c.moveToNext()) {
                        String l = c.getString(c.getColumnIndex("luid"));
                        luidlist.add(l);
                    }
                    // The whole list is replaced, so guids unknown locally shrink it rather than
                    // leaving placeholders.
                    cm.luidList = luidlist;

                    // The first cursor is closed here before c is reused; the finally block then
                    // closes the second one.
                    if (null != c) {
                        c.close();
                    }
                    c = PimLocalDBHandler.getInstance().query("pimgroup",
                            new String[] {
                                "lgid"
                            }, "ggid =? ",
                            new String[] {
                                cm.ggid
                            }, null, null, null);
                    // If several pimgroup rows share the ggid the last one read wins; with none,
                    // lgid keeps its previous value.
                    while (c.moveToNext()) {
                        cm.lgid = c.getString(c.getColumnIndex("lgid"));
                    }

                } catch (Exception e) {
                    NetDiskLog.e(TAG, "", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

            }

            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "assignLuidListAndLgid2ContactMemberList size = " + data.size() + "cost time = "
                    + (time2 - time1));
        }
    }

    /**
     * Sets each contact's luid from a guid-to-luid map built from every mimetype_id 14 row in
     * pimdata. Every contact's luid is overwritten and becomes null when its guid is unknown. With
     * isUpdate, those unknown contacts are then inserted into the provider and the local table,
     * which also gives them a luid. A failure while reading is logged and rethrown as a plain
     * Exception so the caller's transaction is not marked successful.
     */
    private void assignLuid2ContactList(List<Contact> data, boolean isUpdate) throws Exception {
        NetDiskLog.pimlog(TAG, "assignLuid2ContactList begin size = " + data.size() + " isUpdate "
                + isUpdate);
        if (!CollectionUtils.isEmpty(data)) {
            long time1 = System.currentTimeMillis();
            Cursor c = null;
            List<Contact> insertContactList = null;
            try {
                c = PimLocalDBHandler.getInstance().query(
                        "pimdata",
                        new String[] {
                                "luid", "data1"
                        }, "mimetype_id =? ",
                        new String[] {
                            String.valueOf(14)
                        }, null, null, null);
                // When two rows share a guid, the one read later overwrites the earlier in the
                // map.
                HashMap<String, String> glmap = new HashMap<String, String>();

                while (c.moveToNext()) {
                    String gid = c.getString(c.getColumnIndex("data1"));
                    String lid = c.getString(c.getColumnIndex("luid"));
                    glmap.put(gid, lid);
                }

                for (Contact ct : data) {
                    ct.luid = glmap.get(ct.guid);
                    // Only in update mode is a missing luid treated as a contact to create; in
                    // delete mode it simply stays null.
                    if (isUpdate && TextUtils.isEmpty(ct.luid)) {
                        if (null == insertContactList) {
                            insertContactList = new ArrayList<Contact>();
                        }
                        insertContactList.add(ct);
                    }
                }

            } catch (Exception e) {
                NetDiskLog.e(TAG, "assignLuid2ContactList()", e);
                throw new Exception();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // The inserts run after the cursor is closed and outside the try, so a provider
            // failure propagates with its own exception type instead of being wrapped.
            if (isUpdate && !CollectionUtils.isEmpty(insertContactList)) {
                insertCDBContactList(insertContactList);
                insertLDBContactList(insertContactList, false);
            }
            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "assignLuid2ContactList size = " + data.size() + "cost time = "
                    + (time2 - time1));
        }
    }

    /**
     * Compares each updated contact's avatar hash with the one stored locally, using a
     * luid-to-data2 map from mimetype_id 15 rows. With both hmd5 and hurl set and hmd5 different
     * from the stored value, an Avatar is handed to the listener for download; nothing is written
     * here. With an empty hmd5 and a non-null stored hash, the photo is removed from both provider
     * and local table. A contact with hmd5 but no hurl is left alone.
     */
    private void processUpdateAvatar(List<Contact> updateList) throws Exception {
        if (!CollectionUtils.isEmpty(updateList)) {
            long time1 = System.currentTimeMillis();
            Cursor c = null;
            try {
                c = PimLocalDBHandler.getInstance().query(
                        "pimdata",
                        new String[] {
                                "luid", "data2"
                        }, "mimetype_id =? ",
                        new String[] {
                            String.valueOf(15)
                        }, null, null, null);
                HashMap<String, String> glmap = new HashMap<String, String>();

                while (c.moveToNext()) {
                    String luid = c.getString(c.getColumnIndex("luid"));
                    String md5 = c.getString(c.getColumnIndex("data2"));
                    glmap.put(luid, md5);
                }

                for (Contact ct : updateList) {
                    if (!PimPemission.hasPimPemission()) {
                        break;
                    }
                    // Contacts still lacking a luid or guid after assignment cannot be matched to
                    // a stored row and are skipped.
                    if (TextUtils.isEmpty(ct.luid) || TextUtils.isEmpty(ct.guid)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(ct.hmd5) && !TextUtils.isEmpty(ct.hurl)) {
                        // Example: a stored hash A and incoming hmd5 B give an Avatar with oldMd5
                        // A and newMd5 B; a contact with no stored row gets oldMd5 null, since the
                        // map lookup returns null.
                        if (!ct.hmd5.equals(glmap.get(ct.luid))) {
                            Avatar avatar = new Avatar();
                            avatar.luid = ct.luid;
                            avatar.guid = ct.guid;
                            avatar.url = ct.hurl;
                            avatar.oldMd5 = glmap.get(ct.luid);
                            avatar.newMd5 = ct.hmd5;
                            if (null != onAvatarListener) {
                                onAvatarListener.onAddAvatar(avatar);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(ct.hmd5)) {
                            // A stored row whose data2 is null looks the same as no row here, so
                            // no delete is issued for it.
                            if (glmap.get(ct.luid) != null) {
                                deleteCDBAvatar(ct.luid);
                                deleteLDBAvatar(ct.luid);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NetDiskLog.e(TAG, "", e);
                // Rethrown as a plain Exception so recordDiff2AddressAndDBContact abandons its
                // transaction.
                throw new Exception();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "processUpdateAvatar size = " + updateList.size() + "cost time = "
                    + (time2 - time1));
        }
    }

    /**
     * Sets each group's lgid from a ggid-to-lgid map built from the whole pimgroup table; groups
     * whose ggid is not stored get null and are then skipped by the local update and delete. Read
     * failures are only logged, and lgids already assigned stay in place.
     */
    private void assignLgid2GroupList(List<ContactGroup> data) {
        if (!CollectionUtils.isEmpty(data)) {
            long time1 = System.currentTimeMillis();
            StringBuilder argsBuilder = new StringBuilder();
            argsBuilder.append("( ");
            int index = 0;
            int size = data.size();

            for (ContactGroup cg : data) {
                argsBuilder.append("'").append(cg.ggid).append("'");
                if (++index != size) {
                    argsBuilder.append(",");
                }
            }
            argsBuilder.append(" )");

            Cursor cg = null;
            try {
                cg = PimLocalDBHandler.getInstance().query(
                        "pimgroup",
                        new String[] {
                                "lgid",
                                "ggid"
                        }, null, null, null, null, null);

                // When two rows share a ggid, the one read later wins.
                HashMap<String, String> glmap = new HashMap<String, String>();
                while (cg.moveToNext()) {
                    String ggid = cg.getString(cg.getColumnIndex("ggid"));
                    String l = cg.getString(cg.getColumnIndex("lgid"));
                    glmap.put(ggid, l);
                }

                for (ContactGroup c : data) {
                    c.lgid = glmap.get(c.ggid);
                }
            } catch (Exception e) {
                NetDiskLog.e(TAG, "", e);
            } finally {
                if (cg != null) {
                    cg.close();
                }
            }
            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "assignLgid2GroupList size = " + data.size() + "cost time = " + (time2 - time1));
        }
    }

    /*************************** Group Level ******************************/
    private boolean insertLDBGroupList(List<ContactGroup> data) {
        // Inserts one pimgroup row per group with ggid, lgid, title and four time columns, without
        // checking for an existing row. The result is true for any non-empty list, even if the
        // loop stopped on lost permission. The size log runs before the emptiness check, so data
        // must be non-null.
        boolean isSuccess = false;
        NetDiskLog.pimlog(TAG, "insertLDBGroupList data size = " + data.size());

        if (!CollectionUtils.isEmpty(data)) {
            isSuccess = true;
            for (ContactGroup cg : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                PimLocalDBHandler.getInstance().insert("pimgroup", null,
                        getLDBGroupContentValues(cg, true));
            }
        }
        return isSuccess;
    }

    /**
     * Updates title and times for each group with both ids present; the update count is not
     * checked, so a group with no matching row changes nothing. A non-empty list returns true.
     */
    private boolean updateLDBGroupList(List<ContactGroup> data) {
        boolean isSuccess = false;
        NetDiskLog.pimlog(TAG, "updateLDBGroupList");
        if (!CollectionUtils.isEmpty(data)) {
            for (ContactGroup cg : data) {
                String ggid = cg.ggid;
                String lgid = cg.lgid;
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (TextUtils.isEmpty(ggid) || TextUtils.isEmpty(lgid)) {
                    NetDiskLog.pimlog(TAG, "updateLDBGroupList ggid or lgid == null");
                    continue;
                }

                // Both ids must match, so a stored row with the same ggid but a different lgid is
                // left untouched.
                PimLocalDBHandler.getInstance().update(
                        "pimgroup",
                        getLDBGroupContentValues(cg, false),
                        "lgid =? and ggid =?",
                        new String[] {
                                lgid, ggid
                        });
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * On insert the row keys ggid and lgid are included; on update they are left out because they
     * serve as the where-clause keys. Server times sctime and smtime go to gctime and gmtime; a
     * null group gives empty values.
     */
    private ContentValues getLDBGroupContentValues(ContactGroup cg, boolean isInsert) {
        ContentValues cv = new ContentValues();
        if (null != cg) {
            if (isInsert) {
                cv.put("ggid", cg.ggid);
                cv.put("lgid", cg.lgid);
            }
            cv.put("title", cg.groupName);
            cv.put("gctime", cg.sctime);
            cv.put("gmtime", cg.smtime);
            cv.put("lctime", cg.lctime);
            cv.put("lmtime", cg.lmtime);
        }
        return cv;
    }

    /**
     * Deletes each group's pimgroup row matched on both ggid and lgid; groups missing either are
     * logged and skipped, and a non-empty list returns true.
     */
    private boolean deleteLDBGroupList(List<ContactGroup> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            for (ContactGroup cg : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (TextUtils.isEmpty(cg.ggid) || TextUtils.isEmpty(cg.lgid)) {
                    NetDiskLog.pimlog(TAG, "deleteLDBGroupList ggid or lgid == null");
                    continue;
                }

                // Both ids must match for the row to be removed.
                String where = " ggid=? and lgid=?";
                PimLocalDBHandler.getInstance().delete("pimgroup", where, new String[] {
                        cg.ggid, cg.lgid
                });
            }
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Creates each group in the provider Groups table and records the id parsed from the returned
     * URI as the group's lgid; for example an insert returning a URI ending in /42 sets lgid to
     * 42. Lost permission stops the loop but the result stays true.
     */
    private boolean insertCDBGroup(List<ContactGroup> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            NetDiskLog.v(TAG, "insertCDBGroup.data.size：" + data.size());
            isSuccess = true;
            for (ContactGroup cg : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                ContentValues contentValue = new ContentValues();
                // New groups are created visible, and only the title is copied from the incoming
                // group.
                contentValue.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
                contentValue.put(ContactsContract.Groups.TITLE, cg.groupName);

                Uri uri = NetDiskApplication.getInstance().getContentResolver()
                        .insert(ContactsContract.Groups.CONTENT_URI, contentValue);
                cg.lgid = String.valueOf(ContentUris.parseId(uri));
            }
        }
        return isSuccess;
    }

    /**
     * Pushes only the title of each group to the provider row whose _id equals its lgid; the
     * update count is not checked.
     */
    private boolean updateCDBGroup(List<ContactGroup> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            NetDiskLog.v(TAG, "updateCDBGroup.data.size：" + data.size());
            isSuccess = true;
            for (ContactGroup cg : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                ContentValues contentValue = new ContentValues();
                contentValue.put(ContactsContract.Groups.TITLE, cg.groupName);

                String where = ContactsContract.Groups._ID + "=" + cg.lgid;

                NetDiskApplication.getInstance().getContentResolver()
                        .update(ContactsContract.Groups.CONTENT_URI, contentValue, where, null);
            }
        }
        return isSuccess;
    }

    /**
     * Deletes all listed groups in one provider call with an _id in (...) clause; for lgids 3 and
     * 8 the clause is _id in (3,8). The URI carries caller_is_syncadapter=false, marking the call
     * as an ordinary app request rather than a sync adapter. Permission is checked once, after the
     * clause is built.
     */
    private boolean deleteCDBGroup(List<ContactGroup> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            StringBuilder sb = new StringBuilder();
            for (ContactGroup cg : data) {
                sb.append(cg.lgid + ",");
            }
            // The list is non-empty here, so there is always a trailing comma for substring to
            // cut.
            String sd = sb.toString().substring(0, sb.toString().length() - 1);
            String where = ContactsContract.Groups._ID + " in (" + sd + ")";

            if (!PimPemission.hasPimPemission()) {
                return false;
            }
            NetDiskApplication
                    .getInstance()
                    .getContentResolver()
                    .delete(
                            Uri.parse(ContactsContract.Groups.CONTENT_URI.toString() + "?"
                                    + ContactsContract.CALLER_IS_SYNCADAPTER + "=false"), where, null);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Writes each contact as several pimdata rows keyed by luid, each with a mimetype_id and data
     * columns: 14 for guid, 15 for avatar url and hash when withAvatar, 16 for times, 6 for the
     * name, one row per entry of each list field, and 17 for a non-empty other value. Contacts
     * missing guid or luid are skipped and a failed insert is only logged. Returns true for any
     * non-empty list, false for null or empty.
     */
    private boolean insertLDBContactList(List<Contact> data, boolean withAvatar) throws Exception {
        NetDiskLog.pimlog(TAG, "insertLDBContactList() begin withAvatar = " + withAvatar);
        if (!CollectionUtils.isEmpty(data)) {
            long time1 = System.currentTimeMillis();

            for (Contact c : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                // Both ids are required: luid keys every row, and guid fills the guid row.
                if (TextUtils.isEmpty(c.guid) || TextUtils.isEmpty(c.luid)) {
                    NetDiskLog.pimlog(TAG, "insertLDBContactList() jump contact " + c.toString());
                    continue;
                }

                ContentValues values = new ContentValues();
                // This guid row is what assignLuid2ContactList,
                // assignLuidListAndLgid2ContactMemberList and getLDBContacts read to map guids to
                // luids.
                values.put("mimetype_id", 14);
                values.put("luid", c.luid);
                values.put("data1", c.guid);

                long code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "insertLDBContactList() insert GUID FAILED  " + c.toString());
                }

                // With withAvatar false the avatar row is left to processUpdateAvatar and
                // updateLDBAvatar.
                if (withAvatar) {
                    values.clear();
                    values.put("mimetype_id", 15);
                    values.put("luid", c.luid);
                    values.put("data2", c.hmd5);
                    values.put("data1", c.hurl);
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert AVATAR FAILED  " + c.toString());
                    }
                }

                values.clear();
                // Time row: data1 sctime, data2 smtime, data3 and data4 lmtime; getLDBContacts
                // reads data2 back as smtime.
                values.put("mimetype_id", 16);
                values.put("luid", c.luid);
                values.put("data1", c.sctime);
                values.put("data2", c.smtime);
                values.put("data3", c.lmtime);
                values.put("data4", c.lmtime);
                code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "insertLDBContactList() insert TIME FAILED  " + c.toString());
                }

                values.clear();
                // Name row: data1 display name, data4 prefix, data6 suffix; updateLDBContactList
                // rewrites the same layout.
                values.put("mimetype_id", 6);
                values.put("luid", c.luid);
                values.put("data4", c.prefix);
                values.put("data6", c.suffix);
                values.put("data1", c.displayName);
                code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "insertLDBContactList() insert STRUCTUREDNAME FAILED  " + c.toString());
                }

                // Each organization map becomes one row. The tp entry becomes an index into
                // ORGANIZATION_TYPES stored in data2, defaulting to 0 when no element matches, and
                // for index 0 the raw text also goes to data3; other keys are renamed through
                // ORG_SKEY2DBDATA, and keys missing from it are dropped.
                for (int i = 0; c.mapOrganizationList != null && i < c.mapOrganizationList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 7);
                    values.put("luid", c.luid);
                    Set<Map.Entry<String, String>> set = c.mapOrganizationList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            // Example: tp equal to ORGANIZATION_TYPES[2] stores data2 2 and no
                            // data3; an unlisted tp such as custom stores data2 0 and data3
                            // custom. A tp equal to element 0 is stored the same way as an
                            // unlisted one.
                            int p = 0;
                            for (int j = 0; j < ContactFields.ORGANIZATION_TYPES.length; j++) {
                                if (ContactFields.ORGANIZATION_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put("data2", p);
                            if (0 == p) {
                                values.put("data3", e.getValue());
                            }
                        } else {
                            if (ContactFields.ORG_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ORG_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert ORGANIZATION FAILED  "
                                + c.toString());
                    }
                }

                // Same scheme as organizations, with ADDR_TYPES for tp and ADRESS_SKEY2DBDATA for
                // the other keys.
                for (int i = 0; c.mapStructuredPostalList != null && i < c.mapStructuredPostalList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 3);
                    values.put("luid", c.luid);
                    Set<Map.Entry<String, String>> set = c.mapStructuredPostalList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                                if (ContactFields.ADDR_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put("data2", p);
                            if (0 == p) {
                                values.put("data3", e.getValue());
                            }
                        } else {
                            if (ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert STRUCTUREDPOSTAL FAILED  "
                                + c.toString());
                    }
                }

                // Phone rows take the number from the num key and look tp up in PHONE_TYPES with
                // the same index-or-label rule. A map without tp gets index 0 and a null data3.
                for (int i = 0; c.mapPhoneList != null && i < c.mapPhoneList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 5);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapPhoneList.get(i);
                    values.put("data1", map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.PHONE_TYPES.length; j++) {
                        if (ContactFields.PHONE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert PHONE FAILED  " + c.toString());
                    }
                }

                // Website rows take data1 from the url key and match tp against WEBSITE_TYPES.
                for (int i = 0; c.mapWebSiteList != null && i < c.mapWebSiteList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 12);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapWebSiteList.get(i);
                    values.put("data1", map.get("url"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.WEBSITE_TYPES.length; j++) {
                        if (ContactFields.WEBSITE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert WEBSITE FAILED  " + c.toString());
                    }
                }

                // Email rows take data1 from the ma key and match tp against EMAIL_TYPES.
                for (int i = 0; c.mapEmailList != null && i < c.mapEmailList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 1);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapEmailList.get(i);
                    values.put("data1", map.get("ma"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EMAIL_TYPES.length; j++) {
                        if (ContactFields.EMAIL_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert EMAIL FAILED  " + c.toString());
                    }
                }

                // Relation rows take data1 from the r key and match tp against RELATIVE_TYPES.
                for (int i = 0; c.mapRelationList != null && i < c.mapRelationList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 13);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapRelationList.get(i);
                    values.put("data1", map.get("r"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.RELATIVE_TYPES.length; j++) {
                        if (ContactFields.RELATIVE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert RELATION FAILED  " + c.toString());
                    }
                }

                // Event rows take data1 from the time key and match tp against EVENT_TYPES.
                for (int i = 0; c.mapEventList != null && i < c.mapEventList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 10);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapEventList.get(i);
                    values.put("data1", map.get("time"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EVENT_TYPES.length; j++) {
                        if (ContactFields.EVENT_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert EVENT FAILED  " + c.toString());
                    }
                }
                // IM rows take the handle from num and look tp up in ADDR_TYPES. The prt entry is
                // matched against IM_PROTOCOLS with -1 as the no-match value, and then the raw prt
                // text goes to data6; unlike the type index, a match at element 0 stores 0 with no
                // extra text.
                for (int i = 0; c.mapImList != null && i < c.mapImList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 2);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapImList.get(i);
                    values.put("data1", map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                        if (ContactFields.ADDR_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    int p = -1;
                    for (int j = 0; j < ContactFields.IM_PROTOCOLS.length; j++) {
                        if (ContactFields.IM_PROTOCOLS[j].equals(map.get("prt"))) {
                            p = j;
                            break;
                        }
                    }
                    values.put("data5", p);
                    if (-1 == p) {
                        values.put("data6", map.get("prt"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert IM FAILED  " + c.toString());
                    }
                }

                // Each nickname string becomes its own row in data1, with no type column.
                for (int i = 0; c.mapNickNameList != null && i < c.mapNickNameList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 8);
                    values.put("luid", c.luid);
                    values.put("data1", c.mapNickNameList.get(i));
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert NICKNAME FAILED  " + c.toString());
                    }
                }

                // Each note string becomes its own row in data1.
                for (int i = 0; c.mapNoteList != null && i < c.mapNoteList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 11);
                    values.put("luid", c.luid);
                    values.put("data1", c.mapNoteList.get(i));
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert NOTE FAILED  " + c.toString());
                    }
                }

                // Written only when non-empty, so an absent other value leaves no row.
                if (!TextUtils.isEmpty(c.other)) {
                    values.clear();
                    values.put("mimetype_id", 17);
                    values.put("luid", c.luid);
                    values.put("data1", c.other);
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "insertLDBContactList() insert OTHER FAILED  " + c.toString());
                    }
                }
            }

            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "insertLDBContactList() END  size = " + data.size() + " cost time = "
                    + (time2 - time1));
            return true;
        }
        NetDiskLog.pimlog(TAG, "insertLDBContactList() end data empty");
        return false;
    }

    /**
     * Replaces a contact's local rows kind by kind: for each mimetype it deletes all rows with the
     * contact's luid and then inserts the current values, so list fields can shrink as well as
     * grow. The avatar row is only replaced when withAvatar is set, and membership rows
     * (mimetype_id 9) are never touched, so group membership survives an update. A delete count of
     * 0 just means no earlier row existed; it is logged and the insert still runs.
     */
    private boolean updateLDBContactList(List<Contact> data, boolean withAvatar) throws Exception {
        NetDiskLog.pimlog(TAG, "updateLDBContactList() begin withAvatar = " + withAvatar);
        if (!CollectionUtils.isEmpty(data)) {

            long time1 = System.currentTimeMillis();

            for (Contact c : data) {

                String luid = c.luid;

                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                if (TextUtils.isEmpty(luid) || TextUtils.isEmpty(c.guid)) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList()  luid =null or guid ==null continue " + c.toString());
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("mimetype_id", 14);
                values.put("luid", c.luid);
                values.put("data1", c.guid);

                // The guid row is rewritten too, so a changed guid for the same luid replaces the
                // old mapping.
                long code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(14), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete GUID FAILED  " + c.toString());
                }

                code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() insert GUID FAILED  " + c.toString());
                }

                // With withAvatar false the existing avatar row is kept as it is.
                if (withAvatar) {
                    values.clear();
                    values.put("mimetype_id", 15);
                    values.put("luid", c.luid);
                    values.put("data2", c.hmd5);
                    values.put("data1", c.hurl);

                    code = PimLocalDBHandler.getInstance().delete(
                            "pimdata",
                            "mimetype_id =? and luid =?",
                            new String[] {
                                    String.valueOf(15), luid
                            });
                    if ((long) 0 == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() delete AVATAR FAILED  " + c.toString());
                    }

                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert AVATAR FAILED  " + c.toString());
                    }
                }

                // The other row is always deleted and only recreated when other is non-empty,
                // which clears a value removed upstream.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(17), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete OTHER FAILED  " + c.toString());
                }

                if (!TextUtils.isEmpty(c.other)) {
                    values.clear();
                    values.put("mimetype_id", 17);
                    values.put("luid", c.luid);
                    values.put("data1", c.other);
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert OTHER FAILED  " + c.toString());
                    }
                }

                // The time row is replaced, so the stored smtime always follows the latest update.
                values.clear();
                values.put("mimetype_id", 16);
                values.put("luid", c.luid);
                values.put("data1", c.sctime);
                values.put("data2", c.smtime);
                values.put("data3", c.lmtime);
                values.put("data4", c.lmtime);

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(16), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete TIME FAILED  " + c.toString());
                }

                code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);

                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() insert TIME FAILED  " + c.toString());
                }

                // Name row rebuilt with the same column layout as insertLDBContactList.
                values.clear();
                values.put("mimetype_id", 6);
                values.put("luid", c.luid);
                values.put("data1", c.displayName);
                values.put("data4", c.prefix);
                values.put("data6", c.suffix);

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(6), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete STRUCTURENAME FAILED  " + c.toString());
                }

                code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                if ((long) (-1) == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() insert STRUCTURENAME FAILED  " + c.toString());
                }

                // Organization rows are cleared once before the loop, so an organization dropped
                // upstream loses its row here.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(7), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete ORGANIZATION FAILED  " + c.toString());
                }

                for (int i = 0; c.mapOrganizationList != null && i < c.mapOrganizationList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 7);
                    values.put("luid", c.luid);
                    Set<Map.Entry<String, String>> set = c.mapOrganizationList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ORGANIZATION_TYPES.length; j++) {
                                if (ContactFields.ORGANIZATION_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put("data2", p);
                            if (0 == p) {
                                values.put("data3", e.getValue());
                            }
                        } else {
                            if (ContactFields.ORG_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ORG_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert ORGANIZATION FAILED  " + c.toString());
                    }
                }

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(3), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete STRUCTUREDPOSTAL FAILED  " + c.toString());
                }

                for (int i = 0; c.mapStructuredPostalList != null && i < c.mapStructuredPostalList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 3);
                    values.put("luid", c.luid);
                    Set<Map.Entry<String, String>> set = c.mapStructuredPostalList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                                if (ContactFields.ADDR_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put("data2", p);
                            if (0 == p) {
                                values.put("data3", e.getValue());
                            }
                        } else {
                            if (ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert STRUCTUREDPOSTAL FAILED  " + c.toString());
                    }
                }

                // Phones are cleared and every current number re-added, so an edited number leaves
                // no stale row behind.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(5), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete PHONE FAILED  " + c.toString());
                }

                for (int i = 0; c.mapPhoneList != null && i < c.mapPhoneList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 5);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapPhoneList.get(i);
                    values.put("data1", map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.PHONE_TYPES.length; j++) {
                        if (ContactFields.PHONE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }

                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert PHONE FAILED  " + c.toString());
                    }
                }

                // Websites follow the same clear-then-add pattern.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(12), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete WEBSITE FAILED  " + c.toString());
                }

                for (int i = 0; c.mapWebSiteList != null && i < c.mapWebSiteList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 12);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapWebSiteList.get(i);
                    values.put("data1", map.get("url"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.WEBSITE_TYPES.length; j++) {
                        if (ContactFields.WEBSITE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }

                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert WEBSITE FAILED  " + c.toString());
                    }
                }

                // Emails follow the same clear-then-add pattern.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(1), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete EMAIL FAILED  " + c.toString());
                }

                for (int i = 0; c.mapEmailList != null && i < c.mapEmailList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 1);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapEmailList.get(i);
                    values.put("data1", map.get("ma"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EMAIL_TYPES.length; j++) {
                        if (ContactFields.EMAIL_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert WEBSITE FAILED  " + c.toString());
                    }
                }

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(13), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete RELATION FAILED  " + c.toString());
                }

                for (int i = 0; c.mapRelationList != null && i < c.mapRelationList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 13);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapRelationList.get(i);
                    values.put("data1", map.get("r"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.RELATIVE_TYPES.length; j++) {
                        if (ContactFields.RELATIVE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }

                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert RELATION FAILED  " + c.toString());
                    }
                }

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(10), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete EVENT FAILED  " + c.toString());
                }

                for (int i = 0; c.mapEventList != null && i < c.mapEventList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 10);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapEventList.get(i);
                    values.put("data1", map.get("time"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EVENT_TYPES.length; j++) {
                        if (ContactFields.EVENT_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert EVENT FAILED  " + c.toString());
                    }
                }
                // IM rows are cleared before re-adding, with the same type and protocol rules as
                // on insert.
                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(2), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete IM FAILED  " + c.toString());
                }

                for (int i = 0; c.mapImList != null && i < c.mapImList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 2);
                    values.put("luid", c.luid);
                    HashMap<String, String> map = c.mapImList.get(i);
                    values.put("data1", map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                        if (ContactFields.ADDR_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put("data2", n);
                    if (0 == n) {
                        values.put("data3", map.get("tp"));
                    }
                    int p = -1;
                    for (int j = 0; j < ContactFields.IM_PROTOCOLS.length; j++) {
                        if (ContactFields.IM_PROTOCOLS[j].equals(map.get("prt"))) {
                            p = j;
                            break;
                        }
                    }
                    values.put("data5", p);
                    if (-1 == p) {
                        values.put("data6", map.get("prt"));
                    }
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert IM FAILED  " + c.toString());
                    }
                }

                PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(8), luid
                        });
                for (int i = 0; c.mapNickNameList != null && i < c.mapNickNameList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 8);
                    values.put("luid", c.luid);
                    values.put("data1", c.mapNickNameList.get(i));
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                }

                code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and luid =?",
                        new String[] {
                                String.valueOf(11), luid
                        });
                if ((long) 0 == code) {
                    NetDiskLog.pimlog(TAG, "updateLDBContactList() delete NOTE FAILED  " + c.toString());
                }

                for (int i = 0; c.mapNoteList != null && i < c.mapNoteList.size(); i++) {
                    values.clear();
                    values.put("mimetype_id", 11);
                    values.put("luid", c.luid);
                    values.put("data1", c.mapNoteList.get(i));
                    code = PimLocalDBHandler.getInstance().insert("pimdata", null, values);
                    if ((long) (-1) == code) {
                        NetDiskLog.pimlog(TAG, "updateLDBContactList() insert NOTE FAILED  " + c.toString());
                    }
                }

            }

            long time2 = System.currentTimeMillis();
            NetDiskLog.pimlog(TAG, "updateLDBContactList() end size = " + data.size() + " cost time = "
                    + (time2 - time1));
            return true;
        }
        NetDiskLog.pimlog(TAG, "updateLDBContactList() end data empty");
        return false;
    }

    private boolean deleteLDBContactList(List<Contact> data) {
        NetDiskLog.pimlog(TAG, "deleteLDBContactList() begin ");
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            for (Contact c : data) {
                String luid = c.luid;
                if (!PimPemission.hasPimPemission()) {
                    break;
                }
                if (TextUtils.isEmpty(luid)) {
                    NetDiskLog.pimlog(TAG, "deleteLDBContactList luid =null continue contact = " + c.toString());
                    continue;
                }

                // Matches on luid alone, so every kind of row for the contact, memberships and
                // avatar included, goes in one statement.
                int code = PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "luid =?",
                        new String[] {
                            luid
                        });
                if (code == 0) {
                    NetDiskLog.pimlog(TAG, "deleteLDBContactList delete failed contact = " + c.toString());
                }
            }
            isSuccess = true;
        } else {
            NetDiskLog.pimlog(TAG, "deleteLDBContactList end  data empty  ");
        }
        return isSuccess;
    }

    /**
     * Rewrites a contact's data rows in the provider: for each kind it queues a delete of all rows
     * of that mimetype for the raw contact, then inserts for the current values. Photo and
     * group-membership rows are not deleted. Example: a contact with one phone and nothing else
     * queues 11 deletes and 2 inserts, 13 operations; the eighth such contact brings the list to
     * 104 and triggers a flush.
     */
    private void updateContactList2CDB(List<Contact> data) throws RemoteException, OperationApplicationException {
        NetDiskLog.pimlog(TAG, "updateContactList2CDB() begin");

        if (!CollectionUtils.isEmpty(data)) {

            ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Contact c : data) {
                String luid = c.luid;
                if (!PimPemission.hasPimPemission()) {
                    break;
                }
                if (TextUtils.isEmpty(luid)) {
                    NetDiskLog.pimlog(TAG, "updateContactList2CDB luid ==null");
                    continue;
                }
                ContentValues values = new ContentValues();

                // RAW_CONTACT_ID comes straight from luid, so the new rows attach to the existing
                // raw contact.
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                        android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, luid);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.PREFIX, c.prefix);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.SUFFIX, c.suffix);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c.displayName);
                // GIVEN_NAME is filled with the display name as well, the same as on insert.
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, c.displayName);

                // Within one batch each kind's delete is queued before its inserts, so the delete
                // cannot remove the rows being added.
                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());
                operations.add(ContentProviderOperation.newInsert(
                        android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapOrganizationList != null && i < c.mapOrganizationList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, luid);
                    Set<Map.Entry<String, String>> set = c.mapOrganizationList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ORGANIZATION_TYPES.length; j++) {
                                if (ContactFields.ORGANIZATION_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put(
                                    android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
                                    p);
                            if (0 == p) {
                                values.put(
                                        android.provider.ContactsContract.CommonDataKinds.Organization.LABEL,
                                        e.getValue());
                            }
                        } else {
                            if (ContactFields.ORG_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ORG_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }

                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapStructuredPostalList != null && i < c.mapStructuredPostalList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, luid);
                    Set<Map.Entry<String, String>> set = c.mapStructuredPostalList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                                if (ContactFields.ADDR_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put(
                                    android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                    p);
                            if (0 == p) {
                                values.put(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                                        e.getValue());
                            }
                        } else {
                            if (ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }

                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                // 手机号
                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapPhoneList != null && i < c.mapPhoneList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapPhoneList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.PHONE_TYPES.length; j++) {
                        if (ContactFields.PHONE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    // The array index is stored as TYPE unchanged, so the order of
                    // ContactFields.PHONE_TYPES decides which provider type a number gets; index 0
                    // with a LABEL matches the provider's custom type value 0.
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Phone.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapWebSiteList != null && i < c.mapWebSiteList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapWebSiteList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.URL, map.get("url"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.WEBSITE_TYPES.length; j++) {
                        if (ContactFields.WEBSITE_TYPES[j]
                                .equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Website.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapEmailList != null && i < c.mapEmailList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapEmailList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.ADDRESS, map.get("ma"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EMAIL_TYPES.length; j++) {
                        if (ContactFields.EMAIL_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Email.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapRelationList != null && i < c.mapRelationList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapRelationList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.NAME, map.get("r"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.RELATIVE_TYPES.length; j++) {
                        if (ContactFields.RELATIVE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.TYPE,
                            n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Relation.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapEventList != null && i < c.mapEventList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapEventList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.START_DATE, map.get("time"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EVENT_TYPES.length; j++) {
                        if (ContactFields.EVENT_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Event.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapImList != null && i < c.mapImList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, luid);
                    HashMap<String, String> map = c.mapImList.get(i);
                    // The IM handle from num goes to the DATA column; type and protocol follow the
                    // same rules as in the local table.
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.DATA, map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                        if (ContactFields.ADDR_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Im.LABEL,
                                map.get("tp"));
                    }
                    int p = -1;
                    for (int j = 0; j < ContactFields.IM_PROTOCOLS.length; j++) {
                        if (ContactFields.IM_PROTOCOLS[j].equals(map.get("prt"))) {
                            p = j;
                            break;
                        }
                    }
                    // With no match p stays -1, the value ContactsContract uses for a custom
                    // protocol, and the raw prt text goes to CUSTOM_PROTOCOL.
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL, p);
                    if (-1 == p) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                                map.get("prt"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapNickNameList != null && i < c.mapNickNameList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Nickname.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, luid);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Nickname.NAME, c.mapNickNameList.get(i));
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                operations.add(ContentProviderOperation
                        .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                                new String[] {
                                        android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                                        luid
                                }).build());

                for (int i = 0; c.mapNoteList != null && i < c.mapNoteList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Note.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, luid);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Note.NOTE, c.mapNoteList.get(i));
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                }

                // Checked only after a whole contact, never inside one, so a contact's deletes and
                // inserts always run in the same batch and a flushed batch may pass the limit.
                if (operations.size() > MAX_OPERATIONS_SIZE) {
                    mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                    operations.clear();
                }
            }
            // Remainder batch, applied even when empty or when lost permission ended the loop.
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } else {
            NetDiskLog.pimlog(TAG, "updateContactList2CDB() end data empty ");
            return;
        }
        NetDiskLog.pimlog(TAG, "updateContactList2CDB() end");
    }

    /**
     * Creates one raw contact per Contact, each in its own batch: operation 0 inserts the raw
     * contact and every data row refers back to index 0 to get its raw contact id. After the
     * batch, the id parsed from result[0].uri becomes the contact's luid, which the local insert
     * that follows relies on. Photos are not written here; a non-empty hmd5 is handed on as an
     * Avatar.
     */
    private void insertCDBContactList(List<Contact> data) throws RemoteException, OperationApplicationException {
        if (!CollectionUtils.isEmpty(data)) {
            ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
            for (Contact c : data) {

                if (!PimPemission.hasPimPemission()) {
                    break;
                }

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // Always 0, because the list is empty at this point; the back references resolve
                // to the raw contact inserted by the first operation.
                int backRefIndex = operations.size();
                // Null account type and name make a raw contact with no account, and
                // AGGREGATION_MODE_DISABLED keeps the provider from joining it with other raw
                // contacts.
                operations.add(ContentProviderOperation
                        .newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .withValue(android.provider.ContactsContract.RawContacts.AGGREGATION_MODE,
                                android.provider.ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED).build());

                ContentValues values = new ContentValues();

                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                        android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.PREFIX, c.prefix);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.SUFFIX, c.suffix);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, c.displayName);
                values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, c.displayName);

                operations.add(ContentProviderOperation.newInsert(
                        android.provider.ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                backRefIndex).withValues(values).build());

                for (int i = 0; c.mapOrganizationList != null && i < c.mapOrganizationList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    Set<Map.Entry<String, String>> set = c.mapOrganizationList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ORGANIZATION_TYPES.length; j++) {
                                if (ContactFields.ORGANIZATION_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE, p);
                            if (0 == p) {
                                values.put(android.provider.ContactsContract.CommonDataKinds.Organization.LABEL,
                                        e.getValue());
                            }
                        } else {
                            if (ContactFields.ORG_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ORG_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapStructuredPostalList != null && i < c.mapStructuredPostalList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    Set<Map.Entry<String, String>> set = c.mapStructuredPostalList.get(i).entrySet();
                    Iterator<Map.Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> e = it.next();
                        if (e.getKey().equals("tp")) {
                            int p = 0;
                            for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                                if (ContactFields.ADDR_TYPES[j].equals(e.getValue())) {
                                    p = j;
                                    break;
                                }
                            }
                            values.put(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE, p);
                            if (0 == p) {
                                values.put(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                                        e.getValue());
                            }
                        } else {
                            if (ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()) != null) {
                                values.put(ContactFields.ADRESS_SKEY2DBDATA.get(e.getKey()), e.getValue());
                            }
                        }
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                // 手机号
                for (int i = 0; c.mapPhoneList != null && i < c.mapPhoneList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapPhoneList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.PHONE_TYPES.length; j++) {
                        if (ContactFields.PHONE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Phone.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapWebSiteList != null && i < c.mapWebSiteList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapWebSiteList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.URL, map.get("url"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.WEBSITE_TYPES.length; j++) {
                        if (ContactFields.WEBSITE_TYPES[j]
                                .equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Website.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Website.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapEmailList != null && i < c.mapEmailList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapEmailList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.ADDRESS, map.get("ma"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EMAIL_TYPES.length; j++) {
                        if (ContactFields.EMAIL_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Email.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapRelationList != null && i < c.mapRelationList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapRelationList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.NAME, map.get("r"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.RELATIVE_TYPES.length; j++) {
                        if (ContactFields.RELATIVE_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Relation.TYPE,
                            n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Relation.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Relation.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapEventList != null && i < c.mapEventList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapEventList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.START_DATE, map.get("time"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.EVENT_TYPES.length; j++) {
                        if (ContactFields.EVENT_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Event.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Event.LABEL,
                                map.get("tp"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }
                for (int i = 0; c.mapImList != null && i < c.mapImList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    HashMap<String, String> map = c.mapImList.get(i);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.DATA, map.get("num"));
                    int n = 0;
                    for (int j = 0; j < ContactFields.ADDR_TYPES.length; j++) {
                        if (ContactFields.ADDR_TYPES[j].equals(map.get("tp"))) {
                            n = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.TYPE, n);
                    if (0 == n) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Im.LABEL,
                                map.get("tp"));
                    }
                    int p = -1;
                    for (int j = 0; j < ContactFields.IM_PROTOCOLS.length; j++) {
                        if (ContactFields.IM_PROTOCOLS[j].equals(map.get("prt"))) {
                            p = j;
                            break;
                        }
                    }
                    values.put(android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL, p);
                    if (-1 == p) {
                        values.put(android.provider.ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                                map.get("prt"));
                    }
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapNickNameList != null && i < c.mapNickNameList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Nickname.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Nickname.NAME, c.mapNickNameList.get(i));
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                for (int i = 0; c.mapNoteList != null && i < c.mapNoteList.size(); i++) {
                    values.clear();
                    values.put(android.provider.ContactsContract.CommonDataKinds.Note.MIMETYPE,
                            android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                    values.put(android.provider.ContactsContract.CommonDataKinds.Note.NOTE, c.mapNoteList.get(i));
                    operations.add(ContentProviderOperation.newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    android.provider.ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
                                    backRefIndex).withValues(values).build());
                }

                // One applyBatch per contact: a failure throws out of the method while contacts
                // processed earlier stay inserted in the provider.
                ContentProviderResult[] result = mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                // Example: a result URI ending in /raw_contacts/57 sets luid to 57.
                long rawContactId = ContentUris.parseId(result[0].uri);
                c.luid = String.valueOf(rawContactId);

                NetDiskLog.pimlog(TAG, "insertCDBContactList() result[0].uri  " + result[0].uri + " luid "
                        + rawContactId);
                if (!TextUtils.isEmpty(c.hmd5)) {
                    Avatar avatar = new Avatar();
                    avatar.luid = c.luid;
                    avatar.guid = c.guid;
                    avatar.url = c.hurl;
                    // oldMd5 equals newMd5 because the raw contact has no photo yet; after
                    // download, onAvatarDownloadSuccessListener writes the photo when the provider
                    // has none or its hash equals oldMd5.
                    avatar.oldMd5 = c.hmd5;
                    avatar.newMd5 = c.hmd5;
                    if (null != onAvatarListener) {
                        onAvatarListener.onAddAvatar(avatar);
                        NetDiskLog.pimlog(TAG, "insertCDBContactList() avatar download " + avatar.toString());
                    }

                }
            }
            NetDiskLog.pimlog(TAG, "insertCDBContactList() done");
        }

    }

    /**
     * Deletes all listed raw contacts in one provider call with an _id in (...) clause, each luid
     * escaped and quoted; luids 4 and 9 give _id in ( '4','9' ), and a null luid becomes the text
     * null. Returns true only if at least one row was deleted. caller_is_syncadapter=false marks
     * the request as an ordinary app call.
     */
    private boolean deleteContactList2CDB(List<Contact> data) {
        boolean isSuccess = false;
        if (!CollectionUtils.isEmpty(data)) {
            NetDiskLog.pimlog(TAG, "deleteContactList2CDB begin  size = " + data.size());
            String where = ContactsContract.RawContacts._ID + " in ";
            StringBuilder argsBuilder = new StringBuilder();
            argsBuilder.append("( ");

            int index = 0;
            int size = data.size();

            for (Contact c : data) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }
                argsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(c.luid)));

                if (++index != size) {
                    argsBuilder.append(",");
                }
            }
            argsBuilder.append(" )");
            where += argsBuilder.toString();
            int num = NetDiskApplication.getInstance().getContentResolver()
                    .delete(Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=false"),
                            where, null);
            if (num == 0) {
                NetDiskLog.pimlog(TAG, "deleteContactList2CDB failed !!!  ");
            } else {
                isSuccess = true;
                NetDiskLog.pimlog(TAG, "deleteContactList2CDB done !!! num =  " + num);
            }
        }
        return isSuccess;
    }

    /**
     * Returns lightweight Contacts carrying only guid and smtime. Read errors are printed and
     * whatever was collected is still returned; lost permission also cuts the list short.
     */
    public List<Contact> getLDBContacts() {
        Cursor c = null;
        List<Contact> data = new ArrayList<Contact>();
        try {
            // Self-join on luid pairs each guid row (14, data1) with the time row (16, data2) of
            // the same contact; a contact missing either row is left out.
            String sql = "SELECT a.data1, b.data2 FROM pimdata as a,pimdata as b WHERE a.luid = b.luid and a.mimetype_id = 14 and b.mimetype_id = 16";
            NetDiskLog.pimlog(TAG, "sql = " + sql);
            c = PimLocalDBHandler.getInstance().query(sql, null);

            while (c.moveToNext()) {
                if (!PimPemission.hasPimPemission()) {
                    break;
                }
                Contact contact = new Contact();
                contact.guid = c.getString(c.getColumnIndex("data1"));
                contact.smtime = c.getLong(c.getColumnIndex("data2"));
                data.add(contact);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        NetDiskLog.pimlog(TAG, " getLDBContact SIZE = " + data.size());
        return data;
    }

    /**
     * Returns every local group with only ggid and smtime, the latter read from gmtime; on a read
     * error the partial list is returned.
     */
    public List<ContactGroup> getLDBGroups() {
        Cursor c = null;
        List<ContactGroup> data = new ArrayList<ContactGroup>();
        try {
            c = PimLocalDBHandler.getInstance().query("pimgroup",
                    new String[] {
                            "ggid",
                            "gmtime"
                    }, null, null, null, null, null);

            while (c.moveToNext()) {
                ContactGroup group = new ContactGroup();
                group.ggid = c.getString(c.getColumnIndex("ggid"));
                group.smtime = c.getLong(c.getColumnIndex("gmtime"));
                data.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return data;
    }

    /**
     * Returns the raw photo bytes of a raw contact. Below API 14 it reads the thumbnail blob
     * directly. From API 14 it looks up the photo file id through a column name obtained by
     * reflection and, if the id is at least 1, reads the full display photo stream; when no stream
     * is opened it falls back to the thumbnail blob. An error while reading the stream returns
     * null.
     */
    public byte[] getPhotoByLuid(String luid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getPhotoFromData15(luid);
        } else {
            Cursor cursor = null;
            InputStream photoDataStream = null;
            byte[] bytePhoto = null;
            // Stays 0 if the lookup finds no photo row or fails, which makes openDisplayPhoto
            // return null and routes to the blob fallback.
            long PHOTO_FILE_ID = 0;

            String PHOTO_FILE_ID_STR = getPhotoFileId();
            try {
                cursor = NetDiskApplication
                        .getInstance()
                        .getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                new String[] {
                                    PHOTO_FILE_ID_STR,
                                },
                                android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =? and "
                                        + android.provider.ContactsContract.Data.MIMETYPE + " =? ",
                                new String[] {
                                        String.valueOf(luid),
                                        android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                }, null);
                if (cursor.moveToNext()) {
                    PHOTO_FILE_ID = cursor.getLong(cursor.getColumnIndex(PHOTO_FILE_ID_STR));
                }
            } catch (Exception e) {
                NetDiskLog.e(TAG, "getPhotoByLuid() cursor", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                photoDataStream = openDisplayPhoto(PHOTO_FILE_ID);
                if (photoDataStream != null) {
                    // The array is sized from available() and filled by a single read call.
                    int len = photoDataStream.available();
                    bytePhoto = new byte[len];
                    photoDataStream.read(bytePhoto);
                    new String(bytePhoto);

                    NetDiskLog.d(TAG, "avatar ");
                } else {
                    // No display photo stream: fall back to the thumbnail blob stored in the data
                    // row.
                    bytePhoto = getPhotoFromData15(luid);
                }

            } catch (Exception e) {
                bytePhoto = null;
                NetDiskLog.e(TAG, "getPhotoByLuid()", e);
            } finally {
                if (null != photoDataStream) {
                    try {
                        photoDataStream.close();
                    } catch (IOException e) {
                        NetDiskLog.e(TAG, "getPhotoByLuid()", e);
                    }
                }
            }
            return bytePhoto;
        }
    }

    /**
     * Reads the PHOTO blob of the first photo data row for the raw contact; returns null when
     * there is no cursor, no row, or the query throws.
     */
    public byte[] getPhotoFromData15(String luid) {
        Cursor cursor = null;
        try {
            cursor = NetDiskApplication
                    .getInstance()
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            new String[] {
                                ContactsContract.CommonDataKinds.Photo.PHOTO
                            },
                            ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + " =? and "
                                    + ContactsContract.CommonDataKinds.Photo.MIMETYPE + " =? ",
                            new String[] {
                                    luid,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            }, null);

            if (null == cursor) {
                return null;
            }

            if (!cursor.moveToNext()) {
                return null;
            }

            return cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        } catch (Exception e) {
            NetDiskLog.e(TAG, "getPhotoFromData15()", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    private void saveBitmapToRawContact(String rawContactId, byte[] byteMd5) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        Uri rawContactUri = ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                Long.valueOf(rawContactId));

        Uri outputFileUri = Uri.withAppendedPath(rawContactUri, getDisplayPhotoCONTENT_DIRECTORY());
        NetDiskLog.d(TAG, "avatar byteMd5 uri = " + outputFileUri);

        AssetFileDescriptor afd = NetDiskApplication.getInstance().getContentResolver()
                .openAssetFileDescriptor(outputFileUri, "rw");
        FileOutputStream fileOutputStream = afd.createOutputStream();
        try {
            fileOutputStream.write(byteMd5);
        } finally {
            fileOutputStream.close();
            afd.close();
        }
        NetDiskLog.pimlog(TAG, "avatar byteMd5 saveBitmapToRawContact");
    }

    /**
     * Reads the static RawContacts.DisplayPhoto.CONTENT_DIRECTORY string by reflection; returns
     * null below API 14 or when the lookup fails. field.get ignores its argument for a static
     * field.
     */
    public String getDisplayPhotoCONTENT_DIRECTORY() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;
        String result = null;
        try {
            Class<?> clazz = Class.forName("android.provider.ContactsContract$RawContacts$DisplayPhoto");
            Field field = clazz.getField("CONTENT_DIRECTORY");
            field.setAccessible(true);
            result = (String) field.get(clazz);

        } catch (Exception e) {
            NetDiskLog.e(TAG, "getDisplayPhotoCONTENT_DIRECTORY()", e);
        }
        return result;
    }

    /**
     * Returns the column name held in Photo.PHOTO_FILE_ID by reflection, or null below API 14 or
     * on failure; getPhotoByLuid uses it as its projection.
     */
    public String getPhotoFileId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;
        String result = null;
        try {
            Class<?> clazz = Class
                    .forName("android.provider.ContactsContract$CommonDataKinds$Photo");
            Field field = clazz.getField("PHOTO_FILE_ID");
            field.setAccessible(true);
            result = (String) field.get(clazz);
        } catch (Exception e) {
            NetDiskLog.e(TAG, "getPhotoFileId()", e);
        }
        return result;
    }

    /**
     * Opens the display photo with the given file id read-only and returns its stream; null below
     * API 14, for ids below 1, or when opening throws IOException. The caller closes the stream,
     * as getPhotoByLuid does.
     */
    public InputStream openDisplayPhoto(long PHOTO_FILE_ID) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;

        InputStream photoDataStream = null;
        if (PHOTO_FILE_ID < 1)
            return null;

        Uri baseUri = getDisplayPhotoContentUri();
        // Example: file id 12 gives the DisplayPhoto content URI with /12 appended.
        Uri displayPhotoUri = ContentUris.withAppendedId(baseUri, PHOTO_FILE_ID);
        AssetFileDescriptor fd = null;
        try {
            fd = NetDiskApplication.getInstance().getContentResolver()
                    .openAssetFileDescriptor(displayPhotoUri, "r");
            photoDataStream = fd.createInputStream();

        } catch (IOException e) {
            NetDiskLog.e(TAG, "getPhotoFileId()", e);
        }
        return photoDataStream;
    }

    /**
     * Reads DisplayPhoto.CONTENT_URI by reflection; each kind of lookup failure is logged and
     * gives null.
     */
    private Uri getDisplayPhotoContentUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;
        Uri result = null;
        try {
            Class<?> clazz = Class.forName("android.provider.ContactsContract$DisplayPhoto");
            Field field = clazz.getField("CONTENT_URI");
            field.setAccessible(true);
            result = (Uri) field.get(clazz);
        } catch (ClassNotFoundException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentUri()", e);
        } catch (SecurityException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentUri()", e);
        } catch (NoSuchFieldException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentUri()", e);
        } catch (IllegalArgumentException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentUri()", e);
        } catch (IllegalAccessException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentUri()", e);
        }
        return result;
    }

    /**
     * Same reflection pattern for DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, null below API 14 or on
     * failure.
     */
    public Uri getDisplayPhotoContentMaxDimensionsUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;
        Uri result = null;
        try {
            Class<?> clazz = Class
                    .forName("android.provider.ContactsContract$DisplayPhoto");
            Field field = clazz
                    .getField("CONTENT_MAX_DIMENSIONS_URI");
            field.setAccessible(true);
            result = (Uri) field.get(clazz);
        } catch (ClassNotFoundException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentMaxDimensionsUri()", e);
        } catch (SecurityException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentMaxDimensionsUri()", e);
        } catch (NoSuchFieldException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentMaxDimensionsUri()", e);
        } catch (IllegalArgumentException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentMaxDimensionsUri()", e);
        } catch (IllegalAccessException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoContentMaxDimensionsUri()", e);
        }
        return result;
    }

    /**
     * Same reflection pattern for the DisplayPhoto.DISPLAY_MAX_DIM column name.
     */
    public String getDisplayPhotoDISPLAY_MAX_DIM() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;
        String result = null;
        try {
            Class<?> clazz = Class.forName("android.provider.ContactsContract$DisplayPhoto");
            Field field = clazz.getField("DISPLAY_MAX_DIM");
            field.setAccessible(true);
            result = (String) field.get(clazz);
        } catch (ClassNotFoundException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoDISPLAY_MAX_DIM()", e);
        } catch (SecurityException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoDISPLAY_MAX_DIM()", e);
        } catch (NoSuchFieldException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoDISPLAY_MAX_DIM()", e);
        } catch (IllegalArgumentException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoDISPLAY_MAX_DIM()", e);
        } catch (IllegalAccessException e) {
            NetDiskLog.e(TAG, "getDisplayPhotoDISPLAY_MAX_DIM()", e);
        }
        return result;
    }

    /**
     * Fetches one queued avatar whose timestamp is below time. The orderBy argument also carries
     * the limit, so rows are ordered by _id ascending and only the row with the smallest _id among
     * them is returned. Returns null when none match or on error.
     */
    public Avatar getLatestAvatar(long time) {
        Avatar avatar = null;
        Cursor cursor = null;
        String[] select = {
                "timestamp", "guid", "luid", "new_md5", "old_md5", "url"
        };
        try {
            cursor = PimLocalDBHandler.getInstance().query("pimavatar", select, "timestamp <? ",
                    new String[] {
                        String.valueOf(time),
                    }, null, null, "_id limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                avatar = new Avatar(cursor.getLong(cursor.getColumnIndex("timestamp")));
                avatar.guid = cursor.getString(cursor.getColumnIndex("guid"));
                avatar.luid = cursor.getString(cursor.getColumnIndex("luid"));
                avatar.newMd5 = cursor.getString(cursor.getColumnIndex("new_md5"));
                avatar.oldMd5 = cursor.getString(cursor.getColumnIndex("old_md5"));
                avatar.url = cursor.getString(cursor.getColumnIndex("url"));
                NetDiskLog.v(TAG, "get latest guid=" + avatar.guid + "time=" + avatar.time + "url=" + avatar.url);
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, e.getMessage());
        } finally {
            if (!(cursor == null)) {
                cursor.close();
            }
        }
        return avatar;
    }

    /**
     * Removes queued avatar rows by timestamp, so every row sharing that timestamp goes, not only
     * this avatar's; true if anything was deleted, false for a null avatar or negative time.
     */
    public synchronized boolean deleteAvatarDB(Avatar avatar) {
        NetDiskLog.pimlog(TAG, "deleteAvatarDB() begin");
        boolean isSuccess = false;
        if (null != avatar && avatar.time >= 0) {
            NetDiskLog.v(TAG, "delete guid=" + avatar.guid + "time=" + avatar.time + "url=" + avatar.url);
            String where = "timestamp =? ";
            int result = PimLocalDBHandler.getInstance().delete("pimavatar", where, new String[] {
                String.valueOf(avatar.time),
            });
            NetDiskLog.v(TAG, "result=" + result);
            NetDiskLog.pimlog(TAG, "deleteAvatarDB() done");
            if (result > 0) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Handles a downloaded photo held in avatar.bytes. It hashes the photo currently in the
     * provider and writes only when there is none or its hash equals oldMd5; otherwise nothing is
     * written and true is still returned. On write it replaces the provider photo, settles newMd5
     * from what was stored, and records that locally. Returns false for a null avatar or when a
     * write throws.
     */
    public boolean onAvatarDownloadSuccessListener(Avatar avatar) {
        NetDiskLog.pimlog(TAG, "onAvatarDownloadSuccessListener begin");
        if (null != avatar) {
            debugMd5(avatar);

            String cdbMd5 = null;
            byte[] byteCB = getPhotoByLuid(avatar.luid);

            if (null != byteCB) {
                cdbMd5 = NetDiskUtils.toMd5(byteCB, false);
            }

            // Example: oldMd5 A with a provider photo hashing to A, or no photo at all, leads to
            // the write; a provider photo hashing to B is left in place.
            if (cdbMd5 == null || cdbMd5.equals(avatar.oldMd5)) {
                NetDiskLog.pimlog(TAG, "cdbMd5==null||cdbMd5.equals(avatar.oldMd5)");

                try {
                    updateCDBAvatar(avatar);
                    NetDiskLog.pimlog(TAG, "updateCDBAvatar done " + avatar);
                    // Must run after updateCDBAvatar, since it reads the photo back from the
                    // provider to decide the hash that updateLDBAvatar then stores.
                    assignAvatarNewMd5(avatar);
                    NetDiskLog.pimlog(TAG, "assignAvatarNewMd5 done " + avatar);
                    updateLDBAvatar(avatar);
                    NetDiskLog.pimlog(TAG, "updateLDBAvatar done " + avatar);
                } catch (RemoteException e) {
                    NetDiskLog.e(TAG, "onAvatarDownloadSuccessListener()", e);
                    return false;
                } catch (OperationApplicationException e) {
                    NetDiskLog.e(TAG, "onAvatarDownloadSuccessListener()", e);
                    return false;
                } catch (IOException e) {
                    NetDiskLog.e(TAG, "onAvatarDownloadSuccessListener()", e);
                    return false;
                }

            }
            NetDiskLog.pimlog(TAG, "onAvatarDownloadSuccessListener done");
            return true;
        }
        return false;
    }

    /**
     * Logging only: prints both hashes and, when bytes are present, the md5 of the downloaded
     * bytes.
     */
    private void debugMd5(Avatar avatar) {
        NetDiskLog.pimlog(TAG, "avatar.oldMd5 " + avatar.oldMd5);
        NetDiskLog.pimlog(TAG, "avatar.newMd5 " + avatar.newMd5);

        String byteMd5 = null;
        if (null != avatar.bytes) {
            byteMd5 = NetDiskUtils.toMd5(avatar.bytes, false);
        }
        NetDiskLog.pimlog(TAG, "avatar byteMd5 " + byteMd5);
    }

    /**
     * Decides which hash to record. From API 14 newMd5 is first set to the md5 of the downloaded
     * image re-encoded as JPEG at quality 95; below that it stays as given. If the photo read back
     * from the provider hashes to something else, that hash wins, the contact is reloaded with
     * hmd5 and photo bytes set, and the listener gets onPostUpdateAvatar. With no photo read back,
     * newMd5 keeps the computed value.
     */
    private void assignAvatarNewMd5(Avatar avatar) {
        byte[] bCB = getPhotoByLuid(avatar.luid);
        String sCdbMd5 = null;
        if (null != bCB) {
            sCdbMd5 = NetDiskUtils.toMd5(bCB, false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            avatar.newMd5 = getCompressedMd5(avatar.bytes);
        }
        if (sCdbMd5 != null && !sCdbMd5.equals(avatar.newMd5)) {
            avatar.newMd5 = sCdbMd5;

            if (null == helper) {
                helper = new CDiffContactHelper(NetDiskApplication.getInstance());
            }
            // The helper result is used without a null check, so it must find a contact for this
            // luid.
            Contact c = helper.getLocalContactByID(avatar.luid);
            c.hmd5 = avatar.newMd5;
            // Goes through getInstance(), which is this same singleton.
            c.avatar = PimDBService.getInstance().getPhotoByLuid(c.luid);

            if (null != onAvatarListener) {
                onAvatarListener.onPostUpdateAvatar(c);
                NetDiskLog.pimlog(TAG, "onPostUpdateAvatar() contact " + c);

            }
        }
    }

    /**
     * Decodes the bytes and hashes the JPEG re-encoding; returns null when the bytes do not decode
     * or compression fails. bytes must be non-null.
     */
    private String getCompressedMd5(byte[] bytes) {
        Bitmap b = null;
        String md5 = null;
        b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (null != b) {
            try {
                byte[] bCompressed = getCompressedBytes(b);
                md5 = NetDiskUtils.toMd5(bCompressed, false);
            } catch (IOException e) {
                NetDiskLog.pimlog(TAG, "getCompressedMd5()", e);
            }
        }

        return md5;
    }

    /**
     * Encodes to JPEG at quality 95 in memory; a false return from compress becomes an
     * IOException.
     */
    private byte[] getCompressedBytes(Bitmap b) throws IOException {
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        boolean isSuccess = b.compress(Bitmap.CompressFormat.JPEG, 95, baos);
        if (!isSuccess) {
            throw new IOException("Unable to compress image");
        } else {
            baos.flush();
            baos.close();
            return baos.toByteArray();
        }
    }

    /**
     * Deletes every photo data row of the raw contact in the provider; true if at least one row
     * was removed.
     */
    private boolean deleteCDBAvatar(String luid) {
        boolean isSuccess = false;
        NetDiskLog.pimlog(TAG, "deleteCDBAvatar() begin luid =" + luid);
        ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
        int n = mResolver.delete(android.provider.ContactsContract.Data.CONTENT_URI,
                android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                        + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                new String[] {
                        android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                        luid
                });

        if (n == 0) {
            NetDiskLog.pimlog(TAG, "deleteCDBAvatar() end failed");
        } else {
            NetDiskLog.pimlog(TAG, "deleteCDBAvatar() end success");
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Deletes the local avatar row (mimetype_id 15) for the luid; true if one was removed.
     */
    private boolean deleteLDBAvatar(String luid) {
        boolean isSuccess = false;
        NetDiskLog.pimlog(TAG, "deleteLDBAvatar() luid " + luid);
        int n = PimLocalDBHandler.getInstance().delete(
                "pimdata",
                "mimetype_id =? and luid =?",
                new String[] {
                        String.valueOf(15), luid
                });
        if (n == 0) {
            NetDiskLog.pimlog(TAG, "deleteLDBAvatar() end failed");
        } else {
            NetDiskLog.pimlog(TAG, "deleteLDBAvatar() end success");
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 更新头像
     * 
     * @param avatar
     * @return
     * @throws RemoteException
     * @throws OperationApplicationException
     * @throws IOException
     */
    public boolean updateCDBAvatar(Avatar avatar) throws RemoteException, OperationApplicationException, IOException {
        // Replaces the raw contact's photo with avatar.bytes in one batch: a delete of all photo
        // rows followed by an insert, so the contact ends with a single photo row. A null avatar
        // or luid returns false with no provider call.
        NetDiskLog.pimlog(TAG, "updateCDBAvatar() begin " + avatar);
        boolean isSuccess = false;
        if (null != avatar && null != avatar.luid) {
            ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues values = new ContentValues();
            values.put(android.provider.ContactsContract.CommonDataKinds.Photo.MIMETYPE,
                    android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put(android.provider.ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, avatar.luid);
            // PHOTO receives the full downloaded bytes as the blob.
            values.put(android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO, avatar.bytes);

            operations.add(ContentProviderOperation
                    .newDelete(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                            android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                    + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =?",
                            new String[] {
                                    android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                                    avatar.luid
                            }).build());

            operations.add(ContentProviderOperation.newInsert(
                    android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);

            isSuccess = true;
            NetDiskLog.pimlog(TAG, "updateCDBAvatar() end " + avatar);
        }
        return isSuccess;
    }

    /**
     * Replaces the local avatar row with newMd5 in data2 and url in data1, the layout
     * insertLDBContactList writes; a zero delete count only means no earlier row existed. True
     * when the insert returns a row id.
     */
    private boolean updateLDBAvatar(Avatar avatar) {
        NetDiskLog.pimlog(TAG, "updateCDBAvatar() begin " + avatar);

        boolean isSuccess = false;
        if (null != avatar && null != avatar.luid) {
            ContentValues values = new ContentValues();

            values.put("mimetype_id", 15);
            values.put("luid", avatar.luid);
            values.put("data2", avatar.newMd5);
            values.put("data1", avatar.url);

            String where = "mimetype_id =? and luid =?";
            if (0 == PimLocalDBHandler.getInstance().delete(
                    "pimdata",
                    where,
                    new String[] {
                            String.valueOf(15), avatar.luid
                    })) {
                NetDiskLog.pimlog(TAG, "updateLDBAvatar() delete failed");
            }

            if (-1 == PimLocalDBHandler.getInstance().insert("pimdata", null, values)) {
                NetDiskLog.pimlog(TAG, "updateLDBAvatar() insert failed");
            } else {
                NetDiskLog.pimlog(TAG, "updateLDBAvatar() end " + avatar);

                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * For each pair, copies the provider group memberships of the first contact onto the second:
     * the first contact's local membership rows are deleted, its provider membership rows are
     * read, and an insert linking the second contact's luid to each group is queued. All inserts
     * go out in one batch after the local transaction is closed, without the size limit used
     * elsewhere; batch errors are only logged. Pairs with a null member are skipped.
     */
    public synchronized void copyCDBGroups(List<Pair<Contact, Contact>> data) {
        NetDiskLog.pimlog(TAG, "copyCDBGroups begin");
        if (null == data || 0 == data.size()) {
            return;
        }
        ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor c = null;
        // The local deletes run inside this transaction, which is closed through
        // endTransactionSuccessful after the loop and before the provider batch.
        PimLocalDBHandler.getInstance().beginTransaction();
        for (Pair<Contact, Contact> conflictContacts : data) {
            if (null == conflictContacts.first || null == conflictContacts.second) {
                NetDiskLog.pimlog(TAG, "null == c.first || null == c.second");
                continue;
            }

            // A contact without an luid has nothing to delete and cannot be bound.
            if (!TextUtils.isEmpty(conflictContacts.first.luid) && PimLocalDBHandler.getInstance().delete(
                    "pimdata",
                    "mimetype_id =? and luid =? ",
                    new String[] {
                            String.valueOf(9),
                            conflictContacts.first.luid
                    }) == 0l) {
                NetDiskLog.pimlog(TAG, "copyCDBGroups delete LDB GROUP failed" + conflictContacts.first);
            }
            try {
                // GROUP_ROW_ID is the DATA1 column, the same one insertCDBGroupMember fills with
                // lgid.
                c = mResolver.query(android.provider.ContactsContract.Data.CONTENT_URI,
                        new String[] {
                            android.provider.ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                        },
                        android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                + android.provider.ContactsContract.Data.RAW_CONTACT_ID + " =? ",
                        new String[] {
                                android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                conflictContacts.first.luid
                        }, null);
                while (c.moveToNext()) {
                    String lgid = c.getString(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                    if (null != lgid) {
                        NetDiskLog.pimlog(TAG, "lgid = " + lgid);
                        ContentValues values = new ContentValues();
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE,
                                android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                                conflictContacts.second.luid);
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, lgid);
                        operations.add(ContentProviderOperation.newInsert(
                                android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                    }
                }
            } catch (Exception e) {
                NetDiskLog.e(TAG, "copyCDBGroups() query", e);
            } finally {
                if (null != c) {
                    c.close();
                }
            }

        }
        // Reached regardless of per-pair query failures, since those were caught inside the loop.
        PimLocalDBHandler.getInstance().endTransactionSuccessful();
        try {
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            NetDiskLog.e(TAG, "copyCDBGroups() mResolver.applyBatch", e);
        } catch (OperationApplicationException e) {
            NetDiskLog.e(TAG, "copyCDBGroups() mResolver.applyBatch", e);
        }
        NetDiskLog.pimlog(TAG, "copyCDBGroups end");
    }

    /**
     * Group counterpart of copyCDBGroups: for each pair of groups, the provider members of the
     * first group are queued as members of the second, after the local membership rows whose data1
     * is the first group's lgid are deleted. Pairs with an empty source or target lgid add no
     * inserts. All inserts go out in one batch after the local transaction closes; errors are
     * printed and logged.
     */
    public synchronized void copyCDBContacts(List<Pair<ContactGroup, ContactGroup>> data) {
        NetDiskLog.pimlog(TAG, "copyCDBContacts begin");

        if (null == data || 0 == data.size()) {
            return;
        }

        ContentResolver mResolver = NetDiskApplication.getInstance().getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor c = null;

        PimLocalDBHandler.getInstance().beginTransaction();
        for (Pair<ContactGroup, ContactGroup> cg : data) {
            if (null == cg.first || null == cg.second) {
                NetDiskLog.pimlog(TAG, "null == cg.first || null == cg.second");
                continue;
            }

            // This delete runs before the empty-lgid check, so it happens even for pairs whose
            // target lgid is empty. A source without an lgid has nothing to delete.
            if (!TextUtils.isEmpty(cg.first.lgid)) {
                PimLocalDBHandler.getInstance().delete(
                        "pimdata",
                        "mimetype_id =? and data1 =? ",
                        new String[] {
                                String.valueOf(9), cg.first.lgid
                        });
            }

            String sourceLgid = cg.first.lgid;
            String targetLgid = cg.second.lgid;

            NetDiskLog.pimlog(TAG, "sourceLgid = " + sourceLgid + " targetLgid = " + targetLgid);
            if (TextUtils.isEmpty(sourceLgid) || TextUtils.isEmpty(targetLgid)) {
                continue;
            }
            try {
                // Filters on DATA1, which is GroupMembership.GROUP_ROW_ID, so the source group's
                // rows are found by its lgid; each member's raw contact id is reused as is.
                c = mResolver.query(android.provider.ContactsContract.Data.CONTENT_URI,
                        new String[] {
                            android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID
                        },
                        android.provider.ContactsContract.Data.MIMETYPE + " =? and "
                                + android.provider.ContactsContract.Data.DATA1 + " =? ",
                        new String[] {
                                android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                sourceLgid
                        }, null);

                while (c.moveToNext()) {
                    String luid = c.getString(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID));
                    if (null != luid) {
                        NetDiskLog.pimlog(TAG, "luid = " + luid);
                        ContentValues values = new ContentValues();
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE,
                                android.provider.ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                                luid);
                        values.put(android.provider.ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                targetLgid);
                        operations.add(ContentProviderOperation.newInsert(
                                android.provider.ContactsContract.Data.CONTENT_URI).withValues(values).build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetDiskLog.e(TAG, e.getMessage());
            } finally {
                if (null != c) {
                    c.close();
                }
            }

        }
        PimLocalDBHandler.getInstance().endTransactionSuccessful();
        try {
            // One batch for all pairs, so a failure here drops every queued membership insert.
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());

        }
        NetDiskLog.pimlog(TAG, "copyCDBContacts end");
    }
}
