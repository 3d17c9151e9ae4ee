/*
 * Feeds an Android expandable list with the upload or download tasks from TaskManager. It splits
 * them into up to three groups: failed, in progress (pending, running or paused), and finished.
 * initLists rebuilds the group lists and the ordered group keys together. Every adapter callback
 * maps a group position through mGroupList to a key, and that key through mGroupMap to a task
 * list, so a rebuild must be followed by notifyDataSetChanged, as refreshAll does. getChildView
 * sets icon, status text, progress and an action button from each task's state, and loads image
 * thumbnails through ThumbnailUtil, whose finish callback is posted to a Handler before
 * refreshView touches the view. In check mode the adapter keeps a list of selected task ids and
 * reports each change in its size to a listener.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.FailedState;
import com.baidu.netdisk.task.FinishedState;
import com.baidu.netdisk.task.PauseState;
import com.baidu.netdisk.task.PendingState;
import com.baidu.netdisk.task.RunningState;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TaskState;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 用于生成‘传输列表’的group view和child view的内容
 */
public class ExpandableTaskAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ExpandableTaskAdapter";

    /**
     * Used to reach TaskManager, resources and strings, and to create the LayoutInflater.
     */
    private final Context context;
    /* 上传任务还是下载任务 */
    private boolean isUpload = true;
    /* 列表是否处于可选择状态 */
    private boolean isCheckMode = false;

    /* 列表所有任务信息 */
    private List<TransferTask> mAllTasks = new ArrayList<TransferTask>();

    /* 列表分组 */
    private HashMap<Integer, List<TransferTask>> mGroupMap = new HashMap<Integer, List<TransferTask>>();
    /* 按顺序排列的group分组信息 */
    private List<Integer> mGroupList = new ArrayList<Integer>();

    /* 失败的任务列表 */
    private List<TransferTask> mFailedTasks = new ArrayList<TransferTask>();
    /* 正在加载中的任务列表 */
    private List<TransferTask> mLoadingTasks = new ArrayList<TransferTask>();
    /* 完成的任务列表 */
    private List<TransferTask> mDoneTasks = new ArrayList<TransferTask>();

    /* 缩略图模式 */
    private int mMode;

    /* 上传的分组标题 */
    private final int[] uploadGroup = { R.string.upload_failed,
            R.string.uploading, R.string.upload_complete };
    /* 下载的分组标题 */
    private final int[] downloadGroup = { R.string.download_failed,
            R.string.downloading, R.string.download_complete };

    /**
     * 分组标识
     */
    private static final int FAILED_TASKS = 1000;
    /**
     * These keys serve both as mGroupMap keys and as the switch cases in getGroup. The order in
     * which initLists appends them (failed, loading, done) fixes the on-screen group order.
     */
    private static final int LOADING_TASKS = 1001;
    private static final int DONE_TASKS = 1002;

    // Views changed, need refresh list
    private static final int DOWNLOAD_FINISH = 1;
    // Real change , need notify data view
    private static final int LOAD_URL_FINISH = 2;

    private static final long MIN_REFRESH_DELTA_TIME = 2000;
    private long lastRefreshTime;
    // The callback interface
    private OnReloadBtnClickListener reloadBtnClickListener;
    /**
     * setAllItemChecked, setAllItemUnchecked, insertCheckedItem and performCheckedItemClick all
     * call this without a null check, so it has to be set before any of them runs.
     */
    private OnEditModeSelectedCountChangeListener selectedCountChangeListener;

    /**
     * Set to true at the start of initLists and cleared at the first pending task found, so
     * firstPendingItemId records only one task per rebuild.
     */
    private boolean isFirstPendingItem = false;
    /**
     * Stays -100 until initLists meets a pending task. getChildView compares task ids against it
     * so that only that one pending row shows the network or wifi waiting reason.
     */
    private int firstPendingItemId = -100;
    // ids of the checked tasks
    private ArrayList<Integer> checkedList = new ArrayList<Integer>();

    /**
     * Formats the finish time of completed tasks, whose mDate is parsed as a millisecond timestamp
     * in getChildView.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    private final LayoutInflater mInflater;

    /**
     * Handed to ThumbnailUtil.add2Task. finish does not touch views directly; it wraps the
     * finished item in a DOWNLOAD_FINISH message so that refreshView runs on mHandler's thread.
     */
    ThumbnailUtil.ThumbnailListener thumbnailListener = new ThumbnailUtil.ThumbnailListener() {

        @Override
        public void refresh() {
            // do nothing, not use it.

        }

        @Override
        public void finish(ThumbnailUtil.IItem sItem) {
            // obtainMessage takes a message from the shared pool and fills in what and obj, so no
            // new Message is allocated per thumbnail.
            Message msg = mHandler.obtainMessage(DOWNLOAD_FINISH, sItem);
            mHandler.sendMessage(msg);
        }
    };
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the adapter, which is where refreshView then runs.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The instanceof test also rejects a null obj, so refreshView only ever receives a
            // WeakTransferListImageItem.
            if (DOWNLOAD_FINISH == msg.what && msg.obj instanceof ThumbnailUtil.WeakTransferListImageItem) {
                refreshView((ThumbnailUtil.WeakTransferListImageItem) msg.obj);
            }
        }

    };

    /**
     * Construction
     *
     * @param context
     *            Application Context
     * @param isUpload
     *            true for the upload list, false for the download list
     */
    public ExpandableTaskAdapter(final Context context, final boolean isUpload) {
        this.context = context;
        this.isUpload = isUpload;
        // Created once so getGroupView and getChildView can inflate rows without looking up the
        // inflater each time.
        mInflater = LayoutInflater.from(context);
        // Passed to ThumbnailUtil both when caching and when looking up bitmaps, so the same mode
        // must be used for a cache hit.
        mMode = 0;
        // Runs immediately, so the group and child counts are valid before the adapter is attached
        // to a list.
        initLists();
    }

    /**
     * set the OnEditModeSelectedCountChangeListener object to change the count value
     *
     * @param listener A listener for the number is changing
     */
    public void setOnEditModeSelectedCountChangeListener(OnEditModeSelectedCountChangeListener listener) {
        // The listener receives the new size of checkedList after each selection change.
        selectedCountChangeListener = listener;
    }

    /**
     * set the OnReloadBtnClickListener object to reload the task
     *
     * @param listener callback interface
     */
    public void setOnReloadBtnClickListener(OnReloadBtnClickListener listener) {
        // The reload-all button in the first failed row calls this listener on every click.
        reloadBtnClickListener = listener;
    }

    /**
     * 刷新初始化所有传输列表
     */
    private void initLists() {
        // refresh variable
        isFirstPendingItem = true;
        // The sentinel is restored so a pending task from a previous rebuild cannot keep the
        // first-pending look.
        firstPendingItemId = -100;

        // The three lists are cleared rather than replaced, so a caller holding the list from
        // getFinishedTaskList sees the rebuilt contents.
        mFailedTasks.clear();
        mLoadingTasks.clear();
        mDoneTasks.clear();

        mGroupMap.clear();
        mGroupList.clear();

        // 根据设置获取对应的任务列表
        if (isUpload) {
            // mAllTasks takes TaskManager's list reference. setAllItemChecked and isAllChecked
            // work over this whole list, not over the groups.
            mAllTasks = TaskManager.getInstance(context).getUploadFileList();

        } else {
            mAllTasks = TaskManager.getInstance(context).getDownloadList();
        }

        for (TransferTask taskItem : mAllTasks) {
            TaskState state = taskItem.getTaskState();
            // Pending, running and paused tasks share one group and keep their source order. Any
            // state outside the five checked here lands in no group.
            if (state instanceof PendingState || state instanceof RunningState
                    || state instanceof PauseState) {
                // 根据任务状态分组
                if (state instanceof PendingState && isFirstPendingItem) {
                    isFirstPendingItem = false;
                    // Example: with tasks [R1 running, P7 pending, P9 pending], the id stored is
                    // 7, because only the first pending task in source order is recorded.
                    firstPendingItemId = taskItem.mTaskId;
                }
                mLoadingTasks.add(taskItem);
            } else if (state instanceof FailedState) {
                // Inserting at index 0 reverses source order. Failed tasks [A, B, C] are shown as
                // C, B, A, and the finished list is reversed the same way.
                mFailedTasks.add(0, taskItem);
            } else if (state instanceof FinishedState) {
                mDoneTasks.add(0, taskItem);
            }
        }
        // 分组
        if (mFailedTasks.size() != 0) {
            // Only non-empty groups get a key, so getGroupCount ranges from 0 to 3 and positions
            // shift. With no failed tasks, position 0 is the loading group.
            mGroupMap.put(FAILED_TASKS, mFailedTasks);
            mGroupList.add(FAILED_TASKS);
        }

        if (mLoadingTasks.size() != 0) {
            mGroupMap.put(LOADING_TASKS, mLoadingTasks);
            mGroupList.add(LOADING_TASKS);
        }

        if (mDoneTasks.size() != 0) {
            mGroupMap.put(DONE_TASKS, mDoneTasks);
            mGroupList.add(DONE_TASKS);
        }
    }

    /**
     * 获取成功已完成的任务列表
     *
     * @return 最近传输的任务列表
     */
    public List<TransferTask> getFinishedTaskList() {
        // Returns the same list object that initLists clears and refills, not a copy.
        return mDoneTasks;
    }

    /**
     * 根据组获取该组内记录数目
     *
     * @param GroupType 分组类型
     * @return 该分组内的任务数目
     */
    private int getChildrenCountByGroupType(final int GroupType) {
        // GroupType must be a key currently in mGroupMap. For an absent key HashMap.get returns
        // null and size() throws.
        return mGroupMap.get(GroupType).size();
    }

    @Override
    public int getGroupCount() {
        // Counts only the groups that initLists found non-empty.
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // groupPosition must be below getGroupCount; the key found here always has a list in
        // mGroupMap because both are filled together.
        Integer key = mGroupList.get(groupPosition);
        return mGroupMap.get(key).size();
    }

    @Override
    public String getGroup(final int groupPosition) {
        // Both arrays hold the failed, in-progress and done titles in that order, matching the
        // indices chosen in the switch.
        int[] groupRstrIds;
        // 根据传输是上传或下载确定group显示内容
        if (isUpload) {
            groupRstrIds = uploadGroup;
        } else {
            groupRstrIds = downloadGroup;
        }
        // groupRstId get the resource id according to the group position
        int groupRstId = groupRstrIds[0];
        // The chosen string is a format resource filled with the child count. For example, two
        // failed uploads format upload_failed with 2.
        switch (mGroupList.get(groupPosition)) {
            case FAILED_TASKS:
                groupRstId = groupRstrIds[0];
                break;
            case LOADING_TASKS:
                groupRstId = groupRstrIds[1];
                break;
            case DONE_TASKS:
                groupRstId = groupRstrIds[2];
                break;
            default:
                break;
        }
        // Set the format information
        return context.getResources().getString(groupRstId, getChildrenCount(groupPosition));
    }

    @Override
    public TransferTask getChild(final int groupPosition, final int childPosition) {
        // Position to key to list to task, the same two-step lookup used by getChildrenCount.
        return mGroupMap.get(mGroupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Ids are just positions, which is consistent with hasStableIds returning false after a
        // regrouping.
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list not to carry item identity across notifyDataSetChanged, since
        // positions change when tasks move between groups.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
            final ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, and disabled only when first created; recycled group
            // views keep that state.
            convertView = mInflater.inflate(R.layout.list_groupbar, null);
            convertView.setEnabled(false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.left_text);
        // getGroup already returns the formatted title with its count.
        title.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
            View convertView, final ViewGroup parent) {
        TaskViewHolder holder = null;
        // View holder pattern: findViewById runs only when a row is first inflated, and recycled
        // rows reuse the stored holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_item, parent, false);
            holder = new TaskViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.taskStatus = (TextView) convertView.findViewById(R.id.task_status);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.progressStatus = (TextView) convertView.findViewById(R.id.progress_status);
            holder.btnBox = (RelativeLayout) convertView.findViewById(R.id.btn_box);
            holder.btnSrc = (ImageView) convertView.findViewById(R.id.btn_src);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.reloadBtnBox = (RelativeLayout) convertView.findViewById(R.id.all_reload_btn_box);
            holder.reloadBtn = (Button) convertView.findViewById(R.id.all_reload_btn);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        // Set position information in each view
        convertView.setTag(R.id.TAG_GROUPPOS, Integer.valueOf(groupPosition));
        // Group and child positions are stored under their own tag keys beside the holder tag, so
        // code holding only the row view can find its task.
        convertView.setTag(R.id.TAG_CHILDPOS, Integer.valueOf(childPosition));

        // Every optional widget is reset first because a recycled row may still show the previous
        // task's buttons, progress or checkbox.
        holder.reloadBtnBox.setVisibility(View.GONE);
        holder.btnBox.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressStatus.setVisibility(View.GONE);
        holder.taskStatus.setVisibility(View.GONE);
        // The failed branch turns the status text red, so the default color is restored for every
        // bind.
        holder.taskStatus.setTextColor(context.getResources().
                getColorStateList(R.drawable.gray_white_reverse_drawable));

        holder.checkBox.setVisibility(View.GONE);
        // The first item of the FAILED_TASKS group shows the reload-all button
        if (mGroupList.get(groupPosition).intValue() == FAILED_TASKS && childPosition == 0) {
            // Only the first row of the failed group shows the reload-all button, labelled for
            // upload or download.
            holder.reloadBtnBox.setVisibility(View.VISIBLE);
            if (isUpload) {
                holder.reloadBtn.setText(R.string.all_reupload);
            } else {
                holder.reloadBtn.setText(R.string.all_redownload);
            }
        }

        final TransferTask task = getChild(groupPosition, childPosition);
        String fileName = task.getFileName();
        holder.title.setText(fileName);
        // The type icon is set first, so a row shows something while a thumbnail is still loading.
        holder.icon.setBackgroundResource(WindowsFileTypesDrawables.getFileTypesDrawableId(fileName));

        // update icon
        boolean isImage = false;
        // A file counts as an image when its type drawable is the image icon, so the check follows
        // WindowsFileTypesDrawables' extension mapping.
        if (R.drawable.icon_list_image == WindowsFileTypesDrawables
                .getFileTypesDrawableId(fileName).intValue()) {
            isImage = true;
        }
        // Uploads always have a local file to thumbnail. Downloads are thumbnailed only once
        // finished, when the local copy can exist.
        if (isImage
                && (isUpload || (!isUpload && task.getTaskState() instanceof FinishedState))) {
            // 只有图片类型的文件，才需要用缩略图，否则显示类型的图片
            holder.icon.setTag(task.getLocalFilePath()); // update tag
            // The icon tag is set to the file path before any async load, so refreshView can check
            // that the view still belongs to this task when the bitmap arrives.
            Bitmap bitmap = ThumbnailUtil.getInstance().getCacheByKeyMode(task.getLocalFilePath(), mMode);
            if (bitmap == null) { // if bitmap is not in cache
                // On a cache miss a thumbnail load is queued only if the local file exists;
                // otherwise the row keeps the type icon.
                File file = task.getFile();
                if (file != null && file.exists()) { // if file already exits
                    MediaFileItem item = new MediaFileItem(file); // generate thumbnail
                    addLoadingTask(item, holder.icon);
                } else {
                    // the corresponding file type background
                    holder.icon.setBackgroundResource(WindowsFileTypesDrawables.getFileTypesDrawableId(fileName));
                }
            } else { // set bitmap
                // A cache hit is drawn at once, with no loading task.
                holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            // Clearing the tag makes any thumbnail still loading for a previous task in this
            // recycled row fail the path comparison in refreshView.
            holder.icon.setTag(null); // update tag
            // the corresponding file type background
            holder.icon.setBackgroundResource(WindowsFileTypesDrawables.getFileTypesDrawableId(fileName));
        }

        // 根据任务状态设置相应的控件
        TaskState state = task.getTaskState();
        if (state instanceof PendingState) {
            // Only the first pending task explains why it waits (network, wifi or plain waiting).
            // Other pending tasks show progress or a plain waiting text.
            if (task.mTaskId == firstPendingItemId) { // first pending item
                holder.btnBox.setVisibility(View.VISIBLE);
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
                holder.btnBox.setTag(Integer.valueOf(ACTION_PAUSE));
                // The static signalNetwork flag is checked before the live connectivity test, and
                // both lead to the waiting-for-network text.
                if (TransferTask.signalNetwork) {
                    holder.taskStatus.setText(context.getString(R.string.waiting_for_net));
                } else if (!NetDiskUtils.hasNetWork(NetDiskApplication.mContext)) {
                    holder.taskStatus.setText(context.getString(R.string.waiting_for_net));
                } else if (NetDiskUtils.isWaitingWifi(context)) {
                    holder.taskStatus.setText(context.getString(R.string.waiting_for_wifi));
                } else {
                    holder.taskStatus.setText(context.getString(R.string.waiting));
                }
                holder.taskStatus.setVisibility(View.VISIBLE);
            } else if (task.getProgress() > 0 && task.getProgress() < 100) {
                // A pending task with partial progress, e.g. 40, shows the bar at 40 with the text
                // "40%" plus a pause button.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressStatus.setVisibility(View.VISIBLE);
                // 传输中显示进度
                holder.progressBar.setProgress(task.getProgress());
                // The pattern %1$d%% prints the integer followed by a literal percent sign. The
                // text reads the mProgress field while the bar uses getProgress().
                holder.progressStatus.setText(String.format(
                        "%1$d%%", task.mProgress));
                // 显示暂停按钮
                holder.btnBox.setVisibility(View.VISIBLE);
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
                holder.btnBox.setTag(Integer.valueOf(ACTION_PAUSE));

            } else { 
                // Pending tasks at 0 or 100 progress get the pause button and a plain waiting
                // text, with no bar.
                holder.btnBox.setVisibility(View.VISIBLE);
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
                holder.btnBox.setTag(Integer.valueOf(ACTION_PAUSE));
                // 显示状态文字
                holder.taskStatus.setText(context.getString(R.string.waiting));
                holder.taskStatus.setVisibility(View.VISIBLE);
            }
        } else if (state instanceof RunningState) {
            // Only downloads get a pause button while running; for other types btnBox stays
            // invisible from the reset above.
            if (task.mType == TransferTask.TYPE_TASK_DOWNLOAD) {
                // 下载任务可暂停
                holder.btnBox.setVisibility(View.VISIBLE);
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_pause_selector);
                holder.btnBox.setTag(Integer.valueOf(ACTION_PAUSE));
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressStatus.setVisibility(View.VISIBLE);
            // 传输中显示进度
            holder.progressBar.setProgress(task.getProgress());
            NetDiskLog.d(TAG, "*************************" + task.mProgress);
            holder.progressStatus.setText(String.format("%1$d%%", task.mProgress));
        } else if (state instanceof PauseState) {
            // 显示开始/重传按钮
            holder.btnBox.setVisibility(View.VISIBLE);
            // The resume tag makes handleBtnClick call startTask. The icon chosen below depends on
            // the task type.
            holder.btnBox.setTag(Integer.valueOf(ACTION_RESUME));
            if (task.mType == TransferTask.TYPE_TASK_DOWNLOAD) {
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_redownload_selector);
            } else {
                holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_reupload_selector);
            }
            if (task.getProgress() > 0 && task.getProgress() < 100) {
                // 传输中显示进度
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(task.getProgress());
                // A paused task with partial progress keeps its bar but replaces the percentage
                // with the pause text.
                holder.progressStatus.setText(R.string.pause);
                holder.progressStatus.setVisibility(View.VISIBLE);
            } else {
                holder.taskStatus.setVisibility(View.VISIBLE);
                // Paused at 0 or 100 progress, the text depends on type. Any type other than
                // upload or download keeps whatever text the recycled view had.
                if (task.mType == TransferTask.TYPE_TASK_UPLOAD) {
                    holder.taskStatus.setText(context.getString(R.string.upload_pause));
                } else if (task.mType == TransferTask.TYPE_TASK_DOWNLOAD) {
                    holder.taskStatus.setText(context.getString(R.string.download_pause));
                }
                holder.taskStatus.setVisibility(View.VISIBLE);
            }
        } else if (state instanceof FailedState) {
            holder.taskStatus.setVisibility(View.VISIBLE);
            // Failed rows switch to red. The reset near the top of this method restores the
            // default color for the next bind.
            holder.taskStatus.setTextColor(context.getResources().getColor(R.color.red));
            // 根据不同的失败类型显示不同的错误提示
            switch (task.mType) {
                // Type 1 selects the download failure messages and the redownload icon. Types 0
                // and 2 select the upload messages and the reupload icon.
                case 1:
                    // Extra info 1 maps to source_file_not_found and 3 to the no-sdcard-space
                    // text; any other value gives the normal download failure text.
                    if (task.getExtraInfoNum() == 1) {
                        holder.taskStatus.setText(context.getString(R.string.source_file_not_found));
                    } else if (task.getExtraInfoNum() == 3) {
                        holder.taskStatus.setText(context
                                .getString(R.string.download_failed_no_sdcard_space));
                    } else {
                        holder.taskStatus.setText(context.getString(R.string.download_failed_normal));
                    }
                    holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_redownload_selector);
                    break;
                case 0:
                case 2:
                    // For these types extra info 1 maps to source_file_not_found and 2 to the
                    // no-storage-space text; anything else gives the normal upload failure text.
                    if (task.getExtraInfoNum() == 1) {
                        holder.taskStatus.setText(context.getString(R.string.source_file_not_found));
                    } else if (task.getExtraInfoNum() == 2) {
                        holder.taskStatus.setText(context
                                .getString(R.string.upload_failed_no_storage_space));
                    } else {
                        holder.taskStatus.setText(context.getString(R.string.upload_failed_normal));
                    }
                    holder.btnSrc.setImageResource(R.drawable.transport_list_item_btn_src_reupload_selector);
                    break;
                default:
                    break;
            }

            // 显示开始按钮
            holder.btnBox.setVisibility(View.VISIBLE);
            // Every failed task gets the retry action, whatever its type.
            holder.btnBox.setTag(Integer.valueOf(ACTION_RETRY));

        } else if (state instanceof FinishedState) {
            // 显示完成时间
            holder.taskStatus.setVisibility(View.VISIBLE);
            // mDate is read as epoch milliseconds; a non-numeric value makes Long.parseLong throw
            // NumberFormatException during the bind.
            holder.taskStatus.setText(mDateFormat.format(new Date(Long.parseLong(task.mDate))));
        } else {
            NetDiskLog.d(TAG, "state error");
        }

        // 选择模式改变选择框的状态
        if (isCheckMode) {
            // Check mode runs last so it overrides the reload and action buttons set above and
            // shows only the checkbox.
            holder.reloadBtnBox.setVisibility(View.GONE);
            holder.btnBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is tagged with the task id, the same value stored in checkedList.
            holder.checkBox.setTag(Integer.valueOf(task.mTaskId));
            // The int id is boxed, so contains compares Integer values with equals.
            if (checkedList.contains(task.mTaskId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        // 重试所有的按钮
        holder.reloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new listener is attached on every bind; it calls reloadBtnClickListener
                // without a null check.
                reloadBtnClickListener.onReloadBtnClick();
            }
        });
        // 各个按钮的响应
        holder.btnBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The tag holds one of the ACTION_ constants set above, and task is the one
                    // captured for this bind. Any exception, including a missing tag, is only
                    // logged.
                    handleBtnClick(((Integer) view.getTag()).intValue(), task);
                } catch (Exception e) {
                    NetDiskLog.e(TAG, "DownloadUploadActivity click error:" + e.toString());
                }
            }
        });

        return convertView;
    }

    /**
     * 利用ChildView的ViewHolder
     */
    public final class TaskViewHolder {
        int groupPosition;
        int childPosition;
        ImageView icon;
        TextView title;
        TextView taskStatus;
        public ProgressBar progressBar;
        public TextView progressStatus;
        RelativeLayout btnBox;
        ImageView btnSrc;
        CheckBox checkBox;
        RelativeLayout reloadBtnBox;
        Button reloadBtn;
    }

    /**
     * 任务时间比较器
     */
    private final class TaskComparator implements Comparator<TransferTask> {

        @Override
        public int compare(final TransferTask object1, final TransferTask object2) {
            // Sorts newest first: date1 5000 and date2 3000 give -1, so object1 comes before
            // object2. Both dates must parse as longs.
            long date1 = Long.parseLong(object1.mDate);
            long date2 = Long.parseLong(object2.mDate);
            return (date1 < date2) ? 1 : ((date1 == date2) ? 0 : -1);
        }
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Every child row is selectable, including in check mode, where taps toggle the selection.
        return true;
    }

    /**
     * add a thumbnail loading task for the given file
     * 
     * @param item the file whose thumbnail is loaded
     * @param thumbnailIcon the view that shows the thumbnail
     */
    private void addLoadingTask(MediaFileItem item, ImageView thumbnailIcon) {
        // The item links the file, the thumbnail mode and the target ImageView, so refreshView can
        // later find which view to paint.
        ThumbnailUtil.WeakTransferListImageItem weakRef = ThumbnailUtil.getInstance()
                .creatWeakTransferListImageItem(item, mMode, thumbnailIcon);
        ThumbnailUtil.getInstance().add2Task(weakRef, thumbnailListener);
    }

    /**
     * refresh changed view after loading a thumbnail
     * 
     * @param weakReference the value is a view waiting for refresh
     */
    private void refreshView(ThumbnailUtil.WeakTransferListImageItem weakReference) {
        // Reads the item, its mode and its view. The view comes back null once the ImageView is
        // gone.
        MediaFileItem item = (MediaFileItem) weakReference.getItem();
        int mode = weakReference.getMode();
        final ImageView view = weakReference.getView();

        if (item != null) {
            if (view == null) {
                NetDiskLog.i(TAG, "view == null, it may be recycled by gc or not visible. ");
            } else {
                // A cached bitmap means the load finished. A miss while the view still shows this
                // file re-queues the same item with thumbnailListener.
                Bitmap drawable = ThumbnailUtil.getInstance().getCacheByKeyMode(item.getFilePath(), mode);
                if (drawable == null) {
                    if (item.getFilePath().equals(view.getTag())) {
                        ThumbnailUtil.getInstance().add2Task(weakReference, thumbnailListener);
                    }
                } else {
                    if (view != null) {
                        // The tag comparison stops a late thumbnail from being drawn on a row that
                        // was recycled for another task.
                        if (item.getFilePath().equals(view.getTag())) {
                            view.setBackgroundDrawable(new BitmapDrawable(drawable));
                            view.invalidate();
                        } else {
                            NetDiskLog.i(TAG,
                                    "tag not equal, so imageview drawable cann't be changed.");
                        }
                    }
                }
            }
        }

    }

    /**
     * 刷新传输列表,获取最新的数据，同时从新分组
     */
    public void refreshAll() {
        // Regrouping must come before notifyDataSetChanged, or the list would redraw from the old
        // groups.
        initLists();
        notifyDataSetChanged();
        NetDiskLog.d(TAG, "refreshAll  done ");
    }

    /**
     * 任务按钮类型
     */
    private static final int ACTION_START = 1;
    /**
     * These values are stored as btnBox tags in getChildView and dispatched by handleBtnClick.
     */
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_RESUME = 3;
    private static final int ACTION_RETRY = 4;
    private static final int ACTION_CANCEL = 5;

    /**
     * Acts only on LOAD_URL_FINISH, which makes the whole list redraw. Other message codes fall
     * through to default.
     */
    private final Handler mUIhandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_URL_FINISH:
                    notifyDataSetChanged();
                    NetDiskLog.i(TAG, "adapter data change");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * refresh posts LOAD_URL_FINISH to mUIhandler, causing notifyDataSetChanged. finish posts
     * DOWNLOAD_FINISH with the item attached to the same handler.
     */
    ThumbnailUtil.ThumbnailListener mThumbnailListener = new ThumbnailUtil.ThumbnailListener() {

        @Override
        public void finish(ThumbnailUtil.IItem weakReference) {
            final Message msg = mUIhandler.obtainMessage(DOWNLOAD_FINISH);
            msg.obj = weakReference;
            msg.sendToTarget();

        }

        @Override
        public void refresh() {
            final Message msg = mUIhandler.obtainMessage(LOAD_URL_FINISH);
            msg.sendToTarget();

        }

    };

    /**
     * Reports the number of records has changed
     */
    public interface OnEditModeSelectedCountChangeListener {

        /**
         * count is the size of checkedList after the change.
         */
        void onSelectCountChange(int count);
    }

    /**
     * Callback interface to reload the task list
     */
    public interface OnReloadBtnClickListener {
        void onReloadBtnClick();
    }

    /**
     * Select the mode record size
     *
     * @return Number of choices
     */
    public int getCheckedListSize() {
        // Counts the stored ids, which may include duplicates added by insertCheckedItem.
        return checkedList.size();
    }

    /**
     * Clear the selected records
     */
    public void clearCheckedList() {
        // Neither redraws the list nor notifies the count listener; setCheckMode follows it with
        // refreshAll.
        checkedList.clear();
    }

    /**
     * Get choose a record
     * 
     * @return ids of the chosen tasks
     */
    public ArrayList<Integer> getCheckedList() {
        // Returns the live list, so callers' changes affect what the rows show as checked.
        return checkedList;
    }

    /**
     * the interface to change the adapter select mode into a select state
     *
     * @param isCheckMode Row is active
     */
    public void setCheckMode(final boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
        // Leaving check mode drops the selection; entering it keeps whatever is already checked.
        if (!isCheckMode) {
            clearCheckedList();
        }
        // refreshAll reloads tasks and redraws, so checkboxes appear or disappear on every row.
        refreshAll();
    }

    /**
     * Get the adapter selects the state of mode
     *
     * @return The adapter selects the state of mode
     */
    public boolean getCheckMode() {
        return isCheckMode;
    }

    /**
     * request for the active select all file records
     */
    public void setAllItemChecked() {
        checkedList.clear();
        Integer key = null;
        // Selects tasks from every group, since mAllTasks holds the full list from TaskManager.
        for (TransferTask item : mAllTasks) {
            key = item.mTaskId;
            checkedList.add(key);
        }
        notifyDataSetChanged();
        // The listener hears the new count after the redraw is requested, for example 12 for
        // twelve tasks.
        selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
    }

    /**
     * cancel select all file records
     */
    public void setAllItemUnchecked() {
        checkedList.clear();
        notifyDataSetChanged();
        selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
    }

    /**
     * mark the task at the given position as checked
     *
     * @param groupPos Position of the group
     * @param childPos Position of the child
     */
    public void insertCheckedItem(final int groupPos, final int childPos) {
        TransferTask transferTask = getChild(groupPos, childPos);
        if (transferTask != null) {
            // This method only adds the id, and leaves redrawing to the caller.
            checkedList.add(transferTask.mTaskId);
            selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
        }
    }

    /**
     * toggle the checked state of the task at the given position
     *
     * @param groupPos Position of the group
     * @param childPos Position of the child
     */
    public void performCheckedItemClick(final int groupPos, final int childPos) {
        TransferTask transferTask = getChild(groupPos, childPos);
        if (transferTask != null) {
            Integer item = transferTask.mTaskId;
            // item is an Integer, so remove(Object) removes that id by value; passing an int would
            // remove by index instead.
            if (checkedList.contains(item)) {
                checkedList.remove(item);
            } else {
                checkedList.add(item);
            }
            selectedCountChangeListener.onSelectCountChange(getCheckedListSize());
            notifyDataSetChanged();
        }
    }


    /**
     * Is it all choose
     *
     * @return true 全选
     */
    public boolean isAllChecked() {
        // Uses >= rather than equality. With 5 tasks and 5 ids it returns true, and with no tasks
        // and no ids it is also true.
        return getCheckedListSize() >= mAllTasks.size();
    }

    /**
     * 根据不同的按钮类型，执行相应的处理
     * 
     * @param mode 任务处理类型
     * @param info 被操作的任务
     */
    private void handleBtnClick(final int mode, final TransferTask info) {
        // Start, retry and resume all map to startTask. Every action ends with refreshAll so the
        // task moves to the group matching its new state.
        switch (mode) {
            case ACTION_START:
            case ACTION_RETRY:
            case ACTION_RESUME:
                NetDiskLog.v(TAG, "start task");
                TaskManager.getInstance(context).startTask(info.mTaskId);
                refreshAll();
                break;
            case ACTION_PAUSE:
                TaskManager.getInstance(context).pauseTask(info.mTaskId);
                refreshAll();
                break;
            case ACTION_CANCEL:
                TaskManager.getInstance(context).cancelTask(info.mTaskId);
                refreshAll();
                break;
            default:
                break;
        }
    }
}
