/*
 * Synchronizes contact groups between the phone and the cloud in one pass, then starts member
 * sync. start reads a per-account cursor and pages through the server's group diff. The combined
 * diff is pruned against groups already in the local database and merged with the local diff on a
 * background handler. The merge result becomes a queue of tasks run by a ProcessTaskManager: write
 * the merge to the database, upload local adds, updates and deletes in batches, then write the
 * server diff into the phone address book and save the cursor. When the manager reports
 * completion, end runs and hands off to ContactMemberProcess.
 */
package com.baidu.netdisk.pim;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Pair;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.PimMergeArgs;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.database.manager.pim.ContactGroupDBManager;
import com.baidu.netdisk.io.PimApi;
import com.baidu.netdisk.pim.bean.ContactGroup;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBAsyncTask;
import com.baidu.netdisk.pim.task.DBListener;
import com.baidu.netdisk.pim.task.contactGroup.AddTask;
import com.baidu.netdisk.pim.task.contactGroup.DeleteTask;
import com.baidu.netdisk.pim.task.contactGroup.GetLocalDiffTask;
import com.baidu.netdisk.pim.task.contactGroup.RecordDiff2AddressTask;
import com.baidu.netdisk.pim.task.contactGroup.RecordDiff2DBTask;
import com.baidu.netdisk.pim.task.contactGroup.UpdateTask;
import com.baidu.netdisk.service.ContactObserver;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the ProcessTaskListener of its own task queue, so end is the callback that fires after
 * every queued task has called finish.
 */
public class ContactGroupProcess implements ProcessTaskListener {
    private static final String TAG = "ContactGroupProcess";

    /**
     * Batch size passed to CollectionUtils.split for each upload list. Each upload task sends only
     * its first batch and queues a new task for the remaining ones.
     */
    private static final int UPLOAD_SIZE = 100;

    /**
     * Created in start and used by every network call, including those made by the inner tasks, so
     * start must run before any task is processed.
     */
    private PimApi.ContactGroupApi mContactGroupProtocol;
    /**
     * Holds the cursor of the last server page received. It is persisted only after the address
     * book write succeeds, so a failed sync repeats from the previously saved cursor.
     */
    private String mCursor;
    /**
     * Read by end, which copies these pairs through PimDBService only when the list is non-empty.
     */
    private List<Pair<ContactGroup, ContactGroup>> conflictGroups = new ArrayList<Pair<ContactGroup, ContactGroup>>();
    /**
     * Assigned just before execute is called, so the upload tasks can rely on it when they queue
     * follow-up batches from their callbacks.
     */
    private ProcessTaskManager processTaskManager;

    /**
     * 开始同步通讯录群组
     */
    public void start() {
        // Authenticates every group API call with the current account's BDUSS.
        mContactGroupProtocol = new PimApi.ContactGroupApi(AccountUtils.getBduss());

        // The key is the username plus a fixed suffix, so each account keeps its own cursor. A
        // null value means this account has no earlier group sync.
        String cursor = UtilConfig.getString(AccountUtils.getUsername() + "contact_group_cursor", null);


        Diff<ContactGroup> serverDiff = new Diff<ContactGroup>();
        // A missing cursor marks a first sync. One Diff object is shared across all page requests
        // so the results accumulate in it.
        getServerDiff(cursor, cursor == null, serverDiff);
    }

