/*
 * Stand-in for an app-store update service's SDK (not rebuilt here): a downloaded update ready
 * to install. The stand-in never has one.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
