/*
 * Lists the device's music and returns the chosen song's index to the caller. Loading clears
 * MusicRetriever's shared static item list and runs PrepareMusicRetrieverTask; it starts on create
 * and again when the empty view is tapped. When the task reports back, the list is rebuilt from
 * MusicRetriever.mItems with title, artist, formatted duration, path and id. A tapped row's
 * position is returned as the "song" extra with RESULT_OK.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalnevio.hangbing.rgbmusic.music.MusicRetriever;
import com.zalnevio.hangbing.rgbmusic.music.PrepareMusicRetrieverTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, PrepareMusicRetrieverTask.MusicRetrieverPreparedListener {

	/**
	 * Aliases the static list in MusicRetriever and is reassigned when the task finishes.
	 */
	private List<MusicRetriever.Item> songList = MusicRetriever.mItems;
	private SimpleAdapter simpleAdapter;
	private ListView list;
	private LinearLayout emptyView;

	MusicRetriever mRetriever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songlist);

		setResult(Activity.RESULT_CANCELED);
		mRetriever = new MusicRetriever(getContentResolver());
		// Reuses the reload path; onClick ignores its view, so null is accepted. The task's
		// completion is delivered on the main thread after onCreate returns, so list is assigned
		// by then.
		onClick(null);

		list = (ListView) findViewById(R.id.list);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);
		list.setEmptyView(emptyView);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		// Rows are built in mItems order, so the position is also the index into
		// MusicRetriever.mItems.
		i.putExtra("song", position);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onClick(View v) {
		MusicRetriever.clearItems();
		new PrepareMusicRetrieverTask(mRetriever, SongActivity.this).execute();
	}

	@Override
	public void onMusicRetrieverPrepared() {
		songList = MusicRetriever.mItems;
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < songList.size(); i++) {
			MusicRetriever.Item tmp = songList.get(i);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("title", tmp.getTitle());
			item.put("artist", tmp.getArtist());
			// The duration is cast to int before UtilPublic.toTime formats it.
			item.put("duration", UtilPublic.toTime((int) tmp.getDuration()));
			item.put("path", tmp.getURI().getPath());
			item.put("id", tmp.getId());
			data.add(item);
		}
		// Keys and view ids pair up by position: title, artist, duration, path, id.
		simpleAdapter = new SimpleAdapter(this, data, R.layout.musiclist, new String[] { "title", "artist", "duration", "path", "id" }, new int[] { R.id.music1, R.id.singer, R.id.time, R.id.path, R.id.id });
		list.setAdapter(simpleAdapter);
	}

}
