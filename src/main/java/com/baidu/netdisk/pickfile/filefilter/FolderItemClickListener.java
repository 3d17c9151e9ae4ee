package com.baidu.netdisk.pickfile.filefilter;

import android.view.View;

/**
 * Told when a folder of the path bar is clicked, with that folder's path.
 */
public interface FolderItemClickListener {
	void onFolderItemClicked(View v, String directoryPath);
}
