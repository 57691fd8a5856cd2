/*
 * Logs each audio playout failure reported by the WebRTC Java audio device module at error level,
 * with one method per kind of failure: runtime errors, initialization errors and start errors.
 */
package app.firetv.listeners;

import android.util.Log;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioTrackErrorLogger implements JavaAudioDeviceModule.AudioTrackErrorCallback {

    public AudioTrackErrorLogger(MainActivityBase activity) {

    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioTrackError: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioTrackInitError: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
        // Start errors also carry an error code, which is printed ahead of the message and
        // separated from it by a period.
        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
    }
}
