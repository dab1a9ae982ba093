/*
 * Plays a song chosen from the song list. The test resets the static player state, installs the
 * three-song media store and runs AsyncTasks inline so the list loads at once. The song screen is
 * built from the intent the main screen started, and tapping row 1 finishes it with a result. That
 * result is delivered back, and the service intent the main screen then starts is handed to a
 * MusicService built by hand.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalnevio.hangbing.rgbmusic.music.MusicService;
import com.zalnevio.hangbing.rgbmusic.music.MusicServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

	@Test
	public void tappedSongOfTheMediaStorePlays() {
		MusicServiceTest.reset();
		MusicServiceTest.Media.install();
		// Runnable::run runs each AsyncTask's work on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		TestLight t = TestLight.start();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
		t.activity.findViewById(R.id.songList).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(t.activity).getNextStartedActivityForResult();
		SongActivity songs = Robolectric.buildActivity(SongActivity.class, asked.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = songs.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Song 2"));
		shadowOf(list).performItemClick(1);
		assertTrue(songs.isFinishing());
		shadowOf(t.activity).receiveResult(asked.intent, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());

		Intent ids = shadowOf(app).getNextStartedService();
		MusicService service = Robolectric.buildService(MusicService.class, ids).create().get();
		// The intent is passed to onStartCommand by hand, as the system would deliver it, and the
		// looper is idled so playback starts.
		service.onStartCommand(ids, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, MusicServiceTest.playing(service));
	}
}
