package app.firetv.listeners;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Applies the chosen resolution, live if mirroring is running, and stores resolution under
 * "resolutionRate".
 */
public class ResolutionSelectListener implements widget.ValueToggle.ResolutionChangeCallback {

    public final MainActivityBase activity;

    public ResolutionSelectListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int position) {

        if (activity.checkPiracy) {
            int width;
            int height;
            // Refreshed first so the orientation test below reads the current display size.
            activity.updateScreenSize();

            // landscape uses the 16:9 width, portrait a narrower one
            if (position == 0) {
                activity.resolution = 540;
                // Portrait width is height × 9/16: 540 × 9/16 = 303.75, rounded to 304.
                width = (activity.displayWidth > activity.displayHeight) ? 960 : 304;
                height = 540;
            }
            else if (position == 1) {
                activity.resolution = 720;
                width = (activity.displayWidth > activity.displayHeight) ? 1280 : 405;
                height = 720;
            }
            else if (position == 2) {
                activity.resolution = 1080;
                width = (activity.displayWidth > activity.displayHeight) ? 1920 : 608;
                height = 1080;
            }
            else if (position == 3) {
                // resolution 0 stands for the display's own size, which is also used for
                // capture.
                activity.resolution = 0;
                width = activity.displayWidth;
                height = activity.displayHeight;
            }
            else {
                // Any other position keeps the previous resolution and gives a 0 × 0 size.
                width = 0;
                height = 0;
            }

            // Capture is reformatted, always at 30 fps, only during a live unmuted session;
            // otherwise only the preference is written.
            if (activity.supermodeEnabled && !activity.fallbackActive && activity.screenCapturer != null)
                activity.screenCapturer.changeCaptureFormat(width, height, 30);

            activity.prefsEditor.putInt("resolutionRate", activity.resolution);
            activity.prefsEditor.commit();
        }
        else if (position != 1) {
            // only allowed default value
            activity.qualityToggle.setValue(1);
            // Choosing position 1 in this mode saves nothing.
            MainActivityBase.showUpgradeHint(activity);
        }
    }
}
