/*
 * Holds the FileWrapper entries of one directory and serves them to an Android list as a
 * BaseAdapter, leaving row views to subclasses through getItemView. mItems keeps display order,
 * while mDbHashMap indexes the same entries by file id so repeated ids can be skipped and single
 * entries updated. Every refresh call carries a path and is ignored unless it matches currentPath
 * once a trailing slash is reconciled, so setCurrentPath must run before data for a new directory
 * arrives. Full refreshes replace the list outright, while fragment refreshes merge batches and
 * may sort.
 */
package com.baidu.netdisk.ui.filelistcache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.ui.ItemComparator;
import com.baidu.netdisk.util.NetDiskLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class ViewAdapter extends BaseAdapter {

    /**
     * A refresh can replace this list object, so a reference taken earlier from getItems() may no
     * longer be the list shown.
     */
    protected ArrayList<FileWrapper> mItems = new ArrayList<FileWrapper>();
    protected Context mContext;

    private final static String TAG = "ViewAdapter";

    public static final int PAGE_COUNT = 50;

    protected SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    private static final int MAX_UPDATE_DIFF_SIZE = 2000;
    private static final int MAX_UPDATE_SIZE = 10000; // 更新时的最大的数据量
    private static final int MAX_DELETE_SIZE = 500000; // 对比删除时最大的数据量

    /**
     * Must be cleared and rebuilt together with mItems so lookups and duplicate checks match the
     * displayed list.
     */
    private HashMap<String, FileWrapper> mDbHashMap = new HashMap<String, FileWrapper>();

    protected LayoutInflater mInflater;

    /**
     * Only refreshes whose path matches this, ignoring case and one trailing slash, are applied.
     */
    private String currentPath = "/";

    /**
     * Set by the constructors from the initial size; a database-sourced full refresh that yields
     * nothing sets it true again.
     */
    private boolean isFirstEmpty = true;

    public static final int HEADER_VIEW_COUNT = 0;

    /**
     * 构造函数
     * @param currentPath
     */
    public ViewAdapter(Context context, String currentPath, ArrayList<FileWrapper> fileArray, boolean fromDb) {
        this.mContext = context;
        // Only a database-sourced list is loaded and binds currentPath; otherwise the adapter
        // starts empty at "/" with isFirstEmpty true.
        if (fromDb) {
            NetDiskLog.i(TAG, "----------" + TAG + "--" + "fromDb:");
            for (FileWrapper fw : fileArray) {
                String fid = getFid(fw);
                // Repeated ids keep their first entry in mItems, but the map ends up pointing at
                // the last one: A(id 5) then B(id 5) shows A while mDbHashMap.get("5") returns B.
                if (!mDbHashMap.containsKey(fid)) {
                    mItems.add(fw);
                }
                mDbHashMap.put(fid, fw);
            }
            this.currentPath = currentPath;
        }

        isFirstEmpty = mDbHashMap.size() > 0 ? false : true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Loads the list unconditionally with the same duplicate rule, leaving currentPath at "/".
     */
    public ViewAdapter(Context context, ArrayList<FileWrapper> fileArray) {
        this.mContext = context;
        for (FileWrapper fw : fileArray) {
            String fid = getFid(fw);
            if (!mDbHashMap.containsKey(fid)) {
                mItems.add(fw);
            }
            mDbHashMap.put(fid, fw);
        }
        isFirstEmpty = mDbHashMap.size() > 0 ? false : true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCurrentPath(String curPath, String pName) {
        NetDiskLog.i(TAG, "----------" + TAG + "--" + "setCurrentPath from：" + " to :" + this.currentPath + " T0:"
                + curPath);
        String currPathCompare = currentPath;
        // A slash is added to the stored path only when the new one has it, so stored "/a" and
        // given "/a/" compare equal and currentPath keeps its old form.
        if (curPath.endsWith("/") && !currentPath.endsWith("/")) {
            currPathCompare = currentPath + "/";
        }
        if (!currPathCompare.equalsIgnoreCase(curPath)) {
            this.currentPath = curPath;
        }

    }

    /**
     * 获取格式化的的大小字符串
     * 
     * @param size
     * @return
     */
    protected String getFormatString(long size) {
        float fsize;
        String strSize;
        // Only sizes strictly above one MiB use megabytes: 1572864 gives "1.50M", 1048576 gives
        // "1024.00K", 512 gives "0.50K".
        if (size > (1024 * 1024)) {
            fsize = size / (1024 * 1024.0F);
            strSize = String.format("%.2fM", Float.valueOf(fsize));
        } else {
            fsize = size / (1024.00F);
            strSize = String.format("%.2fK", Float.valueOf(fsize));
        }
        return strSize;
    };

    public int getCount() {
        return mItems.size();
    }

    public void setListLoaded(String path, boolean bAutoScroll) {
    }

    /**
     * Defaults isFromShare to false; the public overload below also fixes needDeleteDiffs to true.
     */
    private void refreshAllItems(String path, ArrayList<FileWrapper> fileArray, boolean fromNet, boolean needDeleteDiffs) {
        refreshAllItemsPropety(path, fileArray, fromNet, needDeleteDiffs, false);
    }

    public void refreshAllItems(String path, ArrayList<FileWrapper> fileArray, boolean fromNet) {
        refreshAllItems(path, fileArray, fromNet, true);
    }

    /**
     * Entries here are keyed by getFileData().getFile_id() without getFid's fallback, and no
     * duplicate check is made, so repeated ids all stay in the list while the map keeps the last.
     */
    public void refreshAllItemsPropety(String path, ArrayList<FileWrapper> fileArray, boolean fromNet,
            boolean needDeleteDiffs, boolean isFromShare) {
        NetDiskLog.i(TAG, "----------" + "refreshAllItems" + "-----"
                + " currentPath:" + path + " db currentPath:" + currentPath + fromNet
                + needDeleteDiffs + isFromShare + fileArray.size());
        String currPathCompare = currentPath;
        // 将本地的（没有/的）和网络返回的（有/的）路径统一后再比较
        if (path.endsWith("/") && !currentPath.endsWith("/")) {
            currPathCompare = currentPath + "/";
        }

        // A result for any path other than currentPath is dropped without effect.
        if (path.equalsIgnoreCase(currPathCompare)) {
            if (fromNet) {
                // Marks the path as refreshed from the network before the list is swapped.
                FileListDBManager.getInstance().setHasRefreshed(path, true);
                mItems.clear();
                // Adopts the caller's list object itself rather than copying it, so later changes
                // the caller makes to fileArray appear in the adapter.
                mItems = fileArray;
                mDbHashMap.clear();
                for (FileWrapper fw : fileArray) {
                    String fid = fw.getFileData().getFile_id();
                    mDbHashMap.put(fid, fw);
                }
                NetDiskLog.i(TAG, "----------" + "refreshAllItems" + "----" + "from net"
                        + " currentPath:" + path + " db currentPath:" + currentPath + " " + mItems.size());
            } else {
                mItems.clear();
                mDbHashMap.clear();
                mItems = fileArray;

                for (FileWrapper fw : fileArray) {
                    String fid = fw.getFileData().getFile_id();
                    mDbHashMap.put(fid, fw);
                }

                // An empty database result sets isFirstEmpty; a non-empty one leaves the flag as
                // it was.
                if (mItems.size() > 0) {
                } else {
                    isFirstEmpty = true;
                }
                NetDiskLog.i(TAG, "----------" + "refreshAllItems" + "-----" + "from db"
                        + mItems.size() + " " + isFirstEmpty);
            }
        }
    }

    /**
     * 清空adapter的数据源
     */
    public void emptyData() {

        // Clears both structures together so the id index never describes entries no longer
        // listed.
        mItems.clear();
        mDbHashMap.clear();
    }

    /**
     * With cleanUIList the batch starts a fresh list; otherwise unseen ids are appended after
     * existing entries and already-seen ids are ignored, the first entry winning. Network batches
     * then sort the whole list with ItemComparator, and isEndRefresh marks the path refreshed.
     */
    public void refreshFragmentItems(String path, ArrayList<FileWrapper> fileArray, boolean fromNet, boolean isEndRefresh,
            boolean cleanUIList) {
        NetDiskLog.i(TAG, "----------" + "refreshFragmentItems" + "-----"
                + " currentPath:" + path + " db currentPath:" + currentPath + fromNet + isEndRefresh + fileArray.size());
        String currPathCompare = currentPath;

        // 将本地的（没有/的）和网络返回的（有/的）路径统一后再比较
        if (path.endsWith("/") && !currentPath.endsWith("/")) {
            currPathCompare = currentPath + "/";
        }

        if (!path.equalsIgnoreCase(currPathCompare)) {
            return;
        }

        if (cleanUIList) {
            mItems.clear();
            mDbHashMap.clear();
        }

        for (FileWrapper fw : fileArray) {
            String fid = getFid(fw);
            if (!mDbHashMap.containsKey(fid)) {
                mDbHashMap.put(fid, fw);
                mItems.add(fw);
            }
        }

        NetDiskLog.i(TAG, "------refresh----" + "refreshFragmentItems" + "--db ---" + " currentPath:"
                + path + "    db currentPath:" + currentPath + mItems.size());

        if (fromNet) {
            Collections.sort(mItems, new ItemComparator());
        }

        if (isEndRefresh) {
            FileListDBManager.getInstance().setHasRefreshed(path, true);
        }

    }

    /**
     * Prefers the wrapper's own id and falls back to the file data's id when that is null or "0";
     * a null wrapper gives null, and all null ids share one HashMap key.
     */
    private String getFid(FileWrapper fw) {
        String fid = null;
        if (fw != null) {
            fid = fw.getFileID();
            if (fid == null || fid.equals("0")) {
                if (fw.getFileData() != null) {
                    fid = fw.getFileData().getFile_id();
                }
            }
        }
        return fid;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public FileWrapper getItem(int position) {
        // Out-of-range positions return null instead of throwing, so callers must check the
        // result.
        if (0 <= position && mItems.size() > position) {
            return mItems.get(position);
        }
        return null;
    }

    public FileWrapper getBodyItem(int position) {
        // Subtracts header rows before indexing; with HEADER_VIEW_COUNT at 0 this matches getItem.
        int rawPos = position - HEADER_VIEW_COUNT;
        if (rawPos >= 0 && rawPos < mItems.size()) {
            return mItems.get(rawPos);
        }
        return null;
    }

    public long getItemId(int position) {
        // Positions double as ids, so an entry's id changes whenever the list is reordered or
        // refreshed.
        return position;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public ArrayList<FileWrapper> getItems() {
        return mItems;
    }

    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * Finds the entry through the id index and writes md5 and local path into its file data in
     * place; unknown ids and entries no longer in mItems are skipped. No change notification is
     * sent here, so callers use notifyDataChange to redraw.
     */
    public void updateItemsByFid(String fid, String md5, String localPath) {
        if (mDbHashMap != null) {
            if (fid != null) {
                FileWrapper fw = mDbHashMap.get(fid);
                if (fw != null) {
                    if (mItems.contains(fw)) {
                        int index = mItems.indexOf(fw);
                        fw.getFileData().setTrueMd5(md5);
                        fw.getFileData().setLocalPath(localPath);
                        mItems.set(index, fw);
                    }
                }
            }
        }
    }

}
