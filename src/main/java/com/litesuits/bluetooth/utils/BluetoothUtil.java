package com.litesuits.bluetooth.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtil {

	/**
	 * 请求打开蓝牙。Always asks: the system answers RESULT_OK at once when Bluetooth is already on,
	 * and the callers start their work in onActivityResult.
	 */
	public static void enableBluetooth(Activity activity, int requestCode) {
		// This shows the system dialog, and the answer arrives in the activity's onActivityResult
		// under requestCode.
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(intent, requestCode);
	}
}
