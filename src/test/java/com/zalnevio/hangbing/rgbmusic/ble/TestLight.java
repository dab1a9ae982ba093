package com.zalnevio.hangbing.rgbmusic.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;
import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The light, stood in for by Robolectric's Bluetooth shadows, connected to a started RGBMusic. */
public final class TestLight {
	public static final String MAC = "00:11:22:33:44:55";
	/** the light's advertised name, shown by getConnDevice() */
	public static final String NAME = "RGB Light";
	/**
	 * The standard Client Characteristic Configuration descriptor, 0x2902, which the app writes to
	 * turn on notification.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final ActivityController<RGBMusic> controller;
	public final RGBMusic activity;
	/** the connected light's gatt */
	public final BluetoothGatt gatt;
	/** its characteristic fff6 (WRITE|NOTIFY, with a CCCD descriptor) */
	public final BluetoothGattCharacteristic fff6;
	private final List<String> frames = new ArrayList<String>();

	private TestLight(ActivityController<RGBMusic> controller) {
		this.controller = controller;
		this.activity = controller.get();
		// The newest gatt is the one the activity just opened; earlier tests or reconnects can
		// leave older ones in the list.
		List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(MAC)).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		fff6 = new BluetoothGattCharacteristic(UUID.fromString(UtilPublic.WRITEUUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// Without this descriptor the app would have no CCCD to write when it turns on
		// notification.
		fff6.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(fff6);
		ShadowBluetoothGatt light = shadowOf(gatt);
		light.addDiscoverableService(service);
		light.allowCharacteristicNotification(fff6);
		// The recorder is installed before the connection is reported, so no write made after
		// connecting is missed.
		recordFrames(light);
		// Reports the connection to the app's callback. Idling then runs discovery, the descriptor
		// write and the progress dialogs.
		light.notifyConnection(MAC);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves MAC as the chosen light, starts RGBMusic from the launcher, answers its Bluetooth
	 * enable request and lets the light accept the connection it makes. */
	public static TestLight start() {
		// Turned on before launch, matching the RESULT_OK given in answerEnable.
		shadowOf(adapter()).setEnabled(true);
		shadowOf(adapter().getRemoteDevice(MAC)).setName(NAME);
		// The saved MAC is what makes RGBMusic reconnect to this light at start.
		new ShareUtil(RuntimeEnvironment.getApplication()).setShare("save_ble_mac", MAC);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), RGBMusic.class);
		ActivityController<RGBMusic> c = Robolectric.buildActivity(RGBMusic.class, launch)
				.create().start().resume().visible();
		// Answered before the TestLight is built; its constructor takes the gatt the activity has
		// opened by then.
		answerEnable(c.get());
		return new TestLight(c);
	}

	public static BluetoothAdapter adapter() {
		return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
	}

	/** Answers the activity's latest Bluetooth enable request with RESULT_OK, as the system does
	 * when Bluetooth is on. */
	public static void answerEnable(Activity a) {
		// Matches the pending request by its action; the shadow finds the request code from this
		// intent.
		shadowOf(a).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
	}

	/** Runs the main looper for ms of simulated time, then returns the last frame written to
	 * fff6 as upper-case hex ("" when none). Unlike getLatestWrittenBytes, descriptor writes are
	 * not counted. */
	public String lastHex(long ms) {
		// Advances the simulated clock by ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return frames.isEmpty() ? "" : frames.get(frames.size() - 1);
	}

	/** Every frame written to fff6 so far, oldest first, as upper-case hex. */
	public List<String> frames() {
		// The live list, so later writes show up in a list obtained earlier.
		return frames;
	}

	/** Puts a recorder in front of the gatt's callback (the shadow calls onCharacteristicWrite for
	 * each accepted write). */
	private void recordFrames(ShadowBluetoothGatt light) {
		// The app's own callback is kept. Only these five callbacks are forwarded to it.
		final BluetoothGattCallback app = light.getGattCallback();
		light.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				// Recorded before forwarding, so a write the app makes from its own
				// onCharacteristicWrite lands after this one.
				frames.add(ByteUtils.decodeBytesToHexString(c.getValue()));
				app.onCharacteristicWrite(g, c, status);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				app.onCharacteristicChanged(g, c);
			}
		});
	}
}
