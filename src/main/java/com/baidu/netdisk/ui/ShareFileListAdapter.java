/*
 * Feeds a list view with the names of the files being shared, capped at five name rows plus one
 * row that gives the total count. Each path is reduced to its file name and shown through a folder
 * or file format string, chosen by the parallel flag array.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

public class ShareFileListAdapter extends BaseAdapter {

    private static final int MAX_SIZE = 5;
    private LayoutInflater mInflater;

    private ArrayList<String> mFilelist = null;
    
    /**
     * Indexed by list position alongside mFilelist. It needs at least as many entries as there are
     * name rows shown, up to five.
     */
    private boolean[] shareFilesIsDir;

    private Context mContext = null;

    public ShareFileListAdapter(Context context, ArrayList<String> filelist, boolean[] shareFileIsDir) {
        mFilelist = filelist;
        shareFilesIsDir = shareFileIsDir;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // 分享文件最多显示5条,显示第6条文件数提示
        return mFilelist.size() > MAX_SIZE ? (MAX_SIZE + 1) : mFilelist.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; each row is read straight from the path list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCache viewCache;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.share_filelist_item, parent,
                    false);
            TextView textView = (TextView) convertView.findViewById(R.id.filelist_item_text);
            viewCache = new ItemCache();
            viewCache.textView = textView;
            convertView.setTag(viewCache);
        } else {
            viewCache = (ItemCache) convertView.getTag();
        }
        // With eight paths, positions 0 to 4 show names and position 5 shows
        // message_content_file_etc filled with 8. With three paths, only positions 0 to 2 exist.
        if (position < MAX_SIZE) {
            String fileName = FileHelper.getFileName(mFilelist.get(position));
            if (shareFilesIsDir[position]) {
                fileName = mContext.getResources().getString(R.string.message_content_file_list_folder_name,
                        fileName);
            } else {
                fileName = mContext.getResources().getString(R.string.message_content_file_list_file_name, fileName);
            }
            viewCache.textView.setText(fileName);
        } else if (position == MAX_SIZE && mFilelist.size() > MAX_SIZE) {
            String endString = mContext.getResources().getString(
                    R.string.message_content_file_etc, mFilelist.size());
            viewCache.textView.setText(endString);
        }
        return convertView;
    }

    class ItemCache {
        public TextView textView;
    }
}
