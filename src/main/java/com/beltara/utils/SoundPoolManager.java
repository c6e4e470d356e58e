/*
 * Plays the call sounds through one SoundPool. The constructor loads both samples, and SoundPool
 * loads them asynchronously, so a play right after the first getInstance may not sound yet. The
 * playing flag together with ringingStreamId lets stopRinging end exactly the loop that
 * playRinging started.
 */
package com.beltara.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.beltara.R;

/**
 * Call sounds: the looping ring of an incoming call and the short tone when a call ends. One
 * instance for the app; release() frees it, and the next getInstance makes a new one.
 */
public class SoundPoolManager {

    private static SoundPoolManager instance;
    private final SoundPool soundPool;
    private final int ringingSoundId;
    private final int disconnectSoundId;
    private int ringingStreamId;
    /**
     * This flag makes repeated playRinging or stopRinging calls do nothing, so a second
     * playRinging never starts another loop.
     */
    private boolean playing;

    private SoundPoolManager(Context context) {
        // With setMaxStreams(1) only one sound plays at a time. playDisconnect stops the ring
        // first anyway.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        ringingSoundId = soundPool.load(context.getApplicationContext(), R.raw.incoming, 1);
        disconnectSoundId = soundPool.load(context.getApplicationContext(), R.raw.disconnect, 1);
    }

    public static synchronized SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    public void playRinging() {
        if (!playing) {
            // A loop count of -1 repeats until stop. The returned stream id is kept because stop
            // needs it, not the sound id.
            ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
            playing = true;
        }
    }

    public void stopRinging() {
        if (playing) {
            soundPool.stop(ringingStreamId);
            playing = false;
        }
    }

    public void playDisconnect() {
        stopRinging();
        soundPool.play(disconnectSoundId, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        synchronized (SoundPoolManager.class) {
            soundPool.release();
            // The shared instance is cleared only if it is still this one, so an instance that
            // already replaced this one is kept.
            if (instance == this) instance = null;
        }
    }
}
