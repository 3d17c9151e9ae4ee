/*
 * Builds and drives a pop-up menu on top of Android's PopupWindow, using an inflated layout that
 * holds a grid and a list, only one of which is made visible and filled from TypeItem entries
 * through a TypeAdapter. The constructor inflates and wires everything once. Callers then add
 * entries with addType or changeType and call foldPopupWindow with an anchor view, which binds the
 * adapter and either shows the window at a position worked out from the anchor or, if it is
 * already showing, closes it. Tapping an entry stores the row view's id as the last selection,
 * closes the window and hands the click to one of three listeners chosen by the window type.
 * Closes started by this class (touch on the menu background, back key, item click, toggle) all go
 * through closePopupWindow, which also notifies the close listener.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

public class MyPopupMenu {
    private static final String TAG = MyPopupMenu.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Window types passed to the constructor: SETTINGS routes list clicks to the menu-window
     * listener and looks up R.id.menu_type_listview, SHARE routes them to the share listener, and
     * any other value uses the plain click listener.
     */
    public static final int POPUP_WINDOW_CATEGORY = 1;
    public static final int POPUP_WINDOW_SETTINGS = 2;
    public static final int POPUP_WINDOW_SHARE = 3;

    private PopupWindow mPopupWindow = null;
    private ArrayList<TypeItem> mItems;
    /**
     * Id of the last clicked row view (View.getId(), not the adapter position); starts at 0 and is
     * handed to the adapter only when the adapter is first built.
     */
    private long lastSelectedId = 0;

    /**
     * Chooses which of the two inflated views is made visible and bound to the adapter; fixed by
     * the constructor.
     */
    private boolean isGridMenu = true;

    /**
     * Kept for the click handlers and the adapter; holds the same value as the type argument given
     * to initialControl.
     */
    private int mWindowType = -1;

    private Context mContext;

    public interface OnPopupMenuClickListener {
        public void OnPopupMenuClicked(View v, long id, int position);
    }

    public interface OnPopupShareMenuClickListener {
        public void OnMenuSharePopupWindowClicked(View v, long id, int position);
    }

    public interface OnMenuPopupWindowClickListener {
        public void OnMenuPopupWindowClicked(View v, long id, int position);
    }

    public interface OnPopupMenuCloseListener {
        public void OnPopupMenuClose();
    }

    private OnPopupMenuClickListener mOnPopupMenuClickListener;
    private OnPopupShareMenuClickListener mOnSharePopupMenuClickListener;
    private OnMenuPopupWindowClickListener mOnMenuPopupWindowClickListener;
    private OnPopupMenuCloseListener mOnPopupMenuCloseListener;

    private ViewGroup mMenul;
    private ListView typeListview;
    private GridView typeGridview;
    private TypeAdapter adapter;

    public final long getLastSelected() {
        return lastSelectedId;
    }

    public final void setLastSelected(long lastSelected) {
        this.lastSelectedId = lastSelected;
    }

    public final void setmOnPopupMenuClickListener(OnPopupMenuClickListener mOnPopupMenuClickListener) {
        this.mOnPopupMenuClickListener = mOnPopupMenuClickListener;
    }

    public final void setmOnSharePopupMenuClickListener(OnPopupShareMenuClickListener onSharePopupMenuClickListener) {
        this.mOnSharePopupMenuClickListener = onSharePopupMenuClickListener;
    }

    public final void setmOnMenuPopupWindowClickListener(OnMenuPopupWindowClickListener onMenuPopupWindowClickListener) {
        this.mOnMenuPopupWindowClickListener = onMenuPopupWindowClickListener;
    }

    public final void setmOnPopupMenuCloseListener(OnPopupMenuCloseListener onPopupMenuCloseListener) {
        this.mOnPopupMenuCloseListener = onPopupMenuCloseListener;
    }

    public MyPopupMenu(Context context, boolean gridmenu, int itemNums, int type) {
        this.mContext = context;
        this.isGridMenu = gridmenu;
        this.mWindowType = type;
        // Passing -1 for both ids selects the defaults: R.layout.tips, R.id.type_gridview and the
        // type-dependent list id.
        initialControl(-1, -1, itemNums, mWindowType);
    }

    private void initialControl(int layoutId, int categroyId, int itemNums, final int type) {
        // The null check makes setup run once; since the constructor is the only caller, it always
        // runs there.
        if (mPopupWindow == null) {
            mItems = new ArrayList<TypeItem>();
            final LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenul = (ViewGroup) mLayoutInflater.inflate(layoutId == -1 ? R.layout.tips : layoutId, null);
            // Example: with Common.PIXEL_DENSITY 2.0 and 3 items the height is 2 * 3 * 48 = 288
            // px. The cast applies to the whole product, so a density of 1.5 gives 216 px. When
            // itemNums is 0 or less, the layout keeps its inflated size.
            if (itemNums > 0) {
                // each item is 48 density-independent pixels high
                mMenul.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (Common.PIXEL_DENSITY * itemNums * 48)));
            }

            mPopupWindow = new PopupWindow(mMenul, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Outside-touchable plus focusable lets the window take key events and be dismissed by
            // touches outside it, and the empty BitmapDrawable background is what PopupWindow
            // needs for that outside dismissal to work.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            mMenul.setFocusableInTouchMode(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Any touch that reaches the root view (not consumed by a row) closes the menu;
            // returning true consumes the event.
            mMenul.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closePopupWindow();
                    return true;
                }
            });
            // Only the back key while showing is consumed and closes the menu; every other key
            // returns false and passes on.
            mMenul.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                        closePopupWindow();
                        flag = true;
                    }
                    return flag;
                }
            });

            // A caller-supplied categroyId replaces both the grid id here and the list id below.
            View view = mMenul.findViewById(categroyId != -1 ? categroyId : R.id.type_gridview);
            if (view != null) {
                typeGridview = (GridView) view;
                typeGridview.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The window is closed before the listener runs, so the close listener
                        // always fires ahead of the click listener.
                        lastSelectedId = view.getId();
                        changeToCurrentView(typeGridview);
                        closePopupWindow();
                        // The third argument is the row view's id, not the adapter position; this
                        // listener is called without a null check, so it must be set before a grid
                        // row can be clicked.
                        mOnPopupMenuClickListener.OnPopupMenuClicked(view, id, view.getId());
                    }
                });
            }
            View view1 = null;
            // Settings menus look up a different list id, which matters only when categroyId is
            // -1.
            if (type == POPUP_WINDOW_SETTINGS) {
                view1 = mMenul.findViewById(categroyId == -1 ? R.id.menu_type_listview : categroyId);
            } else {
                view1 = mMenul.findViewById(categroyId == -1 ? R.id.type_listview : categroyId);
            }
            if (view1 != null) {
                typeListview = (ListView) view1;
                typeListview.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        lastSelectedId = view.getId();
                        changeToCurrentView(typeListview);
                        closePopupWindow();
                        // Exactly one listener receives each list click; the one for the current
                        // window type must be registered beforehand.
                        if (type == POPUP_WINDOW_SETTINGS) {
                            mOnMenuPopupWindowClickListener.OnMenuPopupWindowClicked(view, id, view.getId());
                        } else if (mWindowType == POPUP_WINDOW_SHARE) {
                            mOnSharePopupMenuClickListener.OnMenuSharePopupWindowClicked(view, id, view.getId());
                        } else {
                            mOnPopupMenuClickListener.OnPopupMenuClicked(view, id, view.getId());
                        }
                    }
                });
            }
            // Both views are dereferenced here, so the layout must contain a grid and a list under
            // the looked-up ids.
            if (isGridMenu) {
                typeListview.setVisibility(View.GONE);
                typeGridview.setVisibility(View.VISIBLE);
            } else {
                typeGridview.setVisibility(View.GONE);
                typeListview.setVisibility(View.VISIBLE);
            }
        }
    }

    public void addType(String id, int parentID, int type) {
        TypeItem item = new TypeItem(id, parentID, type);
        mItems.add(item);
    }

    /**
     * The type argument doubles as the index to replace, so it must lie in 0..size-1 or
     * ArrayList.set throws IndexOutOfBoundsException.
     */
    public void changeType(String id, int parentID, int type) {
        TypeItem item = new TypeItem(id, parentID, type);
        mItems.set(type, item);
    }

    private void changeToCurrentView(ViewGroup viewGroup) {
        View view = null;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            view = viewGroup.getChildAt(i);
            if (view.getId() == lastSelectedId) {
            }
        }
    }

    /**
     * Acts as a toggle: a hidden window is bound and shown, a showing one is closed; a null anchor
     * does nothing.
     */
    public void foldPopupWindow(int location, View mAnchor) {
        if (mAnchor != null) {
            int xoff = 0;
            int yoff = 0;
            // Small vertical gap, in pixels, between the anchor's bottom edge and the menu
            // content.
            int topMargine = NetDiskUtils.getPx(2);
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                // The first call creates the adapter with the current items and selection; later
                // calls only push the new item list into it.
                if (adapter == null) {
                    adapter = new TypeAdapter(this.mContext, mItems, isGridMenu, lastSelectedId, mWindowType);
                    if (isGridMenu) {
                        typeGridview.setAdapter(adapter);
                    } else {
                        typeListview.setAdapter(adapter);
                    }
                } else {
                    adapter.updateItems(mItems);
                    typeListview.setAdapter(adapter);
                }

                changeToCurrentView(isGridMenu ? typeGridview : typeListview);
                // location 0 places the menu under the anchor by shifting the grid or list inside
                // a window pinned to the screen corner.
                if (location == 0) {
                    // Anchor height plus its bottom margin, when it has one, gives the distance
                    // the content must be pushed down.
                    int height = mAnchor.getMeasuredHeight();
                    LayoutParams anchLayoutParam = mAnchor.getLayoutParams();
                    if (anchLayoutParam instanceof MarginLayoutParams) {
                        MarginLayoutParams mAnchorlayoutParams = (MarginLayoutParams) anchLayoutParam;
                        height = height + mAnchorlayoutParams.bottomMargin;
                    }
                    if (isGridMenu) {
                        LayoutParams layoutParam = typeGridview.getLayoutParams();
                        if (layoutParam instanceof MarginLayoutParams) {
                            MarginLayoutParams mlayoutParams = (MarginLayoutParams) layoutParam;
                            // Example: anchor measured at 100 px with a 10 px bottom margin, and a
                            // gap of 4 px, gives a 114 px top margin.
                            mlayoutParams.setMargins(mlayoutParams.leftMargin, height + topMargine,
                                    mlayoutParams.rightMargin, mlayoutParams.bottomMargin);
                            typeGridview.setLayoutParams(mlayoutParams);
                            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.LEFT, 0, 0);
                        } else {
                            // Without margin params the content cannot be shifted, so the window
                            // falls back to a plain drop-down under the anchor.
                            mPopupWindow.showAsDropDown(mAnchor, xoff, yoff);
                        }
                    } else {
                        LayoutParams layoutParam = typeListview.getLayoutParams();

                        if (mAnchor.getId() == R.id.btn_to_share) {
                            // Share buttons bottom-centre the list and lift it 42 dp from the
                            // bottom edge; the cast requires the list to have margin params.
                            MarginLayoutParams mlayoutParams = (MarginLayoutParams) layoutParam;
                            typeListview.setLayoutParams(mlayoutParams);
                            mPopupWindow
                                    .showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.CENTER, 0,
                                            NetDiskUtils.dip2px(mContext, 42.0f));
                        } else if (mAnchor.getId() == R.id.imagepage_ll_sharePic) {
                            // The image-page share control uses the same bottom-centre placement,
                            // moved 30 dp sideways and lifted 60 dp.
                            MarginLayoutParams mlayoutParams = (MarginLayoutParams) layoutParam;
                            typeListview.setLayoutParams(mlayoutParams);
                            mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.CENTER,
                                    NetDiskUtils.dip2px(mContext, 30.0f),
                                    NetDiskUtils.dip2px(mContext, 60.0f));
                        } else if (mAnchor instanceof ImageButton) {
                            // For an ImageButton the anchor's own top is added, so an anchor at
                            // top 20 px, height 110 px and a 4 px gap gives a 126 px top margin,
                            // shown at the top-right corner.
                            MarginLayoutParams mlayoutParams = (MarginLayoutParams) layoutParam;
                            mlayoutParams.setMargins(mlayoutParams.leftMargin,
                                    mAnchor.getTop() + height - topMargine, mlayoutParams.rightMargin,
                                    mlayoutParams.bottomMargin);
                            typeListview.setLayoutParams(mlayoutParams);
                            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
                        } else if (layoutParam instanceof MarginLayoutParams) {
                            // Here the gap is subtracted rather than added, so the list slightly
                            // overlaps the anchor's bottom edge.
                            MarginLayoutParams mlayoutParams = (MarginLayoutParams) layoutParam;
                            mlayoutParams.setMargins(mlayoutParams.leftMargin, height - topMargine,
                                    mlayoutParams.rightMargin, mlayoutParams.bottomMargin);
                            typeListview.setLayoutParams(mlayoutParams);
                            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.LEFT, 0, 0);
                        } else {
                            mPopupWindow.showAsDropDown(mAnchor, xoff, yoff);
                        }
                    }

                } else if (location == 1 || location == -1) {
                    // Values 1 and -1 pin the window to the bottom-left corner with no offset; any
                    // other location shows nothing.
                    mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.LEFT, xoff, yoff);
                }
            } else if (mPopupWindow.isShowing()) {
                // Reached when the window is already showing, turning a second call with the same
                // anchor into a close.
                closePopupWindow();
            }
        }
    }

    public void setFocusAble() {
        mPopupWindow.setFocusable(true);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * The close listener is notified even when the window was not showing, so it can fire on every
     * call.
     */
    public void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mOnPopupMenuCloseListener != null) {
            mOnPopupMenuCloseListener.OnPopupMenuClose();
        }
    }

    /**
     * Lets callers reach views inside the inflated menu layout; returns null only if no layout was
     * inflated.
     */
    public View findSubViewById(int resId){
        return (mMenul != null) ? mMenul.findViewById(resId) : null;
    }

}
