/*
 * Pages sit in a row. onMeasure sizes each child to the full pager, and onLayout places child i at
 * i times the width, so the current page is shown through scrollX. onInterceptTouchEvent lets taps
 * reach the page's check boxes and close buttons, and takes a gesture only once it moves sideways
 * past the touch slop. onTouchEvent then scrolls with the finger and, on release, picks a page
 * with snapToScreen. That call starts mScroller, which computeScroll steps frame by frame.
 * mCurrentScreen and mScroller are shared by touch handling, resizing and setChildren. The close
 * listener may be set before or after setChildren, because both apply it.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.baidu.netdisk_sony.R;

/**
 * The pages of the user guide side by side, one screen wide each; a drag or fling moves to the
 * next or previous page and the pager snaps to it. setChildren adds one page per picture and then
 * one empty page: reaching that last page is the guide's signal to close. The second page offers
 * the album backup box and the last picture page the address book sync box.
 */
public class UserGuideFlingLayout extends ViewGroup {

    public interface OnUserGuidePageChangeListener {
        void onPageChange(int whichScreen);
    }

    /** A fling faster than this (dip per second) moves one page whatever the distance. */
    private static final int SNAP_VELOCITY_DIP = 300;

    /**
     * Snap length in milliseconds. The duration equals the pixel distance capped here: a 320 px
     * move takes 320 ms, and a 720 px move takes 500 ms.
     */
    private static final int MAX_SNAP_DURATION = 500;

    private final Scroller mScroller;

    /**
     * Obtained on the first touch event and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;

    private final int mTouchSlop;

    private final int mSnapVelocity;

    /**
     * Page index the pager is at or heading to. It changes when a snap starts, not when the
     * animation ends.
     */
    private int mCurrentScreen = 0;

    /**
     * Shared by the intercept and touch handlers, so a drag the pager takes over goes on from the
     * x where interception happened.
     */
    private float mLastMotionX;

    private boolean mIsBeingDragged = false;

    private OnUserGuidePageChangeListener mOnPageChangeListener;

    /**
     * Kept so that pages created later by setChildren also get the listener.
     */
    private View.OnClickListener mOnCloseBtnClickListener;

    private UserGuidePageViewWithCheckBox mSecondPage;

    private UserGuidePageViewWithCheckBox mLastPage;

    public UserGuideFlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converted to pixels per second to match VelocityTracker units. At density 2 it is 600
        // px/s.
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the pages: one per drawable, then the empty closing page.
     */
    public void setChildren(int[] drawableResIds) {
        removeAllViews();
        // Cleared so the check queries never read boxes from removed pages.
        mSecondPage = null;
        mLastPage = null;
        int count = drawableResIds.length;
        for (int i = 0; i < count; i++) {
            UserGuidePageViewWithCheckBox page = new UserGuidePageViewWithCheckBox(getContext());
            page.setImageRes(drawableResIds[i]);
            // The last-page test comes first. With one picture, page 0 gets the sync box. With
            // two, page 1 gets the sync box and mSecondPage stays null.
            if (i == count - 1) {
                page.setCheckBoxText(R.string.user_guide_auto_sync_address);
                page.setVisiable(true);
                mLastPage = page;
            } else if (i == 1) {
                page.setCheckBoxText(R.string.user_guide_auto_backup_album);
                page.setVisiable(true);
                mSecondPage = page;
            } else {
                page.setVisiable(false);
            }
            page.setOnCloseBtnClickListener(mOnCloseBtnClickListener);
            addView(page);
        }
        // The extra empty page is reachable by dragging and snapping like any other.
        addView(new View(getContext()));
        // A running snap from the old pages is dropped and the view returns to page 0.
        mScroller.forceFinished(true);
        mCurrentScreen = 0;
        scrollTo(0, 0);
    }

    public void setOnPageChangeListener(OnUserGuidePageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Sets the listener of every page's close button.
     */
    public void setOnCloseBtnClickListener(View.OnClickListener listener) {
        mOnCloseBtnClickListener = listener;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The instanceof test skips the empty closing page, which has no close button.
            if (child instanceof UserGuidePageViewWithCheckBox) {
                ((UserGuidePageViewWithCheckBox) child).setOnCloseBtnClickListener(listener);
            }
        }
    }

    /** Whether the address book sync box (last picture page) is ticked. */
    public boolean isLastPageChecked() {
        // Returns false before setChildren has run, since mLastPage is still null.
        return mLastPage != null && mLastPage.isChecked();
    }

    /** Whether the album backup box (second page) is ticked. */
    public boolean isSecondPageChecked() {
        return mSecondPage != null && mSecondPage.isChecked();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY forces every page to the pager's full size, whatever the page itself asks for.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // With width 480, child 2 spans 960 to 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScroller.forceFinished(true);
        // Keeps the current page aligned after a resize. On page 2 with a new width of 800,
        // scrollX becomes 1600.
        scrollTo(mCurrentScreen * w, 0);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's next position. postInvalidate asks for another frame
        // until the scroll is finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch during a running snap is taken at once, so the finger catches the moving
                // page.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // x is reset here so the first scroll step does not jump by the slop distance.
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child receives
        // ACTION_CANCEL.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger left gives a positive delta, which raises scrollX toward later
                // pages.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // The limit lets the empty last page be reached. With 4 children of width 480,
                // maxX is 1440.
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
                scrollTo(newX, 0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Units of 1000 give pixels per second, the same unit as mSnapVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity means a rightward fling, which goes back one page. Below the
                // threshold, position alone decides the page.
                if (velocityX > mSnapVelocity && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -mSnapVelocity && mCurrentScreen < getChildCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    snapToDestination();
                }
                releaseVelocityTracker();
                mIsBeingDragged = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                releaseVelocityTracker();
                mIsBeingDragged = false;
                break;
        }
        // Every event is consumed, so the pager keeps the whole gesture once it has it.
        return true;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Snaps to the page that covers most of the screen. */
    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Adding half a width rounds to the nearest page. At width 480, scrollX 700 gives
            // (700+240)/480 = 1, and scrollX 730 gives 2.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    /**
     * Scrolls to the page and, when the page changes, tells the listener at once.
     */
    private void snapToScreen(int whichScreen) {
        // The target is clamped so a fling past either end stays on the first or last page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int dx = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), MAX_SNAP_DURATION));
        invalidate();
        // The listener hears the change when the snap starts, before the animation ends. Reaching
        // the closing page is therefore reported at once.
        boolean changed = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(whichScreen);
        }
    }
}
