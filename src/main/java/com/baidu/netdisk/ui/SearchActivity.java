/*
 * Implements the cloud file search screen: the user types a keyword, picks from stored search
 * history, and sees matching remote files. A shared hint adapter backed by a database cursor feeds
 * both the text field's drop-down and the main list until a search runs. startQuery records the
 * keyword in history and sends a recursive search request, and the TaskListener callbacks turn the
 * response into sorted FileWrapper rows. Those rows go into a ResultAdapter that replaces the hint
 * adapter on the list. Thumbnail loads and the loading blink both report back through mHandler, so
 * their view updates run on the thread that created the activity.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.DBHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.openfile.FileImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_sony.R;
import com.yi.widget.ImageViewEx;
import com.yi.widget.SearchEditText;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件搜索页面
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener, TaskListener, TextView.OnEditorActionListener {

    private static final String TAG = "SearchActivity";

    /**
     * Tapping this title area clears mResultAdapter and leaves the page; the click listener is set
     * in setupUI.
     */
    private LinearLayout mSearchBackLayout;
    private SearchEditText mSearchText;
    /**
     * Shows either mHintAdapter (search history), a ResultAdapter (search results), or no adapter
     * after an empty or failed search; menu and key handling branch on which one is set.
     */
    private ListView mList;
    private TextView mEmptyViewText;

    /**
     * Stays null until a search returns at least one file, and is reset to null on back navigation
     * and before each new result list is built.
     */
    private ResultAdapter mResultAdapter = null;
    private QueryHintAdapter mHintAdapter;
    private LinearLayout mSearchResultBar;
    private TextView mSearchingTextView;

    /**
     * Menu group id for items that apply only while the list shows search history;
     * onPrepareOptionsMenu toggles the whole group.
     */
    private static final int LIST_MODE_ONLY = 0;

    private static final int MENI_INDEX_EMPTY_SEARCH_HISTORY = 1;

    private static final int REFRESH_ITEM = 100;

    private static final int REFRESH = 101;

    /**
     * Interval in milliseconds at which loadingRunnable restarts the title loading animation.
     */
    private static final int DELAY_MILIIS = 2000;

    private ImageView titleLoadingView;

    private Animation loadingAnimation;


    /**
     * Thumbnail callbacks can arrive off the UI thread, so each one only posts a message to
     * mHandler and the view work happens in handleMessage.
     */
    ThumbnailUtil.ThumbnailListener thumbnailListener = new ThumbnailUtil.ThumbnailListener() {

        @Override
        public void refresh() {
            Message message = mHandler.obtainMessage(REFRESH);
            message.sendToTarget();

        }

        @Override
        public void finish(ThumbnailUtil.IItem iItem) {
            // The finished item travels in message.obj so refreshView can find the target
            // ImageView and cache key.
            Message message = mHandler.obtainMessage(REFRESH_ITEM);
            message.obj = iItem;
            message.sendToTarget();

        }
    };

    /**
     * Created as a field, so it binds to the thread that constructs the activity; the thumbnail
     * listener, the loading blink and openIntentActivity all use it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Message code 5 carries an object that is handed unchanged to
                    // OpenFileHelper.openUrlFile.
                    OpenFileHelper.getInstance().openUrlFile(msg.obj, SearchActivity.this);
                    break;
                case REFRESH_ITEM:
                    refreshView((ThumbnailUtil.WeakItem) msg.obj);
                    break;
                // A general refresh redraws the whole visible list, whichever BaseAdapter is
                // currently attached.
                case REFRESH:
                    ListAdapter adapter = mList.getAdapter();
                    if (adapter instanceof BaseAdapter) {
                        if (adapter != null) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                            NetDiskLog.d(TAG, "search adapter data change");
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Applies a finished thumbnail to its row. It reads the bitmap from ThumbnailUtil's cache and
     * sets it only if the ImageView still carries the file's tag. getView stamps that tag on each
     * row, so a recycled row now showing another file keeps its own image.
     */
    private void refreshView(ThumbnailUtil.WeakItem weakItem) {
        FileWrapper cusorFile = (FileWrapper) weakItem.getItem();
        int size = weakItem.getMode();
        ImageView imageView = weakItem.getView();
        Bitmap bitmap = ThumbnailUtil.getInstance().getCache(cusorFile, size);
        if (bitmap != null) {
            if (imageView != null) {
                if (cusorFile.getTag().equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    NetDiskLog.d(TAG, "md5 not equal, view is not match, so imageview drawable cann't be changed. " + cusorFile.getName());
                }
            } else {
                NetDiskLog.d(TAG, "view == null, it may be recycled by gc or not visible. " + cusorFile.getName());
            }
        } else {
            NetDiskLog.d(TAG, "drawable == null " + cusorFile.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setupUI();

        // Registers the page-closing handler with the activity stack helper; onDestroy unregisters
        // it, so the two calls must stay paired.
        ActivityStackHelper.reg(handler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupUI() {
        mSearchResultBar = (LinearLayout) findViewById(R.id.search_result_bar);
        mSearchResultBar.setVisibility(View.GONE);
        mSearchingTextView = (TextView) findViewById(R.id.searching_text);
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(mListClickListener);
        mSearchBackLayout = (LinearLayout) findViewById(R.id.title_left_label_layout);
        mSearchBackLayout.setOnClickListener(this);

        // Starts with no empty view so an empty history list does not show the "no result" text
        // before any search.
        hideEmptyView(mList);

        loadingView = findViewById(R.id.fullscreen_loading_indicator);
        // Loads all stored history (null filter) as the initial cursor; the same adapter instance
        // is attached to both the drop-down and the list below.
        mHintAdapter = new QueryHintAdapter(SearchActivity.this, querySearchHistory(null));
        mSearchText = (SearchEditText) findViewById(R.id.search_text);
        mSearchText.setBackgroundResource(R.drawable.editview_bg_selector);
        mSearchText.addTextChangedListener(mSearchTextWatcher);
        mSearchText.setOnClickListener(this);
        mSearchText.setOnEditorActionListener(this);

        titleLoadingView = (ImageView) findViewById(R.id.title_bottom_loading);
        mEmptyViewText = (TextView) findViewById(R.id.empty_text);
        mSearchText.setAdapter(mHintAdapter);
        mList.setAdapter(mHintAdapter);
        mSearchText.setDropDownBackgroundResource(R.drawable.popup_window_bg);
        mSearchText.setThreshold(0);
        mSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a drop-down entry fills the field via QueryHintAdapter.convertToString
                // and then searches for that text at once.
                startQuery();
            }
        });
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs on both gaining and losing focus, so the history drop-down is re-shown
                // either way.
                showHistory();
            }
        });

    }

    /**
     * Shows the history drop-down after a 300 ms delay. The isFinishing check prevents opening a
     * popup on an activity that is closing in the meantime.
     */
    private void showHistory() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mSearchText != null && !isFinishing()) {
                    mSearchText.showDropDown(); // 显示历史记录
                }
            }
        }, 300);
    }


    /**
     * 设置当列表为空时需要显示的View
     *
     * @param list
     */
    protected void setEmptyView(ListView list) {
        list.setEmptyView(this.findViewById(R.id.empty));
    }

    /**
     * 当列表中有数据是隐藏EmptyView
     *
     * @param list
     */
    protected void hideEmptyView(ListView list) {
        list.setEmptyView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetDiskUtils.dealLoginShareDialog(this, getIntent());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHintAdapter.onDestroy();

        ActivityStackHelper.unreg(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The history-only group is visible only while the list shows history, and the clear item
        // is enabled only when at least one history row exists.
        menu.setGroupVisible(LIST_MODE_ONLY, mList.getAdapter() instanceof QueryHintAdapter);
        if (mList.getAdapter() == mHintAdapter) {
            try {
                MenuItem menuItem = menu.findItem(MENI_INDEX_EMPTY_SEARCH_HISTORY);
                if (menuItem != null)
                    menuItem.setEnabled(mHintAdapter.getCount() != 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(LIST_MODE_ONLY, MENI_INDEX_EMPTY_SEARCH_HISTORY, 0, R.string.menu_text_empty_search_history)
            .setIcon(R.drawable.yi_ic_menubar_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case MENI_INDEX_EMPTY_SEARCH_HISTORY:
                // Deletes every stored keyword, then requeries the shared cursor so the list and
                // drop-down both empty without building a new adapter.
                emptySearchHistory();
                mHintAdapter.getCursor().requery();
                if (mList.getAdapter() == mHintAdapter) {
                    hideEmptyView(mList);
                }
                break;
            default:
                ret = false;
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_label_layout:
                mResultAdapter = null;
                onBackPressed();
                break;
            case R.id.search_text:
                // Tapping the search field returns to history mode visually: the result bar and
                // loading blink are hidden and the empty view is detached.
                hideResultView();
                hideEmptyView(mList);
                break;
            case R.id.search_button:
                startQuery();
                break;
            default:
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetDiskLog.d(TAG, "onKeyDown");
            mResultAdapter = null;
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A first back release leaves the page only while history (or nothing) is shown and the
        // field is empty; with text typed, back does not close the page here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NetDiskLog.d(TAG, "onKeyUp");
            if (mList.getAdapter() == null || ((mList.getAdapter()) instanceof QueryHintAdapter)) {
                mResultAdapter = null;
                if (mSearchText.getText().length() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private AdapterView.OnItemClickListener mListClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list holds cursor rows while in history mode and FileWrapper items while in
            // result mode, so the item type picks the action.
            Object o = parent.getItemAtPosition(position);
            if (o instanceof Cursor) {// search history
                Cursor cursor = (Cursor) o;
                // A history entry is copied into the field and searched again, which also moves it
                // through updateSearchHistory.
                String url = cursor.getString(cursor.getColumnIndexOrThrow("SearchedText"));
                mSearchText.setText(url);
                startQuery();
            } else if (o instanceof FileWrapper) {
                final FileWrapper item = (FileWrapper) o;
                if (item.isDir()) {
                    Intent intent = new Intent(SearchActivity.this, MyNetdiskActivity.class);
                    intent.setAction("from_search");
                    // Folders open in the main file browser, which receives the folder path under
                    // "open_dir" and the action "from_search".
                    intent.putExtra("open_dir", item.getFilePath());
                    startActivity(intent);
                } else if (item.isImage()) {
                    // Images open in the previewer with the full result list and the tapped
                    // position, so the user can swipe through the other results.
                    OpenFileHelper.getInstance().openImagePreviewActivity(SearchActivity.this,
                            new FileImagePreviewBeanLoader(((ResultAdapter) mList.getAdapter()).getItems(),
                                    position));
                } else {
                    OpenFileHelper.getInstance().openIntentActivity(item, SearchActivity.this,
                            mHandler);
                }

            }
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Clearing the field resets the hint filter to an empty constraint, which matches
            // every history row, and re-shows the drop-down.
            if (mSearchText.getText().length() == 0) {
                mHintAdapter.getFilter().filter("");
                showHistory();
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    View loadingView;


    /**
     * Search entry point for the button, the Enter key, and history selection. The statistics
     * counter is bumped on every call, even when the trimmed text is empty and nothing else
     * happens. The keyword is saved to history before the request is sent, so it is recorded even
     * if the network call later fails.
     */
    private void startQuery() {
        NetdiskStatisticsLog.updateCount("filesearch_all");

        String expression = mSearchText.getText().toString().trim();
        if (!expression.equals("")) {
            showLoadingView();
            hideSoftKeyboard();

            // query database to check whether the key is searched in history
            updateSearchHistory(expression);

            requestSearchResult(expression);
        }
    }

    /**
     * Searches the whole cloud space recursively: "dir" is empty and "recursion" is sent with no
     * value. The activity itself receives the TaskListener callbacks.
     */
    private void requestSearchResult(String key) {
        Request request = RequestFactory.build(Common.REQ_CLOUD_SEARCH);
        request.addGetParameter("dir", "");
        request.addGetParameter("key", key);
        request.addGetParameter("recursion");

        TransportOperator transportOperator = TransportOperator.getInstance();
        transportOperator.sendRequest(this, request, AccountUtils.getBduss(), this, 1);
    }

    /**
     * 当发送请求查询时，显示loading状态
     */
    protected void showLoadingView() {
        // The result bar shows the "searching" text until showResultView or hideResultView
        // replaces or hides it.
        startLoadingAnim();

        if (mSearchResultBar != null && mSearchingTextView != null) {
            mSearchingTextView.setText(R.string.searching_tips);
            mSearchResultBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当显示最终搜索出来的文件列表，显示搜索结果提示
     *
     * @param size 结果的数量
     */
    protected void showResultView(int size) {
        stopLoadingAnim();
        if (mSearchResultBar != null && mSearchingTextView != null) {
            // The count is formatted into the result tip string; for example, 3 matches yield that
            // string with 3 substituted.
            String text = getResources().getString(R.string.search_result_tips, size);
            mSearchingTextView.setText(text);
            mSearchResultBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 当对搜索历史进行操作时，隐藏搜索结果提示
     */
    protected void hideResultView() {
        stopLoadingAnim();
        if (mSearchResultBar != null) {
            mSearchResultBar.setVisibility(View.GONE);
        }
    }


    /**
     * hide soft keyboard
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mList.getWindowToken(), 0);
    }

    /**
     * A null argument returns all history; otherwise the string is used as a filter clause, as
     * built in runQueryOnBackgroundThread.
     */
    private Cursor querySearchHistory(String where) {
        return DBHelper.getInstance(this).querySearchHistory(where);
    }


    /**
     * update query history by statement in database
     */

    private void updateSearchHistory(String expression) {
        // Keeps one row per keyword: an existing keyword is updated rather than inserted again.
        if (DBHelper.getInstance(this).isSearched(expression)) {
            NetDiskLog.d(TAG, "AppstoreDatabaseHelper updateSearchHistory !!");
            DBHelper.getInstance(this).updateSearchHistory(expression);
        } else {
            NetDiskLog.d(TAG, "AppstoreDatabaseHelper insertSearchHistory !!");
            DBHelper.getInstance(this).insertSearchHistory(expression);
        }
    }

    private void emptySearchHistory() {
        DBHelper.getInstance(this).deleteAllSearchHistory();
    }

    @Override
    public void taskStarted(HttpTask httpTask) {

    }

    @Override
    public void taskProgress(HttpTask httpTask, Progress progress) {
        // not used
    }

    /**
     * Result code 0 fills the list. Code 2 is logged and toasted as a parameter error and shows
     * the plain "no result" text. Any other code is treated like a network failure, so the empty
     * view shows the network error text.
     */
    @Override
    public void taskCompleted(HttpTask httpTask, Response response) {
        NetDiskLog.d(TAG, "taskCompleted");

        if (response.getResult() == 0) {
            NetDiskLog.i(TAG, "result success");
            setListviewWithResponse(response.get_data(), false);

        } else if (response.getResult() == 2) {
            NetDiskLog.i(TAG, "refresh operation failed,param error");
            ToastHelper.showToast(this, R.string.search_param_error);
            setListviewWithResponse(null, false);
        } else {
            NetDiskLog.i(TAG, "refresh operation failed");
            ToastHelper.showToast(this, R.string.get_file_list_failed);
            setListviewWithResponse(null, true);

        }
    }

    @Override
    public void taskFailed(HttpTask httpTask, Throwable error) {
        NetDiskLog.i(TAG, "taskFailed");

        // Failures and error-cancels share the network-error path, so the user sees the same
        // empty-view message.
        setListviewWithResponse(null, true);

    }

    @Override
    public void taskCancelled(HttpTask httpTask) {
        // A plain cancel only logs, leaving the loading blink and result bar as they were.
        if (httpTask != null && httpTask.mRequest != null) {
            NetDiskLog.d(TAG, "task cancelled for request: " + httpTask.mRequest.getUrl());
        }
    }


    public void onHttpTaskErrorCancel(HttpTask httpTask) {
        setListviewWithResponse(null, true);
    }


    /**
     * Turns parsed response nodes into the result list. For a non-empty list, each Node is copied
     * into a FileWrapper, the list is sorted, and a new ResultAdapter is built. For a null or
     * empty list, mResultAdapter stays null, the empty view is attached, and the bar shows 0
     * results. Either way the list adapter is replaced, so history rows never remain after a
     * response.
     */
    private void setListviewWithResponse(ArrayList<Object> paserList, boolean networkError) {
        if (paserList != null) {
            showResultView(paserList.size());
        }
        mResultAdapter = null;
        if (paserList != null && paserList.size() != 0) {
            hideEmptyView(mList);
            Items items = new Items();
            for (int i = 0; i < paserList.size(); i++) {
                Node node = (Node) paserList.get(i);
                final FileWrapper file =
                        new FileWrapper(node.getFilename(), node.is_directory(), node.getFile_size(), node.getS3_handle(),
                                node.getPath(), node.getFullMd5(), node.getFile_id(), false);
                file.setProperty(node.getProperty());
                file.setServer_mTime(node.getServer_mtime());
                file.setFileData(node);
                items.add(file);


            }
            items.sort();
            mResultAdapter = new ResultAdapter(SearchActivity.this, items);

        } else {
            setEmptyView(mList);
            showResultView(0);
            if(networkError){
                mEmptyViewText.setText(R.string.my_netdisk_net_error);
            }else {
                mEmptyViewText.setText(R.string.no_result);
            }
        }

        // Passing null here for empty results clears the list so its empty view appears; onKeyUp
        // relies on a null adapter meaning "not showing results".
        mList.setAdapter(mResultAdapter);

    }


    /**
     * Only an Enter key-down with a real KeyEvent triggers a search; IME actions delivered with a
     * null event are ignored. Returning false lets the framework continue its default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            startQuery();
            hideSoftKeyboard();
        }
        return false;
    }


    /**
     * Adapter for search results over the sorted FileWrapper list. The list is shared by
     * reference, so getItems gives the image previewer the same order the user sees.
     */
    class ResultAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<FileWrapper> items;

        public ResultAdapter(Context ctx, ArrayList<FileWrapper> items) {
            this.inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.items = items;

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public FileWrapper getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because result rows have no stable database id.
            return position;
        }

        public ArrayList<FileWrapper> getItems() {
            return this.items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cache holds a row's views so recycled rows skip findViewById; it is stored as the
            // row view's tag.
            Cache cache = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.yi_list_item_9, parent, false);

                cache = new Cache();
                cache.title = (TextView) convertView.findViewById(R.id.text1);
                cache.thumbnail = (ImageViewEx) convertView.findViewById(R.id.image1);
                convertView.setTag(cache);
            } else {
                cache = (Cache) convertView.getTag();
            }

            FileWrapper symbolicFile = getItem(position);

            cache.title.setText(symbolicFile.getName());
            // Stamps the file's tag on the thumbnail view; refreshView compares against it before
            // applying a late bitmap.
            cache.thumbnail.setTag(symbolicFile.getTag());

            if (symbolicFile.isImage()) {
                // Size mode 0 is used for both the cache lookup and the queued task, matching the
                // mode refreshView reads back from the WeakItem.
                Bitmap bitmap = ThumbnailUtil.getInstance().getCache(symbolicFile, 0);
                if (bitmap != null) {
                    // 缓存命中
                    cache.thumbnail.setImageBitmap(bitmap);
                } else {
                    //缓存未命中
                    cache.thumbnail.setImageResource(symbolicFile.getIcon(0));
                    ThumbnailUtil.getInstance()
                            .addtoTask(symbolicFile, 0, cache.thumbnail,
                                    thumbnailListener);
                }
            } else {
                cache.thumbnail.setImageResource(symbolicFile.getIcon(0));
            }
            cache.thumbnail.setProperty(symbolicFile.getProperty(), 0);
            return convertView;
        }

        class Cache {
            TextView title;
            ImageViewEx thumbnail;
        }

    }

    /* sort list */
    class Items extends ArrayList<FileWrapper> {

        private static final long serialVersionUID = 1L;

        public void sort() {
            Collections.sort(this, new ItemComparator());
        }

        private class ItemComparator implements Comparator<FileWrapper> {
            /**
             * Orders non-folders before folders, and within each kind by name. For example, a file
             * "b.txt" sorts ahead of a folder "Album", while two files "Zeta" and "alpha" compare
             * as "zeta" and "alpha".
             */
            public int compare(FileWrapper file1, FileWrapper file2) {
                int result = 0;
                if (file1.isDir() && !file2.isDir()) {
                    result = 1;
                } else if (!file1.isDir() && file2.isDir()) {
                    result = -1;
                } else {
                    result = compareFileConsiderDirectory(file1, file2);
                }
                return result;
            }

            private int compareFileConsiderDirectory(FileWrapper f1, FileWrapper f2) {
                // Names are lower-cased and compared with a Chinese-locale Collator, so Chinese
                // names follow that collation rather than raw character codes.
                Collator cmp = Collator.getInstance(Locale.CHINA);
                return cmp.compare(f1.getName().toLowerCase(), f2.getName().toLowerCase());
            }
        }
    }

    /**
     * Cursor Adapter to hold hint query
     */
    private class QueryHintAdapter extends CursorAdapter implements Filterable {
        private int mQueryColunmIndex;

        public QueryHintAdapter(Context context, Cursor c) {
            super(context, c);
            if (c != null) {
                // The column index is resolved once; with a null cursor it stays 0 and any later
                // bind reads column 0.
                mQueryColunmIndex = c.getColumnIndexOrThrow("SearchedText");
            }
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textView = (TextView) view.findViewById(R.id.search_history_text);
            textView.setText(cursor.getString(mQueryColunmIndex));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.search_hint_item, parent, false);
            return view;
        }

        /**
         * Decides the text placed in the search field when a drop-down entry is chosen.
         */
        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(mQueryColunmIndex);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            StringBuilder buffer = new StringBuilder();
            // 转义单引号，避免拼接出错误的SQL
            buffer.append("SearchedText").append(" Like '%")
                    .append(String.valueOf(constraint).replace("'", "''")).append("%'");
            return querySearchHistory(buffer.toString());
        }

        /**
         * Closes the current cursor; called from the activity's onDestroy because the adapter is
         * not closed anywhere else.
         */
        public void onDestroy() {
            if (getCursor() != null) {
                getCursor().close();
            }
        }

        public String getHint(int position) {
            String query = null;
            // Reads through the activity's mHintAdapter field rather than this instance, and
            // returns null when the row is not a cursor.
            Object obj = mHintAdapter.getItem(position);
            if (obj instanceof Cursor) {// search history
                Cursor cursor = (Cursor) obj;
                query = cursor.getString(cursor.getColumnIndexOrThrow("SearchedText"));
            }
            return query;
        }

    }


    // 收到页面栈消息时关闭页面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetDiskLog.i(TAG, "msg id " + msg.what);
            switch (msg.what) {
                case 200:
                case 201:
                    finish();
                    break;
            }
        }
    };

    // 用于设置loading view的闪烁效果
    Runnable loadingRunnable = new Runnable() {

        @Override
        public void run() {
            loadingAnimation.start();
            mHandler.postDelayed(loadingRunnable, DELAY_MILIIS);
        }
    };


    /**
     * Loads a fresh animation each time and starts the repeating runnable; the view must exist in
     * the layout, or nothing happens.
     */
    public void startLoadingAnim() {
        if (titleLoadingView != null) {
            titleLoadingView.setVisibility(View.VISIBLE);
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            titleLoadingView.setAnimation(loadingAnimation);
            mHandler.post(loadingRunnable);
        }
    }

    public void stopLoadingAnim() {
        // Both checks are needed because stop can run before any start, when loadingAnimation is
        // still null; removing callbacks first keeps the runnable from restarting the canceled
        // animation.
        if (titleLoadingView != null && loadingAnimation != null) {
            mHandler.removeCallbacks(loadingRunnable);
            loadingAnimation.cancel();
            titleLoadingView.setVisibility(View.GONE);
        }
    }


    /**
     * BaseActivity hooks; this page sets its layout and views in onCreate and setupUI, so these
     * return 0, null or do nothing.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(final Context context) {

    }

    @Override
    protected void initParam(final Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {

    }
}
