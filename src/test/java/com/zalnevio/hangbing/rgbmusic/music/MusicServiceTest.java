/*
 * Tests MusicService against a media store made up of the Media provider under authority "media",
 * with three 60-second songs that ShadowMediaPlayer knows. run() passes each intent the app starts
 * to one service, building it on first use, then calls onStartCommand and idles the main looper.
 * The song list, current item and play mode are static, so reset() runs before each test and is
 * public for SongActivityTest. playing() reads the media id from the shadow player's source URI.
 * songEnds() advances 61 s of looper time, past a song's 60 s length.
 */
package com.zalnevio.hangbing.rgbmusic.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalnevio.hangbing.rgbmusic.ble.R;
import com.zalnevio.hangbing.rgbmusic.ble.Selectmode;
import com.zalnevio.hangbing.rgbmusic.ble.TestLight;
import com.zalnevio.hangbing.rgbmusic.ble.UtilPublic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * The tests append PLAY, SKIP, PREV, TOGGLE_PLAYBACK or IDS to this prefix.
     */
    static final String ACTION = "com.my.rgbcontrol.musicplayer.action.";
    final Application app = RuntimeEnvironment.getApplication();
    MusicService service;

    /** The phone's media store: songs 1..3 of 60 s, each known to the player. */
    public static class Media extends ContentProvider {
        public static void install() {
            Robolectric.buildContentProvider(Media.class).create("media");
            for (int id = 1; id <= 3; id++) {
                // Each URI is registered with a 60000 ms duration so the shadow player can prepare
                // and play it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri(id)),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }

        public static Uri uri(int id) {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "artist", "title", "album", "duration"});
            for (int id = 1; id <= 3; id++) {
                c.addRow(new Object[] {id, "Artist " + id, "Song " + id, "Album", 60000});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The player's list and play order are static: each test starts from none and MODE_LIST. */
    @Before
    public void setUp() {
        reset();
    }

    public static void reset() {
        MusicRetriever.clearItems();
        MusicRetriever.currentItem = null;
        MusicService.currentMode = MusicRetriever.MODE_LIST;
    }

    /** Hands an intent the app started to the one service, as the system does, and lets it run. */
    void run(Intent intent) {
        // The service is built only once, so later intents reach the same instance and its player.
        if (service == null) {
            service = Robolectric.buildService(MusicService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void runStarted() {
        run(shadowOf(app).getNextStartedService());
    }

    long playing() {
        return playing(service);
    }

    /** The media id of the song the service plays now, 0 if none. */
    public static long playing(MusicService s) {
        // Returns 0 when there is no player or when it is paused.
        return s.mPlayer != null && s.mPlayer.isPlaying() ? ContentUris.parseId(shadowOf(s.mPlayer).getSourceUri()) : 0;
    }

    String text(TestLight t, int id) {
        return ((TextView) t.activity.findViewById(id)).getText().toString();
    }

    void songEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent key(int code) {
        // Only the ACTION_DOWN event is sent.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void playAndNextOnTheMainScreenShowWhatPlays() {
        Media.install();
        TestLight t = TestLight.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        t.activity.findViewById(R.id.play).performClick();
        // The click only starts the service, so runStarted delivers that intent.
        runStarted();
        assertEquals(1, playing());
        t.activity.findViewById(R.id.next).performClick();
        runStarted();
        assertEquals(2, playing());
        // After 3 s the main screen shows the title, the artist and 3000 ms of 60000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Song 2", text(t, R.id.song_title));
        assertEquals("Artist 2", text(t, R.id.artist));
        assertEquals(UtilPublic.toTime(3000), text(t, R.id.protime));
        assertEquals(UtilPublic.toTime(60000), text(t, R.id.totaltime));
    }

    @Test
    public void loudnessInMusicModeBecomesLightFrames() {
        Media.install();
        TestLight t = TestLight.start();
        t.activity.findViewById(R.id.imageView2).performClick();
        run(new Intent(ACTION + "PLAY"));
        t.activity.findViewById(R.id.imageView3).performClick();
        Intent modes = shadowOf(t.activity).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(Selectmode.class, modes).setup().get().findViewById(R.id.music_mode_select).performClick();
        t.lastHex(300); // the mode frame goes out
        int sent = t.frames().size();
        // Each sample alternates between 0 and 255 (stored as -1), which is the largest swing a
        // byte waveform can make.
        shadowOf(service.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (i % 2 == 0 ? 0 : 255);
                }
                return 0;
            }
        });
        shadowOf(service.mVisualizer).triggerDataCapture();
        // the loudest wave gives level 15: FD FF, twice (mode, level) with offsets[n], offsets[n+1] added, n n, EC
        String frame = t.lastHex(300);
        assertEquals(sent + 1, t.frames().size());
        // The frame is FDFF, then the same four digits twice, then n twice, then EC. Index 13 is
        // the second n. For example, with n = 0 the four digits are 0x10 + 1 = 11 and 15 + 3 = 12,
        // giving 1112.
        int n = frame.charAt(13) - '0';
        int[] offsets = {1, 3, 5, 7, 9, 2, 8, 4, 3, 6};
        String mode = String.format("%02X%02X", 0x10 + offsets[n], 15 + offsets[n + 1]);
        assertEquals("FDFF" + mode + mode + n + n + "EC", frame);
    }

    @Test
    public void mediaKeysAndUnplugReachThePlayer() {
        Media.install();
        // The key goes out as a broadcast, and the service the receiver starts is then delivered
        // by runStarted.
        broadcast(key(KeyEvent.KEYCODE_MEDIA_PLAY));
        runStarted();
        assertEquals(1, playing());
        broadcast(key(KeyEvent.KEYCODE_MEDIA_NEXT));
        runStarted();
        assertEquals(2, playing());
        // Becoming noisy pauses playback, so playing() reads 0 while the state is Paused.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runStarted();
        assertEquals(0, playing());
        assertEquals(MusicService.State.Paused, service.mState);
    }

    @Test
    public void listModeStopsAtTheEnd() {
        Media.install();
        // IDS with id 1 plays media 2. List mode then moves to 3 and stops after the last song,
        // releasing the player.
        run(new Intent(ACTION + "IDS").putExtra("id", 1));
        assertEquals(2, playing());
        songEnds();
        assertEquals(3, playing());
        songEnds();
        assertNull(service.mPlayer);
        assertEquals(MusicService.State.Stopped, service.mState);
    }

    @Test
    public void listRepeatModeWraps() {
        Media.install();
        MusicService.currentMode = MusicRetriever.MODE_LIST_REPEAT;
        run(new Intent(ACTION + "PLAY"));
        assertEquals(1, playing());
        // In repeat mode PREV from the first song wraps to 3, and the end of 3 wraps back to 1.
        run(new Intent(ACTION + "PREV"));
        assertEquals(3, playing());
        songEnds();
        assertEquals(1, playing());
    }

    @Test
    public void emptyListPlaysNothing() {
        // Media.install() is never called, so the list is empty and every action, including IDS
        // with id 0, must leave no player and send no broadcast.
        for (String action : new String[] {"PLAY", "SKIP", "PREV", "TOGGLE_PLAYBACK", "IDS"}) {
            run(new Intent(ACTION + action).putExtra("id", 0));
        }
        assertNull(service.mPlayer);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
