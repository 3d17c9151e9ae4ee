/*
 * Builds a horizontal breadcrumb bar for an absolute path, with a root item followed by one
 * clickable item per folder level. refreshViews splits the path into cumulative prefixes and
 * inflates an item for each one through inflateFolderItemView. addItemView then styles the items
 * and appends them to the inner linear layout. Tapping an item, or the overflow button, hands that
 * item's path (or the current rootDir) to the registered FolderItemClickListener. onFinishInflate
 * must run before refreshViews, because it looks up the linear layout, the scroll view and the
 * button that the other methods use.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.FileUtility;
import com.baidu.netdisk.ui.widget.CustomHorizontalScrollView;
import com.baidu.netdisk.ui.widget.CustomLinearLayout;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文件搜索界面，上方显示当前目录的路径，文件夹名字的界面实现类
 *
 */
public class FolderPathLayout extends RelativeLayout implements CustomHorizontalScrollView.OverScrolledListenner,
		CustomLinearLayout.Fling2RightListenner {

	private static final String TAG = "FolderPathLayout";

	private Context mContext;
	private CustomLinearLayout mLinearFolder;
	private CustomHorizontalScrollView mHorizontalScrollView;
	/**
	 * Names and paths are filled in parallel, one entry per level below the root, so index i of
	 * pathNames labels index i of paths.
	 */
	private ArrayList<String> pathNames = new ArrayList<String>();
	/**
	 * Holds the root item first, then one view per level, in display order; addItemView reads it
	 * to pick each item's background.
	 */
	private ArrayList<View> childViews = new ArrayList<View>();
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Path reported by the root item and by the overflow button; each refresh resets it to "/" or
	 * to the external storage path.
	 */
	private String rootDir = "/";
	private ImageButton pathOverBtn;
	private final Handler mHandler = new Handler();
	private LayoutInflater inflater;
	private FolderItemClickListener mFolderItemClickListener;

	public FolderPathLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public FolderPathLayout(Context context) {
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
		// A relative path is ignored and the current bar stays as it is; path must not be null.
		if (!path.startsWith("/")) {
			return;
		}
		pathNames.clear();
		paths.clear();
		childViews.clear();
		mLinearFolder.removeAllViews();
		// indexOf with a negative fromIndex searches from 0, so by default the scan starts at the
		// first slash.
		int offset = -1;
		rootDir = "/";
		String rootName = getResources().getString(R.string.category_netdisk);
		String storage = FileUtility.getExternalMemoryPath();
		// When the path lies under external storage, the storage prefix folds into the root item
		// and the scan starts after it. For example, with storage "/mnt/sdcard" and path
		// "/mnt/sdcard/DCIM/Camera", offset is 11, giving the root item "sdcard" plus items
		// "/mnt/sdcard/DCIM" and "/mnt/sdcard/DCIM/Camera".
		if (!rootDir.equals(storage) && path.startsWith(storage)) {
			offset = storage.length();
			rootDir = storage;
			rootName = getResources().getString(R.string.sdcard);
		}
		// The trailing slash closes the last segment, so the loop emits it as well; "/" yields
		// only the root item.
		if (!path.endsWith("/")) {
			path += "/";
		}
		View view = inflateFolderItemView(rootName, rootDir);
		childViews.add(view);
		int beginIndex = path.indexOf("/", offset);
		// Each pass takes the segment between beginIndex and the next slash; p is the prefix up to
		// but not including that slash.
		while (beginIndex != -1 && beginIndex + 1 < path.length()) {
			int endIndex = path.indexOf("/", beginIndex + 1);
			if (endIndex == -1) {
				break;
			}
			String p = path.substring(0, endIndex);
			String name = path.substring(beginIndex + 1, endIndex);
			// The netdisk folders /apps and /apps/album are shown with localized labels instead of
			// their raw segment names.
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
	}

	/**
	 * 给LinearLayout中添加item
	 *
	 */
	private void addItemView() {
		int size = childViews.size();
		for (int i = 0; i < size; ++i) {
			View view = childViews.get(i);
			// The last item gets no background, the second-to-last gets bg2 and every earlier item
			// gets bg1; a single root item counts as the last and gets none.
			if (i == size - 1) {
				view.setBackgroundDrawable(null);
			} else if (i == size - 2) {
				view.setBackgroundResource(R.drawable.path_item_bg2);
			} else {
				view.setBackgroundResource(R.drawable.path_item_bg1);
			}
			// Only the root item is padded on both sides; the later items are padded on the right
			// only.
			if (i == 0) {
				view.setPadding(NetDiskUtils.getPx(12), 0, NetDiskUtils.getPx(12), 0);
			} else {
				view.setPadding(0, 0, NetDiskUtils.getPx(12), 0);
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
		// A failed inflation is retried once, and a second exception propagates to the caller.
		try {
			view = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
		} catch (Exception e) {
			e.printStackTrace();
			view = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
		}
		if (view == null) {
			return null;
		}
		TextView textView = (TextView) view.findViewById(R.id.item_text);
		textView.setText(name);
		// path is captured per item, so each click reports that item's own cumulative path; with
		// no listener set, the click does nothing.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFolderItemClickListener != null) {
					mFolderItemClickListener.onFolderItemClicked(view, path);
				}
			}

		});
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLinearFolder = (CustomLinearLayout) findViewById(R.id.folder_path_linear);
		mHorizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.scroll_view);
		mHorizontalScrollView.setOnOverScrolledListenner(this);
		mLinearFolder.setFling2RightListenner(this);
		pathOverBtn = (ImageButton) this.findViewById(R.id.path_over_btn);
		// Reports rootDir as it stands at click time, so after a refresh it jumps to the new root.
		pathOverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFolderItemClickListener != null) {
					mFolderItemClickListener.onFolderItemClicked(view, rootDir);
				}
			}
		});
	}

	@Override
	public void onLeftEdgeHide(boolean parm) {
		// The flag passed by the scroll view shows the button when true and hides it (GONE) when
		// false.
		pathOverBtn.setVisibility(parm ? VISIBLE : GONE);
	}

	@Override
	public void onFling2Right(int v) {
		Rect rect = new Rect();
		mLinearFolder.getHitRect(rect);
		// A one-pixel-wide strip at the right edge of the row's hit rect; asking the scroll view
		// to show it scrolls to the end, and false lets the scroll animate.
		Rect destRect = new Rect(rect.right - 1, rect.top, rect.right, rect.bottom);
		mHorizontalScrollView.requestChildRectangleOnScreen(mLinearFolder, destRect, false);
	}

}
