// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc.audio;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * The audio module (no audio is recorded or played here). setSoundEnabled and setMediaProjection are the
 * app's WebRTC build's own (captured device audio); the module keeps what it was given (test-facing fields).
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * Every setter ignores its argument, so no callback ever fires here; the library's builder
         * keeps them.
         */
        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    public boolean soundEnabled;
    public boolean microphoneMute;
    public MediaProjection mediaProjection;

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
    }

    /**
     * Only stores the flag; the library mutes the running recording.
     */
    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    @Override
    public void release() {
    }
}
