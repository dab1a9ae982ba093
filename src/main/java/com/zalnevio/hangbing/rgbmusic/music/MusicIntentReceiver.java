/*
 * Turns system broadcasts into playback commands for a service in this app's package. When audio
 * is about to become noisy, for example when headphones are unplugged, it shows a toast and asks
 * for a pause. For media button presses it maps the key code to a skip, rewind, play, pause, stop
 * or toggle action. Each request is pinned to this package with setPackage, so no other app's
 * service receives it.
 */
package com.zalnevio.hangbing.rgbmusic.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx,"Headphones disconnected.",Toast.LENGTH_SHORT).show();
            // 这个播放音频的服务将会被暂停
            ctx.startService(new Intent("com.my.rgbcontrol.musicplayer.action.PAUSE").setPackage(ctx.getPackageName()));
        }else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            KeyEvent ke = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A button press delivers both a down and an up event; acting only on down sends one
            // command per press instead of two.
            if (ke.getAction() == KeyEvent.ACTION_DOWN) {
                // handle only DOWN actions for the following
                String action;
                switch (ke.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        action = "com.my.rgbcontrol.musicplayer.action.SKIP";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        action = "com.my.rgbcontrol.musicplayer.action.REWIND";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        action = "com.my.rgbcontrol.musicplayer.action.PLAY";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        action = "com.my.rgbcontrol.musicplayer.action.PAUSE";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        action = "com.my.rgbcontrol.musicplayer.action.STOP";
                        break;
                    // The headset hook button shares the toggle action with the play/pause key.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        action = "com.my.rgbcontrol.musicplayer.action.TOGGLE_PLAYBACK";
                        break;
                    default:
                        action = null;
                        break;
                }

                // Keys not listed above leave action null and start no service.
                if(action != null){
                    ctx.startService(new Intent(action).setPackage(ctx.getPackageName()));
                }
            }
        }

    }
}
