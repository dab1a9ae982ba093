package com.zalnevio.hangbing.rgbmusic.music.vo;

import java.io.Serializable;

/**
 * 正在播放的歌曲信息, MusicService 每秒广播一次给 RGBMusic. 时间单位是毫秒.
 */
public class MusicInfor implements Serializable {
	/**
	 * The id is fixed, so the Serializable extra in the broadcast reads back across builds.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String artist;
	private boolean playing;
	/**
	 * nowTime is 0 until the player is prepared, and totalTime then comes from the item.
	 */
	private long nowTime;
	private long totalTime;

	public MusicInfor(String title, String artist, boolean playing, long nowTime, long totalTime) {
		this.title = title;
		this.artist = artist;
		this.playing = playing;
		this.nowTime = nowTime;
		this.totalTime = totalTime;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getNowTime() {
		return nowTime;
	}

	public long getTotalTime() {
		return totalTime;
	}
}
