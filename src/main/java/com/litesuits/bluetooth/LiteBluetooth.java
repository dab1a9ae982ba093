package com.litesuits.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.litesuits.bluetooth.scan.PeriodScanCallback;
import com.zalnevio.hangbing.rgbmusic.ble.UtilPublic;

import java.util.UUID;

/**
 * 蓝牙 LE 的连接、扫描与写入。One instance per application, shared by all screens; the screen
 * in front sets itself as the listener in onResume and receives the GATT events, which may come
 * on a binder thread.
 */
public class LiteBluetooth {
	private static final UUID WRITE_UUID = UUID.fromString(UtilPublic.WRITEUUID);
	private static LiteBluetooth instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * These fields are volatile because the listener is set on the main thread while GATT events
	 * read them on a binder thread.
	 */
	private volatile BLEStateListener listener;
	/** the gatt of the light being connected or connected; null when none */
	private volatile BluetoothGatt gatt;
	private volatile BluetoothHelper helper;
	private PeriodScanCallback scanCallback;

	/**
	 * Connection events of the light.
	 */
	public interface BLEStateListener {
		void onStateChanged(ConnectState state);

		void onFailed(ConnectError errEnum);

		void onServicesDiscovered(BluetoothGatt gatt);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private LiteBluetooth(Context appContext) {
		this.context = appContext;
	}

	/**
	 * Returns the instance of this context's application, making it if needed.
	 */
	public static synchronized LiteBluetooth getInstance(Context context) {
		// The code allows a null application context and falls back to the given context.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A different application object gets a fresh instance, so listener and gatt of the
		// previous one are not shared.
		if (instance == null || instance.context != app) {
			instance = new LiteBluetooth(app);
		}
		return instance;
	}

	/**
	 * The instance made by getInstance(Context), which every screen calls in onCreate.
	 */
	public static synchronized LiteBluetooth getInstance() {
		// This is null until getInstance(Context) has run.
		return instance;
	}

	public void setBLEStateListener(BLEStateListener listener) {
		this.listener = listener;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * Connects to the light at mac, dropping any earlier connection. An empty or invalid address,
	 * or Bluetooth being off, is reported through onFailed.
	 */
	public void connect(String mac, boolean autoConnect) {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			fail(ConnectError.BluetoothOff);
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			fail(ConnectError.InvalidAddress);
			return;
		}
		// Clearing gatt first makes the earlier gatt's remaining events fail the g != gatt check.
		closeGatt();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		// Connecting is reported before connectGatt, so it reaches the listener ahead of any GATT
		// event.
		setState(ConnectState.Connecting);
		gatt = device.connectGatt(context, autoConnect, gattCallback);
		// connectGatt returned null, so the listener sees Connecting followed by ConnectFailed.
		if (gatt == null) {
			fail(ConnectError.ConnectFailed);
		}
	}

	/**
	 * 断开连接并关闭蓝牙
	 */
	@SuppressWarnings("deprecation")
	public void disableBlue() {
		closeGatt();
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null && adapter.isEnabled()) {
			adapter.disable();
		}
	}

	/**
	 * Forgets the gatt first, so its last events are ignored, then disconnects and closes it.
	 */
	private void closeGatt() {
		BluetoothGatt old = gatt;
		// gatt is cleared before disconnect, so a disconnect started here reports no Disconnected
		// state.
		gatt = null;
		// The helper's queue belongs to the old gatt and is dropped with it.
		helper = null;
		if (old != null) {
			old.disconnect();
			old.close();
		}
	}

	/**
	 * The connected light's name, or "" when none.
	 */
	public String getConnDevice() {
		BluetoothGatt g = gatt;
		// getName can be null, and it is mapped to "" like the no-gatt case.
		String name = g == null ? null : g.getDevice().getName();
		return name == null ? "" : name;
	}

	public void setBluetoothGattHepler(BluetoothHelper helper) {
		this.helper = helper;
	}

