/*
 * Runs one contact-member sync pass. It pages the server's member diff from a cursor saved per
 * user, drops server entries the local database already reflects, and fetches the local diff on a
 * background database task. Once both sides are known it merges them and queues a chain of tasks
 * on a ProcessTaskManager: the merged diff goes to the database, local additions and deletions are
 * uploaded in chunks, and the server diff is written to the address book. start must run first,
 * because it creates the protocol every task uses, and the new cursor is saved only after the
 * address book write succeeds.
 */
package com.baidu.netdisk.pim;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.pim.CDiffContactMemberHelper;
import com.baidu.netdisk.database.manager.pim.ContactMemberDBManager;
import com.baidu.netdisk.io.PimApi;
import com.baidu.netdisk.pim.bean.ContactMember;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.bean.SContactMember;
import com.baidu.netdisk.pim.task.DBAsyncTask;
import com.baidu.netdisk.pim.task.DBListener;
import com.baidu.netdisk.pim.task.contactMember.AddTask;
import com.baidu.netdisk.pim.task.contactMember.DeleteTask;
import com.baidu.netdisk.pim.task.contactMember.GetLocalDiffTask;
import com.baidu.netdisk.pim.task.contactMember.RecordDiff2AddressTask;
import com.baidu.netdisk.pim.task.contactMember.RecordDiff2DBTask;
import com.baidu.netdisk.service.ContactObserver;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ProcessTaskListener so that the task manager built in getServerDiff can call end when
 * the queued tasks are done.
 */
public class ContactMemberProcess implements ProcessTaskListener {

    private static final String TAG = "ContactMemberProcess";

    /**
     * Chunk size passed to CollectionUtils.split for both uploads; each chunk in the returned
     * array is sent as its own request, one task after another.
     */
    private static final int UPLOAD_SIZE = 100;

    /**
     * Created in start with the current bduss; the diff paging and the add and delete tasks all
     * call through it, so it must be set before any of them run.
     */
    private PimApi.ContactMemberApi mContactMemberProtocol;

    /**
     * Null until the local diff arrives; the add and delete tasks use it to queue the task that
     * handles their remaining chunks.
     */
    private ProcessTaskManager processTaskManager;

    /**
     * Cursor of the latest server diff page. It is written to config only in
     * DiffAddressProcessTask after a successful address book write, so a failed pass leaves the
     * old cursor for the next run.
     */
    private String mCursor;

    /**
     * Resumes from the cursor saved for this user, or passes null when none is stored, and starts
     * paging with an empty diff that collects every page.
     */
    public void start() {
        mContactMemberProtocol = new PimApi.ContactMemberApi(AccountUtils.getBduss());
        String username = AccountUtils.getUsername();
        // Per-user key, so accounts on the same device keep separate cursors;
        // DiffAddressProcessTask writes under the same key.
        String key = username + "contact_member_cursor";
        String cursor = UtilConfig.getString(key, null);
        getServerDiff(cursor, new Diff<ContactMember>());
    }

