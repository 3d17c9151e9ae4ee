package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private static HashMap<String, Object> row(Object icon, String text) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("icon", icon);
        map.put("text", text);
        return map;
    }

    @Test
    public void sortListMarksOnlyTheSelectedRuleAndAppListShowsEachIcon() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout parent = new LinearLayout(activity);
        List<HashMap<String, Object>> rules = new ArrayList<HashMap<String, Object>>();
        rules.add(row(android.R.drawable.checkbox_on_background, "By name"));
        rules.add(row(android.R.drawable.checkbox_on_background, "By time"));
        CustomListAdapter sort = new CustomListAdapter(activity,
                R.layout.icon_text_horizontal_item_layout, rules, 2);
        sort.setSelectedPosition(1);
        View byName = sort.getView(0, null, parent);
        View byTime = sort.getView(1, null, parent);
        assertEquals("By time", ((TextView) byTime.findViewById(R.id.list_text)).getText().toString());
        assertEquals(View.INVISIBLE, byName.findViewById(R.id.list_image).getVisibility());
        assertEquals(View.VISIBLE, byTime.findViewById(R.id.list_image).getVisibility());
        sort.setSelectedPosition(0);
        assertEquals(View.VISIBLE, sort.getView(0, byTime, parent).findViewById(R.id.list_image).getVisibility());

        Drawable mailIcon = new ColorDrawable(0xFF2F7FD8);
        List<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>();
        apps.add(row(mailIcon, "Mail"));
        View mail = new CustomListAdapter(activity, R.layout.icon_text_horizontal_item_layout, apps, 1)
                .getView(0, null, parent);
        assertSame(mailIcon, ((ImageView) mail.findViewById(R.id.list_image)).getDrawable());
        assertEquals("Mail", ((TextView) mail.findViewById(R.id.list_text)).getText().toString());
    }

    @Test
    public void quotaLegendShowsEachTypeWithItsSwatch() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<TypeItem> items = new ArrayList<TypeItem>();
        items.add(new TypeItem("Pictures", android.R.drawable.star_on, 0));
        items.add(new TypeItem("Documents", android.R.drawable.star_off, 1));
        SettingsGridviewAdapter legend = new SettingsGridviewAdapter(activity, items);
        View cell = legend.getView(1, null, new LinearLayout(activity));
        assertEquals(2, legend.getCount());
        assertEquals("Documents", ((TextView) cell.findViewById(R.id.prompt_text)).getText().toString());
        assertEquals(android.R.drawable.star_off,
                org.robolectric.Shadows.shadowOf(((ImageView) cell.findViewById(R.id.prompt_image)).getDrawable())
                        .getCreatedFromResId());
    }
}
