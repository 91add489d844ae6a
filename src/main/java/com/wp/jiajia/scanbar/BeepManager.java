/*
 * Plays a short beep after a successful scan, only when the ringer mode is normal. The constructor
 * points the activity's volume keys at the music stream, the same stream the tone uses.
 * playBeepSound creates the ToneGenerator on first use and reuses it. release frees it, and the
 * next play creates a new one.
 */
package com.wp.jiajia.scanbar;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

// 扫码成功的提示音（响铃模式为普通时才响）
public class BeepManager {
    private Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void playBeepSound() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (toneGenerator == null) {
            // Volume 80 on ToneGenerator's 0–100 scale.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        // Beeps for 150 ms; startTone returns without waiting for the tone to end.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
