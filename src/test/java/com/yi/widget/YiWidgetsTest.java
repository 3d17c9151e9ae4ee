package com.yi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;
import com.yi.app.NewNetdiskAppTitle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiWidgetsTest {

    /** A list of three rows bound the way the pick adapters bind them. */
    private static ListViewEx listOfThree(final Activity activity) {
        final ListViewEx list = new ListViewEx(activity, null);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckableItemLayout row = convertView != null ? (CheckableItemLayout) convertView
                        : new CheckableItemLayout(activity);
                if (convertView == null) {
                    row.addView(new TextView(activity));
                }
                row.setChoiceMode(list.getChoiceMode());
                ((TextView) row.getChildAt(0)).setText("file " + position);
                return row;
            }
        });
        layout(list);
        return list;
    }

    private static void layout(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static CheckableItemLayout row(ListViewEx list, int i) {
        return (CheckableItemLayout) list.getChildAt(i);
    }

    @Test
    public void multipleChoiceChecksRowsOneByOneOrAllAndLeavingItClearsThem() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListViewEx list = listOfThree(activity);
        assertEquals(0, row(list, 0).getPaddingRight());

        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        assertTrue("check mark slot shown", row(list, 0).getPaddingRight() > 0);
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(row(list, 1).isChecked());
        assertTrue(list.getCheckedItemPositions().get(1));
        assertFalse(list.getCheckedItemPositions().get(0));

        list.setAllItemChecked(true);
        for (int i = 0; i < 3; i++) {
            assertTrue(row(list, i).isChecked());
            assertTrue(list.getCheckedItemPositions().get(i));
        }
        list.setAllItemChecked(false);
        list.setCurrentItemChecked(2);
        assertFalse(list.getCheckedItemPositions().get(0));
        assertTrue(list.getCheckedItemPositions().get(2));
        assertTrue(row(list, 2).isChecked());
        layout(list);
        assertTrue("kept through a relayout", row(list, 2).isChecked());

        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        assertNull(list.getCheckedItemPositions());
        assertFalse(row(list, 2).isChecked());
        assertEquals(0, row(list, 2).getPaddingRight());
        list.setAllItemChecked(true);
        assertFalse(row(list, 0).isChecked());
    }

    @Test
    public void singleChoiceKeepsOneRowAndIgnoresCheckOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListViewEx list = listOfThree(activity);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 2), 2, 2);
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 2).isChecked());
        list.setCurrentItemChecked(1);
        assertFalse(list.getCheckedItemPositions().get(1));
        assertTrue(list.getCheckedItemPositions().get(2));
    }

    @Test
    public void buttonGroupChecksOneButtonAndReportsClicksByIndex() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ButtonGroup group = new ButtonGroup(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonNumber, "3").addAttribute(R.attr.buttonLength, "80px")
                .build());
        final List<Integer> clicked = new ArrayList<Integer>();
        group.setOnButtonCheckedListener(new ButtonGroup.OnButtonCheckedListener() {
            public void onButtonChecked(int id) {
                clicked.add(id);
            }
        });
        assertEquals(3, group.getChildCount());
        assertEquals(80, group.getChildAt(1).getLayoutParams().width);
        group.setTitle(1, "Backed up (4)");
        assertEquals("Backed up (4)", ((TextView) group.getChildAt(1)).getText().toString());
        assertTrue(((android.widget.Checkable) group.getChildAt(0)).isChecked());

        group.getChildAt(1).performClick();
        group.getChildAt(1).performClick();
        group.setCheckedButton(2);
        assertEquals("[1]", clicked.toString());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, ((android.widget.Checkable) group.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void searchBoxShowsHistoryDropDownAndSwitchesItsIcon() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SearchEditText search = new SearchEditText(activity);
        activity.setContentView(search);
        LevelListDrawable magnifier = new LevelListDrawable();
        magnifier.addLevel(0, 0, new ColorDrawable(0xFF888888));
        magnifier.addLevel(1, 1, new ColorDrawable(0xFF2F7FD8));
        search.setCompoundDrawablesWithIntrinsicBounds(magnifier, null, null, null);

        search.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, new String[] {"photos", "music"}));
        search.setThreshold(0);
        search.showDropDown();
        assertTrue(search.isPopupShowing());

        search.setLeftIcon(SearchEditText.LEFT_ICON_ONLINE);
        assertEquals(1, search.getCompoundDrawables()[0].getLevel());
    }

    public static class FolderActivity extends Activity implements NewNetdiskAppTitle.OnBackClickedListener {
        int backClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            LinearLayout back = new LinearLayout(this);
            back.setId(R.id.title_left_label_layout);
            root.addView(back);
            setContentView(root);
        }

        @Override
        public void OnBackClicked(View v) {
            backClicks++;
        }
    }

    @Test
    public void titleBackAreaReachesTheActivity() {
        FolderActivity activity = Robolectric.setupActivity(FolderActivity.class);
        NewNetdiskAppTitle title = new NewNetdiskAppTitle(activity);
        title.stopLoadingAnim();
        activity.findViewById(R.id.title_left_label_layout).performClick();
        assertEquals(1, activity.backClicks);
    }
}
