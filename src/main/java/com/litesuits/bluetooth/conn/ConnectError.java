package com.litesuits.bluetooth.conn;

/**
 * 连接失败的原因，交给 BLEStateListener.onFailed
 */
public enum ConnectError {
	/** Bluetooth is missing or switched off */
	BluetoothOff,
	/** the address is empty or not of the form 00:11:22:33:44:55 */
	InvalidAddress,
	/** the link could not be made, or broke with an error */
	ConnectFailed,
	/** the services of the connected light could not be read */
	DiscoverServicesFailed
}