    /**
     * Pages recursively. Each successful page is appended to the same serverDiff, and while
     * hasMore is set the next page is requested with that page's cursor; only the last page moves
     * on to pruning and merging.
     */
    private void getServerDiff(final String cursor, final Diff<ContactMember> serverDiff) {
        mContactMemberProtocol.diff(cursor, new AbstractOnResultListener<Diff<ContactMember>>() {
            @Override
            public void onSuccess(Diff<ContactMember> data) {
                serverDiff.addAll(data);
                // Updated on every page, so after the last page it holds the cursor to save at the
                // end of the pass.
                mCursor = data.cursor;
                if (data.hasMore) {
                    getServerDiff(data.cursor, serverDiff);
                } else {
                    NetDiskLog.i(TAG, "server member diff:" + serverDiff);
                    // Members already recorded in the local database, used only to prune
                    // serverDiff before merging.
                    List<ContactMember> membersInLDB = new CDiffContactMemberHelper(NetDiskApplication.getInstance())
                            .getAllLDBContactMembers();
                    // Prunes serverDiff in place; the same pruned object later feeds the merge,
                    // the sync count and DiffAddressProcessTask.
                    removeDuplicate(serverDiff, membersInLDB);
                    // Everything from here on runs in the callback of GetLocalDiffTask, once the
                    // local diff has been computed on a background database task.
                    new DBAsyncTask<>(new DBListener<Diff<ContactMember>>() {
                        @Override
                        public void onSuccess(Diff<ContactMember> localDiff) {
                            NetDiskLog.i(TAG, "local member diff:" + localDiff);
                            Diff<ContactMember> mergedDiff = new Diff<ContactMember>();
                            MergeContactMember merge = new MergeContactMember();
                            // mergedDiff is the output of both calls: type 1 is passed for the two
                            // added lists and type 2 for the two deleted lists.
                            merge.merge(serverDiff.added, localDiff.added, mergedDiff, 1);
                            merge.merge(serverDiff.deleted, localDiff.deleted, mergedDiff, 2);

                            NetDiskLog.i(TAG, "merge complete /nserver contact diff: " + serverDiff.toString(false)
                                    + "\nlocal contact diff: " + localDiff.toString(false));

                            // The sizes are read after the merge calls, so the count reflects
                            // whatever the server and local diffs hold at this point.
                            ProcessState.getInstance().syncCount(serverDiff.getAllSize() + localDiff.getAllSize());

                            // Tasks are queued in this order: merged diff to the database, then
                            // chunked uploads of local additions, then chunked uploads of local
                            // deletions, then the server diff to the address book.
                            List<ProcessTask> tasks = new ArrayList<ProcessTask>();
                            tasks.add(new MemberMergeProcessTask(mergedDiff));
                            // Each local member becomes one SContactMember per luid; an empty
                            // result skips the upload task.
                            List<SContactMember> addedSMembers = toSContactMember(localDiff.added);
                            if (!CollectionUtils.isEmpty(addedSMembers)) {
                                List<SContactMember>[] lists = CollectionUtils.split(addedSMembers, UPLOAD_SIZE);
                                tasks.add(new AddProcessTask(lists));
                            }
                            List<SContactMember> deletedSMembers = toSContactMember(localDiff.deleted);
                            if (!CollectionUtils.isEmpty(deletedSMembers)) {
                                List<SContactMember>[] lists = CollectionUtils.split(deletedSMembers, UPLOAD_SIZE);
                                tasks.add(new DeleteProcessTask(lists));
                            }
                            // Queued even when the server diff is empty, because this task also
                            // saves the cursor and reports completion of the chain through finish.
                            tasks.add(new DiffAddressProcessTask(serverDiff));
                            processTaskManager = new ProcessTaskManager(tasks);
                            // Registers this object so end runs once the manager has finished the
                            // queue.
                            processTaskManager.setListener(ContactMemberProcess.this);
                            processTaskManager.execute();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            NetDiskLog.i(TAG, "local member diff failed");
                        }
                    }).execute(new GetLocalDiffTask());
                }
            }

            // Strips from serverDiff what the local database already reflects. For added members,
            // each guid a local member with the same ggid already holds is removed, and a member
            // left with no guids is dropped. For example, server G with guids [a, b] against local
            // G with [a] leaves G with [b]. For deleted members, only guids that a local member
            // with the same ggid holds are kept. For example, server G with guids [a, c] against
            // local G with [a, b] leaves G with [a]. A deleted member with no matching local
            // member, or with no guids left, is dropped.
            private void removeDuplicate(Diff<ContactMember> serverDiff, List<ContactMember> members) {
                Iterator<ContactMember> it = serverDiff.added.iterator();
                while (it.hasNext()) {
                    ContactMember serverMember = it.next();
                    for (ContactMember localMember : members) {
                        // A null ggid never matches, so such a server member keeps all its guids
                        // here.
                        if (serverMember.ggid != null && serverMember.ggid.equals(localMember.ggid)) {
                            Iterator<String> guids = serverMember.guidList.iterator();
                            while (guids.hasNext()) {
                                String serverGuid = guids.next();
                                for (String localGuid : localMember.guidList) {
                                    if (serverGuid != null && serverGuid.equals(localGuid)) {
                                        // Break after the first equal local guid, because the
                                        // server guid has already been removed and must not be
                                        // removed twice.
                                        guids.remove();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Also drops a server member that arrived with an empty guidList, whether or
                    // not it matched.
                    if (serverMember.guidList.size() == 0) {
                        it.remove();
                    }
                }
                it = serverDiff.deleted.iterator();
                while (it.hasNext()) {
                    ContactMember serverMember = it.next();
                    boolean hasMember = false;
                    for (ContactMember localMember : members) {
                        if (serverMember.ggid != null && serverMember.ggid.equals(localMember.ggid)) {
                            hasMember = true;
                            // Filtering repeats for each local member with the same ggid, so when
                            // several match, only guids found in every one of them survive.
                            Iterator<String> serverGuids = serverMember.guidList.iterator();
                            while (serverGuids.hasNext()) {
                                String serverGuid = serverGuids.next();
                                boolean hasGuid = false;
                                for (String localGuid : localMember.guidList) {
                                    if (serverGuid != null && serverGuid.equals(localGuid)) {
                                        hasGuid = true;
                                    }
                                }
                                if (!hasGuid) {
                                    serverGuids.remove();
                                }
                            }
                        }
                    }
                    // Deletions for members absent from the local database are discarded, since
                    // there is nothing local to remove.
                    if (!hasMember || serverMember.guidList.size() == 0) {
                        it.remove();
                    }
                }
                NetDiskLog.i(TAG, "remove duplicate complete /n server member diff:" + serverDiff);
            }
        });
    }

    /**
     * Flattens members into one SContactMember per luid, pairing luids and guids by position and
     * copying lgid and ggid to each. For example, luids [l1, l2] with guids [g1] give (l1, g1) and
     * (l2) with no guid set.
     */
    private List<SContactMember> toSContactMember(List<ContactMember> list) {
        List<SContactMember> mLists = new ArrayList<SContactMember>();
        for (ContactMember member : list) {
            int index = 0;
            for (String luid : member.luidList) {
                SContactMember sMember = new SContactMember();
                sMember.setLgid(member.lgid);
                sMember.setLuid(luid);
                sMember.setGgid(member.ggid);
                if (member.guidList.size() > index) {
                    sMember.setGuid(member.guidList.get(index));
                }
                mLists.add(sMember);
                ++index;
            }
        }
        return mLists;
    }

    /**
     * Copies lgid and luid from the sent entries onto the members the server reported as done,
     * matching by ggid and guid, so an entry the server refused is not recorded. Each matched
     * entry is removed from source, which is the task's own chunk, so it attaches to one member
     * only. Members with a null ggid get nothing.
     */
    private void setLid(List<SContactMember> source, List<ContactMember> target) {
        for (ContactMember contactMember : target) {
            for (Iterator<SContactMember> it = source.iterator(); it.hasNext(); ) {
                SContactMember sContactMember = it.next();
                if (contactMember.ggid != null && contactMember.ggid.equals(sContactMember.getGgid())
                        && contactMember.guidList.contains(sContactMember.getGuid())) {
                    contactMember.lgid = sContactMember.getLgid();
                    contactMember.luidList.add(sContactMember.getLuid());
                    it.remove();
                }
            }
        }
    }

    /**
     * Shows the completion notification only if a change was flagged during the pass, then clears
     * the flag so the next pass reports only its own changes; the pass is then counted and marked
     * successful.
     */
    @Override
    public void end() {
        if (ProcessState.getInstance().change) {
            NotificationUtil.pimEnd(
                    NetDiskApplication.getInstance(),
                    NetDiskApplication.getInstance().getString(R.string.pim_end));
            ProcessState.getInstance().change = false;
        }
        NetDiskLog.i(TAG, "PIM DONE!!!");
        NetdiskStatisticsLog.updateCount("pim_success_all");
        ProcessState.getInstance().end(true);
    }

    /**
     * Writes the pruned server diff into the address book on a dedicated HandlerThread, posting a
     * single message and quitting the looper once it is handled.
     */
    private class DiffAddressProcessTask extends ProcessTask {

        private static final int SAVE_ADDRESS = 0;

        private Diff<ContactMember> serverDiff;

        public DiffAddressProcessTask(Diff<ContactMember> serverDiff) {
            this.serverDiff = serverDiff;
        }

        @Override
        public void process() {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == SAVE_ADDRESS) {
                        // The observer is detached while the address book is written, so these
                        // writes are not delivered to ContactObserver; it is attached again on
                        // both the success and the failure path.
                        NetDiskApplication.getInstance().getContentResolver()
                                .unregisterContentObserver(ContactObserver.getInstance());
                        // Only status 200 counts as success; any other status ends the pass as
                        // failed without saving the cursor.
                        if (new RecordDiff2AddressTask().process(serverDiff).statusCode == 200) {
                            NetDiskLog.i(TAG, "add members to address: " + serverDiff.toString(false));
                            // The cursor is stored only while PIM permission is held; without it
                            // the next run pages again from the previous cursor.
                            if (PimPemission.hasPimPemission()) {
                                String username = AccountUtils.getUsername();
                                String key = username + "contact_member_cursor";
                                UtilConfig.putString(key, mCursor);
                                UtilConfig.commit();
                            }
                            finish();
                        } else {
                            NetDiskLog.i(TAG, "add members to address failed");
                            ProcessState.getInstance().end(false);
                        }
                        NetDiskApplication.getInstance().getContentResolver()
                                .registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false,
                                        ContactObserver.getInstance());
                        // Quits the looper after the one message, so the thread started in process
                        // ends.
                        getLooper().quit();
                    }
                }
            };
            handler.sendEmptyMessage(SAVE_ADDRESS);
        }
    }

    /**
     * Uploads the first chunk of local additions. After the successful members are written to the
     * database, it queues a new AddProcessTask holding the remaining chunks, so three chunks are
     * sent by three tasks in turn.
     */
    private class AddProcessTask extends ProcessTask {

        private List<SContactMember>[] lists;

        private List<SContactMember> addSContactMembers;

        public AddProcessTask(List<SContactMember>[] lists) {
            this.lists = lists;

            // A null or empty array leaves addSContactMembers null; getServerDiff creates this
            // task only for a non-empty list.
            if (lists != null && lists.length > 0) {
                this.addSContactMembers = lists[0];
            }
        }

        @Override
        public void process() {
            mContactMemberProtocol.add(addSContactMembers, new AbstractOnResultListener<List<Pair<Integer,
                        ContactMember>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, ContactMember>>[] data) {
                    List<ContactMember> successMembers = new ArrayList<ContactMember>();
                    for (Iterator<Pair<Integer, ContactMember>> iterator = data[0].iterator(); iterator.hasNext(); ) {
                        Pair<Integer, ContactMember> pair = iterator.next();
                        successMembers.add(pair.second);
                    }
                    // Copies local ids onto the accepted members so that AddTask records them with
                    // both local and server ids.
                    setLid(addSContactMembers, successMembers);
                    new DBAsyncTask<>(new DBListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            NetDiskLog.i(TAG, "add members to DB success");

                            // The remaining chunks go into a new task queued before this one calls
                            // finish; with one chunk left, nothing more is queued.
                            if (lists.length > 1) {
                                // Drops the first element: an array of length 3 becomes length 2,
                                // holding the old lists[1] and lists[2].
                                List<SContactMember>[] tempLists = new ArrayList[lists.length - 1];
                                System.arraycopy(lists, 1, tempLists, 0, lists.length - 1);
                                processTaskManager.addTaskAndExecute(new AddProcessTask(tempLists));
                            }
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            NetDiskLog.i(TAG, "add members to DB failed");
                        }
                    }).execute(new AddTask(), successMembers);

                    // Failures are scanned right after the database task is launched, without
                    // waiting for it; the break shows the out-of-space toast at most once per
                    // response.
                    List<Pair<Integer, ContactMember>> failedMembers = data[1];
                    if (CollectionUtils.isNotEmpty(failedMembers)) {
                        for (Iterator<Pair<Integer, ContactMember>> iterator = failedMembers.iterator();
                                iterator.hasNext(); ) {
                            Pair<Integer, ContactMember> pair = iterator.next();
                            // 31703: the server address book has no space left
                            if (pair.first.intValue() == 31703) {
                                ToastHelper.showToast(R.string.address_out_of_space);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same chunk chaining as AddProcessTask, applied to local deletions. Accepted deletions are
     * removed from the database by DeleteTask, and members the server reports with code 31701 are
     * removed from the local member table as well.
     */
    private class DeleteProcessTask extends ProcessTask {

        private List<SContactMember>[] lists;

        private List<SContactMember> deleteSContactMembers;

        public DeleteProcessTask(List<SContactMember>[] lists) {
            this.lists = lists;

            if (lists != null && lists.length > 0) {
                this.deleteSContactMembers = lists[0];
            }
        }

        @Override
        public void process() {
            // An empty or missing chunk finishes at once, so the chain still advances without a
            // request.
            if (CollectionUtils.isEmpty(deleteSContactMembers)) {
                finish();
                return;
            }
            mContactMemberProtocol.delete(deleteSContactMembers,
                    new AbstractOnResultListener<List<Pair<Integer, ContactMember>>[]>() {
                        @Override
                        public void onSuccess(List<Pair<Integer, ContactMember>>[] data) {
                            List<ContactMember> successMembers = new ArrayList<ContactMember>();
                            for (Iterator<Pair<Integer, ContactMember>> iterator = data[0].iterator();
                                    iterator.hasNext(); ) {
                                Pair<Integer, ContactMember> pair = iterator.next();
                                successMembers.add(pair.second);
                            }
                            // Only members the server confirmed receive local ids, so only they
                            // reach DeleteTask.
                            setLid(deleteSContactMembers, successMembers);
                            new DBAsyncTask<>(new DBListener<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    NetDiskLog.i(TAG, "delete members from DB success");
                                    if (lists.length > 1) {
                                        List<SContactMember>[] tempLists = new ArrayList[lists.length - 1];
                                        System.arraycopy(lists, 1, tempLists, 0, lists.length - 1);
                                        processTaskManager.addTaskAndExecute(new DeleteProcessTask(tempLists));
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    NetDiskLog.i(TAG, "delete members from DB failed");
                                }
                            }).execute(new DeleteTask(), successMembers);

                            List<Pair<Integer, ContactMember>> failedMembers = data[1];
                            if (CollectionUtils.isNotEmpty(failedMembers)) {
                                List<ContactMember> notExistContacts = new ArrayList<ContactMember>();
                                for (Iterator<Pair<Integer, ContactMember>> iterator = failedMembers.iterator();
                                        iterator.hasNext(); ) {
                                    Pair<Integer, ContactMember> pair = iterator.next();
                                    // 31701: the member does not exist on the server
                                    if (pair.first.intValue() == 31701) {
                                        notExistContacts.add(pair.second);
                                    }
                                }
                                // Runs directly on the callback thread, not through DBAsyncTask,
                                // and is called even when no failure carried code 31701.
                                new ContactMemberDBManager().delete(notExistContacts);
                            }
                        }
                    });
        }
    }

    /**
     * Writes the merged diff to the database through RecordDiff2DBTask on a background task and
     * finishes only on success.
     */
    private class MemberMergeProcessTask extends ProcessTask {

        private Diff<ContactMember> mergedDiff;

        public MemberMergeProcessTask(Diff<ContactMember> mergedDiff) {
            this.mergedDiff = mergedDiff;
        }

        @Override
        public void process() {
            new DBAsyncTask<>(new DBListener<Void>() {
                @Override
                public void onSuccess(Void data) {
                    NetDiskLog.i(TAG, "merged members to DB:" + mergedDiff.toString(false));
                    finish();
                }

                @Override
                public void onFailed(int errorCode) {
                    NetDiskLog.i(TAG, "merged members to DB failed");
                }
            }).execute(new RecordDiff2DBTask(), mergedDiff);
        }
    }
}
