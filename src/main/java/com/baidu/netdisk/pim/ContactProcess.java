/*
 * Runs one contact synchronization pass between the device address book, a local database and the
 * server. start() checks the network and a per-account sync flag, claims the shared ProcessState
 * running flag, then getServerDiff pages through the server diff from the saved cursor, prunes
 * what the local database already holds, fetches the local diff and merges both on a
 * PimMergeHandler. The merge result becomes a list of ProcessTask objects, run by a
 * ProcessTaskManager with this object as its listener: merged data to the DB, avatar and batched
 * uploads of adds, updates and deletes, then writing the server diff into the address book.
 * Batched tasks queue a follow-up task for their remaining batches, and the address-book writer
 * queues downloads of avatars collected through onAddAvatar. The new cursor is saved only after
 * the address-book write succeeds.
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
import com.baidu.netdisk.database.manager.pim.ContactDBManager;
import com.baidu.netdisk.io.PimApi;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.pim.bean.Avatar;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.pim.bean.Diff;
import com.baidu.netdisk.pim.task.DBAsyncTask;
import com.baidu.netdisk.pim.task.DBListener;
import com.baidu.netdisk.pim.task.contact.AddTask;
import com.baidu.netdisk.pim.task.contact.DeleteTask;
import com.baidu.netdisk.pim.task.contact.GetLocalDiffTask;
import com.baidu.netdisk.pim.task.contact.RecordDiff2AddressTask;
import com.baidu.netdisk.pim.task.contact.RecordDiff2DBTask;
import com.baidu.netdisk.pim.task.contact.UpdateTask;
import com.baidu.netdisk.service.ContactObserver;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays three roles. It is a ProcesserHandler whose handle() starts a sync, the avatar listener
 * that PimDBService reports to, and the listener the task manager is given. Per-pass state such as
 * mCursor, mAvatars and processTaskManager lives on the instance, and a restart after a local-diff
 * failure creates a new ContactProcess instead of reusing this one.
 */
public class ContactProcess extends ProcesserHandler implements PimDBService.OnAvatarListener, ProcessTaskListener {

    /**
     * Log tag, also used as the name of the HandlerThread that writes the address book.
     */
    private static final String TAG = "ContactProcess";

    /**
     * 下载头像消息
     */
    private static final int DOWNLOAD_AVATAR_MESSAGE = 12306;

    private static final int RETRY_TIME = 3;//重试次数

    /**
     * 上传数据量
     */
    private static final int UPLOAD_SIZE = 100;

    /**
     * contact api
     */
    private PimApi.ContactApi mContactProtocol;

    /**
     * cursor
     */
    private String mCursor;

    /**
     * 冲突的contact
     */
    private List<Pair<Contact, Contact>> conflictContacts = new ArrayList<>();

    /**
     * 需要下载的头像
     */
    private List<Avatar> mAvatars = new ArrayList<>();

    /**
     * 下载头像Handler
     */
    public Handler mDownloadAvatarHandler;

    /**
     * 任务管理类
     */
    private ProcessTaskManager processTaskManager;

    public void start() {
        // The key joins the current username with "config_address", so the flag is per account,
        // and a missing value counts as off.
        boolean autoSync = UtilConfig.getBoolean(AccountUtils.getUsername() + "config_address", false);
        // Without network, or with auto sync off, start() returns before touching ProcessState, so
        // nothing is marked running.
        if (!NetDiskUtils.hasNetWork(NetDiskApplication.getInstance()) || !autoSync) {
            return;
        }

        // Only a caller that finds the shared flag clear goes on. A start() during a running pass
        // just records hasMore on the shared state and returns.
        if (!ProcessState.getInstance().isRunning()) {
            ProcessState.getInstance().setRunning(true);
        } else {
            NetDiskLog.i(TAG, "PIM is running, please wait.");
            ProcessState.getInstance().hasMore = true;
            return;
        }

        //上传统计
        SettingLogic.getInstance().pimStart();
        // Statistics are updated only after the running flag is claimed, so skipped and
        // overlapping starts are not counted.
        NetdiskStatisticsLog.updateCount("pim_num_all");

        // The API object is built from AccountUtils.getBduss() at the start of each pass, and
        // every later server call in this pass goes through it.
        mContactProtocol = new PimApi.ContactApi(AccountUtils.getBduss());

        //获取Cursor
        String cursor = UtilConfig.getString(AccountUtils.getUsername() + "contact_cursor", null);
        // A missing saved cursor marks this as a first request, which later folds server updates
        // into additions. The empty Diff passed here collects every page.
        getServerDiff(cursor, cursor == null, new Diff<Contact>());
    }

