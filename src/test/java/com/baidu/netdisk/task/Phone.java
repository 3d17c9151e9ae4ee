package com.baidu.netdisk.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the download tests do on the phone: its network, the app's service, screens and rows. */
final class Phone {
    private Phone() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Connects the phone to Wi-Fi, or to mobile data with Wi-Fi off, and tells the app as the
     * system does (the connectivity broadcast).
     */
    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? active
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The application starts NetdiskService at launch; Robolectric only records that start, so it
     * is created here as the system would.
     */
    static ServiceController<NetdiskService> startService() {
        return Robolectric.buildService(NetdiskService.class).create();
    }

    static MyNetdiskActivity mainScreen() throws InterruptedException {
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        com.baidu.netdisk.StartApp.settle();
        return main;
    }

    /** Long-presses the named rows of the main screen's list and presses the download button. */
    static void download(MyNetdiskActivity main, String... names) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((com.baidu.netdisk.filesystem.FileWrapper) list.getAdapter().getItem(i)).getName())) {
                    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
                }
            }
        }
        main.findViewById(R.id.btn_to_download).performClick();
    }

    static TransferListActivity downloadList() {
        return Robolectric.buildActivity(TransferListActivity.class,
                new Intent(app(), TransferListActivity.class).putExtra(TransferListActivity.TASK_LIST_TYPE,
                        TransferListActivity.ID_DOWNLOAD_TASK)).setup().get();
    }

    /** The transfer list's row showing the named file, laid out as on screen. */
    static View row(TransferListActivity list, String name) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.download_task_list_view);
        int width = view.getWidth() > 0 ? view.getWidth() : 320;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + view.getMeasuredHeight());
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = (TextView) view.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.equals(title.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** The visible texts of a screen, one string. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                b.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    b.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return b.toString();
    }

    /** The text of the app's notification with this id, or null when none is shown. */
    static String notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The screen the app's notification with this id opens when the user taps it. */
    static Intent tap(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    /** Lets the app work (threads, HTTP, main looper) until the condition holds, at most 40 s. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
