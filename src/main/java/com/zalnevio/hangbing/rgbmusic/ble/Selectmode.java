/*
 * Lets the user pick a lighting mode for a Bluetooth light and returns the choice to the RGBMusic
 * screen. The launching intent supplies the current mode, speed and light. List rows, the music
 * icon and nine custom colour slots each change the shared mode field, to the row position, 15 and
 * 16 respectively. Preset and music choices are announced through an UPDATE_MODE broadcast, while
 * a custom slot's colour string is turned into framed packets and written through the base
 * activity's writeByteDelay. Slot strings, the chosen slot number and the shake toggle are kept in
 * ShareUtil, and leaving by back or the return button sets a result carrying mode, colour string
 * and speed.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;
import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;
import com.zalnevio.hangbing.rgbmusic.view.CustomLinearLayout;
import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.litesuits.bluetooth.utils.BaseBluetoothActivity;

import java.util.ArrayList;

/**
 * The activity is itself the click, long-click and list-item listener, so one onClick and one
 * onLongClick serve all nine slot frames plus the shake icon, dispatching on the view id.
 */
public class Selectmode extends BaseBluetoothActivity implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener {
	public static final int SELECT_MODE = 2345;
	/**
	 * Result code used by every setResult call here; the mode travels inside a Bundle under the
	 * "attach" extra.
	 */
	static final int RESULT_MODE = 1;
	static final String User_ACTION = "com.testBroadcastReceiver.MyAction";
	private AppsAdapter adapter;
	ListView modeList = null;
	/**
	 * Current mode, read and written by every handler: -1 means none chosen, list positions are
	 * used directly as mode numbers, 15 is the music icon and 16 is any custom slot. The adapter
	 * highlights the row whose position equals it.
	 */
	int mode = -1;
	int speed = 0;
	/**
	 * Set only from the launching intent. It is shifted into the upper four bits of the byte that
	 * each custom-mode packet combines with speed, so light 2 and speed 7 give 0x27; the (byte)
	 * cast keeps only the low eight bits of the sum.
	 */
	int light = 0;
	String[] Modes;
	/**
	 * Filled once in initValues from the string array; onResume does not call initValues, so
	 * entries are not added twice.
	 */
	private ArrayList<String> Arraymodes = new ArrayList<String>();
	private FrameLayout layout_mode1, layout_mode2, layout_mode3, layout_mode4, layout_mode5, layout_mode6, layout_mode7,
			layout_mode8, layout_mode9;
	private CustomLinearLayout customeMode1, customeMode2, customeMode3, customeMode4, customeMode5, customeMode6, customeMode7,
			customeMode8, customeMode9;
	private SeekBar speedSeekBar;
	/**
	 * Holds the slot strings under "custom_mode_1" to "custom_mode_9", the chosen slot number
	 * under "customeMode_selece" and the shake flag under "openShake".
	 */
	private ShareUtil shareUtil = new ShareUtil(this);
	/**
	 * Colour string of the slot last selected or sent. It is resent when the speed bar is released
	 * in mode 16 and handed back to the caller on exit, and it stays null until a slot is chosen
	 * or restored.
	 */
	private String hexColorString;
	private TextView customeMode1_selece, customeMode2_selece, customeMode3_selece, customeMode4_selece, customeMode5_selece,
			customeMode6_selece, customeMode7_selece, customeMode8_selece, customeMode9_selece;
	private ImageView shakeImage, music_mode_select;
	/**
	 * Mirrors the persisted "openShake" flag and drives the shake icon's selected state.
	 */
	private boolean openShake;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before initViews, because initViews sets the speed bar from
		// speed and the music icon from mode.
		mode = getIntent().getIntExtra("mode", -1);
		speed = getIntent().getIntExtra("speed", 0);
		light = getIntent().getIntExtra("light", 0);
		setContentView(R.layout.mode);
		initViews();
		// initData fills the slots before initValues, which in mode 16 reads a slot's colour
		// string back through initModeBackGround.
		initData();
		initValues();
		// Listeners are attached last, after initValues has created the adapter that the click
		// handlers use.
		initListener();
	}

	private void initListener() {
		layout_mode1.setOnClickListener(this);
		layout_mode2.setOnClickListener(this);
		layout_mode3.setOnClickListener(this);
		layout_mode4.setOnClickListener(this);
		layout_mode5.setOnClickListener(this);
		layout_mode6.setOnClickListener(this);
		layout_mode7.setOnClickListener(this);
		layout_mode8.setOnClickListener(this);
		layout_mode9.setOnClickListener(this);

		layout_mode1.setOnLongClickListener(this);
		layout_mode2.setOnLongClickListener(this);
		layout_mode3.setOnLongClickListener(this);
		layout_mode4.setOnLongClickListener(this);
		layout_mode5.setOnLongClickListener(this);
		layout_mode6.setOnLongClickListener(this);
		layout_mode7.setOnLongClickListener(this);
		layout_mode8.setOnLongClickListener(this);
		layout_mode9.setOnLongClickListener(this);

		shakeImage.setOnClickListener(this);
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The speed is taken only when the finger lifts, so dragging sends nothing until
				// release.
				speed = seekBar.getProgress();
				// With no mode chosen (-1) nothing is sent; a preset or music mode is announced
				// again with the new speed.
				if (mode != 16 && mode != -1) {
					Intent send = new Intent("com.jmaigao.hanbing.cc.activity.UPDATE_MODE");
					send.putExtra("mode", mode);
					send.putExtra("speed", speed);
					sendBroadcast(send);
				}
				// In custom mode the stored colour string is rebuilt into packets, which pick up
				// the new speed. If no slot was chosen, hexColorString is null and sendModeData
				// only shows its toast.
				if (mode == 16) {
					sendModeData(hexColorString);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the nine slots each time the screen comes back to the front, so any slot value
		// stored in ShareUtil while another screen was in front is shown on return.
		initData();
	}

	@Override
	protected void initViews() {
		layout_mode1 = (FrameLayout) findViewById(R.id.layout_mode1);
		layout_mode2 = (FrameLayout) findViewById(R.id.layout_mode2);
		layout_mode3 = (FrameLayout) findViewById(R.id.layout_mode3);
		layout_mode4 = (FrameLayout) findViewById(R.id.layout_mode4);
		layout_mode5 = (FrameLayout) findViewById(R.id.layout_mode5);
		layout_mode6 = (FrameLayout) findViewById(R.id.layout_mode6);
		layout_mode7 = (FrameLayout) findViewById(R.id.layout_mode7);
		layout_mode8 = (FrameLayout) findViewById(R.id.layout_mode8);
		layout_mode9 = (FrameLayout) findViewById(R.id.layout_mode9);

		customeMode1 = (CustomLinearLayout) findViewById(R.id.customeMode1);
		customeMode2 = (CustomLinearLayout) findViewById(R.id.customeMode2);
		customeMode3 = (CustomLinearLayout) findViewById(R.id.customeMode3);
		customeMode4 = (CustomLinearLayout) findViewById(R.id.customeMode4);
		customeMode5 = (CustomLinearLayout) findViewById(R.id.customeMode5);
		customeMode6 = (CustomLinearLayout) findViewById(R.id.customeMode6);
		customeMode7 = (CustomLinearLayout) findViewById(R.id.customeMode7);
		customeMode8 = (CustomLinearLayout) findViewById(R.id.customeMode8);
		customeMode9 = (CustomLinearLayout) findViewById(R.id.customeMode9);

		customeMode1_selece = (TextView) findViewById(R.id.customeMode1_selece);
		customeMode2_selece = (TextView) findViewById(R.id.customeMode2_selece);
		customeMode3_selece = (TextView) findViewById(R.id.customeMode3_selece);
		customeMode4_selece = (TextView) findViewById(R.id.customeMode4_selece);
		customeMode5_selece = (TextView) findViewById(R.id.customeMode5_selece);
		customeMode6_selece = (TextView) findViewById(R.id.customeMode6_selece);
		customeMode7_selece = (TextView) findViewById(R.id.customeMode7_selece);
		customeMode8_selece = (TextView) findViewById(R.id.customeMode8_selece);
		customeMode9_selece = (TextView) findViewById(R.id.customeMode9_selece);

		speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
		speedSeekBar.setProgress(speed);

		shakeImage = (ImageView) findViewById(R.id.shakeImage);
		music_mode_select = (ImageView) findViewById(R.id.music_mode_select);
		music_mode_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The music icon selects mode 15, moves the list highlight and announces the mode
				// with the current speed. Unlike a slot, it writes no packets and leaves the
				// stored slot selection alone. The adapter is only used on click, after initValues
				// has created it.
				mode = 15;
				adapter.setNowMode(mode);
				Intent send = new Intent("com.jmaigao.hanbing.cc.activity.UPDATE_MODE");
				send.putExtra("mode", mode);
				send.putExtra("speed", speed);
				sendBroadcast(send);
				adapter.notifyDataSetChanged();
				updateMusic();
			}
		});
		updateMusic();

		// Restores the shake toggle saved by an earlier session.
		openShake = shareUtil.getBoolean("openShake", false);
		initShake();
	}

	@Override
	protected void initValues() {

		// When reopened in custom mode, the slot marker and hexColorString are restored from the
		// stored slot number.
		if (mode == 16) {
			initModeBackGround();
		}

		// Default result carrying only the mode, so the caller still receives one if the screen
		// finishes by another route; the back paths replace it with one that also holds the colour
		// string and speed.
		Intent j = new Intent(Selectmode.this, RGBMusic.class);
		Bundle bj = new Bundle();
		bj.putInt("mode", mode);
		j.putExtra("attach", bj);
		setResult(RESULT_MODE, j);

		modeList = (ListView) findViewById(R.id.gridView1);
		ImageView reback = (ImageView) findViewById(R.id.button1);
		reback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the same result as onBackPressed: mode in the "attach" Bundle plus the
				// last colour string and speed, then finishes.
				Intent i = new Intent(Selectmode.this, RGBMusic.class);
				Bundle bi = new Bundle();
				bi.putInt("mode", mode);
				i.putExtra("attach", bi);
				i.putExtra("hexColorString", hexColorString);
				i.putExtra("speed", speed);
				setResult(RESULT_MODE, i);
				finish();
			}
		});
		Modes = getResources().getStringArray(R.array.mode1);
		for (String value : Modes) {
			Arraymodes.add(value);
		}

		// The adapter is given the same Arraymodes list and starts with the launching mode
		// highlighted.
		adapter = new AppsAdapter(this, Arraymodes, mode);
		modeList.setAdapter(adapter);
		modeList.setOnItemClickListener(Selectmode.this);
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * Row list for the preset modes; it highlights the row whose position equals nowMode, so modes
	 * -1, 15 and 16 highlight no row unless the list reaches that position.
	 */
	public class AppsAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> Arraymodes;
		private LayoutInflater inflater;
		private int nowMode;

		public AppsAdapter(Context context, ArrayList<String> Arraymodes, int nowMode) {
			this.Arraymodes = Arraymodes;
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.nowMode = nowMode;
		}


		@Override
		public final int getCount() {
			// The last two strings of the array are never shown as rows. The array needs at least
			// two entries, or the count would be negative.
			return Arraymodes.size()-2;
		}

		@Override
		public final Object getItem(int position) {
			return Arraymodes.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the background is set on every call, not only after inflating,
			// to clear a highlight left from an earlier row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.modeitem, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.mode_name);
			if (position == nowMode) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.selected_color));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			tv.setText(Arraymodes.get(position));
			return convertView;
		}

		public int getNowMode() {
			return nowMode;
		}

		/**
		 * Only stores the value; callers then call notifyDataSetChanged so the highlight moves.
		 */
		public void setNowMode(int nowMode) {
			this.nowMode = nowMode;
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(Selectmode.this, RGBMusic.class);
		Bundle bi = new Bundle();
		bi.putInt("mode", mode);
		i.putExtra("attach", bi);
		i.putExtra("hexColorString", hexColorString);
		i.putExtra("speed", speed);
		setResult(RESULT_MODE, i);
		finish();
	}

	@Override
	public void onStateChanged(ConnectState state) {
	}

	@Override
	public void onFailed(ConnectError error) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Choosing a preset clears the stored slot number first, so initModeBackGround hides every
		// slot marker; hexColorString keeps its old value.
		shareUtil.setShare("customeMode_selece", 0);
		initModeBackGround();
		// The row position becomes the mode number sent in the broadcast.
		mode = position;
		adapter.setNowMode(mode);
		Intent send = new Intent("com.jmaigao.hanbing.cc.activity.UPDATE_MODE");
		send.putExtra("mode", mode);
		send.putExtra("speed", speed);
		sendBroadcast(send);
		adapter.notifyDataSetChanged();
		
		updateMusic();
	}

	private void initData() {
		// Each slot string holds six hex digits per colour plus two trailing digits. The defaults
		// give one colour for slots 1 to 4, three for slot 5, six for slot 6 and two for slot 7,
		// while slots 8 and 9 start empty.
		String mode1 = shareUtil.getString("custom_mode_1", "FF000001");
		String mode2 = shareUtil.getString("custom_mode_2", "00FF0001");
		String mode3 = shareUtil.getString("custom_mode_3", "0000FF01");
		String mode4 = shareUtil.getString("custom_mode_4", "FFFF0001");
		String mode5 = shareUtil.getString("custom_mode_5", "FF000000FF00FFFF0001");
		String mode6 = shareUtil.getString("custom_mode_6", "FF000000FF00FFFF00FF000000FF00FFFF0001");
		String mode7 = shareUtil.getString("custom_mode_7", "0000FF00FF0000");
		String mode8 = shareUtil.getString("custom_mode_8", "");
		String mode9 = shareUtil.getString("custom_mode_9", "");
		customeMode1.setColorShow(mode1);
		customeMode2.setColorShow(mode2);
		customeMode3.setColorShow(mode3);
		customeMode4.setColorShow(mode4);
		customeMode5.setColorShow(mode5);
		customeMode6.setColorShow(mode6);
		customeMode7.setColorShow(mode7);
		customeMode8.setColorShow(mode8);
		customeMode9.setColorShow(mode9);
	}

	private void updateMusic() {
		// The icon shows as selected only for mode 15, so any other mode, including custom mode
		// 16, clears it.
		if (mode == 15) {
			music_mode_select.setImageResource(R.drawable.music_mode_sel);
		}else {
			music_mode_select.setImageResource(R.drawable.music_mode_no);
		}
		
	}
	
	private void initModeBackGround() {
		// All markers are hidden first, so at most one is visible after the switch.
		customeMode1_selece.setVisibility(View.GONE);
		customeMode2_selece.setVisibility(View.GONE);
		customeMode3_selece.setVisibility(View.GONE);
		customeMode4_selece.setVisibility(View.GONE);
		customeMode5_selece.setVisibility(View.GONE);
		customeMode6_selece.setVisibility(View.GONE);
		customeMode7_selece.setVisibility(View.GONE);
		customeMode8_selece.setVisibility(View.GONE);
		customeMode9_selece.setVisibility(View.GONE);

		// A value of 0, set when nothing was chosen or after a list click, or any value outside 1
		// to 9 leaves every marker hidden and hexColorString unchanged.
		int select = shareUtil.getInt("customeMode_selece", 0);
		switch (select) {
		case 1:
			hexColorString = customeMode1.getColorString();
			customeMode1_selece.setVisibility(View.VISIBLE);
			break;
		case 2:
			hexColorString = customeMode2.getColorString();
			customeMode2_selece.setVisibility(View.VISIBLE);
			break;
		case 3:
			hexColorString = customeMode3.getColorString();
			customeMode3_selece.setVisibility(View.VISIBLE);
			break;
		case 4:
			hexColorString = customeMode4.getColorString();
			customeMode4_selece.setVisibility(View.VISIBLE);
			break;

		case 5:
			hexColorString = customeMode5.getColorString();
			customeMode5_selece.setVisibility(View.VISIBLE);
			break;
		case 6:
			hexColorString = customeMode6.getColorString();
			customeMode6_selece.setVisibility(View.VISIBLE);
			break;
		case 7:
			hexColorString = customeMode7.getColorString();
			customeMode7_selece.setVisibility(View.VISIBLE);
			break;
		case 8:
			hexColorString = customeMode8.getColorString();
			customeMode8_selece.setVisibility(View.VISIBLE);
			break;
		case 9:
			hexColorString = customeMode9.getColorString();
			customeMode9_selece.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initShake() {
		// The icon's selected state always matches openShake after this call.
		if (openShake)
			shakeImage.setSelected(true);
		else
			shakeImage.setSelected(false);
	}

	@Override
	public boolean onLongClick(View v) {
		// Opens the slot editor with the pressed view's id and that slot's current colour string;
		// an id outside the nine slots adds no "color" extra.
		Intent i = new Intent(this, CustomModeActivity.class);
		i.putExtra("id", v.getId());
		switch (v.getId()) {
		case R.id.layout_mode1:
			i.putExtra("color", customeMode1.getColorString());
			break;
		case R.id.layout_mode2:
			i.putExtra("color", customeMode2.getColorString());
			break;
		case R.id.layout_mode3:
			i.putExtra("color", customeMode3.getColorString());
			break;
		case R.id.layout_mode4:
			i.putExtra("color", customeMode4.getColorString());
			break;

		case R.id.layout_mode5:
			i.putExtra("color", customeMode5.getColorString());
			break;
		case R.id.layout_mode6:
			i.putExtra("color", customeMode6.getColorString());
			break;
		case R.id.layout_mode7:
			i.putExtra("color", customeMode7.getColorString());
			break;
		case R.id.layout_mode8:
			i.putExtra("color", customeMode8.getColorString());
			break;
		case R.id.layout_mode9:
			i.putExtra("color", customeMode9.getColorString());
			break;
		default:
			break;
		}
		startActivity(i);
		// Returning true consumes the long press, so the slot's onClick does not also fire and no
		// packets are sent.
		return true;
	}

	@Override
	public void onClick(View v) {
		// For a slot, mode is switched to 16 and the list refreshed before the slot is handled. This
		// makes the list highlight and the music icon reflect the custom mode. The shake toggle
		// leaves the mode as it is.
		if (v.getId() != R.id.shakeImage) {
			mode = 16;
			updateMusic();
			adapter.setNowMode(mode);
			adapter.notifyDataSetChanged();
		}
		switch (v.getId()) {
		case R.id.layout_mode1:
			// The slot number is stored before initModeBackGround, which reads it back to move the
			// marker and set hexColorString.
			shareUtil.setShare("customeMode_selece", 1);
			initModeBackGround();
			// An empty slot, as slots 8 and 9 are by default, reaches sendModeData's toast instead
			// of writing.
			sendModeData(customeMode1.getColorString());
			break;
		case R.id.layout_mode2:
			shareUtil.setShare("customeMode_selece", 2);
			initModeBackGround();
			sendModeData(customeMode2.getColorString());
			break;
		case R.id.layout_mode3:
			shareUtil.setShare("customeMode_selece", 3);
			initModeBackGround();
			sendModeData(customeMode3.getColorString());
			break;
		case R.id.layout_mode4:
			shareUtil.setShare("customeMode_selece", 4);
			initModeBackGround();
			sendModeData(customeMode4.getColorString());
			break;
		case R.id.layout_mode5:
			shareUtil.setShare("customeMode_selece", 5);
			initModeBackGround();
			sendModeData(customeMode5.getColorString());
			break;

		case R.id.layout_mode6:
			shareUtil.setShare("customeMode_selece", 6);
			initModeBackGround();
			sendModeData(customeMode6.getColorString());
			break;
		case R.id.layout_mode7:
			shareUtil.setShare("customeMode_selece", 7);
			initModeBackGround();
			sendModeData(customeMode7.getColorString());
			break;
		case R.id.layout_mode8:
			shareUtil.setShare("customeMode_selece", 8);
			initModeBackGround();
			sendModeData(customeMode8.getColorString());
			break;
		case R.id.layout_mode9:
			shareUtil.setShare("customeMode_selece", 9);
			initModeBackGround();
			sendModeData(customeMode9.getColorString());
			break;
		case R.id.shakeImage:
			// The new state is saved right away, and initViews reads it back on the next launch.
			openShake = !openShake;
			shareUtil.setShare("openShake", openShake);
			initShake();
			break;
		default:
			break;
		}
	}

	// The string holds RGB triples followed by two hex digits; the last digit is the effect mode.
	private void sendModeData(String hexStringColor) {
		// A null or empty string sends nothing and asks the user to edit the slot by long press.
		if (!TextUtils.isEmpty(hexStringColor)) {
			hexColorString = hexStringColor;
			// Colour count: for "FF000000FF00FFFF0001" the length is 20, so (20 - 2) / 6 = 3.
			// Integer division drops any leftover digits. A count outside 1 to 14 matches no
			// branch below, so nothing is written, although hexColorString has already been
			// updated.
			int rgbNum = (hexStringColor.length() - 2) / 6;
			// The effect digit from the string, for example 1 for "FF000001", is sent as a byte of
			// its own.
			int effect = Integer.parseInt(hexStringColor.substring(hexStringColor.length() - 1, hexStringColor.length()), 16);
			// Parsing the last character throws NumberFormatException if it is not a hex digit.
			// With one colour, a single seven-byte packet with the 0xcc marker carries the colour
			// and the light/speed byte, but the effect value is not part of it.
			if (rgbNum == 1) {
				// The two trailing digits are cut off before conversion. Each branch reads rgb
				// three entries per colour, so chatOrders must yield at least 3 * rgbNum bytes, or
				// indexing throws.
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result = new byte[] { (byte) 0xfd, (byte) 0xcc, rgb[0], rgb[1], rgb[2],
						(byte) ((light << 4) + speed), (byte) 0xec };
				writeByte(result);
			} else if (rgbNum == 2) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0f, 0x0f, 32, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], 2,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result);
			} else if (rgbNum == 3) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x0f, 48, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], 3, (byte) ((light << 4) + speed), (byte) effect,
						(byte) 0xec };
				writeByte(result);
			} else if (rgbNum == 4) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				// The trailer's fifth byte equals rgbNum, here 0x04, and the later branches raise
				// it up to 0x0e.
				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x04,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result2);
			} else if (rgbNum == 5) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x09, 0x01, 0x14, rgb[12],
						rgb[13], rgb[14], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x05,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result3);
			} else if (rgbNum == 6) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0c, 0x01, 36, rgb[12],
						rgb[13], rgb[14], rgb[15], rgb[16], rgb[17], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x06,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result3);
			} else if (rgbNum == 7) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0f, 0x01, 52, rgb[12],
						rgb[13], rgb[14], rgb[15], rgb[16], rgb[17], rgb[18],
						rgb[19], rgb[20], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x07,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result3);
			} else if (rgbNum == 8) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x08,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result3);
			} else if (rgbNum == 9) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x09, 0x01, 24, rgb[24], rgb[25],
						rgb[26], (byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x09,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result4);
			} else if (rgbNum == 10) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0c, 0x01, 40, rgb[24], rgb[25],
						rgb[26], rgb[27], rgb[28], rgb[29], (byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x0a,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result4);
			} else if (rgbNum == 11) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0f, 0x01, 56, rgb[24], rgb[25],
						rgb[26], rgb[27], rgb[28], rgb[29], rgb[30], rgb[31], rgb[32],
						(byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x0b,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result4);
			} else if (rgbNum == 12) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 72, rgb[24], rgb[25],
						rgb[26], rgb[27], rgb[28], rgb[29], rgb[30], rgb[31], rgb[32],
						rgb[33], rgb[34], rgb[35], (byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x0c,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result4);
			} else if (rgbNum == 13) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 72, rgb[24], rgb[25],
						rgb[26], rgb[27], rgb[28], rgb[29], rgb[30], rgb[31], rgb[32],
						rgb[33], rgb[34], rgb[35], (byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x09, 0x01, 28, rgb[36], rgb[37],
						rgb[38], (byte) 0xec };
				writeByte(result4);
				byte[] result5 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x0d,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result5);
			} else if (rgbNum == 14) {
				byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length() - 2));
				byte[] result1 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 64, rgb[0],
						rgb[1], rgb[2], rgb[3], rgb[4], rgb[5], rgb[6],
						rgb[7], rgb[8], rgb[9], rgb[10], rgb[11], (byte) 0xec };
				writeByte(result1);

				byte[] result2 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 68, rgb[12], rgb[13],
						rgb[14], rgb[15], rgb[16], rgb[17], rgb[18], rgb[19], rgb[20], rgb[21],
						rgb[22], rgb[23], (byte) 0xec };
				writeByte(result2);
				byte[] result3 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x12, 0x01, 72, rgb[24], rgb[25],
						rgb[26], rgb[27], rgb[28], rgb[29], rgb[30], rgb[31], rgb[32],
						rgb[33], rgb[34], rgb[35], (byte) 0xec };
				writeByte(result3);
				byte[] result4 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x0c, 0x01, 44, rgb[36], rgb[37],
						rgb[38], rgb[39], rgb[40], rgb[41], (byte) 0xec };
				writeByte(result4);
				byte[] result5 = new byte[] { (byte) 0xfd, (byte) 0xbb, 0x08, 0x0e, 0x0e,
						(byte) ((light << 4) + speed), (byte) effect, (byte) 0xec };
				writeByte(result5);
			}

		} else {
			Toast.makeText(this, "Long press edit", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every custom-mode packet passes through here to the base activity's writeByteDelay, one call
	 * per packet in the order the branch builds them.
	 */
	protected void writeByte(byte[] data) {
		writeByteDelay(data);
	}

}
