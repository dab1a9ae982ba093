/*
 * Stand-in for an app-store update service's SDK (not rebuilt here): answer to a silent check.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