    /**
     * 获取实际更改数据
     *
     * @param cursor
     */
    private void getServerDiff(String cursor, final boolean firstRequest, final Diff<Contact> serverDiff) {
        // Each page is requested with the previous page's cursor and appended into the same
        // serverDiff. While hasMore is true the method calls itself, so pruning, local diffing and
        // merging start only after the last page arrives.
        mContactProtocol.diff(cursor, new AbstractOnResultListener<Diff<Contact>>() {
            @Override
            public void onSuccess(Diff<Contact> data) {

                // A reset from the server clears the shared ProcessState only when this request
                // carried a cursor. The page's data is merged into serverDiff either way.
                if (data.reset) {
                    if (cursor != null) {
                        ProcessState.getInstance().reset();
                    }

                }

                //将多次cursor的数据整合
                serverDiff.addAll(data);

                // mCursor always holds the newest page's cursor. It is written to config only
                // after the address-book write succeeds in DiffAddressProcessTask.
                mCursor = data.cursor;
                if (data.hasMore) {
                    getServerDiff(data.cursor, firstRequest, serverDiff);
                } else {
                    //第一次同步的话添加数据只包含added，如果是修改的话则问题多多
                    if (firstRequest) {
                        // On a first sync, server updates are treated as additions. For example,
                        // pages totalling 5 added and 3 updated end as 8 added and 0 updated.
                        serverDiff.added.addAll(serverDiff.updated);
                        serverDiff.updated.clear();
                    }

                    NetDiskLog.i(TAG, "server contact diff: " + data);

                    // Snapshot of contacts already in the local database, used here only to prune
                    // serverDiff before the merge.
                    List<Contact> contactsInLDB = PimDBService.getInstance().getLDBContacts();

                    removeDuplicate(serverDiff, contactsInLDB);
                    NetDiskLog.i(TAG, "server contact diff: " + data);

                    //获取本地修改数据
                    new DBAsyncTask<>(new DBListener<Diff<Contact>>() {
                        // Called with the local diff once GetLocalDiffTask completes. The pruned
                        // server diff and this local diff are then merged by MergeContact on a
                        // PimMergeHandler.
                        @Override
                        public void onSuccess(Diff<Contact> cDiff) {
                            NetDiskLog.i(TAG, "local contact diff: " + cDiff.toString(false));
                            // 合并
                            new PimMergeHandler<Contact>(NetDiskApplication.getInstance(), new MergeContact(serverDiff, cDiff),
                                    new AbstractAsyncHandler.TaskCompleteListener<PimMergeArgs<Contact>>() {
                                        @Override
                                        public void taskComplete(PimMergeArgs<Contact> arg) {
                                            // A null merge result ends the pass with end(false)
                                            // before any task is built.
                                            if (arg == null) {
                                                ProcessState.getInstance().end(false);
                                                return;
                                            }
                                            
                                            List<ProcessTask> processTasks = new ArrayList<>();

                                            // The merge args carry three diffs: the merged result
                                            // plus the server and local diffs. All tasks below are
                                            // built from these returned objects.
                                            final Diff<Contact> mergeDiff = arg.getMergeDiff();
                                            final Diff<Contact> localDiff = arg.getcDiff();
                                            // This local serverDiff shadows the method parameter
                                            // of the same name, so DiffAddressProcessTask receives
                                            // the diff from the merge args.
                                            final Diff<Contact> serverDiff = arg.getsDiff();

                                            NetDiskLog.i(TAG, "merge complete \nserver contact diff: " +
                                                    serverDiff.toString(false) + "\nlocal contact diff: " + localDiff.toString(false));

                                            //获取总数量
                                            ProcessState.getInstance().syncCount(serverDiff.getAllSize() + localDiff.getAllSize());

                                            //合并冲突
                                            if (mergeDiff == null) {
                                                // syncCount has already been set from both diffs, so
                                                // the total is recorded even when the pass stops
                                                // here.
                                                ProcessState.getInstance().end(false);
                                                return;
                                            }

                                            // Tasks are queued in this order: merged data to the
                                            // DB, avatar adds, batched adds, avatar updates,
                                            // batched updates, deletes, and last the address-book
                                            // write, which itself queues avatar downloads.
                                            processTasks.add(new ContactMergeProcessTask(mergeDiff));

                                            //有头像的增加
                                            List<Contact> addedContacts = localDiff.added;
                                            // split removes avatar-changed contacts from
                                            // addedContacts in place, so afterwards addedContacts
                                            // holds only the plain ones. The avatar task is added
                                            // even for an empty list and then finishes on its
                                            // first message.
                                            List<Contact> addedContactsWithAvatar = split(addedContacts);
                                            processTasks.add(new AddContactWithAvatarProcessTask(addedContactsWithAvatar));

                                            //其余的增加
                                            if (!CollectionUtils.isEmpty(addedContacts)) {
                                                // The plain additions go to CollectionUtils.split
                                                // with UPLOAD_SIZE. AddProcessTask uploads element 0
                                                // of the array and queues a new task for the rest,
                                                // so an array of three lists becomes three chained
                                                // uploads.
                                                List<Contact>[] list = CollectionUtils.split(addedContacts, UPLOAD_SIZE);
                                                processTasks.add(new AddProcessTask(list));
                                            }

                                            //有头像的修改
                                            List<Contact> updatedContacts = localDiff.updated;
                                            // Same in-place split for updates: avatar-changed
                                            // contacts go to the one-by-one task and the rest stay
                                            // in updatedContacts for batching.
                                            List<Contact> updatedContactsWithAvatar = split(updatedContacts);
                                            processTasks.add(new UpdateContactsWithAvatarProcessTask(updatedContactsWithAvatar));

                                            //其余的修改
                                            if (!CollectionUtils.isEmpty(updatedContacts)) {
                                                List<Contact>[] updateContacts = CollectionUtils.split(updatedContacts, UPLOAD_SIZE);
                                                processTasks.add(new UpdateProcessTask(updateContacts));
                                            }


                                            //删除
                                            List<Contact> deletedContacts = localDiff.deleted;
                                            // Deletions have no avatar path and go straight into
                                            // UPLOAD_SIZE batches. An empty list adds no delete
                                            // task at all.
                                            if (!CollectionUtils.isEmpty(deletedContacts)) {
                                                List<Contact>[] deleteContacts = CollectionUtils.split(deletedContacts, UPLOAD_SIZE);
                                                processTasks.add(new DeleteProcessTask(deleteContacts));
                                            }

                                            //修改通讯录
                                            processTasks.add(new DiffAddressProcessTask(serverDiff));

                                            // A new manager is created for each pass and kept in
                                            // the field, because the task classes and
                                            // onPostUpdateAvatar append follow-up tasks to it with
                                            // addTaskAndExecute.
                                            processTaskManager = new ProcessTaskManager(processTasks);
                                            processTaskManager.setListener(ContactProcess.this);
                                            processTaskManager.execute();

                                        }
                                    }).taskStart(new PimMergeArgs<>(serverDiff, cDiff));
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            // Status 1 restarts from scratch: the shared state is reset and
                            // released, and a new ContactProcess runs start(), which checks the
                            // network and the sync flag again. Any other status is only logged.
                            NetDiskLog.i(TAG, "get local contact diff failed");
                            if (statusCode == 1) {
                                //重新开始
                                ProcessState.getInstance().reset();
                                ProcessState.getInstance().setRunning(false);
                                new ContactProcess().start();
                            }
                        }
                    }).execute(new GetLocalDiffTask());
                }
            }
        });
    }

