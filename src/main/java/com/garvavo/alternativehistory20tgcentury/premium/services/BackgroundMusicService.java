/*
 * An Android started service that owns one looping MediaPlayer. onCreate prepares the player, each
 * start command starts it unless it is already playing, and onDestroy stops and releases it. The
 * static flag destroyServise follows the service's life and lets callers tell whether a new start
 * is needed. Binding is not offered, since onBind returns null.
 */
package com.garvavo.alternativehistory20tgcentury.premium.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;

/**
 * Plays the background music in a loop from the moment it is started until it is stopped.
 */
public class BackgroundMusicService extends Service {

    /**
     * True while no music service exists: before the first start and after each stop; callers
     * start the music again only then.
     */
    public static boolean destroyServise = true;

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        destroyServise = false;
        // create gives null when the file cannot be played; the service then stays silent.
        player = MediaPlayer.create(this, R.raw.background_music);
        if (player != null) {
            player.setLooping(true);
        } else {
            KievanLog.error("BackgroundMusicService -> onCreate() -> music cannot be played");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands that arrive while the music is playing are ignored, so the track does not
        // jump back to its beginning.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // music returns only on a new start call.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field keeps later code from reaching a released player.
            player = null;
        }
        destroyServise = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