    /**
     * Fetches one page per call and appends it to serverDiff, then calls itself with the returned
     * cursor while hasMore is true. firstRequest keeps its initial value through every page.
     */
    private void getServerDiff(String cursor,final boolean firstRequest, final Diff<ContactGroup> serverDiff) {
        mContactGroupProtocol.diff(cursor, new AbstractOnResultListener<Diff<ContactGroup>>() {
            @Override
            public void onSuccess(Diff<ContactGroup> data) {
                // 请求服务端成功后，累积分页返回的差异数据
                serverDiff.addAll(data);
                // Overwritten on every page, so once paging stops it holds the cursor from the
                // last page.
                mCursor = data.cursor;
                if (data.hasMore) {
                    getServerDiff(data.cursor, firstRequest, serverDiff);
                } else {
                    // On a first sync there is no local baseline to update, so server updates are
                    // treated as additions. For example, 3 added and 2 updated become 5 added and
                    // 0 updated.
                    if (firstRequest) {
                        serverDiff.added.addAll(serverDiff.updated);
                        serverDiff.updated.clear();
                    }
                    NetDiskLog.i(TAG, "server group diff: " + serverDiff.toString(false));


                    // 去除重复数据
                    List<ContactGroup> groupsInLDB = PimDBService.getInstance().getLDBGroups();
                    // Runs before the merge, so groups that the local database already holds in
                    // the same state are not applied a second time.
                    removeDuplicate(serverDiff, groupsInLDB);
                    NetDiskLog.i(TAG, "server group diff: " + serverDiff.toString(false));

                    // 获取本地通讯录群组
                    new DBAsyncTask<>(new DBListener<Diff<ContactGroup>>() {
                        @Override
                        public void onSuccess(Diff<ContactGroup> localDiff) {
                            // localDiff comes from GetLocalDiffTask, run through a DBAsyncTask,
                            // and is passed straight to the merge handler together with the pruned
                            // server diff.
                            NetDiskLog.i(TAG, "local group diff: " + localDiff.toString(false));

                            // 合并两部分的数据
                            PimMergeHandler<ContactGroup> mergeHandler = new PimMergeHandler<ContactGroup>(NetDiskApplication.getInstance(),
                                    new MergeContactGroup(serverDiff, localDiff),
                                    new AbstractAsyncHandler.TaskCompleteListener<PimMergeArgs<ContactGroup>>() {
                                        @Override
                                        public void taskComplete(PimMergeArgs<ContactGroup> simpleDiff) {
                                            // A null result from the merge handler ends the whole
                                            // sync as failed, and no tasks are queued.
                                            if (simpleDiff == null) {
                                                ProcessState.getInstance().end(false);
                                                return;
                                            }

                                            List<ProcessTask> task = new ArrayList<ProcessTask>();

                                            // The three diffs are read back from the merge result,
                                            // so every later step uses the versions the handler
                                            // returns rather than the ones passed to taskStart.
                                            Diff<ContactGroup> mergeDiff = simpleDiff.getMergeDiff();
                                            Diff<ContactGroup> localDiff = simpleDiff.getcDiff();
                                            Diff<ContactGroup> serverDiff = simpleDiff.getsDiff();
                                            NetDiskLog.i(TAG, "merge complete "
                                                    + "\nserver group diff: " + serverDiff.toString(false)
                                                    + "\nlocal group diff: " + localDiff.toString(false));

                                            // 合并完成之后，将当前已经同步到手机的数据个数记录下来，为后续的展示数据做基础。
                                            ProcessState.getInstance().syncCount(serverDiff.getAllSize()
                                                    + localDiff.getAllSize());

                                            // syncCount has already been recorded by this point. A
                                            // null merge result still ends the sync as failed
                                            // before any upload task is built.
                                            if (mergeDiff == null) {
                                                // 合并结果为空，结束同步
                                                ProcessState.getInstance().end(false);
                                                return ;
                                            } else {

                                                // 合并完成之后的任务就是将合并的数据写入到本地数据库中，并且进行后续数据同步的任务
                                                task.add(new GroupMergeProcessTask(mergeDiff));
                                            }

                                            // 同步本地数据到云端的时候，不需要进行数据库操作，所有的操作放在任务完成之后，每个任务的返回
                                            // 为最终实际的操作记录出来，同一组可能会出现操作任务为空的情况。
                                            List<ContactGroup> addedGroups = localDiff.added;
                                            // Each upload task is added only when its list is
                                            // non-empty. The queue is therefore merge, add,
                                            // update, delete and address write, with any empty
                                            // middle step left out.
                                            if (!CollectionUtils.isEmpty(addedGroups)) {
                                                List<ContactGroup>[] lists = CollectionUtils.split(addedGroups, UPLOAD_SIZE);
                                                task.add(new AddProcessTask(lists));
                                            }

                                            List<ContactGroup> updatedGroups = localDiff.updated;
                                            if (!CollectionUtils.isEmpty(updatedGroups)) {
                                                List<ContactGroup>[] lists = CollectionUtils.split(updatedGroups, UPLOAD_SIZE);
                                                task.add(new UpdateProcessTask(lists));
                                            }

                                            List<ContactGroup> deletedGroups = localDiff.deleted;
                                            if (!CollectionUtils.isEmpty(deletedGroups)) {
                                                List<ContactGroup>[] lists = CollectionUtils.split(deletedGroups, UPLOAD_SIZE);
                                                task.add(new DeleteProcessTask(lists));
                                            }

                                            // 将服务端差异数据写入手机通讯录
                                            task.add(new DiffAddressProcessTask(serverDiff));

                                            // Tasks are handed over in the order they were added.
                                            // The manager notifies this object when all of them
                                            // are done.
                                            processTaskManager = new ProcessTaskManager(task);
                                            processTaskManager.setListener(ContactGroupProcess.this);
                                            processTaskManager.execute();
                                            return ;
                                        }
                                    });

                            // Starts the merge. Its result arrives in the taskComplete callback
                            // defined above.
                            mergeHandler.taskStart(new PimMergeArgs<ContactGroup>(serverDiff, localDiff));
                        }

                        // A failure to read the local diff only logs here. No tasks are built and
                        // ProcessState is not ended in this branch.
                        @Override
                        public void onFailed(int errorCode) {
                            // 本地获取失败
                            NetDiskLog.i(TAG, "group server diff failed");
                        }
                    }).execute(new GetLocalDiffTask());
                }
            }
        });
    }

