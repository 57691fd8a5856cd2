package de.zallarex.screen.mirroring.app.firetv;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.view.View;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DIALService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MabScratch {
    @Test
    public void flow() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("iapPurchasedPro", true).putBoolean("introShown", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ConnectableDevice tv = new ConnectableDevice("192.168.1.50", "Living room", "AFTMM", "1");
        DiscoveryManager.testAddDevice(tv);
        ShadowLooper.idleMainLooper();
        System.out.println("row: " + ((android.widget.TextView) a.findViewById(R.id.deviceName)).getText());
        a.findViewById(R.id.startButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("asked: " + req + " connecting2=" + a.connecting2);
        final IMediaProjection[] impl = new IMediaProjection[1];
        final Binder binder = new Binder() {
            @Override public IInterface queryLocalInterface(String d) { return impl[0]; }
        };
        impl[0] = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IMediaProjection.class},
                (p, m, args) -> m.getName().equals("asBinder") ? binder : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        MainActivityBase.serviceRunning = true;
        shadowOf(a).receiveResult(req, -1, data);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " id=" + a.mirrorId);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DIALService dial = (DIALService) tv.getLauncher();
        System.out.println("dial: " + dial.appId + " " + dial.params + " casting=" + MainActivityBase.castingActive + " session=" + a.launchSession);
        final List<Object> sent = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(a.mirrorId + "sender").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { sent.add(s.a.c.getValue()); }
            public void onCancelled(DatabaseError e) {}
        });
        Map<String, Object> m = new HashMap<>();
        m.put("type", "ready");
        FirebaseDatabase.getInstance().getReference(a.mirrorId).setValue(m);
        ShadowLooper.idleMainLooper();
        m.put("type", "login");
        m.put("useragent", "Mozilla/5.0 (Linux; Android 9; AFTMM Build/PS7233) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 X");
        FirebaseDatabase.getInstance().getReference(a.mirrorId).setValue(m);
        ShadowLooper.idleMainLooper();
        System.out.println("sent: " + sent);
        System.out.println("ua: " + a.userAgent + " pc=" + a.peerConnection + " capturing=" + (a.mirrorSession != null ? a.mirrorSession.captureStarted : null) + " errorReported=" + a.errorReported);
        if (a.peerConnection != null) {
            for (org.webrtc.RtpSender s : a.peerConnection.getSenders())
                System.out.println("sender " + s.track().kind() + " fps=" + s.getParameters().encodings.get(0).maxFramerate);
        }
        m.clear();
        m.put("type", "error");
        m.put("error", "x");
        FirebaseDatabase.getInstance().getReference(a.mirrorId).setValue(m);
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("fallback: muted=" + a.audioMuted + " proj=" + MainActivityBase.mediaProjection + " server=" + a.httpServer + " dial=" + dial.params + " errorReported=" + a.errorReported);
        if (a.httpServer != null) {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            a.httpServer.publishFrame(b);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + a.httpServer.getListeningPort() + "/").openConnection();
            System.out.println("http: " + c.getResponseCode() + " " + c.getContentType());
            byte[] buf = new byte[80];
            int n = c.getInputStream().read(buf);
            System.out.println("body: " + new String(buf, 0, n).replace("\r\n", "|"));
        }
        a.findViewById(R.id.stopButton).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("stopped: casting=" + MainActivityBase.castingActive + " server=" + a.httpServer + " running=" + dial.running + " uses=" + a.bitrateIndex + " connectLayout=" + (a.connectLayout.getVisibility() == View.VISIBLE));
    }
}
