/*
 * Plays a TV receiver against MainActivity to test screen mirroring end to end. A free or Pro user
 * starts mirroring to a found TV; the test grants the capture request and creates MirroringService
 * by hand, then reads the DIAL launch parameters. The receiver page is played through the
 * database: tvWrites sets the node named by the session id, and sentTo collects what the phone
 * writes under that id plus "sender". The tests check the WebRTC negotiation and the fallback to
 * an HTTP JPEG stream. They also check the order in which stop, retry, reconnect and disconnect
 * tear things down, and sessions taken from a QR code.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DIALService;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.zallarex.screen.mirroring.app.firetv.barcodereader.BarcodeCaptureActivity;
import de.zallarex.screen.mirroring.app.firetv.util.MirroringService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.webrtc.SessionDescription;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static de.zallarex.screen.mirroring.app.firetv.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone mirrors to a TV played by the test: its DIAL launcher and the receiver page's database messages. */
@RunWith(RobolectricTestRunner.class)
public class MirroringTest {

    /**
     * Key under which the grant's Binder is stored in the result Intent; removing it from the
     * saved projection data makes every later projection attempt find nothing.
     */
    private static final String EXTRA = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
    /**
     * The TV of the current test; launch() and the tests read its launcher to see what the phone
     * launched.
     */
    private ConnectableDevice tv;

    // animations off, as in the developer options: the device row's blinking would move the clock while idling
    @Before
    public void noAnimations() {
        // A duration scale of 0 makes animators end at once, so idleFor advances the clock only by
        // the app's own delays.
        ValueAnimator.setDurationScale(0);
    }

    // the system's answer to the screen-capture request: a projection token
    private static Intent grant() {
        // A one-element array, because the proxy's handler must return the Binder, which can only
        // be created after the proxy it hands out.
        final IBinder[] binder = new IBinder[1];
        // The handler answers every IMediaProjection call by its return type: the Binder, true, 0,
        // 0L, and null for any other type.
        final Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, args) -> {
                    Class<?> type = m.getReturnType();
                    return type == IBinder.class ? binder[0] : type == boolean.class ? (Object) true
                            : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // Returning the proxy from queryLocalInterface lets the AIDL stub's asInterface unwrap
        // this Binder to the proxy locally, with no transaction.
        binder[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA, binder[0]);
        return new Intent().putExtras(extras);
    }

    // the user allows the capture; the system starts the foreground service
    private static void allowCapture(MainActivity a, Intent data) {
        // Takes the next started-for-result request; the assert fails if anything other than the
        // projection request was started first.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MainActivityBase.REQUEST_PROJECTION, request.requestCode);
        // The given data decides the outcome: an Intent without the token later reads as a missing
        // projection.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(MirroringService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the service is created and its start
        // command delivered here.
        Robolectric.buildService(MirroringService.class, service).create().startCommand(0, 1);
        // Half a second of looper time for the work that follows the service start.
        idleFor(500);
    }

    // confirms the launch dialog; the parameters the TV's DIAL launcher got
    private JSONObject launch() {
        // Confirms the launch dialog; the idle lets the DIAL launch run before its recorded app id
        // and parameters are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DIALService dial = (DIALService) tv.getLauncher();
        assertEquals(MainActivityBase.DIAL_APP_ID, dial.appId);
        return (JSONObject) dial.params;
    }

    // a Pro user starts mirroring to the found TV
    private MainActivity mirror(MainActivity a, Intent data) {
        click(a, R.id.startButton);
        allowCapture(a, data);
        launch();
        return a;
    }

    private MainActivity proSession(Intent data) {
        // Every Pro session begins the same way: Pro user, found TV, start, capture granted,
        // launch confirmed.
        MainActivity a = startPro();
        tv = addTv();
        return mirror(a, data);
    }

