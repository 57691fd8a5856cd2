/*
 * Receives the three audio-record failure callbacks of WebRTC's Java audio device module and
 * writes each as one error log line under the main activity's tag. The three cover initialisation,
 * starting, and errors while recording, and the start callback puts the error code before the
 * message.
 */
package app.firetv.listeners;

import android.util.Log;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Logs WebRTC audio capture errors only; nothing is retried or shown to the user.
 */
public class AudioRecordErrorLogger implements JavaAudioDeviceModule.AudioRecordErrorCallback {

    /**
     * The activity argument is unused.
     */
    public AudioRecordErrorLogger(MainActivityBase activity) {

    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioRecordInitError: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
        // Example: code X with message "busy" is logged as "onWebRtcAudioRecordStartError: X.
        // busy".
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioRecordError: " + errorMessage);
    }
}
