package com.zalnevio.hangbing.rgbmusic.music;

/**
 * 描述音频焦点改变的时候所调用的方法
 */
public interface MusicFocusable {
    // 当音频焦点被获得的时候调用
    public void onGainedAudioFocus();

    /**
     * 当焦点被暂停的时候调用
     * @param canDuck 如果是true的话，可以不理睬焦点的改变，可以通过调低音量的方式继续播放
     */
    public void onLostAudioFocus(boolean canDuck);
}
