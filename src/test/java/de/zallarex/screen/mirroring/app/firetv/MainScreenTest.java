/*
 * Robolectric tests for the main activity, started through MainTestSupport's helpers. Each test
 * seeds or reads default preferences, acts on views, then checks panel visibility, activity fields
 * or MainActivityBase statics, the latest alert dialog, started intents, and the analytics, review
 * and crash counters. These counters are static and keep growing across tests, so tests read a
 * baseline first and compare against it.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.connectsdk.device.ConnectableDevice;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.firetv.listeners.ScreenCapturer;
import app.status.CrashReportingHandler;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static de.zallarex.screen.mirroring.app.firetv.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static AlertDialog dialog() {
        // The latest alert dialog of the run; tests compare it by identity to tell whether a new
        // one appeared.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null" rather than throwing, so comparisons
        // simply fail.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling after the click runs whatever the listener posted to the main looper before the
        // test checks.
        idle();
    }

    private static void pick(widget.ValueToggle toggle, int position) {
        // Clicking the button at that position is what reaches the toggle's callback; setValue
        // alone would skip it.
        toggle.getChildAt(position).performClick();
        idle();
    }

    private static int visits(String event) {
        int n = 0;
        // Synchronized on the list because events may be added from other threads while it is
        // counted.
        synchronized (FirebaseAnalytics.events) {
            for (android.util.Pair<String, ?> e : FirebaseAnalytics.events) {
                // Counts every event with this name; for example, two visits to the store link
                // give 2.
                n += event.equals(e.first) ? 1 : 0;
            }
        }
        return n;
    }

    // content, connect, connected, mirror(links), help, blocking, settings: V visible, G gone
    private static String panels(MainActivity a) {
        StringBuilder sb = new StringBuilder();
        for (View v : new View[]{a.contentPanel, a.connectLayout, a.connectedLayout, a.mirrorLayout, a.connectPanel,
                a.blockingPanel, a.settingsPanel}) {
            // One letter per panel in the order above; for example, "VVGGGGG" means only content
            // and connect are shown.
            sb.append(v.getVisibility() == View.VISIBLE ? 'V' : 'G');
        }
        return sb.toString();
    }

    @Test
    public void opensWithItsPanelsAndTheStoredSettings() {
        // Seeded before start so that onCreate reads them; the toggles should then show index 3
        // for 30 fps and index 2 for 1080.
        prefs().edit().putInt("frameRate", 30).putInt("resolutionRate", 1080).putInt("usesCount", 7)
                .putBoolean("ratingRemindLater", false).commit();
        MainActivity a = start();
        assertSame(a, MainActivityBase.instance);
        assertEquals("VVGGGGG", panels(a));
        assertEquals(View.VISIBLE, a.adBannerWrapper.getVisibility());
        // With no TV found yet, the device row holds only the searching text.
        assertEquals(a.getString(R.string.main_searching), texts(a.deviceRowLayout).trim());
        assertEquals(3, a.frameRateButton.value);
        assertEquals(2, a.qualityToggle.value);
        assertEquals(30, a.frameRate);
        assertEquals(1080, a.resolution);
        assertEquals(7, a.usesCount);
        assertFalse(a.ratingRemindLater);
        assertFalse(a.checkPiracy);
        assertTrue(a.audioSwitch.isChecked());
        assertFalse(a.hdSwitch.isChecked());
    }

    @Test
    public void proSettingsAreStoredAndAppliedToTheRunningSession() {
        MainActivity a = startPro();
        SharedPreferences p = prefs();
        // A capturer and a peer connection with one video track give setting changes a running
        // session to apply to.
        a.screenCapturer = new ScreenCapturer(a, null);
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        a.peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), null);
        RtpSender video = a.peerConnection.addTrack(factory.createVideoTrack("v", factory.createVideoSource(true)),
                Collections.singletonList("s"));

        // In the pro build the pick is kept: 1080 is stored and the capturer is resized to 608 by
        // 1080.
        pick(a.qualityToggle, 2);
        assertEquals(1080, p.getInt("resolutionRate", 0));
        assertEquals("608x1080", a.screenCapturer.width + "x" + a.screenCapturer.height);
        pick(a.frameRateButton, 4);
        assertEquals(60, p.getInt("frameRate", 0));
        // The new frame rate must reach the sender's first encoding, together with the bitrate cap
        // expected at 60 fps.
        RtpParameters.Encoding encoding = video.getParameters().encodings.get(0);
        assertEquals(60, (int) encoding.maxFramerate);
        assertEquals(8000000, (int) encoding.maxBitrateBps);
        assertEquals(2, a.qualityToggle.value);
        assertEquals(4, a.frameRateButton.value);

        // the purchase turned HD sound on; the switch now stores each choice
        assertTrue(a.hdSwitch.isChecked());
        // Each click must update both the stored soundEnabled and the static audioEnabled.
        a.hdSwitch.performClick();
        assertFalse(p.getBoolean("soundEnabled", true));
        assertFalse(MainActivityBase.audioEnabled);
        a.hdSwitch.performClick();
        assertTrue(p.getBoolean("soundEnabled", false));
        assertTrue(MainActivityBase.audioEnabled);
    }

    @Test
    public void freeSettingsSnapBackToTheDefaultWithTheUpgradeHint() {
        MainActivity a = start();
        SharedPreferences p = prefs();
        // In the free build a pick above the default is undone: quality falls back to index 1
        // (720) with a snackbar hint, and frame rate falls back to index 0 (15).
        pick(a.qualityToggle, 2);
        assertEquals(1, a.qualityToggle.value);
        assertEquals(720, a.resolution);
        assertTrue(texts(a.getWindow().getDecorView()).contains(a.getString(R.string.upgrade_snackbar_settings_msg)));
        pick(a.frameRateButton, 3);
        assertEquals(0, a.frameRateButton.value);
        assertEquals(15, a.frameRate);
        // The HD switch is forced back off, and a toast shows the upgrade text.
        a.hdSwitch.performClick();
        idle();
        assertFalse(a.hdSwitch.isChecked());
        assertEquals(a.getString(R.string.upgrade_toast), ShadowToast.getTextOfLatestToast());
        // None of the refused choices may be written to preferences.
        assertFalse(p.contains("resolutionRate") || p.contains("frameRate") || p.contains("soundEnabled"));
        assertFalse(MainActivityBase.audioEnabled);
    }

    @Test
    public void linksStartTheirPagesOrShowTheNoBrowserNotice() {
        MainActivity a = start();
        // a negative id is a button of the TV help dialog (opened from the found-TV row)
        Object[][] cases = {
                {R.id.videoButton, "vnd.youtube:IElPhOFU-Es"},
                {R.id.subscribeButton, "https://www.youtube.com/channel/UCexamplechannel00000000"},
                {R.id.facebookButton, "https://facebook.example/sample-app"},
                {R.id.twitterButton, "https://twitter.example/sample-app"},
                {R.id.instagramButton, "https://instagram.example/sample-app"},
                {R.id.remoteButton, "utm_source%3D2k-mir-f-f-remote-p"},
                {R.id.getCastBrowserButton, "utm_source%3D2k-mir-f-f-vtc-f-p"},
                {BUTTON_POSITIVE, "https://store.example/dp/SAMPLE0001"},
                {BUTTON_NEUTRAL, "utm_source%3D2k-mir-f-f-mir-c-p"}};
        // The count starts negative, so adding the final count leaves only the visits made in this
        // test; two are expected across both passes.
        int storeVisits = -visits("receiver_store_link");
        for (boolean nothingHandles : new boolean[]{false, true}) {
            // In the second pass, checkActivities(true) makes startActivity throw when nothing
            // resolves the intent, so each link must show the no-browser dialog instead.
            app().checkActivities(nothingHandles);
            for (Object[] c : cases) {
                int id = (int) c[0];
                // Kept to prove that a new dialog appeared rather than an old one being read
                // again.
                AlertDialog before = dialog();
                // BUTTON_POSITIVE is -1 and BUTTON_NEUTRAL is -3, so they never clash with the
                // positive resource ids.
                if (id < 0) {
                    a.deviceRowLayout.performClick();
                    assertEquals(a.getString(R.string.main_tv_help_msg), message(dialog()));
                    press(dialog(), id);
                } else {
                    click(a, id);
                }
                if (nothingHandles) {
                    assertNotSame(before, dialog());
                    assertEquals(a.getString(R.string.no_browser_installed_msg), message(dialog()));
                } else {
                    Intent started = app().getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    // Only part of the data string is checked, so extra parameters around it don't
                    // matter; the string itself serves as the failure message.
                    assertTrue(started.getDataString(), started.getDataString().contains((String) c[1]));
                }
            }
        }
        assertEquals(2, storeVisits + visits("receiver_store_link"));
        // Clicking subscribe stores ytSubscribed.
        assertTrue(prefs().getBoolean("ytSubscribed", false));
    }

    @Test
    public void stopCountsUsesAndEveryThirdUseAsksForTheReview() {
        // Seeded at 1: each stop adds one, and reaching 3 is the use that asks for a review.
        prefs().edit().putInt("usesCount", 1).commit();
        MainActivity a = start();
        int flows = ReviewManagerFactory.flowsLaunched;
        // Makes the review flow available; it is reset in finally because the flag is static and
        // would leak into other tests.
        ReviewManagerFactory.testReviewAvailable = true;
        try {
            click(a, R.id.stopButton);
            // Advancing the looper 1100 ms lets the delayed work after stop run before the checks.
            idleFor(1100);
            assertEquals(2, prefs().getInt("usesCount", 0));
            // At 2 uses no flow starts; at 3 exactly one does.
            assertEquals(flows, ReviewManagerFactory.flowsLaunched);
            click(a, R.id.stopButton);
            idleFor(1100);
            assertEquals(3, prefs().getInt("usesCount", 0));
            assertEquals(flows + 1, ReviewManagerFactory.flowsLaunched);
        } finally {
            ReviewManagerFactory.testReviewAvailable = false;
        }
    }

    @Test
    public void failedReviewShowsTheRatingDialogWhoseAnswersStoreRemindLater() {
        MainActivity a = start();
        for (int which : new int[]{BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            // Each round resets the flag and the stored answer and sets usesCount to 5, so the
            // next stop makes 6, a review use; with the review flow unavailable, the rating dialog
            // appears instead.
            a.ratingRemindLater = true;
            prefs().edit().remove("ratingRemindLater").commit();
            a.usesCount = 5;
            click(a, R.id.stopButton);
            idleFor(1100);
            AlertDialog rating = dialog();
            assertEquals(a.getString(R.string.main_rating_msg), message(rating));
            press(rating, which);
            // Only the neutral answer keeps remind-later set, both in the field and in
            // preferences; the negative and positive answers clear it.
            assertEquals(which == BUTTON_NEUTRAL, a.ratingRemindLater);
            assertEquals(which == BUTTON_NEUTRAL, prefs().getBoolean("ratingRemindLater", true));
        }
        // The positive answer, pressed last, opened the market details page of this package.
        assertEquals("market://details?id=" + a.getPackageName(), app().getNextStartedActivity().getDataString());
        // answered: the sixth use asks no more
        a.usesCount = 8;
        click(a, R.id.stopButton);
        idleFor(1100);
        // Once answered, no new rating dialog replaces the dismissed one.
        assertTrue(shadowOf(dialog()).hasBeenDismissed());
    }

    @Test
    public void supportDialogsCarryTheMessageIntoTheFeedbackMail() {
        MainActivity a = start();
        for (int id : new int[]{R.id.supportButton, R.id.mirrorSupportButton}) {
            // A pending support message is copied into the input and then cleared on the activity,
            // so it is used only once.
            a.supportMessage = "Purchase - Billing Code 6";
            click(a, id);
            EditText input = (EditText) shadowOf(dialog()).getView();
            assertEquals("Purchase - Billing Code 6", input.getText().toString());
            assertEquals("", a.supportMessage);
            input.setText("no picture " + id);
            press(dialog(), BUTTON_POSITIVE);
            Intent mail = app().getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:" + a.getString(R.string.feedback_mail_address), mail.getDataString());
            // The typed text leads the mail body, followed by a blank line before whatever the app
            // adds.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("no picture " + id + "\n\n"));
        }
        // With nothing to handle the mail intent, sending falls back to the no-browser notice.
        app().checkActivities(true);
        click(a, R.id.supportButton);
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.no_browser_installed_msg), message(dialog()));
    }

    @Test
    public void reportErrorShowsOneDialogWhoseSupportMailsAndExitTearsDown() {
        MainActivity a = start();
        ConnectableDevice tv = addTv();
        a.connectedDevice = tv;
        // A connected TV gives the exit from the error dialog a connection to tear down.
        tv.connect();
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        int recorded = FirebaseCrashlytics.recorded.size();
        // Two reports in a row yield one dialog and one crash record: the second report is dropped
        // while the first is showing.
        a.reportError("startServer() - port in use", new IOException("port in use"));
        a.reportError("second", null);
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(recorded + 1, FirebaseCrashlytics.recorded.size());
        // The message is the fixed error text followed by the first report's text, with no
        // separator.
        assertEquals(a.getString(R.string.mirror_error_msg) + "startServer() - port in use", message(dialog()));
        press(dialog(), BUTTON_POSITIVE);
        assertTrue(app().getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("startServer() - port in use"));
        // Pressing support clears errorReported, so a later report shows a new dialog.
        assertFalse(a.errorReported);

        a.reportError("again", null);
        idle();
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        // The negative button exits: the activity finishes, the TV disconnects, the device and
        // discovery references are cleared, and the receiver name resets.
        press(dialog(), BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(tv.isConnected());
        assertNull(a.connectedDevice);
        assertNull(a.discoveryManager);
        assertEquals("Unknown", a.receiverName);
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogAndHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The default handler is swapped for a recording one, so the handler the app installs at
        // start can be checked to pass the crash on; the original is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            MainActivity a = start();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof CrashReportingHandler);
            RuntimeException crash = new IllegalStateException("crash");
            // Called directly instead of throwing, so the test thread survives.
            installed.uncaughtException(Thread.currentThread(), crash);
            // The log must hold the output of logcat run for the last 500 lines in threadtime
            // format.
            File log = new File(a.getFilesDir(), "de.zallarex.screen.mirroring.app.firetv.log");
            // src/test/bin/logcat stands in for the device's logcat and prints its arguments
            assertEquals("logcat -t 500 -v threadtime\n", new String(Files.readAllBytes(log.toPath())));
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void processGoingToTheBackgroundAndBackKeepsInBackground() {
        start();
        assertFalse(MainActivityBase.inBackground);
        // After pause and stop, the background flag flips only after a delay: still false at 300
        // ms, true by 800 ms in total.
        controller.pause().stop();
        idleFor(300);
        assertFalse(MainActivityBase.inBackground);
        idleFor(500);
        assertTrue(MainActivityBase.inBackground);
        // Returning to the foreground clears the flag.
        controller.start().resume();
        idle();
        assertFalse(MainActivityBase.inBackground);
    }

    @Test
    public void introStartsOnTheFirstStartOnlyAndAboutOpensAbout() {
        start();
        assertNull(app().getNextStartedActivity());
        // Removing introShown makes the next activity launch the intro and mark it shown, so the
        // third launch starts nothing.
        prefs().edit().remove("introShown").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(IntroActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("introShown", false));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(app().getNextStartedActivity());
        click(again, R.id.aboutButton);
        assertEquals(AboutActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarSettingsHelpAndCastBrowserButtonsSwitchThePanels() {
        MainActivity a = start();
        // The toolbar toggles the mirror links panel on and off.
        click(a, R.id.toolbar);
        assertEquals("GGGVGGG", panels(a));
        click(a, R.id.toolbar);
        assertEquals("VVGGGGG", panels(a));
        // while a session runs the toolbar brings back the connected buttons, then is ignored
        MainActivityBase.castingActive = true;
        click(a, R.id.toolbar);
        click(a, R.id.toolbar);
        assertEquals("VGVGGGG", panels(a));
        // The static flag is reset and the layout refreshed, so the rest of the test starts from
        // the idle panels.
        MainActivityBase.castingActive = false;
        a.updateLayoutState();

        // Settings also swap which of the show and hide buttons is visible.
        click(a, R.id.showSettingsButton);
        assertEquals("VVGGGGV", panels(a));
        assertEquals(View.GONE, a.findViewById(R.id.showSettingsButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hideSettingsButton).getVisibility());
        click(a, R.id.hideSettingsButton);
        assertEquals("VVGGGGG", panels(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.showSettingsButton).getVisibility());

        click(a, R.id.helpButton);
        assertEquals("GVGGVGG", panels(a));
        // Back closes help and returns to the start panels.
        a.onBackPressed();
        assertEquals("VVGGGGG", panels(a));
        click(a, R.id.openCastBrowserButton);
        // The cast browser button only shows the blocking panel; no activity is started.
        assertEquals("GVGGGVG", panels(a));
        assertNull(app().getNextStartedActivity());
    }
}
