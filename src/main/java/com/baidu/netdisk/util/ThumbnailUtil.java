/*
 * Produces small thumbnail bitmaps for remote files, local files, media-picker items and
 * transfer-list images. It looks first in two in-memory caches of weak bitmap references, then in
 * files on disk, and only then decodes the original or downloads one. Callers enqueue a request
 * with addtoTask or add2Task; a runnable on a bounded thread pool calls loadItem, which dispatches
 * on the wrapper type to one loader and, on success, hands the wrapper to the remote or local
 * ThumbnailListener on that worker thread. Downloaded thumbnails are stored as files named by a
 * mode prefix plus the MD5, in a directory that getStorage resolves lazily and onStorageChanged
 * re-points. computeDirtySets (via queryThumbnail) fills the bucket map that loadLocalFile
 * searches for media-store thumbnails, so it should run before local lookups can use them.
 */
package com.baidu.netdisk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.ResponseThumbnail;
import com.baidu.netdisk.cache.CacheEntity;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.MediaFileItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public class ThumbnailUtil implements TaskListener {

    /**
     * Capacities passed to the list-mode and grid-mode CacheEntity instances built in the instance
     * initializer.
     */
    private static final int CACHE_THUMBNAIL_LIST_SIZE = 50;
    private static final int CACHE_THUMBNAIL_GRID_SIZE = 40;
    /**
     * Column order matters: computeDirtySets reads _ID, BUCKET_ID and DATA positionally as indices
     * 0, 1 and 2 of the merged image and video cursor.
     */
    public final static String[] PROJECTION_IMAGES = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, };
    public final static String[] PROJECTION_VIDEOS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, };
    /**
     * Mode values used throughout to choose the list or grid cache, the Md5File prefix, the target
     * size and the Urls entry.
     */
    public static final int LIST_MODE = 0;
    public static final int GRID_MODE = 1;
    private static final String TAG = "ThumbnailUtil";
    /**
     * Static but created in the constructor, which runs once while _Instance is initialised. Keyed
     * by MD5 and filled by taskCompleted.
     */
    private static HashMap<String, Urls> mMd5UrlsMap;
    /**
     * Eagerly created singleton. getCacheDir dereferences mContext, so the application instance
     * returned by NetDiskApplication.getInstance must exist before this class is first touched.
     */
    private static final ThumbnailUtil _Instance = new ThumbnailUtil();
    /**
     * Codes returned in pairs by getDimensionType. Their values are separate from the pixel
     * constants SIZE_72, SIZE_96 and SIZE_144, which are compared against 96 times the screen
     * density.
     */
    public static final int SIZE_40x40 = 9;
    public static final int SIZE_60x60 = 10;
    public static final int SIZE_72 = 72;
    public static final int SIZE_96 = 96;
    public static final int SIZE_144 = 144;
    public static final int SIZE_96x96 = 2;
    public static final int SIZE_144x144 = 3;

    /**
     * Format string from ServerURL. load fills it with the URL-encoded file path and the
     * getDimension token.
     */
    private String thumbnailUrl = "";

    /**
     * Field initialisers and the instance block run before this body, so mContext is already set
     * when getStorage may fall back to getCacheDir.
     */
    private ThumbnailUtil() {
        mMd5UrlsMap = new HashMap<String, Urls>();
        mDirectory = getStorage();
        // Two core and five maximum threads, idle threads kept for 5 seconds, and a queue of 15.
        // When the queue is full, DiscardOldestPolicy drops the longest-waiting request, so the
        // most recent requests win; a dropped request never reaches a listener.
        mPoolExecutor = new ThreadPoolExecutor(2, 5, 5l, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(15),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        thumbnailUrl = ServerURL.getThumbnailUrl();
        NetDiskLog.d(TAG, "thumbnailUrl:" + thumbnailUrl);
    }

    public static final ThumbnailUtil getInstance() {
        return _Instance;
    }

    /**
     * Re-points mDirectory on media broadcasts. On mount or removal the external directory is
     * preferred, and when it can be created the internal cache files are deleted in the
     * background. Eject forces the internal cache, and any case that leaves mDirectory null also
     * falls back to it.
     */
    public void onStorageChanged(String action) {
        NetDiskLog.d(TAG, "onStorageChanged " + action);

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            mDirectory = getExternalStorage();
            if (mDirectory != null) {
                NetDiskLog.d(TAG, "new External directory " + mDirectory);
                deleteCacheFile();
            }
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            mDirectory = getCacheDir();
            NetDiskLog.d(TAG, "new cache directory " + mDirectory);
        }

        if (mDirectory == null) {
            mDirectory = getCacheDir();
            NetDiskLog.d(TAG, "new cache directory " + mDirectory);
        }
    }

    /**
     * Runs the deletion on its own background thread so the broadcast handler returns at once.
     * Only direct children of the internal .thumbnail directory are removed, and a missing
     * directory or a plain file at that path makes it a no-op.
     */
    private void deleteCacheFile() {
        final File dir = getCacheDir();

        if (dir == null || !dir.exists() || dir.isFile()) {
            return;
        }

        NetDiskLog.d(TAG, "start delete cache dir " + dir);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.exists()) {
                                file.delete();
                                NetDiskLog.d(TAG, "delete file " + file.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null when the directory is missing and mkdirs fails, so callers such as getStorage
     * and onStorageChanged must handle null.
     */
    private File getCacheDir() {
        File directory = new File(mContext.getCacheDir() + "/.thumbnail");
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                NetDiskLog.e(TAG, "Unable to create cache directory "
                        + directory);
                directory = null;
            }
        }
        return directory;
    }

    /**
     * Same contract as getCacheDir, under the external storage root: null when the hidden
     * directory cannot be created.
     */
    private File getExternalStorage() {
        String mdirPath = Environment.getExternalStorageDirectory()
                + "/.com.baidu.netdisk/.thumbnail";
        File directory = new File(mdirPath);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                NetDiskLog.e(TAG, "Unable to create cache directory "
                        + directory);
                directory = null;
            }
        }
        return directory;
    }

    /**
     * Work unit for remote and local FileItem requests, run at the lowest thread priority so
     * decoding and downloads yield to the UI.
     */
    class TaskRunnable implements Runnable {

        IItem sItem;

        public TaskRunnable(IItem sItem) {
            this.sItem = sItem;
        }

        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            loadItem(sItem);
        }
    }

    /**
     * Work unit for media-picker items, run at background priority. run loads only the wrapped
     * item.
     */
    class MediaTaskRunnable implements Runnable {

        WeakMediaItem sItem;
        ViewPositionHelper posHelper;

        public MediaTaskRunnable(WeakMediaItem sItem, ViewPositionHelper posHelper) {
            this.sItem = sItem;
            this.posHelper = posHelper;
        }

        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            loadItem(sItem);
        }
    }

    class TransferListImageRunnable implements Runnable {

        WeakTransferListImageItem sItem;

        public TransferListImageRunnable(WeakTransferListImageItem sItem) {
            this.sItem = sItem;
        }

        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            loadItem(sItem);
        }
    }

    /**
     * Lets a list report which rows are visible and whether it is scrolling.
     */
    public interface ViewPositionHelper {
        int getFirstVisibleItem();

        int getVisibleItemCount();

        boolean isScrollState();
    }

    /**
     * Callbacks are invoked from the pool's worker thread inside loadFinish, so implementations
     * must switch threads themselves before touching views.
     */
    public interface ThumbnailListener {
        public void finish(IItem sItem);

        /**
         * called when the UI needs to be refreshed
         */
        public void refresh();
    }

    public interface IItem {
        public Object getItem();

        public ImageView getView();
    }

    /**
     * Pair of thumbnail URLs for one MD5: url1 serves LIST_MODE and url2 every other mode, as get
     * shows.
     */
    class Urls {
        String url1;
        String url2;

        public Urls(String url1, String url2) {
            this.url1 = url1;
            this.url2 = url2;
        }

        /**
         * True when either URL is empty, so a half-filled pair counts as absent.
         */
        public boolean isNULL() {
            return NetDiskUtils.stringIsEmpty(url1)
                    || NetDiskUtils.stringIsEmpty(url2);
        }

        public String get(int mode) {
            return (mode == LIST_MODE) ? url1 : url2;
        }
    }

    /**
     * Media-store rows sharing one bucket id, stored in mMediaSets and searched linearly by path
     * in loadLocalFile.
     */
    private class MediaSet {
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

        public void addItem(MediaItem item) {
            mediaItems.add(item);
        }

        public void clear() {
            mediaItems.clear();
        }
    }

    /**
     * One media-store row: the provider id used to fetch its thumbnail and the file path in data.
     */
    class MediaItem {
        long id;
        String data;

        public MediaItem(long id, String data) {
            this.id = id;
            this.data = data;
        }
    }

    /**
     * Returns null unless item is a MediaFileItem. Callers must check before passing the result to
     * addtoTask, because loadItem would otherwise receive a null item.
     */
    public static WeakMediaItem createWeakMediaItem(Object item, int mode, ImageView view, int position) {
        WeakMediaItem weakMediaItem = null;
        if (item instanceof MediaFileItem) {
            weakMediaItem = new WeakMediaItem(item, mode, view, position);
        }
        return weakMediaItem;
    }
    
    public WeakTransferListImageItem creatWeakTransferListImageItem(MediaFileItem item, int mode, ImageView view) {
        return new WeakTransferListImageItem(item, mode, view);
    }

    /**
     * Subclass of WeakFileItem, so loadItem must test for it before the WeakFileItem branch or it
     * would be handled as a plain local file.
     */
    public static class WeakMediaItem extends WeakFileItem {

        private int mode = 0;
        private int position;

        public WeakMediaItem(Object item, int mode, ImageView view, int position) {
            super(item, view);
            this.mode = mode;
            this.position = position;
        }

        public int getMode() {
            return mode;
        }

		public int getPosition() {
			return position;
		}
    }
    
    /**
     * Also a WeakFileItem subclass, and also matched in loadItem before the generic WeakFileItem
     * branch.
     */
    public static class WeakTransferListImageItem extends WeakFileItem {

        private int mode;
        
        public WeakTransferListImageItem(Object item, int mode, ImageView view) {
            super(item, view);
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }
    /**
     * Holds the ImageView weakly so a queued request does not keep a recycled row's view alive,
     * while the item itself is held strongly. getView returns null once the view has been
     * collected.
     */
    public static class WeakFileItem implements IItem {

        private Object item;
        private WeakReference<ImageView> view;

        public WeakFileItem(Object item, ImageView view) {
            this.item = item;
            this.view = new WeakReference<ImageView>(view);
        }

        @Override
        public Object getItem() {
            return item;
        }

        @Override
        public ImageView getView() {
            return view != null ? view.get() : null;
        }

    }

    /**
     * File name is the literal prefix "list" or "grid" followed by the MD5. Both prefixes are four
     * characters, which DeleteCache relies on when it strips them with substring(4).
     */
    class Md5File extends File {
        private static final long serialVersionUID = 1L;
        private static final String LIST = "list";
        private static final String GRID = "grid";

        public Md5File(File dir, String md5, int mode) {
            this(dir, (mode == LIST_MODE ? LIST : GRID) + md5);
        }

        private Md5File(File dir, String name) {
            super(dir, name);
        }
    }

    /**
     * Wrapper for remote FileWrapper requests. It is the only type loadFinish routes to
     * mListenRef; every other wrapper goes to mLocalListenRef.
     */
    public class WeakItem implements IItem {

        private Object item;
        private int mode = 0;
        private WeakReference<ImageView> view;

        public WeakItem(Object item, int mode, ImageView view) {
            this.item = item;
            this.mode = mode;
            this.view = new WeakReference<ImageView>(view);
        }

        @Override
        public ImageView getView() {
            return view != null ? view.get() : null;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public Object getItem() {
            return item;
        }
    }

    /**
     * used to load local file
     */
    private WeakReference<ThumbnailListener> mLocalListenRef;
    /**
     * Listener for remote thumbnails. It is replaced on every remote addtoTask and is also
     * notified by taskCompleted's refresh.
     */
    private WeakReference<ThumbnailListener> mListenRef;

    /**
     * Bucket id to media-store rows. Rebuilt in computeDirtySets and read in loadLocalFile, both
     * under the lock on this.
     */
    private LongSparseArray<MediaSet> mMediaSets = new LongSparseArray<MediaSet>();

    private Context mContext;
    /**
     * Values are weak references, so an entry can outlive its bitmap; every getter then returns
     * null even though containsKey was true.
     */
    private CacheEntity<String, WeakReference<Bitmap>> mThumbnailListCache;
    private CacheEntity<String, WeakReference<Bitmap>> mThumbnailGridCache;
    /**
     * The current pruning thread. A running DeleteCache stops when this no longer points at it or
     * isCacheThreadRunning is false.
     */
    private volatile DeleteCache mCacheThread;
    private boolean isCacheThreadRunning;

    private File mDirectory;
    private ThreadPoolExecutor mPoolExecutor;

    {
        // Runs before the constructor body, which needs mContext through getStorage and
        // getCacheDir.
        mContext = NetDiskApplication.getInstance();
        mThumbnailListCache = new CacheEntity<String, WeakReference<Bitmap>>(
                CACHE_THUMBNAIL_LIST_SIZE);
        mThumbnailGridCache = new CacheEntity<String, WeakReference<Bitmap>>(
                CACHE_THUMBNAIL_GRID_SIZE);
    }

    public void putListCache(String key, Bitmap cache) {
        synchronized (mThumbnailListCache) {
            mThumbnailListCache.put(key, new WeakReference<Bitmap>(cache));
        }
    }

    public void putGridCache(String key, Bitmap cache) {
        synchronized (mThumbnailGridCache) {
            mThumbnailGridCache.put(key, new WeakReference<Bitmap>(cache));
        }
    }

    /**
     * Shares the list cache with putListCache, so local paths and remote MD5s live in one map and
     * compete for the same capacity.
     */
    public void putLocalCache(String key, Bitmap cache) {
        synchronized (mThumbnailListCache) {
            mThumbnailListCache.put(key, new WeakReference<Bitmap>(cache));
        }
    }

    /**
     * Reads only the list cache, the same map written by putLocalCache.
     */
    public Bitmap getLocalCache(String key) {
        Bitmap bitmap = null;
        synchronized (mThumbnailListCache) {
            if (mThumbnailListCache.containsKey(key)) {
                WeakReference<Bitmap> ref = mThumbnailListCache
                        .get(key);
                bitmap = ref.get();
            }
        }
        return bitmap;
    }

    public Bitmap getLocalGridCache(String key) {
        Bitmap bitmap = null;
        synchronized (mThumbnailGridCache) {
            if (mThumbnailGridCache.containsKey(key)) {
                WeakReference<Bitmap> ref = mThumbnailGridCache
                        .get(key);
                bitmap = ref.get();
            }
        }
        return bitmap;
    }

    /**
     * Looks up by the item's MD5 in the cache for the mode; any other mode value always misses. It
     * also records the outcome on the item through setLoaded, which later lets addtoTask and load
     * skip items already on screen.
     */
    public Bitmap getCache(FileWrapper item, int mode) {

        String key = item.getMd5();

        Bitmap bitmap = null;

        if (mode == LIST_MODE) {

            synchronized (mThumbnailListCache) {
                if (mThumbnailListCache.containsKey(key)) {
                    WeakReference<Bitmap> ref = mThumbnailListCache
                            .get(key);
                    bitmap = ref.get();
                }
            }
        } else if (mode == GRID_MODE) {

            synchronized (mThumbnailGridCache) {
                if (mThumbnailGridCache.containsKey(key)) {
                    WeakReference<Bitmap> ref = mThumbnailGridCache
                            .get(key);
                    bitmap = ref.get();
                }
            }
        }
        item.setLoaded(bitmap != null);
        return bitmap;
    }

    /**
     * Same lookup as getCache but by an arbitrary key, such as a local path, and without touching
     * any item state.
     */
    public Bitmap getCacheByKeyMode(String key, int mode) {

        Bitmap bitmap = null;

        if (mode == LIST_MODE) {

            synchronized (mThumbnailListCache) {
                if (mThumbnailListCache.containsKey(key)) {
                    WeakReference<Bitmap> ref = mThumbnailListCache
                            .get(key);
                    bitmap = ref.get();
                }
            }
        } else if (mode == GRID_MODE) {

            synchronized (mThumbnailGridCache) {
                if (mThumbnailGridCache.containsKey(key)) {
                    WeakReference<Bitmap> ref = mThumbnailGridCache
                            .get(key);
                    bitmap = ref.get();
                }
            }
        }
        return bitmap;
    }

     /**
      * Chooses a size-code pair from 96 times the density. Density 1.0 gives 96 and density 0.75
      * gives 72, both returning {SIZE_40x40, SIZE_96x96}; 1.5 gives exactly 144, returning
      * {SIZE_60x60, SIZE_144x144}; 2.0 gives 192, returning {SIZE_96x96, SIZE_144x144}. Values
      * that match none of these fall back to the first pair.
      */
     public int[] getDimensionType(int mode) {
     int pixel = (int) (96 * Common.PIXEL_DENSITY);
     NetDiskLog.d(TAG, "pixel = " + pixel );
     int[] size = new int[2];
     if (pixel == SIZE_72 || pixel == SIZE_96) {
     size[0] = SIZE_40x40;
     size[1] = SIZE_96x96;
     } else if (pixel == SIZE_144) {
     size[0] = SIZE_60x60;
     size[1] = SIZE_144x144;
     } else if (pixel > SIZE_144) {
     size[0] = SIZE_96x96;
     size[1] = SIZE_144x144;
     } else {
     size[0] = SIZE_40x40;
     size[1] = SIZE_96x96;
     }
     return size;
     }

    public void queryThumbnail(Context context) {
        computeDirtySets(context);
    }

    /**
     * Remote FileWrapper items that are already loaded return at once without registering the
     * listener. Items of any other type produce a null wrapper, which still runs but does nothing,
     * because loadItem's instanceof checks all fail on null.
     */
    public void addtoTask(Object item, int mode, ImageView view,
            ThumbnailListener listener) {

        IItem weakReference = null;

        if (item instanceof FileWrapper) {
            if (((FileWrapper) item).isLoaded()) {
                return;
            }
            setListener(listener, false);
            weakReference = new WeakItem(item, mode, view);
        } else if (item instanceof FileItem) {
            setListener(listener, true);
            weakReference = new WeakFileItem(item, view);
        }
        mPoolExecutor.execute(new TaskRunnable(weakReference));
    }
    
    /**
     * Registers the listener as the local one and queues the media item. The request may be
     * dropped unnoticed if the pool queue overflows.
     */
    public void addtoTask(WeakMediaItem weakMediaItem, ThumbnailListener listener, ViewPositionHelper posHelper) {
            setListener(listener, true);
            mPoolExecutor.execute(new MediaTaskRunnable(weakMediaItem, posHelper));
    }

    public void add2Task(WeakTransferListImageItem weakTransferListImageItem, ThumbnailListener listener) {
        setListener(listener, true);
        mPoolExecutor.execute(new TransferListImageRunnable(weakTransferListImageItem));
    }

    /**
     * Only one listener per kind is kept, and the last one registered wins, so finish for earlier
     * queued tasks reaches the newest listener. Both local branches end with a reference to the
     * given listener; the checks only skip re-wrapping when it is already held.
     */
    public void setListener(ThumbnailListener listener, boolean isLocal) {
        if (isLocal) {
            if (mLocalListenRef == null || mLocalListenRef.get() == null) {
                mLocalListenRef = new WeakReference<ThumbnailUtil.ThumbnailListener>(
                        listener);
            } else if (mLocalListenRef.get() != listener) {
                mLocalListenRef = new WeakReference<ThumbnailUtil.ThumbnailListener>(
                        listener);
            }
        } else {
            mListenRef = new WeakReference<ThumbnailUtil.ThumbnailListener>(
                    listener);
        }
    }

    /**
     * load source and notify the listener when it is done
     * 
     * @param sItem
     */
    private void loadItem(IItem sItem) {

        boolean flag = false;

        // Subclasses are tested before WeakFileItem because WeakMediaItem and
        // WeakTransferListImageItem are both instances of it.
        if (sItem instanceof WeakItem) {
            flag = load((WeakItem) sItem);
        } else if (sItem instanceof WeakMediaItem) {
            flag =  loadMediaFile((WeakMediaItem) sItem);
        } else if (sItem instanceof WeakTransferListImageItem) {
            flag = loadTransferListImage((WeakTransferListImageItem) sItem);
        } else if (sItem instanceof WeakFileItem) {
            flag = loadLocalFile((WeakFileItem) sItem);
        }
        // A loader returning false sends no callback, so a listener only ever sees successes.
        if (flag) {
            loadFinish(sItem);
        }
    }
    

    /**
     * close Thread Pool
     */
    public void closeThreadPool() {
    	// shutdown lets queued tasks finish but rejects new ones, so any later addtoTask call goes
    	// to the executor's rejection handling.
    	mPoolExecutor.shutdown();
    }
    
    /**
     * Routes the callback by wrapper type: WeakItem goes to the remote listener and everything
     * else to the local one. A collected listener only produces a log line.
     */
    private void loadFinish(IItem sItem) {

        ThumbnailListener listener = null;

        if (sItem instanceof WeakItem) {
            if (mListenRef != null) {
                listener = mListenRef.get();
            }
        } else {
            if (mLocalListenRef != null) {
                listener = mLocalListenRef.get();
            }
        }

        if (listener != null) {
            listener.finish(sItem);
        } else {
            NetDiskLog.d(TAG, "listener == null");
        }
    }

    /**
     * Existing sets are cleared but kept under their bucket ids, then refilled from a merged image
     * and video query, appending each row as a MediaItem under its BUCKET_ID. The selection closes
     * a parenthesis and adds GROUP BY on _ID. Query or cursor exceptions are logged, leaving the
     * sets cleared or partly filled.
     */
    public synchronized void computeDirtySets(Context context) {
        final LongSparseArray<MediaSet> sets = this.mMediaSets;
        MediaSet set;
        for (int i = 0, size = sets.size(); i < size; i++) {
            set = sets.valueAt(i);
            if (set != null) {
                set.clear();
            }
        }

        final Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final Uri uriVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver cr = context.getContentResolver();

        try {

            Cursor iamgesCursor = cr.query(uriImages, PROJECTION_IMAGES,
                    MediaStore.Images.Media._ID + "!=0"
                            + ") GROUP BY (" + MediaStore.Images.Media._ID + " ", null, null);
            
            Cursor videoCursor = cr.query(uriVideos, PROJECTION_IMAGES,
                    MediaStore.Video.Media._ID + "!=0"
                            + ") GROUP BY (" + MediaStore.Video.Media._ID + " ", null, null);

            MergeCursor cursor = new MergeCursor(new Cursor[] {iamgesCursor,videoCursor});

            try {

                if (cursor.moveToFirst()) {

                    long id;
                    long bucketId;
                    String path;
                    MediaItem pathItem;

                    do {
                        id = cursor.getLong(0);
                        bucketId = cursor.getLong(1);
                        path = cursor.getString(2);

                        // Buckets are created on first sight. A folder that disappears from the
                        // provider keeps an empty set rather than being removed.
                        set = sets.get(bucketId);
                        if (set == null) {
                            set = new MediaSet();
                            sets.put(bucketId, set);
                            NetDiskLog.d(TAG, "set id = " + bucketId);
                        }
                        pathItem = new MediaItem(id, path);
                        set.addItem(pathItem);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载上传上下文本地照片，视频
     * @param sItem
     * @return
     */
	private boolean loadTransferListImage(WeakTransferListImageItem sItem) {
        // Looks in the cache for the item's mode under the file path as key. On a miss it decodes
        // the original file only, with no disk cache, and fails when decoding yields nothing.
        MediaFileItem item = (MediaFileItem) sItem.getItem();
        String url = item.getFilePath();
        int mode = sItem.getMode();
        Bitmap drawable = getCacheByKeyMode(url, mode);
        boolean result = true;
        if (drawable != null) {
        	NetDiskLog.d(TAG, "getLocalGridCache:"+url +" =>"+drawable);
        } else {
        	//只取文件
        	drawable = loadThumbnailFromFile(item, mode);
        	if (drawable != null) {
				putCache(url, drawable, mode);
			} else {
				result = false;
			}
        }
		return result;	
	}

	/**
	 * Order of attempts: the list cache by path, then the media-store micro thumbnail for files of
	 * at least 256 KiB whose path appears in the bucket for its folder, then decoding the file
	 * itself. A mediaType of 1 selects the video calls and 0 the image calls; any other value
	 * decodes nothing and returns false.
	 */
	private boolean loadLocalFile(WeakFileItem weakReference) {

        /*
         * find a best match in album
         */
        FileItem fileItem = (FileItem) weakReference.item;
        String url = fileItem.getFilePath();
        int mediaType = fileItem.getMediaType();
        boolean isOK = false;
        
        if (NetDiskUtils.stringIsEmpty(url)) {
            return isOK;
        } else {
            Bitmap drawable = getLocalCache(url);
            if (drawable != null) {
                isOK = true;

            } else {

                File file = new File(url);

                // The key is derived from the lower-cased parent path and looked up among the
                // bucket ids that computeDirtySets stored.
                int key = file.getParent().toLowerCase().hashCode();

                MediaSet set;
                synchronized (this) {
                    set = mMediaSets.get(key);
                }
                long id = -1;

                if (set != null) {

                    /*
                     * file size must be at least 256k
                     */
                    if (fileItem.getFileSize() >= (256 * 1024)) {
                    	
                        try {
                            synchronized (this) {
                            int size = set.mediaItems.size();
                            for (int i = 0; i < size; i++) {
                                MediaItem item = set.mediaItems.get(i);
                                if (url.equals(item.data)) {
                                    id = item.id;
                                    break;
                                }
                            }
                            }
                            // A path missing from its bucket, or a provider thumbnail that fails
                            // to decode or shrink, falls through to the direct file decode below
                            // instead of failing.
                            if (id == -1) {
                                NetDiskLog.e(TAG, "not found url in provider. "
                                        + url);
                            } else {
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                if (mediaType == 1) {
                                    drawable = MediaStore.Video.Thumbnails.getThumbnail(
                                    		mContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, option);
                                } else if (mediaType == 0) {
                                    drawable = MediaStore.Images.Thumbnails.getThumbnail(
                                    		mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, option);
                                }
                                if (drawable != null) {
                                    drawable = extractThumbnail(drawable);
                                    if (drawable != null) {
                                        putLocalCache(url, drawable);
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Direct decode path, used for small files, unknown folders and every provider
                // miss above.
                if (mediaType == 1) {
					drawable = loadVideoThumbnailFromFile(url);
				} else if (mediaType == 0) {
					drawable = loadImageThumbnailFromFile(url);
				}
                if (drawable != null) {
                    putLocalCache(url, drawable);
                    isOK =  true;
                }
            }
        }
        return isOK;
    }

    private String sAlbumCachePath;
	/**
	 * 读取下载文件夹下的文件缩略图
	 * @param path
	 */
	private Bitmap loadFolderFileImage(String path) {
		// The album cache path is resolved once and reused by loadMediaFile.
		if (sAlbumCachePath == null) {
			sAlbumCachePath = FileHelper.getAlbumCachePath(true);
		}
		// The whole path becomes a flat file name, so "/sdcard/DCIM/a.jpg" maps to
		// "_sdcard_DCIM_a.jpg" inside the album cache directory.
		String filename = path.replaceAll("/", "_");
		String destpath = FileHelper.combinePath(sAlbumCachePath, filename);
		return loadThumbnailCacheFile(destpath);
	}
    
	/**
	 * Order of attempts: the grid cache by path, then the flattened-path PNG in the album cache,
	 * then decoding the original. A fresh decode is written back to the album cache only if no
	 * non-empty file is there already; if decoding fails, it falls back to loadLocalFile.
	 */
	private boolean loadMediaFile(WeakMediaItem weakMediaItem) {

		MediaFileItem item = (MediaFileItem)weakMediaItem.getItem();
		String url = item.getFilePath();
		int mode = weakMediaItem.getMode();
		boolean isOK = true;
		// Reads the grid cache whatever the mode, while the puts below use putCache with the
		// item's mode.
		Bitmap drawable = getLocalGridCache(url);
        if (drawable != null) {
        	NetDiskLog.d(TAG, "getLocalGridCache:"+url +" =>"+drawable);
        } else {
        	if (sAlbumCachePath == null) {
        		sAlbumCachePath = FileHelper.getAlbumCachePath(true);
        	}
        	String filename = item.getFilePath().replaceAll("/", "_");
        	String destpath = FileHelper.combinePath(sAlbumCachePath, filename);
        	drawable = loadThumbnailCacheFile(destpath);
        	if (drawable != null) {
        		NetDiskLog.d(TAG, "loadThumbnailCacheFile:"+url +" =>"+drawable+" ->"+destpath);
        		putCache(url, drawable, mode);
        	} else {
        		drawable = loadThumbnailFromFile(item, mode);
        		if (drawable != null) {
        			putCache(url, drawable, mode);
        			saveBitmapToFile(drawable, destpath, false);
        			NetDiskLog.d(TAG, "saveBitmapToFile:"+url +" =>"+drawable+" ->"+destpath);
        		} else {
        			isOK = loadLocalFile(weakMediaItem);
        		}
        	}
        }
		return isOK;
	}

	/**
	 * 读取缩略图缓存文件
	 * 
	 * @param pathName
	 * @return
	 */
	public Bitmap loadThumbnailCacheFile(String pathName) {
		Bitmap image = null;
		try {
			image = BitmapFactory.decodeFile(pathName);
		} catch (java.lang.OutOfMemoryError e) {
			NetDiskLog.i(TAG, "can't find thumbnail file:" + pathName);
		}

		return image;
	}

    /**
     * Saves a Bitmap object to disk as PNG.
     * 
     * @param bmp
     *            The Bitmap to save.
     */
    public void saveBitmapToFile(Bitmap bmp, String savePath, boolean replace) {
    	try {
    		File f = new File(savePath);
    		if (f.exists() && f.length() > 0) {
    			if(replace) {
    				/*
    				 * existed file, delete it
    				 */
    				f.delete();
    			} else {
    				return;
    			}
    		}

    		f.createNewFile();
    		FileOutputStream fOut = new FileOutputStream(f);
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    		fOut.flush();
    		fOut.close();
    	} catch (Exception e) {
    		NetDiskLog.w(TAG, "Save Image to File failed["+savePath+"]:" + e.toString());
    	}
    }
    
    /**
     * Extract the mini thumbnail from the original image.
     * 
     * @param source The original image.
     * @return The shrinked image.
     */
    private Bitmap extractThumbnail(Bitmap source) {
        // The target is a 40dp square, for example 60x60 at density 1.5.
        // ThumbnailUtils.extractThumbnail centre-crops and scales to it, and the source is
        // recycled whenever a new bitmap is returned, so callers must not reuse it.
        final int targetWidth = (int)(40 * Common.PIXEL_DENSITY);
        final int targetHeight = (int)(40 * Common.PIXEL_DENSITY);
        Bitmap b = null;
        if (source == null) {
            return null;
        }
        if (!(source.getWidth() == targetWidth && source.getHeight() == targetHeight )) {
            try {
                b = ThumbnailUtils.extractThumbnail(source, targetWidth, targetHeight);
            } catch (Exception e) {
                e.printStackTrace();
                return source;
            } catch (OutOfMemoryError ome) {
            	ome.printStackTrace();
            	return null;
            }
        }
        if (b == null) {
            b = source;
        }
        if (source != b) {
            source.recycle();
        }
        return b;
    }
    
    /**
     * 加载视频文件缩略图
     * @param path
     * @return
     */
    private Bitmap loadVideoThumbnailFromFile(String path) {
    	// Gets the platform's mini video frame, then stretches it to a 40dp square with filtering
    	// off, ignoring the aspect ratio.
    	Bitmap drawable = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    	if (drawable != null) {
    		int newWidth = (int)(40 * Common.PIXEL_DENSITY);
    		int newHeight = (int)(40 * Common.PIXEL_DENSITY);
    		drawable = Bitmap.createScaledBitmap(drawable, newWidth, newHeight, false);
    	}
    	return drawable;
    }
    
	/**
	 * 加载图片文件缩略图
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap loadImageThumbnailFromFile(String path) {
		// Target is a 40dp square, such as 40x40 at density 1.0 or 60x60 at density 1.5.
		int target_width = (int)(40 * Common.PIXEL_DENSITY);
		int target_height = (int)(40 * Common.PIXEL_DENSITY);
		try {

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			option.inSampleSize = 1;
			BitmapFactory.decodeFile(path, option);
			int actualWidth = option.outWidth;
			int actalHeight = option.outHeight;
	
			// Non-positive bounds mean the file could not be read as an image, so the provider's
			// micro thumbnail for id 0 is returned instead.
			if(actualWidth <= 0 || actalHeight <= 0) {
				return MediaStore.Images.Thumbnails.getThumbnail(
						mContext.getContentResolver(), 0, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
			}
	
			// Ceiling division. For a 1000x750 image with target 60: (1000+59)/60 = 17 and
			// (750+59)/60 = 13, so the sample is 17.
			int widthSample = (option.outWidth + target_width - 1) / target_width;
			int heightSample = (option.outHeight + target_height - 1) / target_height;
			int sample = Math.max(widthSample, heightSample);
			sample = Math.max(sample, 1);
	
			// Round up to the next power of two.
			if (sample > 1 && (sample & (sample - 1)) != 0) {
				while ((sample & (sample - 1)) != 0) {
					sample &= sample - 1;
				}
	
				sample <<= 1;
			}
			option.inSampleSize = sample;
	    	option.inJustDecodeBounds = false;
			Bitmap drawable = BitmapFactory.decodeFile(path, option);
			int currentWidth = drawable.getWidth();
			int currentHeight = drawable.getHeight();
			if (drawable != null) {
				Bitmap decoded = null;
				// With sample 1 the image is no larger than the target. If either side already
				// reaches the target it is kept as is; otherwise it is centred on a transparent
				// target-size canvas, so a 30x20 image lands at offset (5, 10) in a 40x40 bitmap.
				if (sample == 1) {
					if (currentWidth >= target_width
							|| currentHeight >= target_height) {
						// the original size is not smaller than target size
						decoded = null;
					} else {
						decoded = Bitmap.createBitmap(target_width,
								target_height, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(decoded);
						canvas.drawBitmap(drawable, (target_width - currentWidth) / 2,
								(target_height - currentHeight) / 2, new Paint());
					}
				} else {
					// After subsampling, a side exactly on target keeps the bitmap; otherwise
					// transform scales the longer-aspect side onto the target, turning a 31x23
					// decode into about 60x45 for a 60x60 target.
					if (currentWidth == target_width
							|| currentHeight == target_height) {
						decoded = null;
					} else {
	
						decoded = transform(drawable, target_width, target_height);
					}
				}
	
				if (decoded == null) {
					decoded = drawable;
				}
	
				// When a new bitmap replaces the decoded one, the decoded one is recycled because
				// nothing else refers to it.
				if (decoded != drawable) {
					drawable.recycle();
				}
				return decoded;
			}
	
	
		} catch (Exception e) {
			NetDiskLog.e(TAG, "load image exception");
			e.printStackTrace();
		} catch (OutOfMemoryError eMem) {
			NetDiskLog.i(TAG, "decode file outofmemory");
			eMem.printStackTrace();
		}

		return null;
	}
	
    /**
	 * 
	 * 0----40x40;1----nxn
	 */
	public String getDimension(int mode) {
		// Maps 96 times the density to a server dimension token, with mode 0 taking the smaller
		// token and any other mode the larger. Density 1.5 gives 144, so "c60_u60" or "c144_u144";
		// density 2.0 gives 192, so "c96_u96" or "c144_u144".
		int pixel = (int)(96 * Common.PIXEL_DENSITY);
		NetDiskLog.d(TAG, "pixel = " + pixel );
		String dimension;
		
		if (pixel == SIZE_72 || pixel == SIZE_96) {
			if (mode == 0) {
			    dimension = "c40_u40";
			} else {
				dimension = "c96_u96";
			}
		} else if (pixel == SIZE_144) {
			if (mode == 0) {
			    dimension = "c60_u60";
			} else {
				dimension = "c144_u144";
			}
		} else if (pixel > SIZE_144) {
			if (mode == 0) {
			    dimension = "c96_u96";
			}else{
				dimension = "c144_u144";
			}
		} else {
			if (mode == 0) {
			    dimension = "c40_u40";
			} else {
				dimension = "c96_u96";
			}
		}
		return dimension;

	}

    /**
     * @param mode
     * @return
     */
    private boolean load(WeakItem weakReference) {

        // Order of attempts: the loaded flag, then the memory cache, then the Md5File on disk,
        // then a download. A successful download is written to disk and re-read through
        // loadThumbnailFromFile, so the size rules apply in one place.
        FileWrapper item = (FileWrapper) weakReference.item;
        int mode = weakReference.mode;

        if (item.isLoaded()) {
            return true;
        }

        Bitmap drawable = getCache(item, mode);

        if (drawable != null) {
            return true;
        } else {

            drawable = loadThumbnailFromFile(item, mode);

            if (drawable != null) {
                putCache(item.getMd5(), drawable, mode);
                return true;
            } else {
            	// The random log id is added to each request URL; serviceUrl keeps this built URL
            	// for the origin check even when loadUrl is swapped below.
            	String loadUrl = String.format(thumbnailUrl, URLEncoder.encode(item.getFilePath()), getDimension(mode));
            	loadUrl += "&logid=" + Base64.encode(Setting.getRandomString());
            	String serviceUrl = loadUrl;
				
				// An item whose path is already an http URL is fetched directly instead of through
				// the service URL.
				if(item != null && item.getFilePath() != null && item.getFilePath().startsWith("http://")){
					// 在线缩略图地址
					loadUrl = item.getFilePath();
					NetDiskLog.i(TAG, "strUrl is handle: " + loadUrl);
				}
				
            	NetDiskLog.d(TAG, "load start " + item.getName() + " loadUrl:" + loadUrl);
            	
                HttpURLConnection urlconnection = null;
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {
                    URL url = new URL(loadUrl);
                    urlconnection = (HttpURLConnection) url.openConnection();
                    // The account cookie is attached only when the request goes to the same
                    // protocol, host and port as the service URL, so direct http paths on other
                    // hosts are fetched without it.
                    if (isSameOrigin(url, serviceUrl)) {
                        urlconnection.setRequestProperty("Cookie","BDUSS=" + AccountUtils.getBduss());
                    }
                    // Times out after 5 seconds to connect and 20 seconds between reads. A timeout
                    // raises an IOException, which returns false.
                    urlconnection.setConnectTimeout(5000);
                    urlconnection.setReadTimeout(20 * 1000);
                    urlconnection.connect();
                    input = new BufferedInputStream(urlconnection.getInputStream());

                    // Resolved again here because storage may have changed since the disk lookup
                    // above. Returning inside try still runs the finally block, which closes the
                    // stream and disconnects.
                    File dir = getStorage();
                    if (dir == null) {
                        return false;
                    }

                    // Any earlier file for this MD5 and mode is deleted, so the download always
                    // replaces it.
                    Md5File file = new Md5File(dir, item.getMd5(), mode);
                    if (file.exists()) {
                        file.delete();
                    }

                    boolean isSuccess = true;
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        isSuccess = false;
                    }

                    // If the cache file cannot be created, the stream is decoded straight into
                    // memory and cached there, so the thumbnail still shows but is fetched again
                    // after the weak reference clears.
                    if (!isSuccess) {
                    	try {
                    	NetDiskLog.d(TAG, "there is no space on storage device");
                        drawable = BitmapFactory.decodeStream(input);
                        if (drawable != null) {
                            drawable = extractSizeIfNeed(drawable, mode, file);
                        }
                        } catch(OutOfMemoryError e) {
                    		e.printStackTrace();
                		}
                        if (drawable != null) {
                            putCache(item.getMd5(), drawable, mode);
                        }
                        return drawable != null;
                    }

                    output = new BufferedOutputStream(
                    		new FileOutputStream(file));

                    byte buffer[] = new byte[512];
                    int size = -1;
                    while ((size = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                    }
                    output.flush();
                    // Decoding the freshly written file applies extractSizeIfNeed. A truncated or
                    // invalid download decodes to null and the method returns false.
                    drawable = loadThumbnailFromFile(item, mode);
                } catch (IOException e) {
                    e.printStackTrace();
                    NetDiskLog.d(TAG, "load failed, " + item.getName());
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.d(TAG, "load failed, " + item.getName());
                    return false;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (urlconnection != null) {
                        urlconnection.disconnect();
                    }
                }

                if (drawable != null) {
                    putCache(item.getMd5(), drawable, mode);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSameOrigin(URL url, String other) {
        try {
            URL o = new URL(other);
            return url.getProtocol().equalsIgnoreCase(o.getProtocol())
                    && url.getHost().equalsIgnoreCase(o.getHost())
                    && url.getPort() == o.getPort();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Reads the Md5File for this MD5 and mode as ARGB_4444, which halves memory per pixel compared
     * with ARGB_8888, then applies the mode's size rule. A missing file, decode failure or
     * out-of-memory gives null.
     */
    private Bitmap loadThumbnailFromFile(FileWrapper item, int mode) {

        File dir = getStorage();
        if (dir == null) {
            return null;
        }
        Md5File file = new Md5File(dir, item.getMd5(), mode);
        Bitmap drawable = null;
        if (file.exists()) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                option.inDither = false;
                option.inSampleSize = 1;
                option.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap temp = BitmapFactory.decodeFile(file.getPath(), option);
                if (temp != null) {
                    drawable = extractSizeIfNeed(temp, mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError eMem) {
                NetDiskLog.i(TAG, "decode file outofmemory");
                eMem.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Targets 64dp and samples by the shorter side. At density 2.0 the target is 128, and a
     * 4000x3000 photo gives (3000+127)/128 = 24 as the sample. Small images, where the value is 1,
     * are decoded in full and stretched to a 128x128 square. Unreadable bounds give a value of 0,
     * and the full decode then yields null.
     */
    private Bitmap loadThumbnailFromFile(MediaFileItem item, int mode) {

        File dir = getStorage();
        if (dir == null) {
            return null;
        }
        File file = new File(item.getFilePath());
        Bitmap drawable = null;
        if (file.exists()) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                option.inSampleSize = 1;
                BitmapFactory.decodeFile(item.getFilePath(), option);
                int width = option.outWidth;
                int height = option.outHeight;
                int size = width > height ? height : width;
                
                // sample by the shorter side
                int target_width = (int)(64 * Common.PIXEL_DENSITY);
                int value = (size + target_width - 1) / target_width;
                
                if (value > 1) {
                	value = Math.max(value, 1);
                	option.inSampleSize = value;
                	option.inJustDecodeBounds = false;
                	drawable = BitmapFactory.decodeFile(item.getFilePath(), option);
                } else if(value <= 1) {
                	Bitmap temp = BitmapFactory.decodeFile(item.getFilePath());
        			if (temp != null) {
        				drawable = Bitmap.createScaledBitmap(temp, target_width, target_width, false);
        			}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError eMem) {
                NetDiskLog.i(TAG, "decode file outofmemory");
                eMem.printStackTrace();
            }
        } else {
            NetDiskLog.i(TAG, " file not exit" + file.getAbsolutePath());
        }
        return drawable;
    }
    
    /**
     * Like loadImageThumbnailFromFile but with a 64dp target and no post-processing. At density
     * 1.0, a 1000x600 image gives max(1063/64, 663/64) = 16, already a power of two, so it decodes
     * at about 62x37.
     */
    private Bitmap loadSampledThumbnailFromFile(MediaFileItem item, int mode) {

        File dir = getStorage();
        if (dir == null) {
            return null;
        }
        File file = new File(item.getFilePath());
        Bitmap drawable = null;
        if (file.exists()) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                option.inSampleSize = 1;
                BitmapFactory.decodeFile(item.getFilePath(), option);
                int actualWidth = option.outWidth;
                int actalHeight = option.outHeight;
                
                int target_width = (int)(64 * Common.PIXEL_DENSITY);
                int target_height = (int)(64 * Common.PIXEL_DENSITY);

                if(actualWidth <= 0 || actalHeight <= 0) {
                	drawable = MediaStore.Images.Thumbnails.getThumbnail(
                    		mContext.getContentResolver(), 0, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
                	return drawable;
                }

                int widthSample = (option.outWidth + target_width - 1) / target_width;
                int heightSample = (option.outHeight + target_height - 1) / target_height;
                int sample = Math.max(widthSample, heightSample);
                sample = Math.max(sample, 1);

                // Round up to the next power of two.
                if (sample > 1 && (sample & (sample - 1)) != 0) {
                    while ((sample & (sample - 1)) != 0) {
                    	sample &= sample - 1;
                    }

                    sample <<= 1;
                }

                option.inSampleSize = sample;
                option.inJustDecodeBounds = false;
                drawable = BitmapFactory.decodeFile(item.getFilePath(), option);
                
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError eMem) {
                NetDiskLog.i(TAG, "decode file outofmemory");
                eMem.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * When neither side matches, an image smaller on both sides is stretched to exactly width x
     * height and then returned as is. Otherwise a new ARGB_4444 canvas of the target size gets the
     * source drawn at the origin, so an 80x50 source for a 60x60 target loses its right 20 columns
     * and leaves the bottom 10 rows transparent.
     */
    private Bitmap extractSizeIfNeed(Bitmap source, int target_width, int target_height) {

        if (source == null) {
            return null;
        }

        int width = target_width;
        int height = target_height;

        int currentWidth = source.getWidth();
        int currentHeight = source.getHeight();

        Bitmap decoded = null;
        if (currentWidth == width || currentHeight == height) {
            // the original size is just same with target size
            decoded = source;
        } else {

            if (currentWidth < width && currentHeight < height) {
                Bitmap tempBitmap = transformMinSide(source, width, height);
                source.recycle();
                source = tempBitmap;
                currentWidth = source.getWidth();
                currentHeight = source.getHeight();
            }
            if (currentWidth != width && currentHeight != height) {

                decoded = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(decoded);
                canvas.drawBitmap(source, 0, 0, new Paint());
                source.recycle();

            } else {

                decoded = source;
            }
        }
        return decoded;
    }

    private Bitmap extractSizeIfNeed(Bitmap source, int mode) {
        // A null literal cannot convert to int, so this call resolves to the File overload, not
        // the width and height one.
        return extractSizeIfNeed(source, mode, null);
    }

    /**
     * 
     * @param source
     * @param mode
     * @param file
     * @return the scaled bitmap, or the source if no scaling is needed
     */
    private Bitmap extractSizeIfNeed(Bitmap source, int mode, File file) {

        // Targets 40dp in LIST_MODE and 96dp otherwise. A side that already matches, or a source
        // smaller on both sides, is returned unchanged; anything else goes through transform. At
        // density 1.5 a 120x90 source in list mode becomes 60x45.
        if (source == null) {
            return null;
        }

        int width = 0, height = 0;

        if (mode == LIST_MODE) {
            width = (int) (40 * Common.PIXEL_DENSITY);
            height = (int) (40 * Common.PIXEL_DENSITY);
        } else {
            width = (int) (96 * Common.PIXEL_DENSITY);
            height = (int) (96 * Common.PIXEL_DENSITY);
        }

        int currentWidth = source.getWidth();
        int currentHeight = source.getHeight();

        Bitmap decoded = null;

        if (currentWidth == width || currentHeight == height) {

            // the original size is just same with target size
            decoded = source;

        } else {

            if (currentWidth < width && currentHeight < height) {

                // the original size is smaller than target size, keep it
                decoded = source;
            } else {

                decoded = transform(source, width, height);
            }

        }
        return decoded;
    }

    /**
     * Writes JPEG at quality 100 through a stream opened before the existence check. It returns
     * the absolute path whatever happened, including when the stream could not be opened.
     */
    private String savePicture(File file, Bitmap bitmap) {
        FileOutputStream fop;
        try {
            fop = new FileOutputStream(file);
            if (fop != null && bitmap != null) {
                if (file.exists()) {
                    file.delete();
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fop);
                try {
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Transforms a Bitmap so that it covers a given ViewFinder
     */
    private Bitmap transformMinSide(Bitmap source, int viewfinderWidth,
            int viewfinderHeight) {

        // Scales each axis on its own, so the result is exactly viewfinderWidth x viewfinderHeight
        // and the aspect ratio is not kept. The source is recycled when a new bitmap is created.
        final float sourceWidth = source.getWidth();
        final float sourceHeight = source.getHeight();
        final float sourceAspect = sourceWidth / sourceHeight;
        final float viewfinderAspect = (float) viewfinderWidth
                / viewfinderHeight;

        Matrix matrix = null;

        matrix = new Matrix();

        matrix.setScale(viewfinderWidth / sourceWidth, viewfinderHeight
                / sourceHeight);

        Bitmap result;

        if (matrix != null) {
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        } else {
            result = source;
        }

        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Transforms a Bitmap so that it covers a given ViewFinder
     */
    private Bitmap transform(Bitmap source, int viewfinderWidth,
            int viewfinderHeight) {

        final float sourceWidth = source.getWidth();
        final float sourceHeight = source.getHeight();
        final float sourceAspect = sourceWidth / sourceHeight;
        final float viewfinderAspect = (float) viewfinderWidth
                / viewfinderHeight;

        Matrix matrix = null;

        // Scales uniformly so the side with the tighter fit matches the target: a wider source
        // matches width, otherwise height. A 120x90 source for 60x60 scales by 0.5 to 60x45.
        if (sourceAspect > viewfinderAspect) {

            float matrixScale = viewfinderWidth / sourceWidth;

            // Scale factors from 0.9 to 1.0 inclusive are treated as close enough, so the source
            // is returned untouched; a 64-pixel side with a 60-pixel target (0.9375) is not
            // resized.
            if (matrixScale < 0.9f || matrixScale > 1.0f) {

                // Scale image to fit view finder perfectly
                matrix = new Matrix();
                matrix.setScale(matrixScale, matrixScale);
            }
        } else {

            float matrixScale = viewfinderHeight / sourceHeight;

            if (matrixScale < 0.9f || matrixScale > 1.0f) {

                // Scale image to fit view finder perfectly
                matrix = new Matrix();
                matrix.setScale(matrixScale, matrixScale);
            }
        }

        Bitmap result;

        if (matrix != null) {
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        } else {
            result = source;
        }

        // The source is recycled only when a new bitmap was made, so callers must use the returned
        // bitmap and never the argument afterwards.
        if (result != source) {
            source.recycle();
        }
        return result;

    }

    /**
     * Any mode other than LIST_MODE or GRID_MODE stores nothing, so the bitmap is shown once but
     * never cached.
     */
    private void putCache(String key, Bitmap drawable, int mode) {
        if (mode == LIST_MODE) {
            putListCache(key, drawable);
        } else if (mode == GRID_MODE) {
            putGridCache(key, drawable);
        }
    }

    /**
     * delete cached thumbnails that don't belong to the given image items
     * 
     * @param items
     */
    public void deleteCache(ArrayList<FileWrapper> items) {

        if (items == null || items.size() == 0) {
            return;
        }

        ArrayList<String> md5List = new ArrayList<String>();
        for (FileWrapper item : items) {
            if (item.isImage()) {
                md5List.add(item.getMd5());
            }
        }
        NetDiskLog.d(TAG, "cache size " + md5List.size());

        if (md5List.size() > 0) {
            if (mCacheThread != null) {
                isCacheThreadRunning = false;
                mCacheThread = null;
            }

            mCacheThread = new DeleteCache(md5List);
            isCacheThreadRunning = true;
            mCacheThread.start();
        }
    }

    /**
     * Removes both the list and grid files for each deleted image's MD5 on a background thread.
     * Files of non-image items are left alone.
     */
    public void deleteFileAfterDelete(ArrayList<FileWrapper> items) {
        final ArrayList<String> md5List = new ArrayList<String>();
        for (FileWrapper item : items) {
            if (item.isImage()) {
                md5List.add(item.getMd5());
            }
        }
        if (md5List.size() > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    try {
                        File cacheDir = getStorage();
                        if (cacheDir == null || !cacheDir.exists()) {
                            return;
                        }

                        for (String md5 : md5List) {
                            Md5File md5ListFile = new Md5File(cacheDir, md5, LIST_MODE);
                            if (md5ListFile.exists()) {
                                md5ListFile.delete();
                                NetDiskLog.d(TAG, "delete file " + md5ListFile.getPath());
                            }

                            Md5File md5GridFile = new Md5File(cacheDir, md5, GRID_MODE);
                            if (md5GridFile.exists()) {
                                md5GridFile.delete();
                                NetDiskLog.d(TAG, "delete file " + md5GridFile.getPath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Waits 2 seconds, so a quick later call can supersede it before any deletion, then deletes
     * every storage file whose name after the four-character mode prefix is not among the kept
     * MD5s.
     */
    private class DeleteCache extends Thread {

        ArrayList<String> md5List = new ArrayList<String>();

        public DeleteCache(ArrayList<String> md5List) {
            this.md5List = md5List;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                NetDiskLog.d(TAG, "start delete cache file");

                boolean isExist;
                File cacheDir = getStorage();
                if (cacheDir == null || !cacheDir.exists()) {
                    return;
                }

                File[] files = cacheDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }

                NetDiskLog.d(TAG, "cache file size " + files.length);

                for (File file : files) {

                    if (!isCacheThreadRunning || mCacheThread != this) {
                        return;
                    }

                    // A file name shorter than four characters throws here, and the outer catch
                    // then ends the whole sweep.
                    String md5File = file.getName().substring(4);
                    isExist = false;

                    for (String md5 : md5List) {

                        if (!isCacheThreadRunning || mCacheThread != this) {
                            return;
                        }

                        if (md5File.equals(md5)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        file.delete();
                        NetDiskLog.d(TAG, "delete cache file " + file.getPath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void taskStarted(HttpTask task) {

    }

    @Override
    public void taskProgress(HttpTask task, Progress progress) {

    }

    /**
     * Handles only thumbnail-URL responses with result 0. Each entry with both URLs updates the
     * existing Urls in place or adds a new one, and entries missing a URL are skipped. The remote
     * listener's refresh is called once afterwards, even if nothing changed.
     */
    @Override
    public void taskCompleted(HttpTask task, Response obj) {
        if (obj.getRequestType() == Common.REQ_THUMBNAIL_URL) {
            if (obj.getResult() == 0) {

                ArrayList<Object> obj_list = obj.get_data();
                NetDiskLog.d(TAG, "loadurls  " + obj_list);
                int size = obj_list.size();
                String md5;
                Urls urls;
                for (int i = 0; i < size; i++) {

                    ResponseThumbnail thumbnail = (ResponseThumbnail) obj_list
                            .get(i);
                    md5 = thumbnail.md5;
                    if (thumbnail.isNULL()) {
                        NetDiskLog.d(TAG, "set url == null");
                    } else if (mMd5UrlsMap.containsKey(md5)) {
                        urls = mMd5UrlsMap.get(md5);
                        urls.url1 = thumbnail.url1;
                        urls.url2 = thumbnail.url2;
                        mMd5UrlsMap.put(md5, urls);
                    } else {
                        urls = new Urls(thumbnail.url1, thumbnail.url2);
                        mMd5UrlsMap.put(md5, urls);
                    }
                }
                if (mListenRef != null && mListenRef.get() != null) {
                    mListenRef.get().refresh();
                }
            } else {
                NetDiskLog.d(TAG, "loadurl get failed");
            }
        }
    }

    @Override
    public void taskFailed(HttpTask task, Throwable ex) {

    }

    @Override
    public void taskCancelled(HttpTask task) {

    }
    
    /**
     * Reuses the cached directory while it still exists. Otherwise it tries external storage
     * first, then internal cache, and can still return null when neither can be created, which
     * callers treat as no disk cache.
     */
    private File getStorage() {
        if (mDirectory != null && mDirectory.exists()) {
            return mDirectory;
        } else {
            mDirectory = getExternalStorage();
            if (mDirectory == null) {
                mDirectory = getCacheDir();
            }
            NetDiskLog.d(TAG, "getStorage directory " +mDirectory);
            return mDirectory;
        }
    }
    
}
