package com.zalnevio.hangbing.rgbmusic.music;

import android.os.AsyncTask;

/**
 * Runs MusicRetriever.prepare() off the main thread, then tells the listener on the main thread.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
    /**
     * An AsyncTask runs only once, so each prepare needs a new task.
     */
    MusicRetriever mRetriever;
    MusicRetrieverPreparedListener mListener;

    public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
        mRetriever = retriever;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // This runs on a background thread, so the main thread is not blocked by the media query.
        mRetriever.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread. mListener comes from the constructor and must not be null.
        mListener.onMusicRetrieverPrepared();
    }

    public interface MusicRetrieverPreparedListener {
        void onMusicRetrieverPrepared();
    }
}
