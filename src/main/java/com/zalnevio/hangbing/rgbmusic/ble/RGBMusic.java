/*
 * Main screen of a Bluetooth LE RGB light controller that also fronts a music player. User input
 * becomes hex command frames, which go through writeByte to the connected device via
 * liteBluetooth. That input comes from colour-wheel touches, the brightness and speed seek bars,
 * the power switch, results from the mode, timer and device pickers, phone shakes, and volume
 * broadcasts. Shared fields tie the paths together: SwitchState gates sending, mode picks the
 * frame layout, and light, speed and colorv fill it in. onCreate asks for Bluetooth with OPEN_BLE,
 * and onActivityResult then reconnects to the MAC saved under save_ble_mac. Player buttons send
 * action intents to MusicService, and track details come back through the ONGET_MUSICINOFR
 * broadcast.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.zalnevio.hangbing.rgbmusic.music.MusicService;
import com.zalnevio.hangbing.rgbmusic.music.vo.MusicInfor;
import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;
import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;
import com.zalnevio.hangbing.rgbmusic.view.MoveBallImage;
import com.litesuits.bluetooth.BluetoothHelper;
import com.litesuits.bluetooth.conn.ConnectError;
import com.litesuits.bluetooth.conn.ConnectState;
import com.litesuits.bluetooth.utils.BaseBluetoothActivity;
import com.litesuits.bluetooth.utils.BluetoothUtil;

import java.util.Random;

/**
 * Acts as its own touch listener for the colour wheel and click listener for the toolbar and
 * player buttons; its update-check callback onCheckComplete does nothing.
 */
