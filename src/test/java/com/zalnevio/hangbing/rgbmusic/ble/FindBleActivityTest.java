/*
 * Checks the BLE device screen and the reconnect RGBMusic makes at launch, under Robolectric's
 * Bluetooth shadows. Every test begins with TestLight.start(), which saves a MAC, launches the
 * main screen and lets the shadowed GATT accept the connection. The scan tests go through
 * openFind. It taps the main screen's search control, builds the FindBleActivity that was started
 * and answers its Bluetooth enable request. Scan results are then fed to the captured
 * LeScanCallback by hand. A result reaches the main screen only through receiveResult, so the
 * steps must run in order: tap, build, answer, then deliver.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reconnecting at start, finding a light, and the connection progress. */
@RunWith(RobolectricTestRunner.class)
public class FindBleActivityTest {

	@Test
	public void startReconnectsToTheSavedLight() {
		TestLight light = TestLight.start();
		assertEquals(TestLight.MAC, light.gatt.getDevice().getAddress());
		// Only one GATT exists for the saved device, so a second connect attempt on launch would
		// make this 2.
		assertEquals(1, shadowOf(light.gatt.getDevice()).getBluetoothGatts().size());
		assertTrue(shadowOf(light.gatt).isConnected());
	}

	@Test
	public void connectShowsProgressTurnsOnNotificationsAndCarriesFrames() {
		TestLight light = TestLight.start();
		List<String> shown = new ArrayList<String>();
		// Collects the tips text of every dialog shown so far, in the order shown. Dialogs without
		// txt_tips add null, so the indexes still follow that order.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tips = d.findViewById(R.id.txt_tips);
			shown.add(tips == null ? null : tips.getText().toString());
		}
		int found = shown.indexOf("Services have been found");
		// indexOf gives -1 for an absent string, so found >= 0 requires the first message, and the
		// second must come after it. The assertion message prints the whole list so a failure
		// shows what was shown.
		assertTrue(shown.toString(), found >= 0 && shown.indexOf("Connected") > found);
		// the one write so far: fff6's CCCD, set to notify
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				shadowOf(light.gatt).getLatestWrittenBytes());
		// Notifications are on and no frame has been written yet, so the switch frame is the first
		// on fff6. lastHex(0) reads it without advancing time.
		light.activity.findViewById(R.id.imageView2).performClick();
		assertEquals("FDAAABAAADAA00EC", light.lastHex(0));
	}

	@Test
	public void scanListsNamedDevicesOnceAndTheTappedOneIsConnected() {
		TestLight light = TestLight.start();
		FindBleActivity find = openFind(light);
		// getSingleLeScanCallback only succeeds when exactly one scan is registered.
		BluetoothAdapter.LeScanCallback scan = shadowOf(TestLight.adapter()).getSingleLeScanCallback();
		// b is given a null name, so it is a device that advertises no name.
		BluetoothDevice a = device("AA:BB:CC:DD:EE:01", "Lamp"), b = device("AA:BB:CC:DD:EE:02", null);
		// Device a is reported twice with different RSSI and b once. The list below must hold one
		// row: a only once, and b not at all.
		scan.onLeScan(a, -40, new byte[0]);
		scan.onLeScan(b, -50, new byte[0]);
		scan.onLeScan(a, -41, new byte[0]);
		ListView list = find.findViewById(R.id.listview_find_ble);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textview_ble_name);
		assertEquals("Lamp", name.getText().toString());
		// a long press renames it
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(rename).getView()).setText("Desk");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the rename posted to the main looper so the adapter shows the new name.
		shadowOf(Looper.getMainLooper()).idle();
		name = list.getAdapter().getView(0, null, list).findViewById(R.id.textview_ble_name);
		assertEquals("Desk", name.getText().toString());

		// Tapping the row saves the MAC, stops the scan and finishes the screen. The next three
		// assertions check each of these.
		list.performItemClick(null, 0, 0);
		// Reads the same preference key that TestLight.start() writes, so the main screen will
		// connect to a on its next connect.
		assertEquals(a.getAddress(), new ShareUtil(find).getString("save_ble_mac", ""));
		assertTrue(find.isFinishing());
		assertTrue(shadowOf(TestLight.adapter()).getLeScanCallbacks().isEmpty());
		// Hands RESULT_OK back to the main screen, which then opens a GATT to the saved device a.
		shadowOf(light.activity).receiveResult(new Intent(light.activity, FindBleActivity.class),
				FindBleActivity.RESULT_OK, null);
		assertEquals(1, shadowOf(a).getBluetoothGatts().size());
	}

	@Test
	public void scanEndsAfterTwentySecondsAndClosesTheScreen() {
		FindBleActivity find = openFind(TestLight.start());
		// At 19999 ms the scan callback is still registered. One more millisecond reaches 20000
		// ms, which stops the scan and finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19999));
		assertEquals(1, shadowOf(TestLight.adapter()).getLeScanCallbacks().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(TestLight.adapter()).getLeScanCallbacks().isEmpty());
		assertTrue(find.isFinishing());
	}

	/** Taps search_devices on the main screen (dropping the light and Bluetooth), starts the
	 * screen it asks for, and answers its enable request once Bluetooth is back on. */
	private static FindBleActivity openFind(TestLight light) {
		// Coarse location is granted before the tap so the scan is allowed to start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		light.activity.findViewById(R.id.search_devices).performClick();
		// Leaving for the search screen closes the light's GATT. The scan test connects afresh
		// afterwards.
		assertTrue(shadowOf(light.gatt).isClosed());
		Intent intent = shadowOf(light.activity).getNextStartedActivityForResult().intent;
		FindBleActivity find = Robolectric.buildActivity(FindBleActivity.class, intent).setup().get();
		// Bluetooth is on before the enable request is answered, so the answer matches the
		// adapter's state.
		shadowOf(TestLight.adapter()).setEnabled(true);
		TestLight.answerEnable(find);
		return find;
	}

	private static BluetoothDevice device(String mac, String name) {
		BluetoothDevice d = TestLight.adapter().getRemoteDevice(mac);
		shadowOf(d).setName(name);
		return d;
	}
}
