package com.litesuits.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * 定时扫描：扫描 periodMillis 毫秒后自动停止并回调 onScanTimeout()，除非先调用了 stopScan()
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {
	/**
	 * This is passed to Handler.postDelayed. Zero or a negative value runs the timeout on the next
	 * main-loop pass.
	 */
	private final long periodMillis;

	public PeriodScanCallback(long periodMillis) {
		this.periodMillis = periodMillis;
	}

	public long getPeriodMillis() {
		return periodMillis;
	}

	/**
	 * Called on the main thread once the period has ended; the scan is already stopped.
	 */
	public abstract void onScanTimeout();
}