public class RGBMusic extends BaseBluetoothActivity implements
		OnTouchListener, OnClickListener, UICheckUpdateCallback  {
	/**
	 * Request code used for FindBleActivity; whatever it returns, onActivityResult reconnects to
	 * the stored MAC.
	 */
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	/**
	 * OPEN_BLE is handed to BluetoothUtil.enableBluetooth, and its result also triggers a
	 * reconnect to the stored MAC.
	 */
	private static final int FIND_BLE = 1111;
	private static final int OPEN_BLE = 2222;
	static final int OPEN_BT = 3;
	/**
	 * 显示音乐信息的广播Action
	 */
	public static final String ONGET_MUSICINOFR = "com.my.rgbcontrol.BroadcastReceiver.getmusicinfor";
	/**
	 * 显示音乐频率的广播Action
	 */
	public static final String GETHZ = "com.jmaigao.hanbing.cc.activity.GetMusicVolumeBroadcast";
	/**
	 * 更新RGB模式的广播
	 */
	public static final String UPDATE_MODE="com.jmaigao.hanbing.cc.activity.UPDATE_MODE";
	// 本地的蓝牙适配器
	private BluetoothAdapter adapter = null;
	BluetoothDevice devices;
	private Bitmap bitmap;
	private boolean isWhite;
	private TextView modeText = null;
	private ImageView modeButton = null;
	private ImageView wheelImage = null;
	private ImageView switchImage = null;
	private String[] Modes = null;
	private String[] device = null;
	/**
	 * Angle boundaries in degrees, 24 apart starting at 18, measured clockwise from the positive x
	 * axis because screen y grows downward; onTouch maps the sector between entries i and i+1 to
	 * loccolor[i].
	 */
	int[] locvalue = { 18, 42, 66, 90, 114, 138, 162, 186, 210, 234, 258, 282,
			306, 330, 354 };
	/**
	 * Colour index per wheel sector, paired by position with locvalue; entry 14 is the fallback
	 * for angles outside every listed sector.
	 */
	int[] loccolor = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 1, 2, 3, 4, 5 };
	/**
	 * Small offsets added to payload bytes; a random index into this table is picked per frame and
	 * the same index is written into the frame, and callers also read index+1, so the random bound
	 * must stay at least two below the length.
	 */
	int[] offsets = { 1, 3, 5, 7, 9, 2, 8, 4, 3, 6 };
	/**
	 * -1 means single colour picked on the wheel, 0x10 means a custom colour list (sendModeData
	 * and delayed writes), 15 is the only mode in which sendVolume sends anything, and other
	 * values come from Selectmode or the UPDATE_MODE broadcast.
	 */
	int mode = -1;
	int light = 0;
	int speed = 0;
	int colorv = 0;
	private int centerx = 0;
	private int centery = 0;
	// 色盘半径
	private int wheelRadius;
	int height = 0;
	int width = 0;
	int bitheight = 0;
	int bitwidth = 0;
	int times = 0;
	/**
	 * True while the light is switched on; upDate and sendVolume send nothing and wheel touches
	 * are ignored while it is false.
	 */
	boolean SwitchState = false;
	private String tmpaddress = "";
	boolean flag = false;
	boolean searchflag = false;
	boolean backflag=false;
	/**
	 * Copies the MusicInfor extra of each track broadcast into the player widgets.
	 */
	private BroadcastReceiver musicInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(ONGET_MUSICINOFR)) {
				MusicInfor infor = (MusicInfor) intent
						.getSerializableExtra("infor");
				updatePlayer(infor);
			}

		}
	};
	/**
	 * 动态获取最大频率值
	 */
	private double volumedw=1000;
	/**
	 * Preferences wrapper built with the activity itself; it stores the shake switch and the
	 * custom-mode selection reset in onDestroy.
	 */
	ShareUtil shareUtils=new ShareUtil(this);
	private SensorManager mSensorManager;

	public static final int MESSAGE_STATE_CHANGE = 1;//连接状态改变
	public static final int MESSAGE_READ = 2;//获取数据
	public static final int MESSAGE_WRITE = 3;//发送数据
	public static final int MESSAGE_DEVICE_NAME = 4;//设备名字
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private Vibrator vibrator;
	private GetMusicVolumeBroadcast broadcast;

	/**
	 * Maps a music volume sample to a 0–15 level and sends it as an FDFF frame, but only in mode
	 * 15 with the light on.
	 */
	protected void sendVolume(int size) {
		if(mode==15&&SwitchState){
			// volumedw only grows, so it tracks the loudest sample seen so far (starting at 1000)
			// and later samples are scaled against that peak.
			if(size>volumedw){
				volumedw=size;
			}
			// Example: size 600 with peak 1000 gives 600*15/1000 = 9; a new peak of 1200 itself
			// gives exactly 15.
			int value=(int) ((size*15)/volumedw);
			if(value>=15){
				value=15;
			}else if(value<0){
				value=0;
			}
			Log.e("volumedw", "volumedw        "+volumedw);
			Log.e("value", "value        "+value);
			//FDFF101094435644EC
			int num=new Random().nextInt(7);
			String  modeCode= ByteUtils.decodeByteToHexString((byte) (offsets[num] + 0x10));
			String speedCode= ByteUtils.decodeByteToHexString((byte) (offsets[num+1]+value));
			String tmp="FDFF"+ modeCode +speedCode+ modeCode +speedCode+num+num+"EC";
			byte[] tmpM = ByteUtils.chatOrders(tmp);
			// The frame is written and saved as the last order only when it converts to exactly 8
			// bytes.
			if (tmpM != null && tmpM.length == 8) {
				writeByte(tmpM);
				UtilPublic.setLastOrder(this, tmp);
			}
		}
	}

	/**
	 * Listens to the accelerometer and, on a hard shake, vibrates and sends a random colour if the
	 * openShake preference is on.
	 */
	SensorEventListener sensorelistener=new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			int sensorType = sensorEvent.sensor.getType();
			//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = sensorEvent.values;
			// Threshold in m/s² checked per axis; any single axis beyond ±19 counts as a shake,
			// which is about twice gravity.
			int g=19;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {

				if ((Math.abs(values[0]) > g || Math.abs(values[1]) > g || Math
						.abs(values[2]) > g)) {
					boolean openShake=shareUtils.getBoolean("openShake", false);
				if(openShake){
					vibrator.vibrate(500);
					Random r=new Random();
					// nextInt(0xFF) yields 0..254 for each channel; the three values fill the
					// colour slots of the 7-byte 0xCC frame.
					int tempR=r.nextInt(0xFF);
					int tempG=r.nextInt(0xFF);
					int tempB=r.nextInt(0xFF);
					byte[] byteS = { (byte) 0xFD, (byte) 0xCC, (byte)tempR,
							(byte)tempG, (byte)tempB,
							(byte) 0xF0,(byte) 0xEC };
					// Goes through writeByteDelay directly rather than writeByte, whatever the
					// current mode.
					writeByteDelay(byteS);
				}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	// 消息处理
	private final Handler mHandler = new Handler() {

		// What 103 means is set by ClockThread. This branch treats it as the countdown having ended:
		// it drops the thread and flips the switch icon without sending a command.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				clockThread.setRun(false);
				clockThread=null;
				switchState(false);
				closeTimer();
				clockflag=false;
				ActivityClocks.switchStatus=false;
				break;
			default:
				break;
			}
		}
	};




	/**
	 * Sets the window flags before setContentView, asks to enable Bluetooth, builds the views,
	 * then registers the sensor and receivers. The receivers call updatePlayer, sendVolume and
	 * upDate, and those need the views from initView to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当前屏幕一直亮着
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		// The OPEN_BLE result lands in onActivityResult, which connects to the saved device
		// address.
		BluetoothUtil.enableBluetooth(this, OPEN_BLE);
		initView();
		//传感器
		mSensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
		//震动
		vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		//注册加速度传感器
		mSensorManager.registerListener(sensorelistener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// Mode names indexed by mode value when a picked mode is shown in the title.
		Modes = getResources().getStringArray(R.array.mode1);
		registerAppReceiver(musicInfoReceiver, new IntentFilter(ONGET_MUSICINOFR));
		broadcast=new GetMusicVolumeBroadcast();
		IntentFilter filter=new IntentFilter(GETHZ);
		filter.addAction(UPDATE_MODE);
		// One receiver handles both volume samples and mode updates; see GetMusicVolumeBroadcast.
		registerAppReceiver(broadcast,filter);

		// Starts the update SDK's own UI flow with this activity as the callback, then runs a
		// separate check whose callback toasts the reported version code.
		BDAutoUpdateSDK.uiUpdateAction(this, this);
		BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {

			@Override
			public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {

				Toast.makeText(getApplicationContext(), info.getAppVersionCode()+">>>>>>>>>>>", Toast.LENGTH_LONG).show();

			}
		});


	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from
	 * inside this app reach it; older releases use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCheckComplete() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// backflag marks whether the screen is in the background; it is set in onPause and cleared
		// here.
		backflag=false;

	}

	protected void onPause() {
		super.onPause();
		backflag=true;
	}
	/**
	 * Tears down in a fixed order: disconnect Bluetooth, unregister both receivers and the sensor,
	 * reset the saved custom-mode selection, stop music playback and its service, then end the
	 * process.
	 */
	@Override
	public void onDestroy() {
		liteBluetooth.disableBlue();
		// 停止蓝牙
		super.onDestroy();
		unregisterReceiver(musicInfoReceiver);
		unregisterReceiver(broadcast);
		mSensorManager.unregisterListener(sensorelistener);
		shareUtils.setShare("customeMode_selece", 0);
		Intent stopI=new Intent("com.my.rgbcontrol.musicplayer.action.STOP");
		stopI.setPackage(getPackageName());
		// The STOP action is sent before stopService so the player handles it while the service is
		// still running.
		startService(stopI);
		Intent i=new Intent(this,MusicService.class);
		stopService(i);
		// Ends the whole process, so nothing after onDestroy in this app keeps running.
		System.exit(0);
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

	private MoveBallImage ballImage;
	private ImageView play_mode,play_play, play_prev, play_next;
	private ImageView search_devices;

	private TextView song_title, artist, proTime, totalTime;
	private SeekBar song_progress;// 歌曲进度条
	private Button clocks;// 定时按钮

	/**
	 * Binds every widget, wires click listeners and sets up the mode picker, the power switch and
	 * both seek bars.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		ballImage=(MoveBallImage) findViewById(R.id.ballimage);
		play_mode=(ImageView) findViewById(R.id.palymode);
		play_prev = (ImageView) findViewById(R.id.prev);
		play_play = (ImageView) findViewById(R.id.play);
		play_next = (ImageView) findViewById(R.id.next);
		search_devices=(ImageView) findViewById(R.id.search_devices);

		play_mode.setOnClickListener(this);
		play_prev.setOnClickListener(this);
		play_play.setOnClickListener(this);
		play_next.setOnClickListener(this);

		modeText = (TextView) findViewById(R.id.titles);
		song_title = (TextView) findViewById(R.id.song_title);
		artist=(TextView) findViewById(R.id.artist);
		proTime = (TextView) findViewById(R.id.protime);
		clocks = (Button) findViewById(R.id.clocks);
		totalTime = (TextView) findViewById(R.id.totaltime);

		search_devices.setOnClickListener(this);
		clocks.setOnClickListener(this);

		switchImage = (ImageView) findViewById(R.id.imageView2);
		modeButton = (ImageView) findViewById(R.id.imageView3);
		findViewById(R.id.songList).setOnClickListener(this);

		wheelImage = (ImageView) findViewById(R.id.seBack);
		mySeekBarLight = (SeekBar) findViewById(R.id.seekBar1);
		mySeekBarSpeed = (SeekBar) findViewById(R.id.seekBar2);
		song_progress = (SeekBar) findViewById(R.id.song_progress);
		// Song progress is display-only; updatePlayer moves it from broadcasts.
		song_progress.setEnabled(false);

		modeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(RGBMusic.this, Selectmode.class);
				// The current mode, colour, speed and brightness go to Selectmode, whose result is
				// read in onActivityResult under SELECT_MODE.
				i.putExtra("mode", mode);
				i.putExtra("color", colorv);
				i.putExtra("speed", speed);
				i.putExtra("light", light);
				startActivityForResult(i, Selectmode.SELECT_MODE);
			}
		});

		wheelImage.setOnTouchListener(this);
		wheelImage.setLongClickable(false);
		switchImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passing true toggles the light and also sends the on or off frame.
				switchState(true);
			}
		});

		mySeekBarLight
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// On release the brightness is sent: as a full custom-colour sequence in
						// mode 0x10, otherwise through upDate.
						if (mode == 0x10) {
							sendModeData(hexColorString);
						} else {
							upDate();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						light = progress;
						// Only single-colour mode sends on every drag step; other modes wait for
						// the release in onStopTrackingTouch.
						if (mode == -1) {
							upDate();
						}

					}
				});
		mySeekBarSpeed
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Same release rule as the brightness bar.
						if (mode == 0x10) {
							sendModeData(hexColorString);
						} else {
							upDate();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						speed = progress;
						// Live sending while dragging happens only in single-colour mode.
						if (mode == -1) {
							upDate();
						}
					}
				});
	}

	/**
	 * Toggles SwitchState, swapping the switch and wheel images. When sendData is true it also
	 * writes the fixed on or off frame; the timer expiry path passes false so only the UI changes.
	 */
	private void switchState(boolean sendData){
		if (!SwitchState) {
			if(sendData){
				String tmp = "FDAAABAAADAA" + "00" + "EC";// FDAAABAAADAA00EC
				// FDAAABAAADAA为固定字节，EC为结束符
				byte[] tmpM = ByteUtils.chatOrders(tmp);
				writeByte(tmpM);
			}
			switchImage.setImageResource(R.drawable.switch_on);
			wheelImage.setImageResource(R.drawable.sexiang);
			SwitchState = true;
			// Both branches disable the seek bars; they are re-enabled by touching the wheel or by
			// choosing a mode in Selectmode.
			mySeekBarLight.setEnabled(false);
			mySeekBarSpeed.setEnabled(false);
		} else {
			if(sendData){
				String tmp = "FD00010003AA00" + "EC"; // FD00010003AA为固定字节，EC为结束符
				byte[] tmpM = ByteUtils.chatOrders(tmp);
				writeByte(tmpM);
			}
			switchImage.setImageResource(R.drawable.switch_off);
			wheelImage.setImageResource(R.drawable.sexiangan);
			SwitchState = false;
			mySeekBarLight.setEnabled(false);
			mySeekBarSpeed.setEnabled(false);
		}
	}

	/**
	 * Fills the player widgets from a broadcast MusicInfor and keeps the local playing flag in
	 * step with the service.
	 */
	protected void updatePlayer(MusicInfor infor) {
		artist.setText(infor.getArtist());
		song_title.setText(infor.getTitle());
		playing=infor.isPlaying();
		play_play.setImageResource(infor.isPlaying() ? R.drawable.player_pause
				: R.drawable.player_play);
		proTime.setText(UtilPublic.toTime((int) infor.getNowTime()));
		totalTime.setText(UtilPublic.toTime((int) infor.getTotalTime()));
		// Times arrive in milliseconds; the bar works in whole seconds, e.g. 215000 ms gives a
		// maximum of 215.
		song_progress.setMax((int) (infor.getTotalTime() / 1000));
		song_progress.setProgress((int) (infor.getNowTime() / 1000));
		// Puts the ball back at the last touched wheel point, since ballX and ballY are kept by
		// onTouch.
		ballImage.setLocation(ballX, ballY);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * The menu scan item drops the current connection and scan before opening FindBleActivity,
	 * without the location permission check used by the toolbar button.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.secure_connect_scan:
			// Launch FindBleActivity to see devices and do scan
			searchflag = true;
			liteBluetooth.disableBlue();
			liteBluetooth.stopScan();
			Intent serverIntent = new Intent(this, FindBleActivity.class);
			serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其他Activity
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
			return true;
		}
		return false;
	}

	/**
	 * Back finishes the activity on the first key-down only, and every back event is consumed so
	 * the default handling never runs.
	 */
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyEvent.getRepeatCount() == 0)) {
				RGBMusic.this.finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 5;
	private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO=6;

	/**
	 * From API 23 the device scan is opened only once coarse location is granted; otherwise the
	 * request is made and onRequestPermissionsResult opens the scan.
	 */
	private void checkPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.e("TAG", "申请授权");
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
		} else {
			// Launch FindBleActivity to see devices and do scan
			Intent serverIntent = new Intent(this, FindBleActivity.class);
			serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其他Activity
			startActivityForResult(serverIntent,
					REQUEST_CONNECT_DEVICE_SECURE);
		}
	}

	private void checkVisualAndReadStoragePermission() {
		// The single | evaluates both permission checks; a request is made if either is missing.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) | (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			Log.e("TAG", "申请授权");
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
		} else {
			// doing the working
			if(tag==1){
				Intent i=new Intent(this,SongActivity.class);
				startActivityForResult(i, 101);
			}else if(tag==2){//next
				Intent skipI=new Intent("com.my.rgbcontrol.musicplayer.action.SKIP");
				skipI.setPackage(getPackageName());
				startService(skipI);
			}else if(tag==3){//prev
				Intent prevI=new Intent("com.my.rgbcontrol.musicplayer.action.PREV");
				prevI.setPackage(getPackageName());
				startService(prevI);
			}else if(tag==4){//play or pause
				// The icon shows the opposite of the new state, pause while playing, and playing
				// is flipped only after the intent is sent.
				if(!playing){
					play_play.setImageResource(R.drawable.player_pause);
					Intent mIntent = new Intent();
					mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PLAY");
					mIntent.setPackage(getPackageName());
					startService(mIntent);
				}else{
					play_play.setImageResource(R.drawable.player_play);
					Intent mIntent = new Intent();
					mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PAUSE");
					mIntent.setPackage(getPackageName());
					startService(mIntent);
				}
				playing=!playing;
			}
		}
	}

	/**
	 * Repeats the pending scan or music action once the user grants it, and ends with the
	 * superclass call for any other request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//用户授予权限
				Intent serverIntent = new Intent(this,
						FindBleActivity.class);
				serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其他Activity
				startActivityForResult(serverIntent,
						REQUEST_CONNECT_DEVICE_SECURE);
			} else {
				Log.e("TAG", "权限拒绝");
			}
		}else if(requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO){
			// The audio and storage request requires both results to be granted before tag's
			// action runs.
			if (grantResults.length >0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED) {
				// doing the working
				if(tag==1){
					Intent i=new Intent(this,SongActivity.class);
					startActivityForResult(i, 101);
				}else if(tag==2){//next
					Intent skipI=new Intent("com.my.rgbcontrol.musicplayer.action.SKIP");
					skipI.setPackage(getPackageName());
					startService(skipI);
				}else if(tag==3){//prev
					Intent prevI=new Intent("com.my.rgbcontrol.musicplayer.action.PREV");
					prevI.setPackage(getPackageName());
					startService(prevI);
				}else if(tag==4){//play or pause
					Log.e("TAG", "654564545646");
					if(!playing){
						play_play.setImageResource(R.drawable.player_pause);
						Intent mIntent = new Intent();
						mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PLAY");
						mIntent.setPackage(getPackageName());
						startService(mIntent);
					}else{
						play_play.setImageResource(R.drawable.player_play);
						Intent mIntent = new Intent();
						mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PAUSE");
						mIntent.setPackage(getPackageName());
						startService(mIntent);
					}
					playing=!playing;
				}
			}else{
				Toast.makeText(this, "权限被拒绝",Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * These three fields are not read by the wheel logic, which uses centerx, centery and
	 * wheelRadius instead.
	 */
	private float centerX = 0;//中心点
	private float centerY = 0;//中心点
	private float radius = 0;//半径
	/**
	 * Last touch point on the wheel, reused by updatePlayer to redraw the ball.
	 */
	int ballX;
	int ballY;
	/**
	 * Turns a touch on the wheel into a colour index and sends it, but only while the light is on.
	 * The touch is ignored outside the radius minus a 20 px margin. Any ACTION_UP, even with the
	 * light off, triggers upDate, which itself sends nothing while off.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (SwitchState) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
					|| motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
		
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				ballX=x;
				ballY=y;
				int t = mySeekBarLight.getProgress();
				int color = 0;
				// Wheel geometry is read lazily on the first touch because the view has no size
				// until laid out; it stays cached after that.
				if (centerx == 0 && centery == 0) {
					getWheelParams();
				}
				int p = centerx;
				int q = centery;
				double d1 = Math.pow(x - p, 2.0D) + Math.pow(y - q, 2.0D);
				// 触摸点在色盘外
				if (d1 >= Math.pow(wheelRadius - 20, 2.0D)) {
					return false;
				}
				// Any accepted touch forces single-colour mode and re-enables both seek bars.
				this.mode = -1;
				this.modeText.setText(liteBluetooth.getConnDevice()+":"+getResources().getString(R.string.single));
				mySeekBarSpeed.setEnabled(true);
				mySeekBarLight.setEnabled(true);
				ballImage.setLocation(x,y);
				int k = wheelImage.getWidth() / 5;
				// Inside the inner disc of radius width/5 no angle is computed, so color stays 0
				// and t keeps the brightness bar value.
				if ((d1 >= 0.0D) && (d1 < (k * k))) {
				} else {
					// Angles use screen coordinates, with y down, so they run clockwise: a touch
					// 10 px right and 10 px below the centre gives atan(1) = 45 degrees.
					double angle = -1.0;
					if ((x - p > 0.0D) && (y - q == 0.0D)) {
						angle = 0.0D;
					} else if ((x - p == 0.0D) && (y - q < 0.0D)) {
						angle = 270.0D;
					} else if ((x - p == 0.0D) && (y - q > 0.0D)) {
						angle = 90.0D;
					} else if ((x - p < 0.0D) && (y - q == 0.0D)) {
						angle = 180.0D;
					} else if ((x - p > 0.0D) && (y - q > 0.0D)) {
						angle = Math.atan(1.0D * (y - q) / (x - p)) / 3.141592653D * 180.0D;
					} else if ((x - p < 0.0D) && (y - q > 0.0D)) {
						angle = 180.0D - Math.atan(1.0D * (y - q) / (p - x))/3.141592653D * 180.0D;
					} else if ((x - p < 0.0D) && (y - q < 0.0D)) {
						angle = 180.0D + Math.atan(1.0D * (y - q) / (x - p))/3.141592653D * 180.0D;
					} else if ((x - p > 0.0D) && (y - q < 0.0D)) {
						angle = 360.0D - Math.atan(1.0D * (q - y) / (x - p))/3.141592653D * 180.0D;
					}
					// t scales the distance beyond the inner disc to about 0..16 over the usable
					// ring; it is only compared against light below.
					t = (int) ((Math.sqrt(d1) - k) / (wheelRadius - 20 - k) * 16.0D);
					// Continuing the 45-degree example: it falls between locvalue[1] = 42 and
					// locvalue[2] = 66, so color = loccolor[1] = 7. Angles at or below 18, at or
					// above 354, or exactly on a boundary reach i == 14 and get loccolor[14].
					for (int i = 0; i < loccolor.length;i++) {
						if(i==14){
							color = loccolor[14];
							break;
						}
						if (angle > locvalue[i]
								&& (angle < locvalue[(i + 1)])) {
							color = loccolor[i];
							break;
						}
					}
				}
				// A frame is sent only when the colour index or the distance-derived value differs
				// from the last sent state, which avoids resending while a finger rests in one
				// sector.
				if ((t != light) || (color != this.colorv)) {
					this.colorv = color;
					upDate();
				}
			}
		}
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			upDate();
		}
		// Returning true keeps receiving the MOVE and UP events of this gesture, even when the
		// light is off.
		return true;
	}

	/**
	 * Centre coordinates are relative to wheelImage itself, which is the same frame that
	 * MotionEvent.getX/getY report for its touch listener.
	 */
	public void getWheelParams() {
		this.width = this.wheelImage.getWidth();
		this.height = this.wheelImage.getHeight();
		// The radius is half the width, which assumes the wheel image sits in a square view.
		this.wheelRadius = (this.wheelImage.getWidth() / 2);
		this.centerx = (this.wheelImage.getRight() - this.wheelImage.getLeft())/2;
		this.centery = (this.wheelImage.getBottom() - this.wheelImage.getTop()) / 2;
	}

	/**
	 * Routes toolbar and player buttons; player actions store tag first so the permission path
	 * knows what to run once access is granted.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.search_devices:
			searchflag = true;
			liteBluetooth.disableBlue();
			liteBluetooth.stopScan();
			// Below API 23 no runtime permission is needed, so the scan opens directly.
			if (Build.VERSION.SDK_INT >= 23) {
				checkPermission();
			} else {
				// Launch FindBleActivity to see devices and do scan
				Intent serverIntent = new Intent(this, FindBleActivity.class);
				serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其他Activity
				startActivityForResult(serverIntent,
						REQUEST_CONNECT_DEVICE_SECURE);
			}
			break;
		case R.id.clocks:
			Intent i = new Intent(this, ActivityClocks.class);
			i.putExtra("currentState",SwitchState);
			i.putExtra("clock",clockflag);
			// The remaining time is passed only while a countdown thread exists.
			if(clockThread!=null){
				i.putExtra("times",clockThread.getTimes());
			}
			startActivityForResult(i, 102);
			break;
			case R.id.palymode://循环模式
				// Cycles the shared play mode 1 → 2 → 3 → 4 → 1 and shows its icon; any other
				// stored value is left unchanged.
				switch (MusicService.currentMode) {
					case 1:
						MusicService.currentMode=2;
						play_mode.setImageResource(R.drawable.player_list);
						break;
					case 2:
						MusicService.currentMode=3;
						play_mode.setImageResource(R.drawable.player_list_repeat);
						break;
					case 3:
						MusicService.currentMode=4;
						play_mode.setImageResource(R.drawable.player_random);
						break;
					case 4:
						MusicService.currentMode=1;
						play_mode.setImageResource(R.drawable.player_single);
						break;
				}

				break;
		case R.id.prev://上一首
			tag=3;
			if (Build.VERSION.SDK_INT >= 23) {
				checkVisualAndReadStoragePermission();
			} else {
				Intent prevI=new Intent("com.my.rgbcontrol.musicplayer.action.PREV");
				prevI.setPackage(getPackageName());
				startService(prevI);
			}
			break;
		case R.id.play://播放暂停
			tag=4;
			if (Build.VERSION.SDK_INT >= 23) {
				checkVisualAndReadStoragePermission();
			} else {
				if(!playing){
					play_play.setImageResource(R.drawable.player_pause);
					Intent mIntent = new Intent();
					mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PLAY");
					mIntent.setPackage(getPackageName());
					startService(mIntent);
				}else{
					play_play.setImageResource(R.drawable.player_play);
					Intent mIntent = new Intent();
					mIntent.setAction("com.my.rgbcontrol.musicplayer.action.PAUSE");
					mIntent.setPackage(getPackageName());
					startService(mIntent);
				}
				playing=!playing;
			}

			break;
		case R.id.next://下一首
			tag=2;
			if (Build.VERSION.SDK_INT >= 23) {
				checkVisualAndReadStoragePermission();
			} else {
				Intent skipI=new Intent("com.my.rgbcontrol.musicplayer.action.SKIP");
				skipI.setPackage(getPackageName());
				startService(skipI);
			}

			break;
		case R.id.songList://音乐列表
			tag=1;
			if (Build.VERSION.SDK_INT >= 23) {
				checkVisualAndReadStoragePermission();
			} else {
				Intent i2=new Intent(this,SongActivity.class);
				startActivityForResult(i2, 101);
			}

			break;
		}
	}

	/**
	 * Pending music action for the permission flow: 1 song list, 2 next, 3 previous, 4 play/pause.
	 */
	private int tag;
	/**
	 * Local guess of player state, flipped on each play tap and overwritten by every music-info
	 * broadcast.
	 */
	private boolean playing = false;

	/**
	 * 根据当前颜色、亮度和速度发送指令
	 */
	private void upDate() {
		// Nothing is sent while the light is off. value is 0..8, so offsets[value+1] stays in
		// range and value prints as one decimal digit.
		if (SwitchState) {
			int value=new Random().nextInt(9);
			String tmp = "";
			if (mode == -1) {
				// Single colour: the colour index fills the high nibble, plus brightness and a
				// random offset. Example colorv 7, light 3, value 2 gives 112+3+5 = 120 = "78" for
				// k and 122 = "7a" for k2.
				int k = colorv * 16 + light + offsets[value];
				int k2 = colorv * 16 + light + offsets[value + 1];
				// Results of 0x100 or more wrap by subtracting 0x100, and values under 0x10 get a
				// leading zero, so each part is always two hex characters.
				if (k >= 0x100) {
					k = k - 0x100;
					if (k < 0x10) {
						tmp = "0" + Integer.toHexString(k);
					} else {
						tmp = Integer.toHexString(k);
					}
				} else {
					if (k < 0x10) {
						tmp = "0" + Integer.toHexString(k);
					} else {
						tmp = Integer.toHexString(k);
					}
				}

				String at;
				if (k2 >= 0x100) {
					k2 = k2 - 0x100;
					if (k2 < 0x10) {
						at = "0" + Integer.toHexString(k2);
					} else {
						at = Integer.toHexString(k2);
					}
				} else {
					if (k2 < 0x10) {
						at = "0" + Integer.toHexString(k2);
					} else {
						at = Integer.toHexString(k2);
					}
				}

				tmp = "FD" + "11" + tmp + "11"
						+ at + "AA"
						+ ByteUtils.decodeByteToHexString((byte)value) + "EC";// FD11 + 颜色值 + 11 + 颜色值 + AA + 随机值 + EC
			} else if (mode != 0x10) {
				// Preset modes: the mode+1 byte and the light*16+speed byte each get an offset.
				// Example mode 3, light 2, speed 4, value 0 gives "05" and 32+4+3 = 39 = "27".
				int k2 = light * 16 + speed + offsets[value + 1];
				if (mode + 1 + offsets[value] < 0x10) {
					tmp = "0" + Integer.toHexString(mode + 1 + offsets[value]);
				} else {
					tmp = Integer.toHexString(mode + 1 + offsets[value]);
				}

				if (k2 >= 0x100) {
					k2 = k2 - 0x100;
					if (k2 < 0x10) {
						tmp += "0" + Integer.toHexString(k2);
					} else {
						tmp += Integer.toHexString(k2);
					}
				} else {
					if (k2 < 0x10) {
						tmp += "0" + Integer.toHexString(k2);
					} else {
						tmp += Integer.toHexString(k2);
					}
				}
				// The mode/speed pair is repeated and value is appended twice as decimal digits.
				// The example gives "FDFF0527052700EC"; in mode 0x10 tmp stays empty, because
				// custom colours go through sendModeData.
				tmp = "FD" + "FF" + tmp + tmp
						+ value
						+ value + "EC";// FDFF + 模式速度值(两次) + 随机值(两次) + EC
			}
			// A frame is written and remembered by UtilPublic.setLastOrder only when the
			// conversion returns non-null.
			byte[] tmpM = ByteUtils.chatOrders(tmp);

			if (tmpM != null) {
				writeByte(tmpM);

				UtilPublic.setLastOrder(this, tmp);
			}
		}
	}
	/**
	 * 十六进制字符串转换成一个字节
	 */
	public byte uniteBytes(byte src0, byte src1) {
		// Joins two ASCII hex digits into one byte: '3' and 'F' give 0x30 ^ 0x0F = 0x3F; the XOR
		// acts as OR because the nibbles do not overlap.
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}));
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}));
		return (byte) (_b0 ^ _b1);
	}
	SeekBar mySeekBarLight;
	SeekBar mySeekBarSpeed;
	private String hexColorString;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kept as a separate if, so the else-if chain below still runs for every request code.
		if(requestCode == OPEN_BLE){
			liteBluetooth.connect(new ShareUtil(RGBMusic.this).getString("save_ble_mac",""),false);
		}
		// The mode picker's result sets mode and speed. Custom mode 0x10 only stores the colour
		// string for the seek-bar release to send, while every other mode sends at once through
		// upDate.
		if (requestCode == Selectmode.SELECT_MODE) {
			if (resultCode == Selectmode.RESULT_MODE) {
				Bundle b = data.getBundleExtra("attach");
				int tmpmode = b.getInt("mode");
				this.mode = tmpmode;
				if (this.mode == -1) {
					this.modeText.setText(liteBluetooth.getConnDevice()+":"+getResources().getString(R.string.single));
				} else {
					this.modeText
							.setText(liteBluetooth.getConnDevice()+":"+Modes[tmpmode]);
					mySeekBarSpeed.setEnabled(true);
					mySeekBarLight.setEnabled(true);
				}
				if (tmpmode == 0x10) {
					hexColorString=data.getStringExtra("hexColorString");
					// Setting progress triggers the speed listener, which stores speed and sends
					// only in single-colour mode.
					this.mySeekBarSpeed.setProgress(data.getIntExtra("speed",0));
				}else{
					this.mySeekBarSpeed.setProgress(data.getIntExtra("speed",0));
					upDate();
				}
			}
		}else if (requestCode ==101) {
			if (resultCode == RESULT_OK) {
				int positon=data.getIntExtra("song",-1);
				Log.e("TAG", "positon:"+positon);
				// -1 means no song was chosen, so the player is left alone.
				if(positon==-1){
					return;
				}
				Intent i = new Intent(this,MusicService.class);
				i.setAction("com.my.rgbcontrol.musicplayer.action.IDS");
				i.setPackage(getPackageName());
				i.putExtra("id", positon);
				startService(i);
			}
		}else if(requestCode==102){
			if (resultCode == RESULT_OK) {
				// Timer result: time is in minutes, split into hours and minutes, and each part
				// gets a random offset before going into an FDDD frame.
				int value=new Random().nextInt(9);
				int tempTime=data.getIntExtra("time", 0);
				clockflag=data.getBooleanExtra("isCancel",false);
				// Example: 90 minutes with value 0 gives formatHex(1+1) = "02" and formatHex(30+3)
				// = "21". Status is AA when cancelling, 00 with the light on, FF with it off,
				// followed by A0 and the two-digit value.
				String msg = "FDDD" + formatHex(tempTime/60+offsets[value]) + formatHex(tempTime%60+offsets[value+1]) + (clockflag ? "AA":(SwitchState?"00":"FF")) + "A0"
						+ value+value+"EC";//FDDD + 时 + 分 + 状态 + A0 + 两位随机值 + EC
				writeByte(ByteUtils.chatOrders(msg));
				// A cancel clears the countdown; otherwise a fresh one starts for the chosen
				// minutes.
				if(clockflag){
					closeTimer();
				}else{
					startTimer(tempTime);
				}

			}
		}else if(requestCode == REQUEST_CONNECT_DEVICE_SECURE){
			// Whatever FindBleActivity returns, the app reconnects using the address stored under
			// save_ble_mac.
			liteBluetooth.connect(new ShareUtil(RGBMusic.this).getString("save_ble_mac",""),false);
		}
	}

	/**
	 * Two lowercase hex characters for 0..255, e.g. 9 gives "09" and 33 gives "21"; larger values
	 * give more characters.
	 */
	protected final String formatHex(int value) {
		 return value<0x10?"0"+Integer.toHexString(value):Integer.toHexString(value);
	}
	/**
	 * Custom-colour mode 0x10 writes through the base class's delayed writer, so the several
	 * frames of a colour sequence are spaced out; other modes write straight to liteBluetooth.
	 */
	protected void writeByte(byte[] tempByte) {
		if (mode == 0x10) {
			writeByteDelay(tempByte);
		} else {
			liteBluetooth.write(tempByte);
		}
	}

	/**
	 * 计时器
	 */
	private ClockThread clockThread;
	/**
	 * 判断是否在记时
	 */
	private boolean clockflag=false;
	/**
	 * Restarts the countdown. time is in minutes: 90 shows "01:30" (given UtilPublic.toString
	 * pads), and the thread gets time*60. When it ends it posts what 103 to mHandler.
	 */
	public void startTimer(long time) {
		// Any running countdown is stopped first, so only one ClockThread is live at a time.
		closeTimer();
		clocks.setText(UtilPublic.toString((int) (time/60))+":"+UtilPublic.toString((int) (time%60)));
		clockThread=new ClockThread(mHandler,time*60);
		clockThread.setRun(true);
		clockThread.start();
	}

	/**
	 * Stops the thread, if any, and resets the button text to 00:00.
	 */
	private void closeTimer() {
		if (clockThread != null) {
			clockThread.setRun(false);
			clockThread=null;
		}
		clocks.setText("00:00");
	}

	/**
	 * Connection callbacks may arrive off the main thread, so the dialog work is posted with
	 * runOnUiThread; any exception from the dialog calls is swallowed.
	 */
	@Override
	public void onStateChanged(final ConnectState state) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					showProgressDialog(state.getMessage(), true);// 连接的进度提醒
					// When the state message reads "Services have been found", the progress dialog
					// is replaced by a Connected one tied to mHandler.
					if(state.getMessage().equals("Services have been found")){
						dismissProgressDialog();
						showProgressDialog("Connected", true, mHandler);
					}
				} catch (Exception ignored) {
				}
			}
		});
	}

	@Override
	public void onFailed(ConnectError errEnum) {

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt) {
		// Wraps the discovered GATT in a helper and turns on notifications; writes need this
		// helper in place.
		liteBluetooth.setBluetoothGattHepler(new BluetoothHelper(gatt));
		liteBluetooth.setReadBLEDataNotify();
	}

	@Override
	public void onCharacteristicWrite(final BluetoothGatt gatt,
									  final BluetoothGattCharacteristic characteristic, final int status) {

	}

	@Override
	public void onCharacteristicChanged(final BluetoothGatt gatt,
										final BluetoothGattCharacteristic characteristic) {

	}

	/**
	 * Sends a custom colour list. The string holds six hex characters per colour followed by two
	 * trailing characters, the last of which is the effect digit. An empty or null string, or a
	 * colour count above 14, sends nothing.
	 */
	private void sendModeData(String hexStringColor){
		if(!TextUtils.isEmpty(hexStringColor)){
			// Example: a 20-character string gives (20-2)/6 = 3 colours and 9 RGB bytes; the
			// effect is the final hex digit, e.g. "…05" gives 5.
			int rgbNum = (hexStringColor.length()-2)/6;
			int effect = Integer.parseInt(hexStringColor.substring(hexStringColor.length()-1,hexStringColor.length()),16);
			byte[] rgb = ByteUtils.chatOrders(hexStringColor.substring(0, hexStringColor.length()-2));

			/**一种颜色*/
			if(rgbNum == 1){
				// One colour fits a single 0xCC frame. Brightness and speed share one byte as
				// (light << 4) + speed, e.g. 3 and 5 give 0x35, so each should stay below 16.
				byte[] bytes = {(byte) 0xfd, (byte) 0xcc, rgb[0], rgb[1],rgb[2],
						(byte) ((light << 4) + speed),(byte) 0xEC};
				writeByte(bytes);
			} else if(rgbNum == 2){/** 两种颜色*/
				// Two or three colours fit one 0xBB frame, which also carries the colour count,
				// the brightness/speed byte and the effect.
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x0f, 0x0f,0x20,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],0x02,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}
			else if(rgbNum == 3){/** 三种颜色*/
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x0f,0x30,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],0x03,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}
			else if(rgbNum == 4){/** 四种颜色*/
//FDBB 12 01 40 FF 00 0C FF 00 0C 35 63 B6 98 33 B1 20 00 EC
//FDBB 08 0E 04 FF 01 EC
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				// From four colours on, colours go out in 12-byte chunks of up to four colours per
				// frame, then a closing frame carries the brightness/speed byte and the effect.
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x04,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes2);
			}
				else if(rgbNum == 5){/** 五种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				// The fifth colour spills into a second frame holding one colour before the
				// closing frame.
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x09, 01,0x14,rgb[12],rgb[13],rgb[14],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x05,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 6){/** 六种颜色*/
						byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
						writeByte(bytes1);
						byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x0c, 01,0x24,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],(byte) 0xEC};
						writeByte(bytes2);
						byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x06,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
						writeByte(bytes);
				}else if(rgbNum == 7){/** 七种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x0f, 01,0x34,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x07,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 8){/** 八种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x08,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 9){/** 九种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				// Beyond eight colours a third frame is needed; thirteen and fourteen colours need
				// a fourth.
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x09, 01,0x18,rgb[24],rgb[25],rgb[26],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x09,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 10){/** 十种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x0c, 01,0x28,rgb[24],rgb[25],rgb[26],rgb[27],rgb[28],rgb[29],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x0a,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 11){/** 十一种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x0f, 01,0x38,rgb[24],rgb[25],rgb[26],rgb[27],rgb[28],rgb[29],rgb[30],rgb[31],rgb[32],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x0b,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 12){/** 十二种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x48,rgb[24],rgb[25],rgb[26],rgb[27],rgb[28],rgb[29],rgb[30],rgb[31],rgb[32],rgb[33],rgb[34],rgb[35],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x0c,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 13){/** 十三种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x48,rgb[24],rgb[25],rgb[26],rgb[27],rgb[28],rgb[29],rgb[30],rgb[31],rgb[32],rgb[33],rgb[34],rgb[35],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes4 = {(byte) 0xfd, (byte) 0xbb, 0x09, 01,0x1c,rgb[36],rgb[37],rgb[38],(byte) 0xEC};
				writeByte(bytes4);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x0d,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}else if(rgbNum == 14){/** 十四种颜色*/
				byte[] bytes1 = {(byte) 0xfd, (byte) 0xbb, 0x12, 0x01,0x40,rgb[0],rgb[1],rgb[2],rgb[3],rgb[4],rgb[5],rgb[6],rgb[7],rgb[8],rgb[9],rgb[10],rgb[11],(byte) 0xEC};
				writeByte(bytes1);
				byte[] bytes2 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x44,rgb[12],rgb[13],rgb[14],rgb[15],rgb[16],rgb[17],rgb[18],rgb[19],rgb[20],rgb[21],rgb[22],rgb[23],(byte) 0xEC};
				writeByte(bytes2);
				byte[] bytes3 = {(byte) 0xfd, (byte) 0xbb, 0x12, 01,0x48,rgb[24],rgb[25],rgb[26],rgb[27],rgb[28],rgb[29],rgb[30],rgb[31],rgb[32],rgb[33],rgb[34],rgb[35],(byte) 0xEC};
				writeByte(bytes3);
				byte[] bytes4 = {(byte) 0xfd, (byte) 0xbb, 0x0c, 01,0x2c,rgb[36],rgb[37],rgb[38],rgb[39],rgb[40],rgb[41],(byte) 0xEC};
				writeByte(bytes4);
				byte[] bytes = {(byte) 0xfd, (byte) 0xbb, 0x08, 0x0e,0x0e,(byte) ((light << 4) + speed),(byte) effect,(byte) 0xEC};
				writeByte(bytes);
			}
		}
	}
	/**
	 * 接收音乐频率和模式更新的广播
	 */
	class GetMusicVolumeBroadcast extends BroadcastReceiver{

		/**
		 * Handles two actions: a volume sample goes to sendVolume, and a mode update replaces mode
		 * and speed and resends through upDate.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equalsIgnoreCase(GETHZ)){
				intent.getIntArrayExtra("data");
				// Only the single valuesize number is used; a missing extra gives 0, which
				// sendVolume turns into level 0.
				int s=intent.getIntExtra("valuesize", 0);
				sendVolume(s);
			}else if(action.equalsIgnoreCase(UPDATE_MODE)){
				// Missing extras keep the current mode and speed, so the broadcast may carry just
				// one of them.
				mode=intent.getIntExtra("mode", mode);
				speed=intent.getIntExtra("speed", speed);
				upDate();
			}
		}

	}
}
