/*
 * Shared helpers for the app. They hold the UUID of the write service and format millisecond times
 * as mm:ss. They also read and write one private preferences file, which keeps the last sent
 * command string and the name and address of the last connected device. Each save goes through
 * commit, which writes before returning, so a read straight after a save sees the new value.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 公用的一些方法
 *
 */
public class UtilPublic {

    /**
     * 写入服务
     */
    public static final String WRITEUUID = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * 配置文件名称
     */
    public static final String CONFIG_GLOBAL = "musicplayerforble";
    /**
     * 最后一个属性名字
     */
    public static final String CONFIG_NAME = "name";
    /**
     * 最后一个属性mac地址
     */
    public static final String CONFIG_ADDRESS = "address";
    /**
     * 最后一个发送的指令
     */
    public static final String CONFIG_ORDER = "lastorder";

    /**
     * 将音频时间（毫秒）转换成 mm:ss 格式
     *
     * @param time 单位毫秒
     */
    public static String toTime(int time) {

        // Whole hours are dropped. For example, 3725000 ms becomes 3725 s, which gives minute 62
        // and second 5. Minute then wraps to 2, so the result is "02:05".
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;

        return String.format("%02d:%02d", minute, second);

    }

    public static String toString(int time){
        // Pads values below ten with a leading zero: 7 gives "07" and 12 gives "12".
        return time < 10 ? "0" + time : ""+time;
    }

    /**
     * 保存上次断开的指令
     */
    public static void setLastOrder(Context context, String value){
        SharedPreferences config = context.getSharedPreferences(UtilPublic.CONFIG_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(UtilPublic.CONFIG_ORDER, value);
        editor.commit();
    }

    /**
     * 获得上次保存的指令
     */
    public static String getLastOrder(Context context){
        SharedPreferences config = context.getSharedPreferences(UtilPublic.CONFIG_GLOBAL, Context.MODE_PRIVATE);
        // This fixed command string is returned when no command has been saved yet.
        return config.getString(UtilPublic.CONFIG_ORDER,"FD11101112AA00EC");
    }

    /**
     * 保存最后连接的设备
     */
    public static void saveLastDevice(Context context, BluetoothDevice device) {
        SharedPreferences config = context.getSharedPreferences(UtilPublic.CONFIG_GLOBAL,
                                                                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        // getName can return null, in which case a null name is stored beside the address.
        editor.putString(UtilPublic.CONFIG_NAME, device.getName());
        editor.putString(UtilPublic.CONFIG_ADDRESS, device.getAddress());
        editor.commit();
    }
    /**
     * 获得上次保存的设备
     * @return 0名称，1mac地址
     */
    public static String[] getLastDevice(Context context) {
        SharedPreferences config = context.getSharedPreferences(UtilPublic.CONFIG_GLOBAL,
                                                                Context.MODE_PRIVATE);
        String name = config.getString(UtilPublic.CONFIG_NAME, null);
        String address = config.getString(UtilPublic.CONFIG_ADDRESS, null);
        // A missing or empty address yields a two-slot array of nulls, so callers can always index
        // 0 and 1 but must check slot 1 for null.
        if(TextUtils.isEmpty(address)){
            return new String[2];
        }
        return new String[]{name,address};
    }

}
