/*
 * Receives start and stop notifications for audio capture from the WebRTC Java audio device module
 * and writes each one to the log at info level under the shared MainActivityBase tag.
 */
package app.firetv.listeners;

import android.util.Log;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioRecordStateLogger implements JavaAudioDeviceModule.AudioRecordStateCallback {

    public AudioRecordStateLogger(MainActivityBase activity) {

    }

    @Override
    public void onWebRtcAudioRecordStart() {
        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Audio recording starts");
    }

    @Override
    public void onWebRtcAudioRecordStop() {
        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Audio recording stops");
    }
}
