/*
 * Runs a timer screen where a switch arms the timer and a TimePicker picks a clock time. Each
 * picker change works out the minutes from now until that time, rolling to the next day when
 * needed, and saves hour and minute in the "clock_setting" preferences. The switch and the picker
 * each set an activity result with "time" in minutes and an "isCancel" flag. The static
 * switchStatus outlives each instance, so reopening the screen restores the switch and, when
 * armed, the saved time.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalnevio.hangbing.rgbmusic.view.SwitchButton;

public class ActivityClocks extends Activity implements View.OnClickListener, SwitchButton.OnChangeListener, TimePicker.OnTimeChangedListener {

	public final static int STATE_NONE = 0;
	public final static int STATE_LISTEN = 1;
	public final static int STATE_CONNECTING = 2;
	public final static int STATE_CONNECTED = 3;// 已连接
	/**
	 * Static, so it keeps its value after this activity finishes for as long as the process lives;
	 * onCreate and initView read it to restore the switch.
	 */
	public static boolean switchStatus = false;
	int s[] = { 1, 3, 5, 7, 9, 2, 8, 4, 3, 6 };
	private TimePicker timePicker;
	private SwitchButton switchButton;
	/**
	 * Last computed delay. It starts at 0, so toggling the switch before touching the picker
	 * reports a "time" of 0.
	 */
	private int minutes = 0;
	private ImageView cancel;
	private TextView sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clocks);
		// The result starts as cancelled, so leaving without a switch or picker change reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		initView();
		if (switchStatus) {
			switchButton.setSwitch(true);
			switchStatus = true;
			timePicker.setEnabled(true);
			// Keys "hour" and "minate" must match the ones onTimeChanged writes.
			SharedPreferences sp = getSharedPreferences("clock_setting", Context.MODE_PRIVATE);
			int hour = sp.getInt("hour", 0);
			int minate = sp.getInt("minate", 0);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minate);
		}
	}

	private void initView() {
		cancel = (ImageView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.besure);
		switchButton = (SwitchButton) findViewById(R.id.clock_switch);
		timePicker = (TimePicker) findViewById(R.id.timePick);
		timePicker.setOnTimeChangedListener(this);
		timePicker.setEnabled(switchStatus);
		switchButton.setSwitch(switchStatus);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		switchButton.setOnChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onChange(SwitchButton sb, boolean state) {
		// The stored flag is the inverse of the state the switch reports, and the picker is
		// enabled to match the stored flag.
		switchStatus = !state;
		if (switchStatus) {
			timePicker.setEnabled(true);
			Intent it = new Intent();
			it.putExtra("time", minutes);
			// isCancel is always the inverse of switchStatus, so it is true while the timer is
			// off.
			it.putExtra("isCancel", !switchStatus);
			setResult(Activity.RESULT_OK, it);
		} else {
			timePicker.setEnabled(false);
			Intent it = new Intent();
			it.putExtra("time", minutes);
			it.putExtra("isCancel", !switchStatus);
			setResult(Activity.RESULT_OK, it);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the cancel image is handled; finishing hands back whatever result the switch or
		// picker last set.
		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}
	}

	// TimePicker 实时更新
	@SuppressWarnings("deprecation")
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Time t = new Time();
		t.setToNow();
		int min = t.minute;
		int h = t.hour;
		// Target hour already passed today: count the minutes elapsed since the target, then
		// subtract from a day. Now 10:20, target 8:30 gives (10-8-1)*60 + 30 + 20 = 110, and
		// 1440-110 = 1330.
		if (h > hourOfDay) {
			minutes = (h - hourOfDay - 1) * 60 + (60 - minute) + min;
			minutes = 24 * 60 - minutes;
		} else if (h == hourOfDay) {
			// Same hour with the target minute passed or equal rolls to tomorrow. Now 10:20,
			// target 10:15 gives 1440-5 = 1435; an equal minute gives a full 1440, not 0.
			if (min >= minute) {
				minutes = 24 * 60 - (min - minute);
			} else {
				minutes = minute - min;
			}
		} else {
			// Later hour today. Now 10:20, target 12:05 gives (12-10-1)*60 + (60-20) + 5 = 105.
			minutes = (hourOfDay - h - 1) * 60 + (60 - min) + minute;
		}
		SharedPreferences sp = getSharedPreferences("clock_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt("hour", hourOfDay);
		et.putInt("minate", minute);
		// commit writes synchronously, so the time is stored before the result is set.
		et.commit();
		Intent it = new Intent();
		it.putExtra("time", minutes);
		it.putExtra("isCancel", !switchStatus);
		setResult(Activity.RESULT_OK, it);
	}

	// 返回键监听
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
