package com.litesuits.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.zalnevio.hangbing.rgbmusic.ble.R;
import com.zalnevio.hangbing.rgbmusic.ble.TestLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the layer for bad input and missing connections. */
@RunWith(RobolectricTestRunner.class)
public class LiteBluetoothTest {

	@Test
	public void connectWithoutAnAddressOrWithBluetoothOffFails() {
		final List<Object> events = new ArrayList<Object>();
		// getInstance makes a new instance when the application differs from the stored one, so
		// this test sets its own listener.
		LiteBluetooth ble = LiteBluetooth.getInstance(RuntimeEnvironment.getApplication());
		ble.setBLEStateListener(new LiteBluetooth.BLEStateListener() {
			public void onStateChanged(ConnectState state) {
				events.add(state);
			}

			public void onFailed(ConnectError errEnum) {
				events.add(errEnum);
			}

			public void onServicesDiscovered(BluetoothGatt gatt) {
			}

			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			}

			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			}
		});
		BluetoothAdapter adapter = TestLight.adapter();
		// Bluetooth is on here, so the empty address reaches the address check and gives
		// InvalidAddress.
		shadowOf(adapter).setEnabled(true);
		ble.connect("", false);
		// With Bluetooth off, BluetoothOff is reported before the address is checked.
		shadowOf(adapter).setEnabled(false);
		ble.connect(TestLight.MAC, false);
		assertEquals(List.of(ConnectError.InvalidAddress, ConnectError.BluetoothOff), events);
		// Neither failed connect may open a gatt.
		assertTrue(shadowOf(adapter.getRemoteDevice(TestLight.MAC)).getBluetoothGatts().isEmpty());
	}

	@Test
	public void aFrameSentAfterTheLightDroppedTheLinkGoesNowhere() {
		TestLight light = TestLight.start();
		// The dropped link makes the layer close the gatt and clear its reference.
		shadowOf(light.gatt).notifyDisconnection(TestLight.MAC);
		assertTrue(shadowOf(light.gatt).isClosed());
		light.activity.findViewById(R.id.imageView2).performClick();
		// The click's frame goes nowhere because write returns at once when there is no gatt.
		assertEquals("", light.lastHex(300));
	}
}