	/**
	 * Turns on notifications of the light set with setBluetoothGattHepler; their changes reach
	 * onCharacteristicChanged.
	 */
	public void setReadBLEDataNotify() {
		BluetoothHelper h = helper;
		if (h != null) {
			h.enableNotifications();
		}
	}

	/**
	 * Writes a frame to the characteristic UtilPublic.WRITEUUID of the connected light; does
	 * nothing when no light is connected or its services are not known yet.
	 */
	@SuppressWarnings("deprecation")
	public void write(byte[] data) {
		BluetoothGatt g = gatt;
		if (g == null || data == null) {
			return;
		}
		// getServices is empty until discovery finishes, so nothing is written before then.
		for (BluetoothGattService service : g.getServices()) {
			BluetoothGattCharacteristic c = service.getCharacteristic(WRITE_UUID);
			if (c != null) {
				c.setValue(data);
				// Only the first service holding WRITE_UUID is written to.
				g.writeCharacteristic(c);
				return;
			}
		}
	}

	/**
	 * Scans for LE devices for the callback's period; then the scan stops and onScanTimeout is
	 * called on the main thread, unless stopScan came first. A running scan is stopped first.
	 */
	@SuppressWarnings("deprecation")
	public void startScan(PeriodScanCallback callback) {
		// A previous scan and its pending timeout are cancelled, so only one period runs at a
		// time.
		stopScan();
		BluetoothAdapter adapter = getAdapter();
		// Without an adapter nothing is posted, and onScanTimeout never comes.
		if (adapter == null) {
			return;
		}
		scanCallback = callback;
		handler.postDelayed(scanTimeout, callback.getPeriodMillis());
		adapter.startLeScan(callback);
	}

	@SuppressWarnings("deprecation")
	public void stopScan() {
		// Removing the posted timeout means a scan stopped here never reports onScanTimeout.
		handler.removeCallbacks(scanTimeout);
		PeriodScanCallback callback = scanCallback;
		scanCallback = null;
		BluetoothAdapter adapter = getAdapter();
		if (callback != null && adapter != null) {
			adapter.stopLeScan(callback);
		}
	}

	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			// This is read before stopScan, which clears scanCallback.
			PeriodScanCallback callback = scanCallback;
			stopScan();
			if (callback != null) {
				callback.onScanTimeout();
			}
		}
	};

	private void setState(ConnectState state) {
		BLEStateListener l = listener;
		if (l != null) {
			l.onStateChanged(state);
		}
	}

	private void fail(ConnectError error) {
		BLEStateListener l = listener;
		if (l != null) {
			l.onFailed(error);
		}
	}

	/**
	 * Events of gatts other than the current one (closed or replaced) are ignored.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (g != gatt) {
				return;
			}
			// Connected is reported before discovery starts. A false from discoverServices means
			// discovery could not start. States other than connected and disconnected are ignored.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				setState(ConnectState.Connected);
				if (!g.discoverServices()) {
					fail(ConnectError.DiscoverServicesFailed);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A dropped link closes the gatt, so the next connect starts fresh. A success
				// status reads as an orderly Disconnected, anything else as ConnectFailed.
				closeGatt();
				if (status == BluetoothGatt.GATT_SUCCESS) {
					setState(ConnectState.Disconnected);
				} else {
					fail(ConnectError.ConnectFailed);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (g != gatt) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				fail(ConnectError.DiscoverServicesFailed);
				return;
			}
			// The state goes out first, so the listener sees ServicesDiscovered before it gets the
			// gatt.
			setState(ConnectState.ServicesDiscovered);
			BLEStateListener l = listener;
			if (l != null) {
				l.onServicesDiscovered(g);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			BluetoothHelper h = helper;
			// The write status is not checked here, so the next descriptor is written either way.
			if (g == gatt && h != null) {
				h.writeNext();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			BLEStateListener l = listener;
			if (g == gatt && l != null) {
				l.onCharacteristicWrite(g, characteristic, status);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			BLEStateListener l = listener;
			if (g == gatt && l != null) {
				l.onCharacteristicChanged(g, characteristic);
			}
		}
	};
}
