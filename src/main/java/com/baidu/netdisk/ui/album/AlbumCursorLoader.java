/*
 * Queries the application's content resolver with the stored query fields once, at construction,
 * and hands the resulting cursor to a Handler whenever that cursor reports a content change. An
 * AlbumObserver registered on the cursor calls deliverResult, which posts message 1 carrying the
 * cursor, or closes the cursor instead once reset has run. The isAlbumChange flag drops a
 * notification that arrives while it is set, whether by an earlier notification not yet delivered
 * or by a caller through setAlbumChange. registerAlbumChange only works after the query produced a
 * cursor, and reset stops further deliveries by closing it.
 */
package com.baidu.netdisk.ui.album;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;

public class AlbumCursorLoader {

    private static final String TAG = "AlbumCursorLoader";

    Uri mUri;

    String[] mProjection;

    String mSelection;

    String[] mSelectionArgs;

    String mSortOrder;

    private boolean isAlbumChange = false;

    private boolean isRegister = false;

    protected boolean isReset = false;

    protected int[] columnIndex;

    private Cursor mCursor;

    private Handler handler;

    private AlbumObserver albumObserver;

    /**
     * With this constructor every query field is still null, so the cursor below is queried from
     * null arguments; if the query throws, mCursor stays null and registerAlbumChange does
     * nothing.
     */
    public AlbumCursorLoader(Handler handler){
        this.handler = handler;
        albumObserver = new AlbumObserver(handler);
        mCursor = createCursor();
    }

    public AlbumCursorLoader(Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder,Handler handler) {
        this.handler = handler;
        albumObserver = new AlbumObserver(handler);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mCursor = createCursor();
    }

    /**
     * Runs the query with the current field values and returns the cursor without storing it, so
     * values changed through the setters only reach mCursor if a caller re-queries; any exception
     * is logged and yields null.
     */
    public Cursor createCursor() {
        Cursor cursor = null;
        try {
            cursor = NetDiskApplication.getInstance().getContentResolver().query(mUri,mProjection,
                    mSelection ,mSelectionArgs, mSortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.v(TAG, e.getMessage());
        }
        return cursor;
    }

    /**
     * Registers the observer at most once per cursor and returns the resulting state, which is
     * false whenever there is no cursor.
     */
    public boolean registerAlbumChange() {
        NetDiskLog.v(TAG, "mCursor=" + mCursor);
        if (mCursor != null && !isRegister) {
            mCursor.registerContentObserver(albumObserver);
            isRegister = true;
        }
        return isRegister;
    }

    /**
     * Returns the state after the call, so false means the observer is no longer registered.
     */
    public boolean unRegisterAlbumChange() {
        if (mCursor != null && isRegister) {
            mCursor.unregisterContentObserver(albumObserver);
            isRegister = false;
        }
        return isRegister;
    }

    /**
     * Setting isReset first makes any later deliverResult close rather than post; isRegister is
     * cleared because the cursor it referred to is gone.
     */
    public void reset() {
        isReset = true;
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
            isRegister = false;
        }
    }

    /**
     * Both branches clear isAlbumChange, so the next onChange is accepted again.
     */
    public void deliverResult() {
        if (isReset) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            isAlbumChange = false;
        } else {
            // The receiver gets the same cursor instance on every delivery, since nothing here
            // re-queries it.
            handler.obtainMessage(1, mCursor).sendToTarget();
            isAlbumChange = false;
        }
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri newUri) {
        mUri = newUri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public void setProjection(String[] projection) {
        mProjection = projection;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    /**
     * Sets the arguments that will replace ? characters in the selection
     * criteria.
     * 
     * @param selectionArgs
     *            bind the values in selection to the ? s in the selection. The
     *            values will be bound as Strings.
     */
    public void setSelectionArgs(String[] selectionArgs) {
        mSelectionArgs = selectionArgs;
    }

    /**
     * Returns the sort order for this query.
     * 
     * @return how to order the rows, formatted as an SQL ORDER BY clause
     *         (excluding the ORDER BY itself).
     */
    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * Sets the sort order used when the cursor is queried.
     * 
     * @param sortOrder
     *            how to order the rows, formatted as an SQL ORDER BY clause
     *            (excluding the ORDER BY itself).
     */
    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public boolean isAlbumChange() {
        return isAlbumChange;
    }

    public void setAlbumChange(boolean isAlbumChange) {
        this.isAlbumChange = isAlbumChange;
    }

    /**
     * Passing the handler to ContentObserver makes onChange run on that handler's thread.
     */
    class AlbumObserver extends ContentObserver {

        public AlbumObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            NetDiskLog.v(TAG, "album change");
            // The lock is the class object, so it is shared by every loader instance, not just
            // this one.
            synchronized (AlbumCursorLoader.class) {
                NetDiskLog.v(TAG, "isAlbumChange=" + isAlbumChange);
                if (isAlbumChange) {
                    return;
                }
                isAlbumChange = true;
            }
            deliverResult();
        }
    }
}