    /**
     * 将contact分为两份，一份带有变化过的头像，一份不带
     *
     * @param contacts
     * @return
     */
    private List<Contact> split(List<Contact> contacts) {

        // Moves contacts with isMd5Changed set out of the given list into the returned one, using
        // the iterator's remove so the caller's list shrinks in place. For example, [A changed, B,
        // C changed] leaves [B] and returns [A, C], keeping their order.
        List<Contact> result = new ArrayList<>();

        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.isMd5Changed) {
                iterator.remove();
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * 除重，主要处理些重复的数据（添加、修改、删除）
     *
     * @param mServerDiff
     * @param ldbContacts
     */
    private void removeDuplicate(Diff<Contact> mServerDiff, List<Contact> ldbContacts) {
        //比较数据库中数据和server下载下来的数据
        if (CollectionUtils.isNotEmpty(ldbContacts)) {
            //移除重复添加的数据
            Iterator<Contact> addedIterator = mServerDiff.added.iterator();
            // A server addition is dropped when some local row has the same guid and the same
            // smtime, meaning that exact version is already stored. The same guid with a different
            // smtime is kept. When ldbContacts is empty, additions and updates are kept as they
            // are and every server delete is cleared.
            while (addedIterator.hasNext()) {
                Contact contactAdded = addedIterator.next();
                for (Contact contact : ldbContacts) {
                    if (sameGuid(contactAdded, contact) && sameModifyTime(contactAdded, contact)) {
                        addedIterator.remove();
                        break;
                    }
                }
            }

            //移除重复修改的数据
            Iterator<Contact> updatedIterator = mServerDiff.updated.iterator();
            // Updates follow the same rule: only an exact guid plus smtime match counts as already
            // applied.
            while (updatedIterator.hasNext()) {
                Contact contactUpdated = updatedIterator.next();
                for (Contact contact : ldbContacts) {
                    if (sameGuid(contactUpdated, contact) && sameModifyTime(contactUpdated, contact)) {
                        updatedIterator.remove();
                        break;
                    }
                }
            }

            //移除重复删除的数据
            Iterator<Contact> deletedIterator = mServerDiff.deleted.iterator();
            // Deletions work the other way round. A server delete is kept only if some local row
            // has that guid, and modify times are not compared, since there is nothing to remove
            // otherwise.
            while (deletedIterator.hasNext()) {
                Contact contactDeleted = deletedIterator.next();
                boolean have = false;//是否有它
                for (Contact contact : ldbContacts) {
                    if (sameGuid(contactDeleted, contact)) {
                        have = true;
                        break;
                    }
                }
                //如果数据库中没有表明数据删除也无效
                if (!have) {
                    deletedIterator.remove();
                }
            }

        } else {
            //如果数据库中什么都没有，删除的数据都无效
            mServerDiff.deleted.clear();
        }

        NetDiskLog.i(TAG, "remove duplicate complete");
    }

    /**
     * 修改时间相同
     *
     * @param contactUpdated
     * @param contact
     * @return
     */
    private boolean sameModifyTime(Contact contactUpdated, Contact contact) {
        // Exact equality only; neither time is treated as newer than the other.
        return contact.smtime == contactUpdated.smtime;
    }

    /**
     * guid相同
     *
     * @param contactDeleted
     * @param contact
     * @return
     */
    private boolean sameGuid(Contact contactDeleted, Contact contact) {
        // Gives false when the second contact's guid is null. A null guid on the first contact
        // also gives false, because equals(null) is false.
        return contact.guid != null &&
                contact.guid.equals(contactDeleted.guid);
    }

    /**
     * 从需要处理的数据中删除相应的失败数据
     *
     * @param data 返回失败数据
     */
    private void removeFailedData(List<Pair<Integer, Contact>> data, List<Contact> target) {
        // Removes from target every contact whose luid equals the luid of any failed pair.
        // Contacts with a null luid are never removed. The caller's list is changed in place and
        // then written to the DB.
        Iterator<Contact> iterator = target.iterator();
        while (iterator.hasNext()) {
            Contact sourceContact = iterator.next();
            for (Pair<Integer, Contact> pair : data) {
                Contact failedContact = pair.second;
                if (sourceContact.luid != null && sourceContact.luid.equals(failedContact.luid)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void handle() {
        // The handler entry simply runs start(), with all of its network, flag and running checks.
        start();
    }

    /**
     * 合并冲突以及下载的contact分析
     */
    private class ContactMergeProcessTask extends ProcessTask {

        /**
         * 合并的diff
         */
        private Diff<Contact> mergeDiff;

        /**
         * Holds the merged diff from MergeContact. process() writes it to the local DB through
         * RecordDiff2DBTask.
         */
        public ContactMergeProcessTask(Diff<Contact> mergeDiff) {
            this.mergeDiff = mergeDiff;
        }

        @Override
        public void process() {
            //统一添加到数据库，当添加完成后会发消息给onSuccess
            new DBAsyncTask<>(new DBListener<Void>() {
                @Override
                public void onSuccess(Void data) {
                    NetDiskLog.i(TAG, "merged contacts to DB:" + mergeDiff.toString(false));
                    // finish() is reached only from the DB success callback, so tasks queued after
                    // this one do not start until the merged rows are stored.
                    finish();
                }

                @Override
                public void onFailed(int statusCode) {
                    NetDiskLog.i(TAG, "merged contacts to DB failed");
                }
            }).execute(new RecordDiff2DBTask(), mergeDiff);
        }
    }

    /**
     * 修改过的contact上传
     */
    private class UpdateProcessTask extends ProcessTask {

        /**
         * 需要更新的列表
         */
        private List<Contact> updatedDiff;

        /**
         * The batches still owed by this task chain. Element 0 is the batch this instance uploads,
         * and the rest go to a follow-up task.
         */
        private List<Contact>[] lists;

        /**
         * A null or empty array leaves updatedDiff null, which process() treats as nothing to do
         * and finishes at once.
         */
        public UpdateProcessTask(List<Contact>[] lists) {
            this.lists = lists;
            if (lists != null && lists.length > 0) {
                this.updatedDiff = lists[0];
            }
        }

        @Override
        public void process() {

            if (CollectionUtils.isEmpty(updatedDiff)) {
                finish();
                return;
            }
            // Refused contacts are removed from updatedDiff before the DB write, and accepted ones
            // take the server's times by guid, so UpdateTask stores only server-accepted changes.
            mContactProtocol.update(updatedDiff, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, Contact>>[] data) {
                    // data[0] 成功，data[1] 失败


                    //删除失败的操作
                    removeFailedData(data[1], updatedDiff);

                    //设置GTime
                    setGTime(data[0], updatedDiff);

                    new DBAsyncTask<>(new DBListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            NetDiskLog.i(TAG, "update contacts to DB success");

                            // The next batch is queued only after the DB write succeeds, by
                            // copying lists[1..]. With 3 batches, this task queues one for batches
                            // 2 and 3, and that one later queues batch 3 alone.
                            if (lists.length > 1) {
                                // Java cannot create a generic array, so a raw ArrayList[] is
                                // created and assigned, which needs the unchecked suppression.
                                @SuppressWarnings("unchecked")
                                List<Contact>[] updateContacts = new ArrayList[lists.length - 1];
                                System.arraycopy(lists, 1, updateContacts, 0, lists.length - 1);
                                processTaskManager.addTaskAndExecute(new UpdateProcessTask(updateContacts));
                            }
                            finish();
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            NetDiskLog.i(TAG, "update contacts to DB failed");
                        }
                    }).execute(new UpdateTask(), updatedDiff);

                    // Only contacts refused with status 31661 are deleted locally and queued again
                    // as additions in UPLOAD_SIZE batches. Contacts refused with any other code
                    // were already dropped from updatedDiff and are not retried in this pass.
                    if (CollectionUtils.isNotEmpty(data[1])) {
                        //删除本地已经存在的guid（删除当作修改失败的同时也是因为guid失效的原因，所以本地guid无效也要删除）
                        List<Contact> notExistContacts = new ArrayList<>();
                        for (Pair<Integer, Contact> pair : data[1]) {
                            if (pair.first == 31661) {
                                notExistContacts.add(pair.second);
                            }
                        }
                        new ContactDBManager().delete(notExistContacts);

                        //再添加回去
                        if (CollectionUtils.isNotEmpty(notExistContacts)) {
                            List<Contact>[] addedContacts = CollectionUtils.split(notExistContacts, UPLOAD_SIZE);
                            processTaskManager.addTaskAndExecute(new AddProcessTask(addedContacts));
                        }
                    }
                }
            });

        }

        /**
         * 设置集合内Contact SMTime
         *
         * @param data   包含SMTime的数据
         * @param target 需要修改的对象
         */
        private void setGTime(List<Pair<Integer, Contact>> data, List<Contact> target) {
            // Matches by guid, since an updated contact already has one, and copies the server's
            // smtime. sctime is copied only while the local value is still 0, so an existing
            // creation time is kept. Targets with no match keep their times.
            for (Contact targetContact : target) {
                for (Pair<Integer, Contact> pair : data) {
                    Contact sourceContact = pair.second;
                    if (sameGuid(targetContact, sourceContact)) {
                        if (targetContact.sctime == 0) {
                            targetContact.sctime = sourceContact.sctime;
                        }
                        targetContact.smtime = sourceContact.smtime;
                        break;
                    }
                }
            }
        }

    }

    /**
     * contact上传
     */
    private class AddProcessTask extends ProcessTask {

        /**
         * 需要上传的联系人
         */
        private List<Contact> addedContacts;

        /**
         * The batches still owed by this chain of add tasks, with element 0 uploaded by this
         * instance.
         */
        private List<Contact>[] lists;

        public AddProcessTask(List<Contact>[] lists) {
            this.lists = lists;
            if (lists != null && lists.length > 0) {
                this.addedContacts = lists[0];
            }
        }

        @Override
        public void process() {

            if (CollectionUtils.isEmpty(addedContacts)) {
                finish();
                return;
            }

            // Refused additions are removed from addedContacts, and accepted ones receive the
            // server's guid and times matched by luid, so AddTask stores exactly the accepted set.
            mContactProtocol.add(addedContacts, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, Contact>>[] data) {
                    // data[0] 成功，data[1] 失败


                    //删除失败的操作
                    List<Pair<Integer, Contact>> failedContacts = data[1];
                    removeFailedData(failedContacts, addedContacts);

                    //设置Guid以及SMTime，用来存到本地
                    setGuidAndGTime(data[0], addedContacts);

                    //保存到本地数据库
                    new DBAsyncTask<>(new DBListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            NetDiskLog.i(TAG, "add contacts to DB success");

                            // The remaining batches are queued as a new AddProcessTask only after
                            // the local save succeeds, in the same way as the update chain.
                            if (lists.length > 1) {
                                @SuppressWarnings("unchecked")
                                List<Contact>[] addContacts = new ArrayList[lists.length - 1];
                                System.arraycopy(lists, 1, addContacts, 0, lists.length - 1);
                                processTaskManager.addTaskAndExecute(new AddProcessTask(addContacts));
                            }

                            finish();
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            NetDiskLog.i(TAG, "add contacts to DB failed");
                        }
                    }).execute(new AddTask(), addedContacts);

                    //遇到空间不足的消息给予提示
                    if (CollectionUtils.isNotEmpty(failedContacts)) {
                        // The address_out_of_space toast is shown at most once per batch, for the
                        // first pair with status 31663.
                        for (Pair<Integer, Contact> pair : failedContacts) {
                            if (pair.first == 31663) {
                                ToastHelper.showToast(R.string.address_out_of_space);
                                break;
                            }
                        }
                    }

                }
            });

        }

        /**
         * 设置集合内Contact Guid以及SMTime
         *
         * @param data   包含Guid和SMTime的数据
         * @param target 需要修改的对象
         */
        private void setGuidAndGTime(List<Pair<Integer, Contact>> data, List<Contact> target) {
            // Matches by luid because a new contact has no guid until the server assigns one. On a
            // match, guid and smtime are always overwritten, and sctime only when it is still 0.
            for (Contact targetContact : target) {
                for (Pair<Integer, Contact> pair : data) {
                    Contact sourceContact = pair.second;
                    if (sourceContact.luid != null && sourceContact.luid.equals(targetContact.luid)) {
                        targetContact.guid = sourceContact.guid;
                        if (targetContact.sctime == 0) {
                            targetContact.sctime = sourceContact.sctime;
                        }
                        targetContact.smtime = sourceContact.smtime;
                        break;
                    }
                }
            }
        }

    }

    /**
     * 删除的contact
     */
    private class DeleteProcessTask extends ProcessTask {

        /**
         * 删除的Contact
         */
        private List<Contact> deletedDiff;
        /**
         * The batches still owed by this chain of delete tasks, with element 0 sent by this
         * instance.
         */
        private List<Contact>[] lists;

        public DeleteProcessTask(List<Contact>[] lists) {
            this.lists = lists;
            if (lists != null && lists.length > 0) {
                this.deletedDiff = lists[0];
            }
        }

        @Override
        public void process() {

            if (CollectionUtils.isEmpty(deletedDiff)) {
                finish();
                return;
            }

            // Contacts the server refused to delete are removed from deletedDiff, so DeleteTask
            // removes from the local DB only those the server accepted.
            mContactProtocol.delete(deletedDiff, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, Contact>>[] data) {

                    // data[0] 成功，data[1] 失败

                    //删除失败的操作
                    removeFailedData(data[1], deletedDiff);

                    //在本地数据库中删除相关数据
                    new DBAsyncTask<>(new DBListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            NetDiskLog.i(TAG, "delete contacts from DB success");

                            if (lists.length > 1) {
                                @SuppressWarnings("unchecked")
                                List<Contact>[] deleteContacts = new ArrayList[lists.length - 1];
                                System.arraycopy(lists, 1, deleteContacts, 0, lists.length - 1);
                                processTaskManager.addTaskAndExecute(new DeleteProcessTask(deleteContacts));
                            }

                            finish();
                        }

                        @Override
                        public void onFailed(int statusCode) {
                            NetDiskLog.i(TAG, "delete contacts from DB failed");
                        }
                    }).execute(new DeleteTask(), deletedDiff);

                    // Contacts refused with status 31661 are also deleted from the local DB
                    // directly. Unlike the update path, they are not queued again for adding.
                    if (CollectionUtils.isNotEmpty(data[1])) {
                        //删除本地已经存在的guid
                        List<Contact> notExistContacts = new ArrayList<>();
                        for (Pair<Integer, Contact> pair : data[1]) {
                            if (pair.first == 31661) {
                                notExistContacts.add(pair.second);
                            }
                        }
                        new ContactDBManager().delete(notExistContacts);
                    }
                }
            });

        }
    }

    /**
     * 修改通讯录
     */
    private class DiffAddressProcessTask extends ProcessTask {

        /**
         * The only message code the per-run handler acts on; any other code falls through without
         * effect.
         */
        private static final int SAVE_ADDRESS = 0;

        /**
         * 对应服务器的修改diff
         */
        private Diff<Contact> serverDiff;

        public DiffAddressProcessTask(Diff<Contact> serverDiff) {
            this.serverDiff = serverDiff;
        }

        @Override
        public void process() {

            // 删除通讯录监听，写入通讯录后重新注册监听

            HandlerThread handlerThread = new HandlerThread(TAG);
            // A new HandlerThread is started on each run, so the address-book write happens on
            // that thread rather than on the caller's.
            handlerThread.start();
            Handler diffAddressHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case SAVE_ADDRESS:
                            // The listener is set before writing, so avatars PimDBService reports
                            // during the write reach onAddAvatar and collect in mAvatars for the
                            // download task queued below.
                            PimDBService.getInstance().setOnAvatarListener(ContactProcess.this);

                            NetDiskApplication.getInstance().getContentResolver().unregisterContentObserver(
                                    ContactObserver.getInstance());

                            // RecordDiff2AddressTask.process runs synchronously on this thread,
                            // and only its statusCode is used; 200 counts as success.
                            int result = new RecordDiff2AddressTask().process(serverDiff).statusCode;

                            // The observer is registered again whatever the result, on
                            // Phone.CONTENT_URI with notifyForDescendants false.
                            NetDiskApplication.getInstance().getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, ContactObserver.getInstance());

                            if (result == 200) {
                                NetDiskLog.i(TAG, "add contacts to address: " + serverDiff.toString(false));

                                // The cursor is saved only with a 200 result and PIM permission.
                                // Otherwise the next pass starts from the old cursor and fetches
                                // this diff again.
                                if (PimPemission.hasPimPemission()) {
                                    //缓存cursor信息
                                    UtilConfig.putString(AccountUtils.getUsername() + "contact_cursor", mCursor);
                                    UtilConfig.commit();
                                }

                                //开始下载
                                processTaskManager.addTaskAndExecute(new DownloadAvatarProcessTask(mAvatars));
                                // mAvatars itself is handed to the download task, so that task
                                // works through the very list onAddAvatar filled during this pass.
                                finish();
                            } else {
                                NetDiskLog.i(TAG, "add contacts to address failed");
                                // A failed write ends the pass with end(false) and does not save
                                // the cursor or queue avatar downloads.
                                ProcessState.getInstance().end(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // process() returns right after posting; the write and finish() happen later on the
            // handler thread.
            diffAddressHandler.sendEmptyMessage(SAVE_ADDRESS);
        }
    }

    /**
     * 下载头像
     */
    private class DownloadAvatarProcessTask extends ProcessTask {

        /**
         * 需要下载的头像列表
         */
        private List<Avatar> avatars;


        public DownloadAvatarProcessTask(List<Avatar> avatars) {
            this.avatars = avatars;
        }

        @Override
        public void process() {

            //删除监听，保存头像时不需要上传
            NetDiskApplication.getInstance().getContentResolver().unregisterContentObserver(ContactObserver.getInstance());

            // DownloadAvatarHandler is created with the no-argument Handler constructor, so it
            // uses the Looper of the thread running process(). It handles one avatar per message.
            mDownloadAvatarHandler = new DownloadAvatarHandler(avatars);
            mDownloadAvatarHandler.sendEmptyMessage(DOWNLOAD_AVATAR_MESSAGE);
        }

        /**
         * 下载头像Handler，递归下载所有的头像
         */
        private class DownloadAvatarHandler extends Handler {
            /**
             * The list being worked through. Entries are removed from its head as each download
             * completes.
             */
            private List<Avatar> avatars;

            public DownloadAvatarHandler(List<Avatar> avatars) {
                this.avatars = avatars;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case DOWNLOAD_AVATAR_MESSAGE:
                        // Downloads run strictly one at a time. The head avatar is fetched,
                        // removed on success or failure, and a new message starts the next one. An
                        // empty list finishes the task, including on the very first message.
                        if (avatars.size() > 0) {
                            final Avatar avatar = avatars.get(0);
                            mContactProtocol.getAvatar(avatar.url, new AbstractOnResultListener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] data) {
                                    NetDiskLog.i(TAG, "Avatar download success: " + String.valueOf(avatar));
                                    avatar.bytes = data;
                                    // On success the bytes are attached and passed to
                                    // PimDBService. On failure the avatar goes to insertAvatarDB
                                    // instead, without bytes being set by this call.
                                    PimDBService.getInstance().onAvatarDownloadSuccessListener(avatar);

                                    avatars.remove(0);
                                    sendEmptyMessage(DOWNLOAD_AVATAR_MESSAGE);
                                }

                                @Override
                                public void onFailed(int statusCode) {
                                    NetDiskLog.i(TAG, "Avatar download failed: " + String.valueOf(avatar));

                                    PimDBService.getInstance().insertAvatarDB(avatar);
                                    avatars.remove(0);
                                    sendEmptyMessage(DOWNLOAD_AVATAR_MESSAGE);
                                }
                            });
                        } else {
                            finish();
                        }
                        break;
                }
            }

        }
    }

    /**
     * 带有头像增加
     */
    private class AddContactWithAvatarProcessTask extends ProcessTask {

        /**
         * 带有头像的联系人
         */
        private List<Contact> contactsWithAvatar;


        /**
         * Kept in a field so the upload callbacks can post the next message to the same handler.
         */
        private Handler addContactWithAvatarHandler;

        public AddContactWithAvatarProcessTask(List<Contact> addedContacts) {
            this.contactsWithAvatar = addedContacts;
        }

        @Override
        public void process() {
            // The handler uses the Looper of the thread calling process(), and each contact is
            // handled on its own message, so uploads go out one after another.
            addContactWithAvatarHandler = new AddContactWithAvatarHandler();
            addContactWithAvatarHandler.sendEmptyMessage(AddContactWithAvatarHandler.ADD_CONTACT_MESSAGE);
        }

        private class AddContactWithAvatarHandler extends Handler {

            private static final int ADD_CONTACT_MESSAGE = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case ADD_CONTACT_MESSAGE:

                        // The emptiness check runs on every message, so an empty list from the
                        // merge step finishes the task immediately.
                        if (CollectionUtils.isEmpty(contactsWithAvatar)) {
                            finish();
                            return;
                        }

                        final Contact contact = contactsWithAvatar.get(0);
                        // The head contact is uploaded alone, with its photo loaded from
                        // PimDBService by luid just before sending.
                        contact.avatar = PimDBService.getInstance().getPhotoByLuid(contact.luid);


                        mContactProtocol.add(contact, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                            @Override
                            public void onSuccess(List<Pair<Integer, Contact>>[] data) {
                                // data[0] 成功，data[1] 失败

                                //设置Guid以及SMTime，用来存到本地
                                List<Pair<Integer, Contact>> pairs = data[0];
                                // When the server accepts the contact, its guid, times and hurl
                                // are copied onto the local object, which is then stored with
                                // addContact2LDB. A refused contact is not stored locally.
                                if (CollectionUtils.isNotEmpty(pairs)) {
                                    Contact successContact = pairs.get(0).second;
                                    contact.guid = successContact.guid;
                                    contact.sctime = successContact.sctime;
                                    contact.smtime = successContact.smtime;
                                    contact.hurl = successContact.hurl;

                                    //本地添加
                                    new ContactDBManager().addContact2LDB(contact);

                                    NetDiskLog.i(TAG, contact.displayName + " add to server with avatar success");
                                }

                                // The next contact is started once the server has answered for
                                // this one, refused or not, so uploads stay in order.
                                contactsWithAvatar.remove(0);
                                if (CollectionUtils.isEmpty(contactsWithAvatar)) {
                                    finish();
                                } else {
                                    addContactWithAvatarHandler.sendEmptyMessage(ADD_CONTACT_MESSAGE);
                                }


                                //遇到空间不足的消息给予提示
                                List<Pair<Integer, Contact>> failedContacts = data[1];
                                // Only the first failure entry is checked because a single contact
                                // was sent.
                                if (CollectionUtils.isNotEmpty(failedContacts)
                                        && failedContacts.get(0).first == 31663) {
                                    ToastHelper.showToast(R.string.address_out_of_space);
                                }

                            }

                            @Override
                            public void onFailed(int statusCode) {
                                super.onFailed(statusCode);
                                // A failed request skips this contact and posts the next message.
                                // Unlike onSuccess, it posts even when the list is now empty, and
                                // that message then finishes through the emptiness check.
                                contactsWithAvatar.remove(0);
                                NetDiskLog.i(TAG, contact.displayName + " add to server with avatar failed");

                                addContactWithAvatarHandler.sendEmptyMessage(ADD_CONTACT_MESSAGE);
                            }


                            private void retry(List<Contact> contacts) {
                                if (contacts.size() > 0) {
                                    final Contact addedContact = contacts.get(0);
                                    mContactProtocol.add(addedContact, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                                        @Override
                                        public void onSuccess(
                                                List<Pair<Integer, Contact>>[] data) {
                                            // data[0] 成功，data[1] 失败
                                            List<Pair<Integer, Contact>> pairs = data[0];
                                            if (pairs.size() > 0) {
                                                Contact successContact = pairs.get(0).second;
                                                contact.guid = successContact.guid;
                                                contact.sctime = successContact.sctime;
                                                contact.smtime = successContact.smtime;
                                                contact.hurl = successContact.hurl;

                                                new ContactDBManager().addContact2LDB(contact);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int statusCode) {
                                            super.onFailed(statusCode);
                                            if (statusCode == -1) {
                                                contacts.remove(0);
                                                retry(contacts);
                                            } else {
                                                contacts.clear();
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        break;
                }
            }
        }

    }

    /**
     * 带有头像修改通讯录
     */
    private class UpdateContactsWithAvatarProcessTask extends ProcessTask {

        /**
         * 带有头像的联系人
         */
        private List<Contact> updatedContactsWithAvatar;

        /**
         * Receives either the avatar-changed updates split out of the local diff, or a single
         * contact from onPostUpdateAvatar.
         */
        public UpdateContactsWithAvatarProcessTask(List<Contact> mergeDiff) {
            this.updatedContactsWithAvatar = mergeDiff;
        }

        @Override
        public void process() {

            if (CollectionUtils.isEmpty(updatedContactsWithAvatar)) {
                finish();
                return;
            }

            // Only the head contact is sent. Each callback removes it and calls process() again,
            // so contacts go up one by one until the emptiness check finishes the task.
            final Contact contact = updatedContactsWithAvatar.get(0);
            contact.avatar = PimDBService.getInstance().getPhotoByLuid(contact.luid);

            mContactProtocol.update(contact, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                @Override
                public void onSuccess(List<Pair<Integer, Contact>>[] data) {
                    // data[0] 成功，data[1] 失败
                    if (CollectionUtils.isNotEmpty(data[0])) {
                        // sctime is overwritten here, unlike the batch path, which keeps a nonzero
                        // local sctime. guid is left alone because the contact already has one.
                        Contact successContact = data[0].get(0).second;
                        contact.sctime = successContact.sctime;
                        contact.smtime = successContact.smtime;
                        contact.hurl = successContact.hurl;

                        new ContactDBManager().updateContact2LDB(contact);

                        updatedContactsWithAvatar.remove(0);
                        NetDiskLog.i(TAG, contact.displayName + " update to server with avatar success");

                        if (CollectionUtils.isEmpty(updatedContactsWithAvatar)) {
                            finish();
                        } else {
                            process();
                        }
                    } else if (CollectionUtils.isNotEmpty(data[1]) && data[1].get(0).first == 31661) {
                        //之前可能服务器有该联系人信息，但是执行上传与diff同步的时候，则服务器将该联系人删除了，所以现在应该重新增加
                        List<Contact> contactsWithAvatar = new ArrayList<>();
                        // On status 31661 the contact is handed to a new
                        // AddContactWithAvatarProcessTask on the manager and skipped here, so it
                        // is added as a new contact with its avatar.
                        contactsWithAvatar.add(contact);
                        processTaskManager.addTaskAndExecute(new AddContactWithAvatarProcessTask(contactsWithAvatar));
                        updatedContactsWithAvatar.remove(0);
                        process();
                    } else {
                        // Any other refusal drops the contact without a local write and moves on
                        // to the next one.
                        updatedContactsWithAvatar.remove(0);
                        process();
                    }
                }

                @Override
                public void onFailed(int statusCode) {
                    super.onFailed(statusCode);
                    // A failed request also drops the head contact and moves on to the next one.
                    updatedContactsWithAvatar.remove(0);
                    NetDiskLog.i(TAG, contact.displayName + " update to server with avatar failed");

                    process();
                }

                private void retry(List<Contact> contacts) {
                    if (contacts.size() > 0) {
                        final Contact mergeContact = contacts.get(0);
                        mContactProtocol.update(mergeContact, new AbstractOnResultListener<List<Pair<Integer, Contact>>[]>() {
                            @Override
                            public void onSuccess(
                                    List<Pair<Integer, Contact>>[] data) {
                                // data[0] 成功，data[1] 失败
                                List<Pair<Integer, Contact>> pairs = data[0];
                                if (pairs.size() > 0) {
                                    Contact successContact = pairs.get(0).second;
                                    contact.sctime = successContact.sctime;
                                    contact.smtime = successContact.smtime;
                                    contact.hurl = successContact.hurl;

                                    new ContactDBManager().updateContact2LDB(contact);
                                }
                            }

                            @Override
                            public void onFailed(int statusCode) {
                                super.onFailed(statusCode);
                                if (statusCode == -1) {
                                    contacts.remove(0);
                                    retry(contacts);
                                } else {
                                    contacts.clear();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onAddAvatar(Avatar avatar) {
        // Called once this object is registered as PimDBService's avatar listener. The avatars
        // build up here until DiffAddressProcessTask hands the list to the download task.
        mAvatars.add(avatar);
    }

    /**
     * Runs when the task manager reports completion. It copies group fields for any conflict pairs
     * through copyCDBGroups, then starts a ContactGroupProcess for groups.
     */
    @Override
    public void end() {
        //将字段复制
        if (CollectionUtils.isNotEmpty(conflictContacts)) {
            PimDBService.getInstance().copyCDBGroups(conflictContacts);
        }

        NetDiskLog.i(TAG, "CONTACT DONE!");

        //开始同步群组
        new ContactGroupProcess().start();
    }

    @Override
    public void onPostUpdateAvatar(Contact contact) {
        List<Contact> contacts = new ArrayList<Contact>();
        contacts.add(contact);
        // The contact is wrapped in a one-element list and appended to the current pass's manager,
        // so this relies on processTaskManager having been created by a pass that got past the
        // merge.
        processTaskManager.addTaskAndExecute(new UpdateContactsWithAvatarProcessTask(contacts));
    }
}
