/*
 * Runs a camera screen that scans for a QR code and returns the code's display value as the result
 * data URI, then finishes. onCreate builds the detector and a CameraSource only when camera
 * permission is already granted; otherwise it asks for permission, and a grant recreates the
 * activity so onCreate runs again. Detected barcodes reach onBarcodeDetected through the trackers
 * that the factory creates. The camera's lifecycle follows the activity: onResume hands the source
 * to the preview and starts it, onPause stops it, and onDestroy releases it through the preview's
 * reference.
 */
package de.zallarex.screen.mirroring.app.firetv.barcodereader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import de.zallarex.screen.mirroring.app.firetv.R;
import de.zallarex.screen.mirroring.app.firetv.barcodereader.ui.camera.CameraSourcePreview;

import strings.SafeStringBuilder;
import base.ActivityBase;
import camera.CameraSource;
import tracking.BarcodeTrackerFactory;
import app.status.AdTracker;
import compat.PermissionHelper;

import java.io.IOException;

public final class BarcodeCaptureActivity extends ActivityBase
        implements BarcodeTracker.BarcodeUpdateListener
{
    private static final String LOG_TAG="Barcode-reader";

    /**
     * cameraSource stays null until onCreate builds it with permission granted, and becomes null
     * again after a failed start in onResume; preview is the view inflated from the layout.
     */
    public CameraSource cameraSource;public CameraSourcePreview preview;

    @Override public void
    onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.barcode_capture);
        preview=findViewById(R.id.preview);

        // Both options come from the launching intent's extras and default to false when absent.
        boolean autoFocus=getIntent().getBooleanExtra("AutoFocus",false);
          boolean useFlash=getIntent().getBooleanExtra("UseFlash",false);

        boolean result=
              PermissionHelper.checkSelfPermission(this,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;

        if(result)
        {
            Context applicationContext=this.getApplicationContext();

            // Only QR codes are enabled, so no other barcode format ever reaches the trackers.
            BarcodeDetector barcodeDetector=new BarcodeDetector.Builder(applicationContext)
                                                   .setBarcodeFormats(Barcode.QR_CODE)
                                                   .build();
            // The factory receives this activity as its listener, and the MultiProcessor asks it
            // for a tracker per detected barcode, which is how detections end in
            // onBarcodeDetected.
            BarcodeTrackerFactory barcodeFactory=new BarcodeTrackerFactory(null,this);
            barcodeDetector.setProcessor(
                                                  new MultiProcessor.Builder<Barcode>(
                                                        barcodeFactory
                                                  ).build()
            );

            // A detector that is not yet operational only produces a warning here, plus a toast on
            // low storage; setup continues and the camera source is still built.
            if(!barcodeDetector.isOperational())
            {
                Log.w(LOG_TAG,"Detector dependencies are not yet available.");

                IntentFilter lowStorageFilter=new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // Registering a null receiver returns the current sticky broadcast for the filter,
                // so a non-null result means the storage-low broadcast is active.
                boolean hasLowStorage=registerReceiver(null,lowStorageFilter)!=null;

                if(hasLowStorage)
                {
                    Toast.makeText(this,R.string.low_storage_error,Toast.LENGTH_LONG).show();
                    Log.w(LOG_TAG,getString(R.string.low_storage_error));
                }
            }

            int dstWidth,dstHeight;

                // The requested preview size is the full display size in pixels, for example 1920
                // by 1080 on a landscape 1080p screen.
                Display display=getWindowManager().getDefaultDisplay();
                Point point=new Point();
                display.getSize(point);
                dstWidth =point.x;
                dstHeight=point.y;

              // Use the front camera (1) when there is no back camera (0)
              boolean isFrontFacing=false;
                // AdTracker is initialised with the application context before its appContext is
                // read on the next line.
                AdTracker.init(applicationContext);
                // FEATURE_CAMERA reports a back-facing camera, so only a device without one gets
                // the front camera.
                if(!AdTracker.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                {isFrontFacing=true;}
            int facing=isFrontFacing?Camera.CameraInfo.CAMERA_FACING_FRONT:Camera.CameraInfo.CAMERA_FACING_BACK;

            Context cameraContext=getApplicationContext();
            CameraSource source=new CameraSource(null);

            // Each check below throws IllegalArgumentException, which ends onCreate before
            // cameraSource is assigned.
            if(cameraContext==null)
            {throw new IllegalArgumentException("No context supplied.");}

            source.context=cameraContext;
            source.activity=this;

            if(facing!=Camera.CameraInfo.CAMERA_FACING_BACK&&facing!=Camera.CameraInfo.CAMERA_FACING_FRONT)
            {throw new IllegalArgumentException(SafeStringBuilder.concat("Invalid camera: ",facing));}

            source.facing=facing;

            // Each side must lie in 1 to 1000000 inclusive; a 1920 by 1080 display passes, while a
            // zero size from an unsized display is rejected.
            if(dstWidth<=0||dstWidth>1000000||dstHeight<=0||dstHeight>1000000)
            {throw new IllegalArgumentException(SafeStringBuilder.concatSize("Invalid preview size: ",dstWidth,"x",dstHeight));}

            source.requestedPreviewWidth =dstWidth;
            source.requestedPreviewHeight=dstHeight;
            source.requestedFps=15.0f;

            if(autoFocus)source.focusMode=Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            else         source.focusMode=null;

            if(useFlash)source.flashMode=Camera.Parameters.FLASH_MODE_TORCH;
            else        source.flashMode=null;

            // The runnable is an inner instance of this source and wraps the detector;
            // CameraSourcePreview.startCameraSource later runs it on its own thread.
            source.frameProcessor=source.new FrameProcessingRunnable(barcodeDetector);

            // The field is set only after every option is filled in, so onResume never sees a
            // partly configured source.
            cameraSource=source;
        }
        else
        {
            Log.w(LOG_TAG,"Camera permission is not granted. Requesting permission");

            final String[] permissions=new String[]{Manifest.permission.CAMERA};

            // The main screen explains the camera before it starts the scanner, so the request is
            // made even when a rationale is due. Code 2 identifies it in the permission result.
            PermissionHelper.requestPermissions(this,permissions,2);
        }
    }

    /**
     * An empty grantResults array, which comes from an interrupted request, or a denial leaves the
     * activity without a camera source.
     */
    @Override public void
    onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        // Once the camera is granted, onCreate runs again and builds the camera source.
        if(requestCode==2&&grantResults.length!=0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {recreate();}
    }

    @Override public void
    onDestroy()
    {
        super.onDestroy();

        // Release goes through the preview's reference, which onResume sets, and the reference is
        // cleared afterwards so it is not released a second time.
        if(preview!=null)
        {
            if(preview.cameraSource!=null)
            {
                preview.cameraSource.release();
                preview.cameraSource=null;
            }
        }
    }

    @Override public void
    onPause()
    {
        super.onPause();

        if(preview!=null)
        {
            // stop keeps the source, so the next onResume can restart it; only onDestroy releases
            // it.
            if(preview.cameraSource!=null)preview.cameraSource.stop();
        }
    }

    @Override public void
    onResume()
    {
        super.onResume();

        // The Play services status is checked again on every resume, not only once.
        int code=GoogleApiAvailability.getInstance().
                 isGooglePlayServicesAvailable(getApplicationContext());

        // Any status other than SUCCESS shows the Play services dialog with request code 9001, if
        // there is one, and the camera start below still runs.
        if(code!=ConnectionResult.SUCCESS)
        {
            final int requestCode=9001;
            Dialog dialog=GoogleApiAvailability.getInstance().getErrorDialog(this,code,requestCode);
            // A status the user cannot resolve has no dialog.
            if(dialog!=null)dialog.show();
        }

        if(cameraSource!=null)
        {
            try{
                preview.cameraSource =cameraSource;
                // startRequested lets the preview start the camera now if its surface exists, or
                // later from surfaceCreated or onLayout when it does not.
                preview.startRequested=true;

                preview.startCameraSource();
            }
            catch(IOException ioe){
                // After an IOException the source is released and dropped, so later resumes skip
                // the camera start entirely.
                Log.e(LOG_TAG,"Unable to start camera source.",ioe);
                cameraSource.release();
                cameraSource=null;
            }
        }
    }

    @Override public void
    onBarcodeDetected(Barcode barcode)
    {
        Intent intent=new Intent();
        // The displayed value is parsed as a URI, and the caller reads it with getData; the first
        // detection ends the activity.
        intent.setData(Uri.parse(barcode.displayValue));
        setResult(RESULT_OK,intent);
        finish();
    }
}
