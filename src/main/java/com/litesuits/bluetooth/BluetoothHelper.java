package com.litesuits.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 打开已连接设备的通知。A gatt takes one descriptor write at a time, so the writes are queued
 * and the next one starts when the previous one is acknowledged.
 */
public class BluetoothHelper {
	/** Client Characteristic Configuration descriptor */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothGatt gatt;
	private final LinkedList<BluetoothGattDescriptor> pending = new LinkedList<BluetoothGattDescriptor>();

	public BluetoothHelper(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	/**
	 * Turns on notifications for every characteristic that offers them.
	 */
	@SuppressWarnings("deprecation")
	synchronized void enableNotifications() {
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				// Characteristics without the notify property, or whose local switch the gatt
				// refuses, get no descriptor write. setCharacteristicNotification only turns on
				// local delivery; the light starts sending once its CCCD is written.
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
						|| !gatt.setCharacteristicNotification(c, true)) {
					continue;
				}
				BluetoothGattDescriptor d = c.getDescriptor(CCCD);
				if (d != null) {
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					pending.add(d);
				}
			}
		}
		// This starts the chain, and onDescriptorWrite writes each following descriptor. With an
		// empty queue it does nothing.
		writeNext();
	}

	/**
	 * Writes the next queued descriptor (skipping any the gatt refuses); called again from
	 * onDescriptorWrite.
	 */
	@SuppressWarnings("deprecation")
	synchronized void writeNext() {
		BluetoothGattDescriptor d;
		// A refused write is never acknowledged, so the loop moves on instead of stalling. It
		// stops once one write has started or the queue is empty.
		while ((d = pending.poll()) != null && !gatt.writeDescriptor(d)) {
		}
	}
}