    /** 去除重复数据 */
    private void removeDuplicate(Diff<ContactGroup> serverDiff, List<ContactGroup> groupsInLDB) {
        // Added and updated server entries are dropped when a database group has the same ggid and
        // an equal smtime. Deleted entries are kept only if their ggid exists in the database at
        // all. With an empty database, every server delete is dropped because there is nothing to
        // remove, while adds and updates are kept.
        if (CollectionUtils.isNotEmpty(groupsInLDB)) {
            for (Iterator<ContactGroup> addedIterator = serverDiff.added.iterator(); addedIterator.hasNext(); ) {
                ContactGroup groupAdded = addedIterator.next();
                for (ContactGroup group : groupsInLDB) {
                    // For example, a server entry with ggid g1 and smtime 500 is removed when the
                    // database holds g1 at 500, but kept when it holds g1 at 600.
                    if (group.ggid != null && group.ggid.equals(groupAdded.ggid)
                            && group.smtime == groupAdded.smtime) {
                        addedIterator.remove();
                        break;
                    }
                }
            }
            for (Iterator<ContactGroup> updatedIterator = serverDiff.updated.iterator(); updatedIterator.hasNext(); ) {
                ContactGroup groupUpdated = updatedIterator.next();
                for (ContactGroup group : groupsInLDB) {
                    if (group.ggid != null && group.ggid.equals(groupUpdated.ggid)
                            && group.smtime == groupUpdated.smtime) {
                        updatedIterator.remove();
                        break;
                    }
                }
            }
            // Deletes ignore smtime and only check that the group is present locally.
            for (Iterator<ContactGroup> deletedIterator = serverDiff.deleted.iterator(); deletedIterator.hasNext(); ) {
                boolean have = false;
                ContactGroup groupDeleted = deletedIterator.next();
                for (ContactGroup group : groupsInLDB) {
                    if (group.ggid != null && group.ggid.equals(groupDeleted.ggid)) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    deletedIterator.remove();
                }
            }
        } else {
            serverDiff.deleted.clear();
        }
        NetDiskLog.i(TAG, "remove duplicate complete");
    }

