/*
 * Drives BarcodeCaptureActivity through Robolectric's camera shadow. The first test grants the
 * camera, fires the preview surface callbacks by hand, and feeds hand-made NV21 frames until the
 * activity finishes with the decoded text as its result. It waits with sleeps and polling rather
 * than by idling the looper. The second test starts without the permission and checks the request,
 * then checks that the camera source appears once the grant is delivered.
 */
package de.zallarex.screen.mirroring.app.firetv.barcodereader;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    @Test
    public void firstQrCodeInTheCameraFramesEndsWithItsValue() throws Exception {
        // The permission, the camera feature and one camera with default CameraInfo are all set
        // before setup, so the activity finds a camera it may open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup();
        BarcodeCaptureActivity activity = controller.get();
        // Robolectric creates no real surface, so every callback registered on the preview's
        // holder is told surfaceCreated by hand; the preview is then checked to be running.
        for (SurfaceHolder.Callback callback : shadowOf(activity.preview.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.preview.surfaceView.getHolder());
        }
        ShadowCamera camera = shadowOf(activity.cameraSource.camera);
        assertTrue(camera.isPreviewing());

        // NV21 preview frames: a white one, then one holding a QR code in its luminance plane
        int w = activity.cameraSource.previewSize.getWidth(), h = activity.cameraSource.previewSize.getHeight();
        // NV21 is a luminance plane of w*h bytes followed by interleaved chroma of half that size,
        // so w*h*3/2 bytes in all; for 640 by 480 that is 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // All bytes set to 255 give a plain white luminance plane with nothing to decode.
        Arrays.fill(frame, (byte) 255);
        // A clone is passed so the edits made to frame below cannot change the bytes of this
        // first, blank frame.
        camera.invokePreviewCallback(frame.clone());
        // 300 ms gives the blank frame time to be processed before the test checks that the
        // activity has not finished.
        Thread.sleep(300);
        assertFalse(activity.isFinishing());

        // The QR code is encoded as an h by h pixel square and drawn at the top left of the
        // luminance plane. Each dark module sets byte y*w+x to 0, and the chroma half stays 255.
        BitMatrix code = new QRCodeWriter().encode("id=ABC123", BarcodeFormat.QR_CODE, h, h);
        for (int y = 0; y < h; y++) for (int x = 0; x < h; x++) if (code.get(x, y)) frame[y * w + x] = 0;
        camera.invokePreviewCallback(frame);
        // Polls every 10 ms, at most 200 times (about 2 s), until the activity finishes. The
        // result is then checked whether or not it finished.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) Thread.sleep(10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent's data URI is the decoded text itself.
        assertEquals("id=ABC123", shadowOf(activity).getResultIntent().getData().toString());
        // Pausing the activity must release the camera.
        controller.pause();
        assertTrue(camera.isReleased());
    }

    @Test
    public void withoutPermissionItAsksWithCode2AndStartsOnceGranted() {
        // The camera permission is not granted in this test, so setup must ask for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup();
        BarcodeCaptureActivity activity = controller.get();
        // 2 is the request code the activity uses, and the answer below is delivered with the same
        // code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No camera source exists before the grant.
        assertNull(activity.cameraSource);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand after the permission is granted.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the activity posted in response, after which the camera source must exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().cameraSource);
    }
}
