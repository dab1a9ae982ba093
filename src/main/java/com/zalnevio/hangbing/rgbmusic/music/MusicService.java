package com.zalnevio.hangbing.rgbmusic.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.zalnevio.hangbing.rgbmusic.ble.RGBMusic;
import com.zalnevio.hangbing.rgbmusic.music.vo.MusicInfor;

/**
 * 播放 MusicRetriever 列表里的歌曲. 命令由 startService 的 action 传入; 每秒广播一次正在播放的信息
 * (RGBMusic.ONGET_MUSICINOFR), 并把 Visualizer 采到的波形广播出去 (RGBMusic.GETHZ) 给音乐灯效用.
 */
public class MusicService extends Service implements MusicFocusable, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String TAG = "MusicService";
    public static final String ACTION_PLAY = "com.my.rgbcontrol.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.my.rgbcontrol.musicplayer.action.PAUSE";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.my.rgbcontrol.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_SKIP = "com.my.rgbcontrol.musicplayer.action.SKIP";
    public static final String ACTION_PREV = "com.my.rgbcontrol.musicplayer.action.PREV";
    public static final String ACTION_REWIND = "com.my.rgbcontrol.musicplayer.action.REWIND";
    public static final String ACTION_STOP = "com.my.rgbcontrol.musicplayer.action.STOP";
    public static final String ACTION_IDS = "com.my.rgbcontrol.musicplayer.action.IDS";

    /** 播放模式, MusicRetriever.MODE_SINGLE..MODE_RANDOM (1..4), 由 RGBMusic 的 palymode 按钮切换 */
    public static int currentMode = MusicRetriever.MODE_LIST;

    /**
     * This is the volume while another app holds focus that allows ducking.
     */
    static final float DUCK_VOLUME = 0.1f;
    /**
     * After a successful setCaptureSize, each waveform and the broadcast data array have 256
     * entries.
     */
    static final int CAPTURE_SIZE = 256;

    enum State { Stopped, Preparing, Playing, Paused }

    State mState = State.Stopped;
    /**
     * mPlayer may be asked for isPlaying, position or duration only while this is true.
     * createPlayerIfNeeded and release clear it.
     */
    boolean mPrepared = false;
    boolean mHasFocus = false;
    boolean mDuck = false;
    MediaPlayer mPlayer;
    Visualizer mVisualizer;
    MusicRetriever mRetriever;
    /** 当前加载的歌曲, 没有时为 null */
    MusicRetriever.Item mItem;
    AudioManager mAudioManager;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                onGainedAudioFocus();
            } else {
                // Every loss, permanent or transient, lands here. Only the can-duck kind keeps
                // playing quietly.
                onLostAudioFocus(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
            }
        }
    };

    final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            sendInfor();
            // The ticker reschedules itself each second until release or playSong removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    final Visualizer.OnDataCaptureListener mCaptureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            // Captures keep arriving while paused and are dropped, so the lights follow the music
            // only during playback.
            if (mState != State.Playing) {
                return;
            }
            // 响度 valuesize: 8 位无符号采样离中线 128 的平均距离 × 16, 即 0..2048. 大声的音乐大约
            // 500..1000, 对上 RGBMusic.sendVolume 从 1000 起的最大值.
            int[] data = new int[waveform.length];
            long sum = 0;
            for (int i = 0; i < waveform.length; i++) {
                // The mask turns a signed byte into 0..255, where 128 is the silent middle line.
                data[i] = waveform[i] & 0xFF;
                sum += Math.abs(data[i] - 128);
            }
            Intent i = new Intent(RGBMusic.GETHZ);
            // setPackage limits the broadcast to this app's receivers.
            i.setPackage(getPackageName());
            i.putExtra("data", data);
            // For example, 256 samples each 32 from the middle give sum 8192, and 8192 × 16 / 256
            // = 512. The length check avoids dividing by zero.
            i.putExtra("valuesize", data.length == 0 ? 0 : (int) (sum * 16 / data.length));
            sendBroadcast(i);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mRetriever = new MusicRetriever(getContentResolver());
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no command.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            processPlay();
        } else if (ACTION_PAUSE.equals(action)) {
            processPause();
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            // Preparing counts as playing, so a toggle during preparation pauses. mPrepared guards
            // isPlaying on an unprepared player.
            if (mState == State.Preparing || (mPrepared && mPlayer.isPlaying())) {
                processPause();
            } else {
                processPlay();
            }
        } else if (ACTION_SKIP.equals(action)) {
            playNext(true, false);
        } else if (ACTION_PREV.equals(action) || ACTION_REWIND.equals(action)) {
            playNext(false, false);
        } else if (ACTION_IDS.equals(action)) {
            int id = intent.getIntExtra("id", -1);
            // Ids outside 0..size-1 are ignored.
            if (loadItems() && id >= 0 && id < MusicRetriever.mItems.size()) {
                playSong(mRetriever.getSongById(id));
            }
        } else if (ACTION_STOP.equals(action)) {
            // onDestroy calls release again, but with player, item and focus already gone it does
            // nothing more.
            release();
            stopSelf();
        }
        // A service killed by the system is not recreated until the next startService.
        return START_NOT_STICKY;
    }

    void processPlay() {
        if (mState == State.Stopped) {
            // 接着上次的歌曲, 没有的话按播放模式取一首
            if (loadItems()) {
                playSong(MusicRetriever.currentItem != null ? MusicRetriever.currentItem
                        : mRetriever.getItem(currentMode, true));
            }
        } else if (mState != State.Preparing) {
            mState = State.Playing;
            configAndStart();
        }
    }

    void processPause() {
        if (mState == State.Playing || mState == State.Preparing) {
            if (mPrepared) {
                mPlayer.pause();
            }
            mState = State.Paused;
        }
    }

    /** 按播放模式取下一首或上一首; atEnd 为歌曲播完时, 取不到 (列表模式到头) 就停止 */
    void playNext(boolean isNext, boolean atEnd) {
        // item is null when the library is empty or the mode gives no further song.
        MusicRetriever.Item item = loadItems() ? mRetriever.getItem(currentMode, isNext) : null;
        if (item != null) {
            playSong(item);
        } else if (atEnd) {
            release();
        }
    }

    /** 列表为空时从媒体库加载; 返回是否有歌 */
    boolean loadItems() {
        if (MusicRetriever.mItems.isEmpty()) {
            // prepare runs synchronously here, on the main thread that delivers onStartCommand.
            mRetriever.prepare();
        }
        return !MusicRetriever.mItems.isEmpty();
    }

    void playSong(MusicRetriever.Item item) {
        mItem = item;
        // currentItem is static and outlives release, so a later PLAY from Stopped resumes this
        // song.
        MusicRetriever.currentItem = item;
        createPlayerIfNeeded();
        try {
            mPlayer.setDataSource(getApplicationContext(), item.getURI());
            // The state changes only after setDataSource succeeds. A failure goes to release,
            // which sets Stopped.
            mState = State.Preparing;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + item.getURI(), e);
            release();
            return;
        }
        // Removing first keeps a single ticker, and the post sends the first info at once.
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
    }

    void createPlayerIfNeeded() {
        // A reset or new player cannot be queried until onPrepared sets this again.
        mPrepared = false;
        if (mPlayer != null) {
            // A reused player keeps its listeners and the visualizer on its audio session.
            mPlayer.reset();
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The partial wake lock keeps the CPU running during playback with the screen off.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(CAPTURE_SIZE);
            // The capture rate is in milliHertz, and half the maximum is used. The flags ask for
            // waveform only, no FFT.
            mVisualizer.setDataCaptureListener(mCaptureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // 没有 RECORD_AUDIO 权限或设备不支持: 照常播放, 只是没有音乐灯效
            Log.e(TAG, "no visualizer", e);
            mVisualizer = null;
        }
    }

    /** 有焦点才播放; 可以压低音量时用小音量播放 */
    void configAndStart() {
        if (!mHasFocus) {
            mHasFocus = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            // A fresh grant is full focus, so ducking is off.
            mDuck = false;
        }
        // processPlay can arrive before preparation, and then onPrepared calls this again.
        if (!mHasFocus || !mPrepared) {
            return;
        }
        float volume = mDuck ? DUCK_VOLUME : 1.0f;
        mPlayer.setVolume(volume, volume);
        // Repeated calls only adjust the volume, so an already playing song does not restart.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    void sendInfor() {
        if (mItem == null) {
            return;
        }
        Intent i = new Intent(RGBMusic.ONGET_MUSICINOFR);
        i.setPackage(getPackageName());
        // Before preparation, position is 0 and the duration comes from the item.
        i.putExtra("infor", new MusicInfor(mItem.getTitle(), mItem.getArtist(), mPrepared && mPlayer.isPlaying(),
                mPrepared ? mPlayer.getCurrentPosition() : 0, mPrepared ? mPlayer.getDuration() : mItem.getDuration()));
        sendBroadcast(i);
    }

    /** 放掉播放器、Visualizer 和音频焦点; 最后广播一次停止的状态 */
    void release() {
        mHandler.removeCallbacks(mTicker);
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mState = State.Stopped;
        // This runs before mItem is cleared, so the final broadcast names the song with playing
        // false and position 0.
        sendInfor();
        mItem = null;
        if (mHasFocus) {
            mAudioManager.abandonAudioFocus(mFocusListener);
            mHasFocus = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // A pause during preparation leaves the song loaded but not started until the next play.
        if (mState == State.Preparing) {
            mState = State.Playing;
            configAndStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With atEnd true, reaching the end of the list in list mode releases the player.
        playNext(true, true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + " " + extra);
        release();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        mHasFocus = true;
        mDuck = false;
        if (mState == State.Playing) {
            configAndStart();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // A duckable loss keeps focus at low volume. Any other loss drops focus, and the next
        // configAndStart requests it again.
        mHasFocus = canDuck;
        mDuck = canDuck;
        if (mState == State.Playing && mPrepared) {
            if (canDuck) {
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else if (mPlayer.isPlaying()) {
                // 状态仍是 Playing, 重新得到焦点时接着播
                mPlayer.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