    /**
     * Removes from list every group whose lgid matches a failed pair's lgid, so only groups the
     * server accepted reach the later database write. Groups with a null lgid are never removed.
     */
    private void removeFailedData(List<Pair<Integer, ContactGroup>> data, List<ContactGroup> list) {
        for (Iterator<ContactGroup> iterator = list.iterator(); iterator.hasNext();) {
            ContactGroup sourceContactGroup = iterator.next();
            for (Pair<Integer, ContactGroup> pair : data) {
                ContactGroup failedContactGroup = pair.second;
                if (sourceContactGroup.lgid != null && sourceContactGroup.lgid.equals(failedContactGroup.lgid)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Called after the last queued task finishes. Member sync is started only from here, so it
     * runs after the group sync has completed.
     */
    @Override
    public void end() {
        if (CollectionUtils.isNotEmpty(conflictGroups)) {
            PimDBService.getInstance().copyCDBContacts(conflictGroups);
        }
        NetDiskLog.i(TAG, "GROUP DONE!");
        new ContactMemberProcess().start();
    }

    /**
     * First task in the queue. It writes the merged diff to the database through
     * RecordDiff2DBTask.
     */
    private class GroupMergeProcessTask extends ProcessTask {

        private Diff<ContactGroup> mergeDiff;

        public GroupMergeProcessTask(Diff<ContactGroup> mergeDiff) {
            this.mergeDiff = mergeDiff;
        }

        @Override
        public void process() {
            // merge 完成之后数据写入到数据库中
            new DBAsyncTask<>(new DBListener<Void>() {
                @Override
                public void onSuccess(Void data) {
                    NetDiskLog.i(TAG, "merged groups to DB:" + mergeDiff.toString(false));
                    // finish is called only on success, which lets the manager move on to the next
                    // task.
                    finish();
                }

                @Override
                public void onFailed(int errorCode) {
                    NetDiskLog.i(TAG, "merged groups to DB failed");
                }
            }).execute(new RecordDiff2DBTask(), mergeDiff);
        }
    }

    /**
     * lists is the array of batches produced by split. Each instance uploads only lists[0] and
     * chains a new instance for the rest.
     */
    private class AddProcessTask extends ProcessTask {

        private List<ContactGroup> addGroups;
        private List<ContactGroup>[] lists;

        public AddProcessTask(List<ContactGroup>[] lists) {
            this.lists = lists;
            // A null or empty array leaves addGroups null, and process then finishes at once.
            if (lists != null && lists.length > 0) {
                addGroups = lists[0];
            }
        }

        @Override
        public void process() {
            if (CollectionUtils.isEmpty(addGroups)) {
                finish();
                return;
            }

            // The result array holds successes at index 0 and failures at index 1. Each pair holds
            // an integer code and a group.
            mContactGroupProtocol.add(addGroups, new AbstractOnResultListener<List<Pair<Integer, ContactGroup>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, ContactGroup>>[] data) {
                    List<Pair<Integer, ContactGroup>> failedGroups = data[1];
                    // Failures are removed first, and then server ids and times are copied. This
                    // way the AddTask database write stores only accepted groups, and they carry
                    // their new ggid.
                    removeFailedData(failedGroups, addGroups);
                    setGgidAndGTime(data[0], addGroups);
                    new DBAsyncTask<>(new DBListener<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            NetDiskLog.i(TAG, "add groups to DB success");

                            // For example, with 3 batches this queues a task holding batches 2 and
                            // 3, and that task later queues one holding batch 3, so only one batch
                            // is in flight at a time.
                            if (lists.length > 1) {
                                List<ContactGroup>[] tempLists = new ArrayList[lists.length - 1];
                                System.arraycopy(lists, 1, tempLists, 0, lists.length - 1);
                                // 加入其他组
                                processTaskManager.addTaskAndExecute(new AddProcessTask(tempLists));
                            }
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            NetDiskLog.i(TAG, "add groups to DB failed");
                        }
                    }).execute(new AddTask(), addGroups);

                    // The break stops after the first matching failure, so the toast is shown at
                    // most once per batch.
                    if (CollectionUtils.isNotEmpty(failedGroups)) {
                        for (Pair<Integer, ContactGroup> pair : failedGroups) {
                            // 31683: 云端通讯录空间不足
                            if (pair.first.intValue() == 31683) {
                                ToastHelper.showToast(R.string.address_out_of_space);
                                break;
                            }
                        }
                    }
                }
            });
        }

        /**
         * Matches on lgid because newly added groups have no ggid until the server assigns one.
         * sctime is filled in only when it is still 0, while smtime is always replaced with the
         * server value.
         */
        private void setGgidAndGTime(List<Pair<Integer, ContactGroup>> data, List<ContactGroup> target) {
            for (ContactGroup targetContactGroup : target) {
                for (Pair<Integer, ContactGroup> pair : data) {
                    ContactGroup sourceContactGroup = pair.second;
                    if (sourceContactGroup.lgid != null && sourceContactGroup.lgid.equals(targetContactGroup.lgid)) {
                        targetContactGroup.ggid = sourceContactGroup.ggid;
                        if (targetContactGroup.sctime == 0) {
                            targetContactGroup.sctime = sourceContactGroup.sctime;
                        }
                        targetContactGroup.smtime = sourceContactGroup.smtime;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same batching scheme as AddProcessTask, but it sends local updates for groups that already
     * have a ggid.
     */
    private class UpdateProcessTask extends ProcessTask {

        private List<ContactGroup> updateGroups;
        private List<ContactGroup>[] lists;

        public UpdateProcessTask(List<ContactGroup>[] lists) {
            this.lists = lists;
            if (lists != null && lists.length > 0) {
                updateGroups = lists[0];
            }
        }

        @Override
        public void process() {
            if (CollectionUtils.isEmpty(updateGroups)) {
                finish();
                return;
            }

            mContactGroupProtocol.update(updateGroups,
                    new AbstractOnResultListener<List<Pair<Integer, ContactGroup>>[]>() {
                        @Override
                        public void onSuccess(List<Pair<Integer, ContactGroup>>[] data) {
                            List<Pair<Integer, ContactGroup>> failedGroups = data[1];
                            removeFailedData(failedGroups, updateGroups);
                            // Server times are copied after the failures are removed, so
                            // UpdateTask writes only the groups the server accepted.
                            setGTime(data[0], updateGroups);
                            new DBAsyncTask<>(new DBListener<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    NetDiskLog.i(TAG, "update groups to DB success");

                                    if (lists.length > 1) {
                                        List<ContactGroup>[] tempLists = new ArrayList[lists.length - 1];
                                        System.arraycopy(lists, 1, tempLists, 0, lists.length - 1);
                                        // 加入其他组
                                        processTaskManager.addTaskAndExecute(new UpdateProcessTask(tempLists));
                                    }

                                    finish();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    NetDiskLog.i(TAG, "update groups to DB failed");
                                }
                            }).execute(new UpdateTask(), updateGroups);

                            // Groups rejected with the not-exist code are deleted from the group
                            // database and queued again as additions. They were already removed
                            // from updateGroups, so UpdateTask does not touch them.
                            if (CollectionUtils.isNotEmpty(failedGroups)) {
                                List<ContactGroup> notExistContacts = new ArrayList<ContactGroup>();
                                for (Pair<Integer, ContactGroup> pair : failedGroups) {
                                    // 31681: 云端群组不存在
                                    if (pair.first.intValue() == 31681) {
                                        notExistContacts.add(pair.second);
                                    }
                                }
                                // Called even when no failure carried that code, in which case the
                                // list passed in is empty.
                                new ContactGroupDBManager().delete(notExistContacts);
                                // 数据丢失，加入到任务中
                                if (CollectionUtils.isNotEmpty(notExistContacts)) {
                                    List<ContactGroup>[] lists = CollectionUtils.split(notExistContacts, UPLOAD_SIZE);
                                    processTaskManager.addTaskAndExecute(new AddProcessTask(lists));
                                }
                            }
                        }

                        // Matches on ggid rather than lgid, because updated groups already carry
                        // their server id. sctime is kept if it is already set.
                        private void setGTime(List<Pair<Integer, ContactGroup>> data, List<ContactGroup> target) {
                            for (ContactGroup targetContactGroup : target) {
                                for (Pair<Integer, ContactGroup> pair : data) {
                                    ContactGroup sourceContactGroup = pair.second;
                                    if (sourceContactGroup.ggid != null
                                            && sourceContactGroup.ggid.equals(targetContactGroup.ggid)) {
                                        if (targetContactGroup.sctime == 0) {
                                            targetContactGroup.sctime = sourceContactGroup.sctime;
                                        }
                                        targetContactGroup.smtime = sourceContactGroup.smtime;
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Same batching scheme, for groups deleted on the phone. The server response adds no fields to
     * the groups.
     */
    private class DeleteProcessTask extends ProcessTask {

        private List<ContactGroup> deleteGroups;
        private List<ContactGroup>[] lists;

        public DeleteProcessTask(List<ContactGroup>[] lists) {
            this.lists = lists;
            if (lists != null && lists.length > 0) {
                deleteGroups = lists[0];
            }
        }

        @Override
        public void process() {
            if (CollectionUtils.isEmpty(deleteGroups)) {
                finish();
                return;
            }

            mContactGroupProtocol.delete(deleteGroups,
                    new AbstractOnResultListener<List<Pair<Integer, ContactGroup>>[]>() {
                        @Override
                        public void onSuccess(List<Pair<Integer, ContactGroup>>[] data) {
                            // Only failed groups are removed before DeleteTask runs, so groups the
                            // server accepted are deleted from the database.
                            removeFailedData(data[1], deleteGroups);
                            new DBAsyncTask<>(new DBListener<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    NetDiskLog.i(TAG, "delete groups from DB success");

                                    if (lists.length > 1) {
                                        List<ContactGroup>[] tempLists = new ArrayList[lists.length - 1];
                                        System.arraycopy(lists, 1, tempLists, 0, lists.length - 1);
                                        // 加入其他组
                                        processTaskManager.addTaskAndExecute(new DeleteProcessTask(tempLists));
                                    }

                                    finish();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    NetDiskLog.i(TAG, "delete groups from DB failed");
                                }
                            }).execute(new DeleteTask(), deleteGroups);

                            // 处理不存在通讯录
                            if (CollectionUtils.isNotEmpty(data[1])) {
                                // Groups the server reports as not existing are also deleted from
                                // the group database. Unlike in the update path, they are not
                                // queued again.
                                List<ContactGroup> notExistContacts = new ArrayList<ContactGroup>();
                                for (Pair<Integer, ContactGroup> pair : data[1]) {
                                    if (pair.first.intValue() == 31681) {
                                        notExistContacts.add(pair.second);
                                    }
                                }
                                new ContactGroupDBManager().delete(notExistContacts);
                            }
                        }
                    });
        }
    }

    /**
     * Last task in the queue. It writes the server diff into the system address book on a
     * dedicated HandlerThread, so process returns before the write has finished.
     */
    private class DiffAddressProcessTask extends ProcessTask {

        private Diff<ContactGroup> serverDiff;
        /**
         * The only message code the handler below reacts to.
         */
        private static final int SAVE_ADDRESS = 0;

        public DiffAddressProcessTask(Diff<ContactGroup> serverDiff) {
            this.serverDiff = serverDiff;
        }

        @Override
        public void process() {
            // Each call starts a new HandlerThread, and its looper is stopped once the message has
            // been handled.
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            Handler handler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    
                    switch(msg.what){
                        // The contact observer is unregistered during the write, so changes made
                        // by this sync are not seen as user edits. It is registered again on both
                        // the success and the failure branch.
                        case SAVE_ADDRESS:
                            //取消註冊联系人变化监听
                            NetDiskApplication.getInstance().getContentResolver().
                                unregisterContentObserver(ContactObserver.getInstance());
                            // 写入到通讯录中
                            if (new RecordDiff2AddressTask().process(serverDiff).statusCode == 200) {
                                NetDiskLog.i(TAG, "add groups to address: " + serverDiff.toString(false));

                                // The cursor is saved only after a successful write and a
                                // permission check. Otherwise the next sync requests the same
                                // server pages again.
                                if (PimPemission.hasPimPemission()) {
                                    UtilConfig.putString(AccountUtils.getUsername() + "contact_group_cursor", mCursor);
                                    UtilConfig.commit();
                                }

                                finish();
                            } else {
                                NetDiskLog.i(TAG, "add groups to address failed");
                                // On failure the sync ends as failed and finish is not called, so
                                // the manager is never told this task completed.
                                ProcessState.getInstance().end(false);
                            }
                            //重新註冊联系人变化监听
                            NetDiskApplication.getInstance().getContentResolver().
                                  registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, ContactObserver.getInstance());
                            // Quitting the looper ends the thread started in process, since it
                            // handles only this one message.
                            getLooper().quit();

                            break;
                        }
                    }
            };
            // Posts the work to the background thread, so this method returns right away and
            // finish is called later from the handler.
            handler.sendEmptyMessage(SAVE_ADDRESS);
        }
    }
}
