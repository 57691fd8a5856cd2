/*
 * Robolectric tests for the About screen and the mirroring service. The first drives the About
 * views and checks what each action writes to default preferences and to the analytics events
 * list. The second runs the service through create, start and destroy, checking the foreground
 * notification, the wake and Wi-Fi locks and the shared serviceRunning flag. It then tries a start
 * where startForeground throws.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import de.zallarex.screen.mirroring.app.firetv.util.MirroringService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndServiceTest {

    @Test
    public void aboutShowsVersionFlipsDevChannelAndSwitchesDiagnostics() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(about);
        TextView version = about.findViewById(R.id.textView_about_version);
        assertEquals("Version: 1.0.1", version.getText().toString());

        ImageView icon = about.findViewById(R.id.imageViewIcon);
        String[] texts = {about.getString(R.string.dev_channel_enable), about.getString(R.string.dev_channel_disable)};
        int[] colours = {R.color.colorDevInfo, R.color.colorDark};
        // Two long clicks: the first turns the dev channel on with the info colour and the enable
        // snackbar, and the second turns it off with the dark colour and the disable snackbar.
        for (int i = 0; i < 2; i++) {
            icon.performLongClick();
            assertEquals(i == 0, prefs.getBoolean("firetv.dev", false));
            assertEquals(about.getColor(colours[i]), version.getCurrentTextColor());
            // The snackbar is found by walking the decor view for the snackbar text id, not
            // through a shadow query.
            assertTrue(snackbarTexts(about.getWindow().getDecorView()).contains(texts[i]));
        }

        Switch diagnostics = about.findViewById(R.id.switch_diagnostics);
        // Diagnostics are expected on when nothing is stored yet.
        assertTrue(diagnostics.isChecked());
        int before = FirebaseAnalytics.events.size();
        diagnostics.performClick();
        assertFalse(prefs.getBoolean("diagnosticsEnabled", true));
        // With diagnostics off, a logged event must not reach the events list, so the count stays
        // the same; after switching back on, the next event is added.
        FirebaseAnalytics.getInstance(about).logEvent("probe", null);
        assertEquals(before, FirebaseAnalytics.events.size());
        diagnostics.performClick();
        assertTrue(prefs.getBoolean("diagnosticsEnabled", false));
        FirebaseAnalytics.getInstance(about).logEvent("probe", null);
        assertEquals(before + 1, FirebaseAnalytics.events.size());
    }

    /**
     * Collects, depth first, the text of every view with the snackbar text id, one per line, so
     * several snackbars shown in turn are all found.
     */
    private static String snackbarTexts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getId() == R.id.snackbar_text) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(snackbarTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void serviceHoldsLocksInTheForegroundUntilDestroyed() {
        Context app = RuntimeEnvironment.getApplication();
        // Reset first, because serviceRunning is static and may still be set by an earlier test in
        // the same process.
        MainActivityBase.serviceRunning = false;
        // startCommand(0, 1) passes flags 0 and start id 1 after onCreate.
        ServiceController<MirroringService> controller = Robolectric.buildService(MirroringService.class).create().startCommand(0, 1);
        MirroringService service = controller.get();

        assertEquals(11111, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(service.wifiLock.isHeld());
        assertTrue(MainActivityBase.serviceRunning);

        // After destroy, notification 11111 must also be gone from the notification manager, not
        // only out of the foreground.
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(service.wifiLock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11111));

        // the foreground refused: the service stops itself, without a restart
        MainActivityBase.instance = null;
        // Both statics are cleared so that state left by the first service or an earlier activity
        // can't affect the refused start.
        MainActivityBase.serviceRunning = false;
        MirroringService refused = Robolectric.buildService(MirroringService.class).create().get();
        // The shadow makes the next startForeground throw, as the platform can when a foreground
        // start isn't allowed.
        shadowOf(refused).setThrowInStartForeground(new IllegalStateException("not allowed"));
        // onStartCommand is called directly with a null intent and start id 2; START_NOT_STICKY
        // keeps the system from recreating the service.
        assertEquals(Service.START_NOT_STICKY, refused.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(refused).isStoppedBySelf());
        assertFalse(MainActivityBase.serviceRunning);
    }
}
