package com.dralavik.drd.controller.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RawRes;

import com.dralavik.drd.controller.TrackersManager;

/**
 * An {@link IntentService} subclass that takes play requests on its worker thread and plays the
 * raw sound resources from the main thread, whose looper outlives the service and delivers the
 * player's callbacks.
 */
public class SoundPlayerService extends IntentService {
    private static final String ACTION_PLAY_SOUND = "com.dralavik.drd.controller.service.action.ACTION_PLAY_SOUND";


    /**
     * Holds the raw resource id of the sound to play.
     */
    private static final String EXTRA_SOUND_FILE = "com.dralavik.drd.controller.service.extra.PARAM1";

    private static MediaPlayer mediaPlayer;

    public SoundPlayerService() {
        super("SoundPlayerService");
    }

    /**
     * IntentService queues the requests and hands each one to a single worker thread. Each call
     * creates a new player.
     */
    public static void playSound(Context context, @RawRes int soundFileRes) {
        Intent intent = new Intent(context, SoundPlayerService.class);
        intent.setAction(ACTION_PLAY_SOUND);
        intent.putExtra(EXTRA_SOUND_FILE, soundFileRes);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY_SOUND.equals(action)) {
                // A missing extra yields 0, and 0 is never a valid Android resource id.
                final int soundId = intent.getIntExtra(EXTRA_SOUND_FILE, 0);
                new Handler(Looper.getMainLooper()).post(() -> handlePlayAction(soundId));
            }
        }
    }

    private void handlePlayAction(@RawRes int soundId) {
        // The field is static and overwritten on every play. Playback continues after
        // onHandleIntent returns, and the listeners release the player they were set on.
        mediaPlayer = MediaPlayer.create(this, soundId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.stop();
                player.release();
            }

        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TrackersManager.trackHandledException(new RuntimeException("Media player error what ["+what+"] extra ["+extra+"]"));
                mp.release();
                // Handled: the player is released, so the completion listener must not run.
                return true;
            }
        });
        mediaPlayer.start();
    }
}
