/*
 * Maps a toggle position to a frame rate, pushes it to a live stream and persists it when
 * activity.checkPiracy is set; otherwise only position 0 is accepted.
 */
package app.firetv.listeners;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class FrameRateSelectListener implements widget.ValueToggle.ResolutionChangeCallback {

    public final MainActivityBase activity;

    public FrameRateSelectListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int position) {

        if (activity.checkPiracy) {
            // Positions 0 to 4 give 15, 24, 25, 30 and 60. Any other position keeps the old
            // frameRate, which is still saved.
            if (position == 0)
                activity.frameRate = 15;
            else if (position == 1)
                activity.frameRate = 24;
            else if (position == 2)
                activity.frameRate = 25;
            else if (position == 3)
                activity.frameRate = 30;
            else if (position == 4)
                activity.frameRate = 60;


            // Encoding is only changed live when the super mode is on, no fallback is active, and
            // both the capturer and the peer connection exist.
            if (activity.supermodeEnabled && !activity.fallbackActive && activity.screenCapturer != null && activity.peerConnection != null)
                activity.updateEncodingParameters();

            activity.prefsEditor.putInt("frameRate", activity.frameRate);
            activity.prefsEditor.commit();
        }
        else if (position != 0) {
            // only allowed default value (first)
            activity.frameRateButton.setValue(0);
            MainActivityBase.showUpgradeHint(activity);
        }
    }
}
