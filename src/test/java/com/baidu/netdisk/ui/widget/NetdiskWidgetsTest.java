package com.baidu.netdisk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NetdiskWidgetsTest {

    private static void layout(View v, int w, int h) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * The guide page's layout (user_guid_last_page_view) belongs to the screens' resources; this
     * context builds it in code with the ids UserGuidePageViewWithCheckBox looks up.
     */
    private static Context withGuidePageLayout(Context base) {
        return new ContextWrapper(base) {
            private LayoutInflater mInflater;

            @Override
            public Object getSystemService(String name) {
                if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                    return super.getSystemService(name);
                }
                if (mInflater == null) {
                    mInflater = new LayoutInflater(this) {
                        @Override
                        public LayoutInflater cloneInContext(Context c) {
                            return this;
                        }

                        @Override
                        public View inflate(int resource, ViewGroup root, boolean attach) {
                            Context c = root.getContext();
                            ImageView image = new ImageView(c);
                            image.setId(R.id.image);
                            CheckBox box = new CheckBox(c);
                            box.setId(R.id.autu_sync_address);
                            ImageButton close = new ImageButton(c);
                            close.setId(R.id.close);
                            root.addView(image);
                            root.addView(box);
                            root.addView(close);
                            return root;
                        }
                    };
                }
                return mInflater;
            }
        };
    }

    private static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void guideHasAClosingPageAndReportsItsTwoBoxes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UserGuideFlingLayout guide = new UserGuideFlingLayout(withGuidePageLayout(activity), null);
        int[] pictures = {android.R.color.white, android.R.color.black, android.R.color.darker_gray};
        guide.setChildren(pictures);
        guide.setChildren(pictures);
        assertEquals("one page per picture and the closing page", 4, guide.getChildCount());
        final List<Integer> pages = new ArrayList<Integer>();
        guide.setOnPageChangeListener(new UserGuideFlingLayout.OnUserGuidePageChangeListener() {
            public void onPageChange(int whichScreen) {
                pages.add(whichScreen);
            }
        });
        final int[] closes = {0};
        guide.setOnCloseBtnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closes[0]++;
            }
        });
        layout(guide, 480, 800);

        assertEquals(View.GONE, guide.getChildAt(0).findViewById(R.id.autu_sync_address).getVisibility());
        CheckBox album = (CheckBox) guide.getChildAt(1).findViewById(R.id.autu_sync_address);
        CheckBox address = (CheckBox) guide.getChildAt(2).findViewById(R.id.autu_sync_address);
        assertEquals(activity.getString(R.string.user_guide_auto_backup_album), album.getText().toString());
        assertEquals(activity.getString(R.string.user_guide_auto_sync_address), address.getText().toString());
        album.setChecked(true);
        assertTrue(guide.isSecondPageChecked());
        assertFalse(guide.isLastPageChecked());
        address.setChecked(true);
        assertTrue(guide.isLastPageChecked());
        guide.getChildAt(2).findViewById(R.id.close).performClick();
        assertEquals(1, closes[0]);

        fling(guide, 400, 100);
        fling(guide, 400, 100);
        fling(guide, 100, 400);
        fling(guide, 400, 100);
        fling(guide, 400, 100);
        fling(guide, 400, 100);
        assertEquals("the last index, getChildCount() - 1, is the closing page",
                Arrays.asList(1, 2, 1, 2, 3), pages);
    }

    @Test
    public void pathBarScrollsToTheCurrentFolderAndReportsTheHiddenRoot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final CustomHorizontalScrollView scroll = new CustomHorizontalScrollView(activity, null);
        final CustomLinearLayout folders = new CustomLinearLayout(activity, null);
        scroll.addView(folders);
        final boolean[] rootHidden = {false};
        // wired as FolderPathLayout wires them
        scroll.setOnOverScrolledListenner(new CustomHorizontalScrollView.OverScrolledListenner() {
            public void onLeftEdgeHide(boolean hidden) {
                rootHidden[0] = hidden;
            }
        });
        folders.setFling2RightListenner(new CustomLinearLayout.Fling2RightListenner() {
            public void onFling2Right(int v) {
                Rect rect = new Rect();
                folders.getHitRect(rect);
                Rect destRect = new Rect(rect.right - 1, rect.top, rect.right, rect.bottom);
                scroll.requestChildRectangleOnScreen(folders, destRect, false);
            }
        });
        for (int i = 0; i < 5; i++) {
            TextView folder = new TextView(activity);
            folders.addView(folder, new ViewGroup.LayoutParams(100, 40));
        }
        layout(scroll, 200, 40);
        SystemClock.sleep(1000);
        scroll.computeScroll();
        assertEquals(300, scroll.getScrollX());
        assertTrue(rootHidden[0]);

        folders.removeViews(1, 4);
        layout(scroll, 200, 40);
        assertEquals(0, scroll.getScrollX());
        assertFalse(rootHidden[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quotaBarDrawsOnePartPerShare() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ColorfulProgressView.PROGRESS_WIDTH = 100;
        ColorfulProgressView bar = new ColorfulProgressView(activity, null);
        bar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
        assertEquals(100, bar.getMeasuredWidth());
        bar.layout(0, 0, 100, 10);
        bar.updateView(new ArrayList<Float>(Arrays.asList(0.1f, 0.2f, 0.1f, 0.1f, 0.1f, 0.1f, 0.2f)));
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        int[] expected = {R.color.progress_pic_blue, R.color.progress_doc_red, R.color.progress_doc_red,
                R.color.progress_music_green, R.color.progress_video_yellow, R.color.progress_app_deepgreen,
                R.color.progress_other_purple, R.color.progress_unuse_gray, R.color.progress_unuse_gray};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("at x=" + (i * 10 + 5), activity.getResources().getColor(expected[i]),
                    bitmap.getPixel(i * 10 + 5, 5));
        }
        assertEquals("nothing past the shares", 0, bitmap.getPixel(95, 5));
    }
}
