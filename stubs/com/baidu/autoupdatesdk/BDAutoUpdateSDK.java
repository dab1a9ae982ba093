/*
 * Stand-in for an app-store update service's SDK (not rebuilt here): it never offers a newer
 * version. The UI check completes at once; the silent check answers with the installed version,
 * read from the package manager, and nothing to install.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }

    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        callback.onCheckUpdateCallback(new AppUpdateInfo(versionCode), null);
    }
}
