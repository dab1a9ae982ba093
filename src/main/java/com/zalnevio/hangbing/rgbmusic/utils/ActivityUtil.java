/*
 * Keeps a static list of activities so the app can finish them all at once or exit. Activities are
 * added with addActivity and taken out with removeActivity. finishAll finishes every listed
 * activity and clears the list, and exit does the same before ending the process.
 */
package com.zalnevio.hangbing.rgbmusic.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Activity过程管理
 */
public class ActivityUtil {
    /**
     * Activity列表
     */
    private static final LinkedList<Activity> sActivityList = new LinkedList<>();

    /**
     * 将Activity加入Activity列表
     *
     * @param act Activity
     */
    public static void addActivity(Activity act) {
        // Duplicates are kept; removeActivity deletes only the first matching entry.
        sActivityList.add(act);
    }

    /**
     * 从Activity列表中删除Activity
     *
     * @param act Activity
     */
    public static void removeActivity(Activity act) {
        sActivityList.remove(act);
    }

    /**
     * 退出应用程序
     */
    public static void exit() {
        finishAll();
        System.exit(0);
    }

    /**
     * 清除所有的Activity
     */
    public static void finishAll() {
        for (Activity act : sActivityList) {
            act.finish();
        }
        sActivityList.clear();
    }
}
