/*
 * Receives playout start and stop notifications from the WebRTC Java audio device module and
 * records each at info level under the shared MainActivityBase log tag.
 */
package app.firetv.listeners;

import android.util.Log;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioTrackStateLogger implements JavaAudioDeviceModule.AudioTrackStateCallback {

    public AudioTrackStateLogger(MainActivityBase activity) {

    }

    @Override
    public void onWebRtcAudioTrackStart() {
        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Audio playout starts");
    }

    @Override
    public void onWebRtcAudioTrackStop() {
        Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Audio playout stops");
    }
}
