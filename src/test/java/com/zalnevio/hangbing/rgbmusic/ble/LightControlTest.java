/*
 * Drives the main RGBMusic screen and the screens it opens (mode list, custom colour editor, clock
 * timer) and checks each frame they write to fff6. Frames are read back as hex through TestLight.
 * Some frames carry a per-frame offset. singleColour and modeFrame take it off using main.offsets,
 * at the index the frame carries in its seventh byte. A screen opened for a result is built from
 * the intent the main screen started, then driven, and must be finishing before returnFrom hands
 * its result back. setUp adds an accelerometer and resets the static ActivityClocks.switchStatus
 * to false before starting the light.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalnevio.hangbing.rgbmusic.music.MusicService;
import com.zalnevio.hangbing.rgbmusic.utils.ByteUtils;
import com.zalnevio.hangbing.rgbmusic.utils.ShareUtil;
import com.zalnevio.hangbing.rgbmusic.view.CustomLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

/** What the main screen and the screens it opens send to the light, read back from the light's GATT. */
@RunWith(RobolectricTestRunner.class)
public class LightControlTest {
	private TestLight t;
	private RGBMusic main;

	@Before
	public void setUp() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before TestLight.start() so that it exists when the screens are
		// created. The shake test also reads it back with getDefaultSensor.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityClocks.switchStatus = false;
		t = TestLight.start();
		main = t.activity;
	}

	private byte[] frame(long ms) {
		// Runs the looper for ms, then turns the last hex frame back into bytes for the decoders
		// below.
		return ByteUtils.chatOrders(t.lastHex(ms));
	}

	private <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	private void touch(View v, int action, float x, float y) {
		// Down time and event time are both 0, and the event has one pointer and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Touches the colour wheel at the given angle (degrees, clockwise from the x axis) and distance from its centre. */
	private void touchWheel(double angle, double distance) {
		ImageView wheel = view(main, R.id.seBack);
		float x = (float) (wheel.getWidth() / 2 + distance * Math.cos(Math.toRadians(angle)));
		// Screen y grows downward, so positive angles turn clockwise. For example, 45 degrees at
		// distance 60 lands about 42.4 px right of and 42.4 px below the centre.
		float y = (float) (wheel.getHeight() / 2 + distance * Math.sin(Math.toRadians(angle)));
		touch(wheel, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, MotionEvent.ACTION_UP, x, y);
	}

	/** The colour index and light of the last single-colour frame, its random offset taken off. */
	private int[] singleColour() {
		byte[] f = frame(0);
		assertEquals("FD11", ByteUtils.decodeBytesToHexString(new byte[] {f[0], f[1]}));
		// f[6] is used as an index into main.offsets. Adding 0x100 before % 0x100 keeps k in
		// 0..255 when the offset exceeds the byte. The high nibble is the colour and the low
		// nibble the light, so {7, 9} means k = 7 * 16 + 9 = 121.
		int k = ((f[2] & 0xFF) - main.offsets[f[6]] + 0x100) % 0x100;
		return new int[] {k / 16, k % 16};
	}

	/** Mode+1 and the light/speed byte of the last FD FF frame, offsets taken off. */
	private int[] modeFrame(long ms) {
		byte[] f = frame(ms);
		assertEquals("FDFF", ByteUtils.decodeBytesToHexString(new byte[] {f[0], f[1]}));
		// The low nibble of f[6] picks offsets[v] for byte 2 and offsets[v + 1] for byte 3. Only
		// byte 3 is wrapped mod 0x100, and byte 2 is taken as it comes.
		int v = f[6] & 0x0F;
		return new int[] {(f[2] & 0xFF) - main.offsets[v], ((f[3] & 0xFF) - main.offsets[v + 1] + 0x100) % 0x100};
	}

	private <A extends Activity> A open(Class<A> screen, ShadowActivity.IntentForResult started) {
		// Fails at once if the main screen started some other screen than the one expected.
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	private void returnFrom(Activity screen, ShadowActivity.IntentForResult started) {
		assertTrue(screen.isFinishing());
		// Delivers the finished screen's own result code and intent to the main screen, as the
		// system would.
		shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void switchOn() {
		// The switch toggles, so calling this a second time turns the light off.
		view(main, R.id.imageView2).performClick();
	}

	@Test
	public void switchTurnsTheLightOnAndOff() {
		ImageView sw = view(main, R.id.imageView2);
		sw.performClick();
		// Neither the on nor the off frame carries an offset, so both compare as fixed strings.
		assertEquals("FDAAABAAADAA00EC", t.lastHex(0));
		assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		assertEquals("FD00010003AA00EC", t.lastHex(0));
		assertEquals(R.drawable.switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wheelTouchSendsTheSectorsColourAndBrightnessResendsIt() {
		switchOn();
		touchWheel(45, 60);
		// Touching the wheel sends colour 7 with light 0, because the brightness bar has not moved
		// yet.
		assertArrayEquals(new int[] {7, 0}, singleColour());
		assertTrue(((TextView) view(main, R.id.titles)).getText().toString().endsWith(":Single colour"));
		((SeekBar) view(main, R.id.seekBar1)).setProgress(9);
		assertArrayEquals(new int[] {7, 9}, singleColour());
	}

	@Test
	public void wheelRingsAndSectorEdges() {
		switchOn();
		// angles below the first sector fall to the last colour
		touchWheel(5, 60);
		// 5 degrees decodes as colour 5 and 200 degrees as colour 13, at the same distance of 60.
		assertArrayEquals(new int[] {5, 0}, singleColour());
		touchWheel(200, 60);
		assertArrayEquals(new int[] {13, 0}, singleColour());
		// the inner disc is colour 0
		touchWheel(200, 5);
		// At distance 5 the touch is inside the inner disc.
		assertArrayEquals(new int[] {0, 0}, singleColour());
		// outside the rim nothing is sent
		String before = t.lastHex(0);
		ImageView wheel = view(main, R.id.seBack);
		// (1, 1) is a corner outside the rim. Only a DOWN is sent, and the last frame must be
		// unchanged.
		touch(wheel, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(before, t.lastHex(0));
		// with the light off the wheel sends nothing on touch
		switchOn();
		// The second switchOn sent the off frame. A touch 40 px right of centre must leave that
		// frame as the last one.
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2 + 40, wheel.getHeight() / 2);
		assertEquals("FD00010003AA00EC", t.lastHex(0));
	}

	@Test
	public void presetModeIsSentShownAndItsSpeedResent() {
		switchOn();
		view(main, R.id.imageView3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Selectmode modes = open(Selectmode.class, started);
		ListView list = view(modes, R.id.gridView1);
		// The mode list has 15 entries. Row 3 decodes as mode byte 4, since the helper returns
		// mode + 1.
		assertEquals(15, list.getAdapter().getCount());
		shadowOf(list).performItemClick(3);
		assertArrayEquals(new int[] {4, 0}, modeFrame(0));

		SeekBar speed = view(modes, R.id.speedSeekBar);
		speed.setProgress(7);
		// Robolectric's setProgress does not call onStopTrackingTouch, so it is called by hand.
		// The speed byte becomes 7.
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertArrayEquals(new int[] {4, 7}, modeFrame(0));

		view(modes, R.id.button1).performClick();
		returnFrom(modes, started);
		// Confirming the mode sets the title to the light's name and the mode name, and the last
		// frame is still mode 4 at speed 7.
		assertEquals(TestLight.NAME + ":Red gradient", ((TextView) view(main, R.id.titles)).getText().toString());
		assertArrayEquals(new int[] {4, 7}, modeFrame(0));
	}

	@Test
	public void customSlotIsSentAndHandedBackToTheMainScreen() {
		switchOn();
		((SeekBar) view(main, R.id.seekBar2)).setProgress(5);
		view(main, R.id.imageView3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Selectmode modes = open(Selectmode.class, started);
		view(modes, R.id.layout_mode2).performClick();
		// The frame may be posted with a delay, so 300 ms of looper time is run before reading it.
		assertEquals("FDCC00FF0005EC", t.lastHex(300));
		assertEquals(View.VISIBLE, view(modes, R.id.customeMode2_selece).getVisibility());
		view(modes, R.id.layout_mode5).performClick();
		assertEquals("FDBB120F30FF000000FF00FFFF00030501EC", t.lastHex(300));

		// Back finishes the mode screen with the selected slot as its result.
		modes.onBackPressed();
		returnFrom(modes, started);
		assertTrue(((TextView) view(main, R.id.titles)).getText().toString().endsWith(":Custom"));
		SeekBar light = view(main, R.id.seekBar1);
		light.setProgress(3);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		// Releasing the light bar at 3 resends slot 5's frame. It differs from the frame sent on
		// selection in only one byte.
		assertEquals("FDBB120F30FF000000FF00FFFF00033501EC", t.lastHex(300));

		// entering again in the custom mode, the selected slot's colours are there at once
		view(main, R.id.imageView3).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		modes = open(Selectmode.class, started);
		modes.onBackPressed();
		// Back is pressed at once, without touching a slot, and the result already carries the
		// selected slot's colour string.
		assertEquals("FF000000FF00FFFF0001", shadowOf(modes).getResultIntent().getStringExtra("hexColorString"));
	}

	@Test
	public void tenColourPaletteChunksCarryTheirOwnLength() {
		String colours = "";
		for (int i = 1; i <= 10; i++) {
			// Builds ten colours, 010000 through 0A0000. They are stored with a trailing 01 under
			// custom_mode_9 before the mode screen reads them.
			colours += String.format("%02X0000", i);
		}
		new ShareUtil(main).setShare("custom_mode_9", colours + "01");
		switchOn();
		view(main, R.id.imageView3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Selectmode modes = open(Selectmode.class, started);
		view(modes, R.id.layout_mode9).performClick();
		modes.onBackPressed();
		returnFrom(modes, started);
		// Runs any pending frames first, so before counts every frame sent so far.
		t.lastHex(300);
		int before = t.frames().size();
		SeekBar light = view(main, R.id.seekBar1);
		// Releasing the bar without moving it still resends the palette.
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		t.lastHex(300);
		List<String> f = t.frames();
		// released in the palette mode: four chunks, the third with colours 9 and 10 in 12 bytes
		assertEquals(before + 4, f.size());
		// f.size() - 2 is the third of the four chunks.
		assertEquals("FDBB0C0128090000" + "0A0000EC", f.get(f.size() - 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void customModeEditorSendsPicksAndSavesTheSlot() {
		view(main, R.id.imageView3).performClick();
		ActivityController<Selectmode> back = Robolectric.buildActivity(Selectmode.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		Selectmode modes = back.get();
		// A long press on slot 8 opens the editor with startActivity, not for a result.
		view(modes, R.id.layout_mode8).performLongClick();
		Intent edit = shadowOf(modes).getNextStartedActivity();
		ActivityController<CustomModeActivity> editing = Robolectric.buildActivity(CustomModeActivity.class, edit).setup();
		CustomModeActivity editor = editing.get();

		((SeekBar) view(editor, R.id.rSeekBar)).setProgress(200);
		// Moving the red bar to 200 (C8) sends the colour at once.
		assertEquals("FDCCC80000F0EC", t.lastHex(0));
		View picker = view(editor, R.id.colorPicker);
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 2);
		assertEquals("FDCC3366CCF0EC", t.lastHex(0));
		// The picker's centre pixel gives 3366CC, and the red bar follows it to 0x33 = 51.
		assertEquals(0x33, ((SeekBar) view(editor, R.id.rSeekBar)).getProgress());

		view(editor, R.id.colorView).performClick();
		// A status dialog is opened before saving, to check that it is dismissed once the editor
		// is destroyed.
		editor.showStatusDialog(R.string.app_name, false);
		view(editor, R.id.titleSave).performClick();
		assertTrue(editor.isFinishing());
		// a status dialog still up goes with the finished screen
		editing.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("3366CC01", new ShareUtil(main).getString("custom_mode_8", ""));
		// back on the mode screen, the slot shows what was saved
		back.pause().resume();
		assertEquals("3366CC01", ((CustomLinearLayout) view(modes, R.id.customeMode8)).getColorString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickerTransparentPixelGivesBlack() {
		// The editor starts for slot 8 with an empty colour string.
		Intent edit = new Intent(main, CustomModeActivity.class).putExtra("id", R.id.layout_mode8).putExtra("color", "");
		CustomModeActivity editor = Robolectric.buildActivity(CustomModeActivity.class, edit).setup().get();
		((SeekBar) view(editor, R.id.rSeekBar)).setProgress(200);
		ImageView picker = view(editor, R.id.colorPicker);
		// With a transparent drawable the centre pixel has alpha 0, and the sent colour must be
		// 000000.
		picker.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 2);
		assertEquals("FDCC000000F0EC", t.lastHex(0));
	}

	@Test
	public void firmShakeSendsARandomColourWhenTurnedOn() {
		view(main, R.id.imageView3).performClick();
		// This test never turns the light on, yet the shake frame is still written.
		Selectmode modes = open(Selectmode.class, shadowOf(main).getNextStartedActivityForResult());
		View shake = view(modes, R.id.shakeImage);
		shake.performClick();
		assertTrue(shake.isSelected());

		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		String before = t.lastHex(0);
		// The small reading {9, 0, 2} must send nothing. The larger {25, 3, 9} must send a frame.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {9, 0, 2}).build());
		assertEquals(before, t.lastHex(300));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {25, 3, 9}).build());
		String f = t.lastHex(300);
		// The colour is random, so any six hex digits between FDCC and F0EC are accepted.
		assertTrue(f, f.matches("FDCC[0-9A-F]{6}F0EC"));
		assertEquals(500, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// the shake toggle leaves the mode as it came
		modes.onBackPressed();
		// When only the shake toggle was used, the result bundle reports mode -1.
		assertEquals(-1, shadowOf(modes).getResultIntent().getBundleExtra("attach").getInt("mode"));
	}

	@Test
	public void clockTimerIsSentShownAndFlipsTheSwitchAtItsEnd() throws Exception {
		switchOn();
		view(main, R.id.clocks).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ActivityClocks clocks = open(ActivityClocks.class, started);
		view(clocks, R.id.clock_switch).performClick();
		// The clock is switched on and a time 90 minutes ahead is picked.
		pickIn(clocks, 90);
		// Cancel still finishes the screen, and the timer frame is sent once the result is
		// returned.
		view(clocks, R.id.cancel).performClick();
		returnFrom(clocks, started);
		byte[] f = frame(0);
		int v = f[6] & 0x0F;
		assertEquals("FDDD", ByteUtils.decodeBytesToHexString(new byte[] {f[0], f[1]}));
		// Bytes 2 and 3, less their offsets, give 1 and 30 for 90 minutes. They are compared as
		// signed values without wrapping. Bytes 4 and 5 carry no offset.
		assertArrayEquals(new int[] {1, 30, 0x00, 0xA0}, new int[] {f[2] - main.offsets[v], f[3] - main.offsets[v + 1], f[4] & 0xFF, f[5] & 0xFF});
		Button clockButton = view(main, R.id.clocks);
		assertEquals("01:30", clockButton.getText().toString());

		// the countdown reaching its end flips the switch without a frame
		Field thread = RGBMusic.class.getDeclaredField("clockThread");
		thread.setAccessible(true);
		((ClockThread) thread.get(main)).setNewTime(90 * 60 - 1);
		String sent = t.lastHex(0);
		// The clock runs on a real thread, so real time is slept. The loop polls at most 40 times
		// 100 ms, idling the looper each time to run the updates it posts.
		for (int i = 0; i < 40 && !"00:00".equals(clockButton.getText().toString()); i++) {
			Thread.sleep(100);
			shadowOf(main.getMainLooper()).idle();
		}
		assertEquals("00:00", clockButton.getText().toString());
		assertEquals(R.drawable.switch_off, shadowOf(((ImageView) view(main, R.id.imageView2)).getDrawable()).getCreatedFromResId());
		// The countdown ending changes the switch image only, so the last frame is the one sent
		// before.
		assertEquals(sent, t.lastHex(0));
	}

	@Test
	public void clockTurnedOffSendsTheCancelFrame() {
		view(main, R.id.clocks).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ActivityClocks clocks = open(ActivityClocks.class, started);
		view(clocks, R.id.clock_switch).performClick();
		// The clock is switched on and then off again, so the result asks for the clock to be
		// cancelled.
		view(clocks, R.id.clock_switch).performClick();
		clocks.onBackPressed();
		returnFrom(clocks, started);
		assertEquals("AA", ByteUtils.decodeByteToHexString(frame(0)[4]));
		assertEquals("00:00", ((TextView) view(main, R.id.clocks)).getText().toString());
	}

	/** Picks the time that is the given minutes ahead and returns the minutes the screen reports. */
	private int pickIn(ActivityClocks clocks, int minutes) {
		Time now = new Time();
		now.setToNow();
		// Counts minutes since midnight plus the lead and wraps at 1440. For example, at 23:10
		// (1390) plus 90 gives 1480 % 1440 = 40, which is 00:40.
		int at = (now.hour * 60 + now.minute + minutes) % 1440;
		TimePicker picker = view(clocks, R.id.timePick);
		picker.setHour(at / 60);
		picker.setMinute(at % 60);
		// The result intent follows the picker, and its time extra holds the minutes ahead.
		return shadowOf(clocks).getResultIntent().getIntExtra("time", -1);
	}

	@Test
	public void timerMinutesRunToThePickedTimeAcrossMidnight() {
		ActivityClocks clocks = Robolectric.buildActivity(ActivityClocks.class).setup().get();
		assertEquals(90, pickIn(clocks, 90));
		assertEquals(1380, pickIn(clocks, 1380));
		assertEquals(1439, pickIn(clocks, 1439));
		// A lead of 0 minutes picks the current minute, which counts as a full day (1440), not 0.
		assertEquals(1440, pickIn(clocks, 0));
	}

	@Test
	public void backKeyLeavesStopsMusicAndDropsTheLight() {
		// checkExit throws so that the System.exit reached from onDestroy cannot end the test JVM.
		// The empty checkPermission allows every other check, including removing the manager
		// afterwards.
		SecurityManager refuseExit = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit refused");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(refuseExit);
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());
			// Destroying reaches System.exit, which throws. Reaching fail means exit was never
			// called.
			t.controller.pause().stop().destroy();
			fail("onDestroy ends with System.exit");
		} catch (SecurityException expected) {
		} finally {
			// The finally block always removes the manager, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		// After destroy the GATT is closed, the adapter is off, the service was sent STOP and then
		// stopped.
		assertTrue(shadowOf(t.gatt).isClosed());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("com.my.rgbcontrol.musicplayer.action.STOP", shadowOf(main.getApplication()).getNextStartedService().getAction());
		assertEquals(MusicService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