    // the receiver page writes a message to the session's node
    private static void tvWrites(MainActivity a, Object... keyValues) {
        // Arguments alternate key and value, kept in order; an odd count throws an index error
        // when the missing value is read.
        Map<String, Object> message = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            message.put((String) keyValues[i], keyValues[i + 1]);
        }
        // Replaces the whole value of the node named by the session id with this message.
        FirebaseDatabase.getInstance().getReference(a.mirrorId).setValue(message);
        idle();
    }

    // what the phone writes for the receiver (each message is removed once written)
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sentTo(String path) {
        List<Map<String, Object>> sent = new ArrayList<>();
        // Keeps every non-null value the node takes, in arrival order. The phone removes each
        // message after writing it, so removals arrive as null and are skipped, and sent.get(0) is
        // the first message.
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    sent.add((Map<String, Object>) snapshot.getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idles so the listener is in place before the test makes the phone write.
        idle();
        return sent;
    }

    /**
     * getNextStoppedService consumes the recorded stop, so each check needs a stop of its own.
     */
    private static void assertCaptureStopped(MainActivity a) {
        assertFalse(MainActivityBase.castingActive);
        assertFalse(MainActivityBase.serviceRunning);
        assertNull(a.peerConnection);
        assertNull(a.httpServer);
        assertEquals(MirroringService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    private static String errorMessage() {
        // String.valueOf turns a missing message into the text "null", so endsWith checks fail
        // rather than throw.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void freeUserMirrorsOverWebRtcWithTheReceiversSignalling() throws Exception {
        MainActivity a = start();
        // With a rewarded ad filling, watching the ad leads on to the capture request.
        RewardedAd.testFill = true;
        tv = addTv();
        click(a, R.id.startButton);
        // the watch-ad dialog; its watch button counts down first
        AlertDialog watch = ShadowAlertDialog.getLatestAlertDialog();
        // The watch button (the negative one) only works once its nine-second countdown is over.
        idleFor(9000);
        watch.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        allowCapture(a, grant());
        JSONObject params = launch();
        // WebRTC launch parameters: s true and the session id, which is six characters long.
        assertEquals("{\"s\":true,\"id\":\"" + a.mirrorId + "\"}", params.toString());
        assertEquals(6, a.mirrorId.length());
        assertTrue(MainActivityBase.castingActive);
        assertTrue(a.progressDialog.isShowing());

        // Listens before the receiver says ready, so the phone's login reply is caught.
        List<Map<String, Object>> sent = sentTo(a.mirrorId + "sender");
        tvWrites(a, "type", "ready");
        assertEquals("login", sent.get(0).get("type"));
        assertEquals(Build.MODEL, sent.get(0).get("name"));

        // The receiver's login carries its user agent; the phone answers with its offer and a
        // candidate, and logs a shortened agent.
        tvWrites(a, "type", "login", "useragent", "Mozilla/5.0 (Linux; Android 9; AFTMM Build/PS7233) "
                + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.152 Safari/537.36");
        Map<String, Object> offer = sent.get(1);
        assertEquals("offer", offer.get("type"));
        String local = a.peerConnection.getLocalDescription().description;
        // The local description still offers H264 and lists the video section before the audio
        // one.
        assertTrue(local.contains(" H264/90000") && local.indexOf("m=video") < local.indexOf("m=audio"));
        // The sent offer equals the local description with H264, H265, VP9 and AV1 renamed, so
        // only VP8 stays usable; for example " H264/90000" becomes " H264disabled/90000".
        assertEquals(local.replace("H264", "H264disabled").replace("H265", "H265disabled").replace("VP9", "VP9disabled")
                .replace("AV1", "AV1disabled"), offer.get("sdp"));
        assertTrue(((String) offer.get("sdp")).contains(" VP8/90000"));
        // The local ICE candidate follows the offer as its own message.
        assertEquals("candidate", sent.get(2).get("type"));
        assertTrue(a.screenCapturer.captureStarted);
        // Screen and audio capture use one and the same projection.
        assertSame(a.screenCapturer.mediaProjection, a.audioDeviceModule.mediaProjection);
        // The first encoding of the first sender is capped at 15 frames a second.
        assertEquals(Integer.valueOf(15), a.peerConnection.getSenders().get(0).getParameters().encodings.get(0).maxFramerate);
        Bundle used = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).second;
        // receiver_ua is the user agent lowercased with the leading product token and the engine
        // tokens dropped: "Mozilla/5.0 (Linux; Android 9; …) AppleWebKit/… Chrome/88.0.4324.152
        // Safari/…" gives "(linux; android 9; …) chrome/88.0.4324.152".
        assertEquals("(linux; android 9; aftmm build/ps7233) chrome/88.0.4324.152", used.getString("receiver_ua"));

        tvWrites(a, "type", "answer", "sdp", "v=0\r\nanswer");
        // The answer's sdp becomes the remote description unchanged.
        assertEquals(SessionDescription.Type.ANSWER, a.peerConnection.getRemoteDescription().type);
        assertEquals("v=0\r\nanswer", a.peerConnection.getRemoteDescription().description);
        tvWrites(a, "type", "candidate", "candidate", "candidate:1 1 udp 1 192.0.2.30 5000 typ host", "sdpMid", "0", "sdpMLineIndex", 0);
        // A candidate message is added to the peer connection's remote candidates with its text
        // unchanged.
        assertEquals("candidate:1 1 udp 1 192.0.2.30 5000 typ host", a.peerConnection.remoteCandidates.get(0).sdp);
        // The progress dialog shown since the launch has closed once the answer and a candidate
        // have arrived.
        assertFalse(a.progressDialog.isShowing());

        // the receiver leaves: capture stops
        tvWrites(a, "type", "leave");
        assertCaptureStopped(a);
        assertNull(a.screenCapturer);
        assertEquals(View.VISIBLE, a.connectLayout.getVisibility());
    }

    @Test
    public void errorMessageFallsBackToThePushStream() throws Exception {
        // Gives the active network an address, so the fallback can report the phone's IP in its
        // launch parameters.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.5"), 24));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        MainActivity a = proSession(grant());
        tvWrites(a, "type", "login");
        // An ICE candidate error alone is not fatal: WebRTC stays up and no fallback starts.
        tvWrites(a, "type", "error", "error", "onicecandidateerror");
        assertNotNull(a.peerConnection);
        assertFalse(a.fallbackActive);

        // the system gives the projection only on the fifth and last try
        Bundle token = a.projectionData.getExtras();
        a.projectionData.removeExtra(EXTRA);
        // A failed ICE connection state switches to the push stream and releases the WebRTC parts
        // at once.
        tvWrites(a, "type", "error", "error", "iceconnectionstate failed");
        assertTrue(a.fallbackActive);
        assertNull(a.peerConnection);
        assertNull(a.screenCapturer);
        // Attempts run a second apart, so none has found a projection after 3 s; the token is
        // restored before the fifth attempt, which falls within the next second and starts the
        // server.
        idleFor(3000);
        assertNull(a.httpServer);
        a.projectionData.putExtras(token);
        idleFor(1000);
        int port = a.httpServer.getListeningPort();
        // The TV is launched again with s false, the phone's address and the server's port.
        assertEquals("{\"s\":false,\"ip\":\"192.0.2.5\",\"p\":" + port + "}", ((DIALService) tv.getLauncher()).params.toString());
        assertTrue(MainActivityBase.castingActive);

        // the TV's push page reads JPEG frames from this phone
        a.httpServer.publishFrame(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // The frame is published before connecting, so the first part is ready to read.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        http.setConnectTimeout(2000);
        http.setReadTimeout(2000);
        assertEquals(200, http.getResponseCode());
        assertEquals("multipart/x-mixed-replace; boundary=frame", http.getContentType());
        InputStream in = http.getInputStream();
        StringBuilder head = new StringBuilder();
        // Reads byte by byte up to the blank line that ends the part headers, and stops early at
        // the end of the stream.
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        assertTrue(head.toString(), head.toString().startsWith("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: "));
        // The regex pulls the Content-Length digits out of the headers, and exactly that many
        // bytes are read as the image.
        byte[] jpeg = in.readNBytes(Integer.parseInt(head.toString().replaceAll("(?s).*Length: (\\d+).*", "$1")));
        // A JPEG starts with the bytes FF D8 and ends with FF D9.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8 && jpeg[jpeg.length - 1] == (byte) 0xD9);
        http.disconnect();
        click(a, R.id.stopButton);
        assertCaptureStopped(a);
    }

    @Test
    public void projectionMissingAfterFiveTriesStopsAndReports() {
        // An Intent without the token: every projection attempt finds none.
        MainActivity a = proSession(new Intent());
        // no message from the receiver: the watchdog falls back; the projection is tried five times, a second apart
        idleFor(MainActivityBase.WATCHDOG_MS + 3500);
        // After WATCHDOG_MS plus 3.5 s, four of the five attempts have failed and capture is still
        // marked active.
        assertTrue(a.fallbackActive);
        assertTrue(MainActivityBase.castingActive);
        // The fifth attempt fails too: capture stops and the error dialog names the missing
        // projection.
        idleFor(1000);
        assertCaptureStopped(a);
        assertTrue(errorMessage().endsWith("onActivityResult() - MediaProjection is null (Supermode off)"));
    }

    @Test
    public void launchParametersLoadTheReceiverPageOnTheTv() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Living room");
        MainActivity a = proSession(grant());
        String params = ((DIALService) tv.getLauncher()).params.toString();
        // Starts the receiver activity as the TV would, with the launch parameters in the DIAL
        // extra; its web view loads the receiver page.
        TvActivity receiver = Robolectric.buildActivity(TvActivity.class, new Intent(RuntimeEnvironment.getApplication(), TvActivity.class)
                .putExtra("com.amazon.extra.DIAL_PARAM", params)).setup().get();
        String url = shadowOf((WebView) receiver.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL carries s=chromeos and the session id among other parameters, hence the "&" on
        // both sides.
        assertTrue(url, url.contains("&s=chromeos&id=" + a.mirrorId + "&"));
    }

    @Test
    public void stopRetryReconnectAndDisconnectTearDownInTheirOrder() {
        MainActivity a = proSession(grant());
        DIALService dial = (DIALService) tv.getLauncher();
        // stop: capture at once, the TV's app half a second later; the use is counted
        click(a, R.id.stopButton);
        // Stop tears down capture within the click's idle while the TV's app is still running.
        assertCaptureStopped(a);
        assertTrue(dial.running);
        idleFor(500);
        assertFalse(dial.running);
        // One stop counts one use.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("usesCount", 0));

        // try again: the TV's app first, then capture
        mirror(a, grant());
        // Retry closes the TV's app and stops capture, both within the click's idle.
        click(a, R.id.retryButton);
        assertFalse(dial.running);
        assertCaptureStopped(a);

        // reconnect: the TV connects, then the capture is asked for once
        click(a, R.id.reconnectButton);
        // Reconnect asks for the capture itself once the TV is connected.
        assertTrue(a.projectionRequested);
        allowCapture(a, grant());
        // Only one capture request was made, so nothing is left after allowCapture took it.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        launch();
        assertTrue(dial.running);

        // disconnect while mirroring: capture at once, the TV's app and the device half a second later;
        // a second tap in between disconnects the device at once
        click(a, R.id.disconnectButton);
        assertCaptureStopped(a);
        assertTrue(dial.running && tv.isConnected());
        // The second tap falls inside the half second, so the device disconnects without waiting;
        // the TV's app still closes on the timer.
        click(a, R.id.disconnectButton);
        assertFalse(tv.isConnected());
        idleFor(500);
        assertFalse(dial.running || tv.isConnected());
        // Disconnect forgets the device and shows the connect layout again.
        assertNull(a.connectedDevice);
        assertEquals(View.VISIBLE, a.connectLayout.getVisibility());
    }

    // a scanned code: its "id" parameter, else the whole value
    private static void scan(MainActivity a, String value) {
        // The scanner is started for REQUEST_QR, and its result carries the scanned text as the
        // data URI.
        ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MainActivityBase.REQUEST_QR, scanner.requestCode);
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(value)));
        // A scan leads straight to the capture request.
        allowCapture(a, grant());
    }

    @Test
    public void scannedQrCodeGivesTheSessionIdWithoutDialLaunch() {
        MainActivity a = startPro();
        tv = addTv();
        click(a, R.id.scanQrButton);
        // Confirming the camera dialog asks for the camera permission under REQUEST_QR.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivityBase.REQUEST_QR, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so the grant is set and the result
        // delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        scan(a, "https://receiver.example/mirror?id=QR7K2M");
        // A URL with an id query parameter gives that parameter as the session id.
        assertEquals("QR7K2M", a.mirrorId);
        assertTrue(MainActivityBase.castingActive);
        // the receiver already shows this session: no launch dialog, nothing launched on the found TV
        assertNull(a.progressDialog);
        // The latest dialog is still the camera one, and the found TV's launcher never got an app
        // id.
        assertEquals(a.getString(R.string.main_camera_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(((DIALService) tv.getLauncher()).appId);
        // The phone writes to the scanned id with "sender" appended.
        List<Map<String, Object>> sent = sentTo("QR7K2Msender");
        tvWrites(a, "type", "ready");
        assertEquals("login", sent.get(0).get("type"));

        click(a, R.id.stopButton);
        click(a, R.id.scanQrButton);
        // A value without an id parameter is used whole as the session id.
        scan(a, "ABC123");
        assertEquals("ABC123", a.mirrorId);
        assertTrue(MainActivityBase.castingActive);

        // an empty id: the offer cannot be sent, the error is reported and capture stops
        click(a, R.id.stopButton);
        click(a, R.id.scanQrButton);
        scan(a, "https://receiver.example/mirror?id=");
        // An empty id parameter gives an empty session id, not the whole value.
        assertEquals("", a.mirrorId);
        // The empty id only fails when the offer is sent after the receiver's login.
        tvWrites(a, "type", "login");
        assertCaptureStopped(a);
        assertTrue(errorMessage().endsWith("sendOffer - key is empty"));
    }
}
