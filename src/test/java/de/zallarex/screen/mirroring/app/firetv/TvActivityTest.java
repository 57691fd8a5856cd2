/*
 * Checks how TvActivity turns the DIAL parameter, received as JSON in an intent extra, into the
 * URL its WebView loads. One activity is kept through its controller and relaunched with
 * newIntent. After each launch the test reads the WebView's last loaded URL, and also the dialog,
 * visibility or finishing state that follows bad or partial parameters. The Wi-Fi address is set
 * before any activity is built because it appears as fip in every expected URL.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvActivityTest {

    /**
     * The JSON is put into the extra exactly as given, malformed input included.
     */
    private static Intent dial(String json) {
        return new Intent(RuntimeEnvironment.getApplication(), TvActivity.class).putExtra("com.amazon.extra.DIAL_PARAM", json);
    }

    @Test
    public void receiverLoadsPagesForTheDialParameters() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // a device with neither a device name nor a Bluetooth name
        WebView unnamed = Robolectric.buildActivity(TvActivity.class).setup().get().findViewById(R.id.webView);
        // With neither name set, fm and fn are the last parameters and both empty, so the URL ends
        // right after fn=.
        assertTrue(shadowOf(unnamed).getLastLoadedUrl().endsWith("&fip=192.0.2.7&fm=&fn="));
        // The name holds an apostrophe, ampersands, a space and a hash. The fn check below only
        // passes if the name was URL-encoded, because a raw & or # would cut the query short and
        // Uri.parse would decode something else.
        Settings.Global.putString(app.getContentResolver(), "device_name", "Tom's & Ann's #1");

        // This second activity is built after the name is set, and it is kept through its
        // controller so that every later newIntent reaches the same instance and WebView.
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        TvActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        String first = shadowOf(webView).getLastLoadedUrl();
        assertTrue(first, first.contains("?h=1&r=firetv&fip=192.0.2.7&fm=&fn="));
        assertEquals("Tom's & Ann's #1", Uri.parse(first).getQueryParameter("fn"));

        // the favicon comes from the assets
        WebResourceResponse icon = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://x/favicon.ico");
        assertEquals("image/png", icon.getMimeType());

        // s true with an id selects the mirroring page: r=firetv is followed by s=chromeos and
        // then the id.
        controller.newIntent(dial("{\"s\":true,\"id\":\"ABC123\"}"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?h=1&r=firetv&s=chromeos&id=ABC123&fip=192.0.2.7"));

        // s false with ip and p (here the string "8080") selects the receiver path, whose query
        // starts with the sender's address and port.
        controller.newIntent(dial("{\"s\":false,\"ip\":\"192.0.2.9\",\"p\":\"8080\"}"));
        String push = shadowOf(webView).getLastLoadedUrl();
        assertTrue(push, push.contains("/receiver?ip=192.0.2.9&p=8080&h=1&r=firetv&fip=192.0.2.7"));

        // malformed JSON: error dialog, the page stays
        controller.newIntent(dial("{broken"));
        // getLatestAlertDialog gives the most recent dialog of the whole test, so each check reads
        // the dialog of the launch just made.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connect_error_title), shadowOf(error).getTitle());
        // The last URL is still the one from the push launch, so the bad launch loaded nothing.
        assertEquals(push, shadowOf(webView).getLastLoadedUrl());

        // neither an id nor ip and port: the view is hidden
        controller.newIntent(dial("{\"s\":false}"));
        assertEquals(View.GONE, webView.getVisibility());

        // s=true without id and no browser installed: the no-browser dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        controller.newIntent(dial("{\"s\":true}"));
        assertEquals(app.getString(R.string.no_silk_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The receiver stays open behind the dialog.
        assertFalse(activity.isFinishing());
        // Clears the recorded starts so getNextStartedActivity below sees only the next launch.
        shadowOf(activity).clearNextStartedActivities();

        // with the browser: it is started and the receiver finishes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        controller.newIntent(dial("{\"s\":true}"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The JSON held only s, so the browser URL carries empty id, ip and p next to fip.
        assertEquals("com.amazon.cloud9", browser.getPackage());
        assertTrue(browser.getDataString().contains("&id=&ip=&p=&fip=192.0.2.7"));
        assertTrue(activity.isFinishing());

        // closed within 15 s of the mirror and push launches above
        controller.destroy();
        // Moves the main looper clock 15 s on after destroy and runs every task posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }
}
