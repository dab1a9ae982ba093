/*
 * Stand-in for an app-store update service's SDK (not rebuilt here): what an update check
 * reports. BDAutoUpdateSDK fills it with the installed version, so no newer one is offered.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final int appVersionCode;

    public AppUpdateInfo(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }
}
