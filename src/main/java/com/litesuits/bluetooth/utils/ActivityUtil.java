/*
 * Keeps a static list of open activities so the app can close them together. Screens add
 * themselves when created and remove themselves when destroyed.
 */
package com.litesuits.bluetooth.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Activity管理类
 *
 */
public class ActivityUtil
{
	// LinkedList 是一个有序列表，允许重复的元素，hashSet不允许
	private static final LinkedList<Activity> sActivityList = new LinkedList<Activity>();

	public static void addActivity(Activity act)
	{
		sActivityList.add(act);
	}

	public static void removeActivity(Activity act)
	{
		sActivityList.remove(act);
	}

	/**
	 * 退出应用程序
	 */
	public static void exit()
	{
		finishAll();
		System.exit(0);
	}

	/**
	 * 结束所有Activity
	 */
	public static void finishAll()
	{
		for (Activity act : sActivityList)
			act.finish();
		// Emptied after finishing so finished activities stay out of the static list.
		sActivityList.clear();
	}
}
