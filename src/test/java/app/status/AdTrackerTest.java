/*
 * Drives AdTracker's device checks through Robolectric's shadow package and connectivity managers.
 * Each answer is expected to flip once the shadow state changes. The missing-store hook must log
 * an analytics event, and getIpAddress must pick the address from the active network.
 */
package app.status;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {

    @Test
    public void storesAndAddressFollowTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        AdTracker.init(app);
        assertTrue(AdTracker.isFreeVersion());

        // The shadow package manager starts without the Play Store package, so the check stays
        // false until one is installed.
        assertFalse(AdTracker.isGooglePlayInstalled(app));
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(vending);
        assertTrue(AdTracker.isGooglePlayInstalled(app));

        assertFalse(AdTracker.useAmazonStore());
        // Both installer fields are set to the same package, so the answer holds whichever field
        // AdTracker reads.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.amazon.venezia", "com.amazon.venezia");
        assertTrue(AdTracker.useAmazonStore());

        // Counting first lets the test find the new event at that index, whatever earlier tests
        // left in the static list.
        int events = FirebaseAnalytics.events.size();
        AdTracker.onPlayStoreMissing(app);
        assertEquals("play_store_missing", FirebaseAnalytics.events.get(events).first);

        // the IPv4 address of the active network, past its IPv6 one
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress("fe80::1/64"));
        lp.addLinkAddress(new LinkAddress("192.0.2.44/24"));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        assertEquals("192.0.2.44", AdTracker.instance.getIpAddress());
    }
}
