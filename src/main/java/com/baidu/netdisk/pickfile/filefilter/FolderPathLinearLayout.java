/*
 * Builds the same breadcrumb bar as FolderPathLayout in a simpler form: the root is either "/" or
 * "/mnt/sdcard/", the items get no padding, and there is no overflow button. Each refreshViews
 * call rebuilds the items and then posts mScrollToRight, so the bar ends up showing its deepest
 * folder. onFinishInflate must run before refreshViews. Item clicks call the listener directly, so
 * setFolderItemClickListener must be called before items can be clicked.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文件搜索界面，上方显示当前目录的路径，文件夹名字的界面实现类
 *
 */
public class FolderPathLinearLayout extends RelativeLayout {

	private static final String TAG = "FolderPathLinearLayout";

	private Context mContext;
	private LinearLayout mLinearFolder;
	private HorizontalScrollView mHorizontalScrollView;
	private ArrayList<String> pathNames = new ArrayList<String>();
	private ArrayList<View> childViews = new ArrayList<View>();
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Path given to the root item; it is reset on every refresh with an absolute path.
	 */
	private String rootDir = "/";
	private final Handler mHandler = new Handler();
	private LayoutInflater inflater;
	private FolderItemClickListener mFolderItemClickListener;

	public FolderPathLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public FolderPathLinearLayout(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置FolderItem的点击事件监听器
	 *
	 * @param folderItemClickListener
	 *            点击事件监听器
	 */
	public void setFolderItemClickListener(FolderItemClickListener folderItemClickListener) {
		mFolderItemClickListener = folderItemClickListener;
	}

	/**
	 * 根据当前选择的路径，更新整个界面
	 *
	 * @param folder
	 *            文件夹
	 */
	public void refreshViews(File folder) {
		if (folder == null || !folder.exists()) {
			return;
		}
		refreshViews(folder.getAbsolutePath());
	}

	/**
	 * 根据当前选择的路径，更新整个界面
	 *
	 */
	public void refreshViews(String path) {
		// For a relative path the bar is not rebuilt; it is only scrolled to the right again.
		if (!path.startsWith("/")) {
			mHandler.post(mScrollToRight);
			return;
		}
		pathNames.clear();
		paths.clear();
		childViews.clear();
		mLinearFolder.removeAllViews();
		int offset = -1;
		rootDir = "/";
		// Under "/mnt/sdcard" the scan starts after that prefix. For example, "/mnt/sdcard/DCIM"
		// gives a root item with path "/mnt/sdcard/" and one item "DCIM" with path
		// "/mnt/sdcard/DCIM"; the root label is category_netdisk in both cases.
		if (path.startsWith("/mnt/sdcard")) {
			offset = "/mnt/sdcard".length();
			rootDir = "/mnt/sdcard/";
		}
		if (!path.endsWith("/")) {
			path += "/";
		}
		String rootName = getResources().getString(R.string.category_netdisk);
		View view = inflateFolderItemView(rootName, rootDir);
		childViews.add(view);
		int beginIndex = path.indexOf("/", offset);
		// Each pass emits the segment between two slashes along with its cumulative prefix,
		// stopping once beginIndex is the final trailing slash.
		while (beginIndex != -1 && beginIndex + 1 < path.length()) {
			int endIndex = path.indexOf("/", beginIndex + 1);
			if (endIndex == -1) {
				break;
			}
			String p = path.substring(0, endIndex);
			String name = path.substring(beginIndex + 1, endIndex);
			if ("/apps".equals(p) || p.equalsIgnoreCase("/apps/")) {
				name = mContext.getResources().getString(R.string.my_app_data);
			} else if ("/apps/album".equals(p) || p.equalsIgnoreCase("/apps/album/")) {
				name = mContext.getResources().getString(R.string.baidu_album);
			}
			pathNames.add(name);
			paths.add(p);
			view = inflateFolderItemView(name, p);
			childViews.add(view);
			beginIndex = endIndex;
		}
		addItemView();
		// Posting defers the scroll until after this call returns, so it reads the row's measured
		// width after the new items were added instead of during this call.
		mHandler.post(mScrollToRight);
	}

	/**
	 * 给LinearLayout中添加item
	 *
	 */
	private void addItemView() {
		int size = childViews.size();
		for (int i = 0; i < size; ++i) {
			View view = childViews.get(i);
			// The last item is left without a background, the second-to-last gets bg2 and the rest
			// get bg1.
			if (i == size - 1) {
				view.setBackgroundDrawable(null);
			} else if (i == size - 2) {
				view.setBackgroundResource(R.drawable.path_item_bg2);
			} else {
				view.setBackgroundResource(R.drawable.path_item_bg1);
			}
			mLinearFolder.addView(view);
		}
	}

	/**
	 * 初始化路径item
	 *
	 */
	private View inflateFolderItemView(String name, final String path) {
		LinearLayout view = null;
		// Unlike FolderPathLayout there is no retry, so an inflation exception goes straight to
		// the caller.
		view = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
		if (view == null) {
			return null;
		}
		TextView textView = (TextView) view.findViewById(R.id.item_text);
		textView.setText(name);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				mFolderItemClickListener.onFolderItemClicked(clickedView, path);
			}

		});
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLinearFolder = (LinearLayout) findViewById(R.id.folder_path_linear);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
	}

	/**
	 * 将路径栏滚动到最右侧
	 */
	private Runnable mScrollToRight = new Runnable() {
		public void run() {
			NetDiskLog.i(TAG,
					mHorizontalScrollView.getMeasuredWidth() + " " + mHorizontalScrollView.getWidth() + " "
							+ mLinearFolder.getMeasuredWidth() + " " + mLinearFolder.getWidth());
			int px = mLinearFolder.getMeasuredWidth() - mHorizontalScrollView.getWidth();
			if (px > 0) {
				mHorizontalScrollView.scrollTo(px, 0);
			}
		}
	};

}
