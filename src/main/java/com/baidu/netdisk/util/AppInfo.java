package com.baidu.netdisk.util;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * One app offered in the share chooser: its icon and label, the activity to start, and the text
 * to send it.
 */
public class AppInfo {
    public Drawable icon;
    public String title;
    public ActivityInfo info;
    public String shareContent;
}
