/*
 * Stand-in for an app-store update service's SDK (not rebuilt here): end of a check with UI.
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
