/*
 * Scans for BLE devices once Bluetooth is switched on, lists each named device a single time and
 * saves the one the user taps. Enabling Bluetooth is requested in onCreate, and only an OK result
 * for that request starts a 20-second scan; when the scan times out, the screen closes. Scan
 * callbacks are posted to the UI thread, so the device lists and the adapter are only touched
 * there. Custom names live in ShareUtil keyed by device address, and the list prefers them over
 * the advertised name. A tap stores the address as "save_ble_mac", stops the scan and returns
 * RESULT_OK.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;
import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.litesuits.bluetooth.scan.PeriodScanCallback;
import com.litesuits.bluetooth.utils.BaseBluetoothActivity;
import com.litesuits.bluetooth.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

public class FindBleActivity extends BaseBluetoothActivity {
    private static final String TAG = FindBleActivity.class.getSimpleName();
    private static final int OPEN_BLE = 0;
    /**
     * Devices in arrival order, used directly by the adapter; bleList holds their addresses in the
     * same order for duplicate checks.
     */
    private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
    private List<String> bleList = new ArrayList<String>();


    private ListView listview_find_ble;
    private ProgressBar pb_serach;
    private BLEAdapter adapter;

    /**
     * One helper serves both the selected-device key and the per-address names.
     */
    private ShareUtil shareUtil = new ShareUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_ble);
        // The answer to this request arrives in onActivityResult under OPEN_BLE.
        BluetoothUtil.enableBluetooth(this, OPEN_BLE);
        initView();
        initTitles();
    }


    private void initView() {
        listview_find_ble  = (ListView) findViewById(R.id.listview_find_ble);
        pb_serach = (ProgressBar) findViewById(R.id.pb_serach);
        adapter = new BLEAdapter();
        listview_find_ble.setAdapter(adapter);
        listview_find_ble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareUtil.setShare("save_ble_mac", list.get(position).getAddress());
                // A name is seeded only when none is saved, so a rename from the long-press dialog
                // is not overwritten. getName is never null here because onLeScan adds only named
                // devices.
                if (TextUtils.isEmpty(shareUtil.getString(list.get(position).getAddress(),""))) {
                    shareUtil.setShare(list.get(position).getAddress(),list.get(position).getName().trim());
                }
                // The scan is stopped before finishing so its callbacks stop touching this
                // activity.
                liteBluetooth.stopScan();
                setResult(RESULT_OK);
                finish();
            }
        });

        listview_find_ble.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final EditText etName = new EditText(FindBleActivity.this);
                new AlertDialog.Builder(FindBleActivity.this).setTitle("修改名字").setView(etName)
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = etName.getText().toString();
                                // An empty entry is saved as is. The tap handler treats it as
                                // unset and replaces it with the advertised name when this device
                                // is picked.
                                shareUtil.setShare(list.get(position).getAddress(),name);
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("cancle",null).show();
                return true;
            }
        });
    }

    /**
     * 找蓝牙
     */
    private void initBle() {
        // The period is 20000 ms.
        LiteBluetooth.getInstance().startScan(new PeriodScanCallback(20000) {
            @Override
            public void onScanTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_serach.setVisibility(View.GONE);
                        // Finishing without setResult returns the default RESULT_CANCELED.
                        finish();
                    }
                });
            }

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unnamed devices are skipped, which also protects getName().trim() in the
                        // adapter.
                        if (device.getName() != null) {
                            Log.e("TAG",device.getAddress());
                                // A device is reported many times during a scan, so its address is
                                // recorded once. The first accepted device hides the progress bar.
                                if (!bleList.contains(device.getAddress())) {
                                    bleList.add(device.getAddress());
                                    pb_serach.setVisibility(View.GONE);
                                    list.add(device);
                                    adapter.notifyDataSetChanged();
                                }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStateChanged(ConnectState state) {

    }

    @Override
    public void onFailed(ConnectError errorCode) {

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    /**
     * Walks the advertising record as length-prefixed structures. Each step skips the length byte
     * plus length bytes, so a record starting 3, 0x02, 0xF0, 0xFF matches at index 0; a zero
     * length advances only one byte.
     */
    private boolean checkUUID(byte[] scanRecord) {
        boolean result = false;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index];
            if (length > 0 && scanRecord[index + 1] == 0x02 && scanRecord[index + 2] == (byte)0xF0 && scanRecord[index + 3] == (byte)0xFF) {
                result = true;
                break;
            }
            index = index + length + 1;

        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to the enable request starts scanning. If the user declines, no scan
        // runs and the progress bar stays visible.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case OPEN_BLE:
                        initBle();
                        break;
                }
                break;
        }
    }

    @Override
    protected void initTitles() {
        super.initTitles();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Reads the outer list directly; each append is followed by notifyDataSetChanged.
     */
    private class BLEAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(FindBleActivity.this).inflate(R.layout.item_find_ble,null);
                holder = new ViewHolder();
                holder.textview_ble_name = (TextView) convertView.findViewById(R.id.textview_ble_name);
                holder.textview_ble_mac = (TextView) convertView.findViewById(R.id.textview_ble_mac);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is the saved name for this address, falling back to the trimmed advertised
            // name.
            holder.textview_ble_name.setText(shareUtil.getString(list.get(position).getAddress(),list.get(position).getName().trim()));
            holder.textview_ble_mac.setText(list.get(position).getAddress());
            return convertView;
        }
    }
    class ViewHolder {
        TextView textview_ble_name;
        TextView textview_ble_mac;
    }
}
