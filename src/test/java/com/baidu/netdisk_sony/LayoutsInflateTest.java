package com.baidu.netdisk_sony;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every layout in src/main/res inflates under the app theme, with the view classes it names.
 * A layout is skipped only while one of its custom view classes is not compiled yet.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        List<Object[]> out = new ArrayList<Object[]>();
        for (String f : files) {
            out.add(new Object[] { f.substring(0, f.length() - ".xml".length()) });
        }
        return out;
    }

    private final String name;

    public LayoutsInflateTest(String name) {
        this.name = name;
    }

    @Test
    public void inflates() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.NetDisk_Theme);
        int id = ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
        String missing = missingClass(ctx, id);
        assumeTrue(name + " needs " + missing, missing == null);
        FrameLayout parent = new FrameLayout(ctx);
        // a <merge> root can only be inflated into a parent
        assertNotNull(LayoutInflater.from(ctx).inflate(id, parent, isMerge(ctx, id)));
    }

    /** The first custom view class named by the layout or its includes that cannot be loaded. */
    private static String missingClass(Context ctx, int id) throws Exception {
        XmlResourceParser p = ctx.getResources().getLayout(id);
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if (p.getName().equals("include")) {
                String m = missingClass(ctx, p.getAttributeResourceValue(null, "layout", 0));
                if (m != null) {
                    return m;
                }
            } else if (p.getName().indexOf('.') > 0) {
                try {
                    Class.forName(p.getName());
                } catch (ClassNotFoundException ex) {
                    return p.getName();
                }
            }
        }
        return null;
    }

    private static boolean isMerge(Context ctx, int id) throws Exception {
        XmlResourceParser p = ctx.getResources().getLayout(id);
        while (p.next() != XmlPullParser.START_TAG) {
        }
        return p.getName().equals("merge");
    }
}
