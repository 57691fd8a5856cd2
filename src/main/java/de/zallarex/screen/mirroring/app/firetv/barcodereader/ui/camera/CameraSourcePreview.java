/*
 * Lays out a SurfaceView that shows the camera preview and opens the camera once two conditions
 * hold together: a start was requested and the surface exists. startRequested is set by the
 * activity in onResume, and surfaceAvailable by the surface callbacks; startCameraSource is called
 * from onResume, from each layout pass and from surfaceCreated, and only a call that sees both
 * flags true does work. A successful start clears startRequested, so later layout passes do
 * nothing. Layout scales the single child so the preview fills the view with its aspect ratio kept
 * and centers the overflow. If the camera cannot be opened, an error dialog is shown and the
 * scanning activity finishes.
 */
package de.zallarex.screen.mirroring.app.firetv.barcodereader.ui.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

import java.io.IOException;

import camera.CameraSource;

public class CameraSourcePreview extends ViewGroup
{
    /**
     * The context is used for the orientation lookup in isPortraitMode.
     */
    public Context      context   ;
    public CameraSource cameraSource;

    /**
     * startRequested is cleared after a successful start; surfaceAvailable follows the surface's
     * creation and destruction.
     */
    public boolean startRequested;
    public boolean surfaceAvailable;

    public SurfaceView surfaceView;

    //==============================================================================================
    // Interface
    //==============================================================================================

    public
    CameraSourcePreview(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        this.startRequested =false;
        this.surfaceAvailable=false;
        // The surface view is the only child this view adds, and its callback drives
        // surfaceAvailable.
        this.surfaceView=new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceCallback());
        this.addView(this.surfaceView);
    }

    @SuppressWarnings({"MissingPermission","WrongCall"})
    @Override public void
    onLayout(boolean changed,int left,int top,int right,int bottom)
    {
        // A 320 by 240 fallback applies until the camera source reports a preview size.
        int width =320;
        int height=240;

        if((cameraSource!=null)&&(cameraSource.previewSize!=null))
        {
            Size size =cameraSource.previewSize;
                width =size.getWidth();
                height=size.getHeight();
        }

        // Swap width and height sizes when not in portrait mode
        if(!isPortraitMode()){int temp=width;width=height;height=temp;}

        int layoutWidth  =right -left;
        int layoutHeight =bottom-top;

        // The axes are crossed on purpose: in portrait, with no swap, the view width is divided by
        // the camera height.
        float widthRatio =layoutWidth /(float)height;
        float heightRatio=layoutHeight/(float)width;

        // Scales the children to fill the view and centers the overflowing side.
        int xOffset;
        int yOffset;
        // Example with preview 640 by 480 in portrait and a 1080 by 1920 view: widthRatio is
        // 1080/480 = 2.25 and heightRatio is 1920/640 = 3.0, so the else branch gives scaledWidth
        // 1440, xOffset 180, and the child spans -180 to 1260 horizontally.
        if(widthRatio>heightRatio)
        {
            int scaledHeight=(int)(width*widthRatio);
            yOffset=(scaledHeight-layoutHeight)/2;
            layoutHeight=scaledHeight;
            xOffset=0;
        }
        else
        {
            int scaledWidth=(int)(height*heightRatio);
            xOffset=(scaledWidth-layoutWidth)/2;
            layoutWidth=scaledWidth;
            yOffset=0;
        }

        for(int i=0;i<getChildCount();++i){
            // Negative offsets push the child past this view's edges by equal amounts on both
            // sides, so the middle of the preview stays visible.
            getChildAt(i).layout(-xOffset,-yOffset,layoutWidth-xOffset,layoutHeight-yOffset);
        }

        // Every layout pass attempts a start, which covers the case where the surface and the
        // start request become ready in either order.
        try{
            startCameraSource();
        }
        catch(SecurityException se){
            Log.e("CameraSourcePreview","Do not have permission to start the camera",se);
        }
        catch(IOException e){
            Log.e("CameraSourcePreview","Could not start camera source.",e);
        }
    }

    //==============================================================================================
    // Camera
    //==============================================================================================

    public final void
    startCameraSource()throws IOException,SecurityException
    {
        // Any call made while either flag is false returns at once and leaves startRequested set
        // for a later attempt.
        if(startRequested&&surfaceAvailable)
        {
            CameraSource source=cameraSource;
            SurfaceHolder holder=surfaceView.getHolder();

            // The camera field is checked and assigned while holding the source's cameraLock.
            synchronized(source.cameraLock)
            {
                // An already open camera is left as it is, but startRequested is still cleared
                // below.
                if(source.camera==null)
                {
                    try{
                        source.camera=source.createCamera();
                        // The display surface is attached before startPreview, as the Camera API
                        // requires.
                        source.camera.setPreviewDisplay(holder);
                        source.camera.startPreview();
                    }
                    catch(RuntimeException|IOException e){
                        try{
                            // The dialog is built on MainActivityBase.activityContext, and a
                            // BadTokenException from a window that is gone is only logged.
                            AlertDialog.Builder builder=new AlertDialog.Builder(MainActivityBase.activityContext);
                            builder.setTitle(MainActivityBase.activityContext.getResources()
                                                   .getString(R.string.camera_error_title));
                            builder.setMessage(String.format(MainActivityBase.activityContext.getResources()
                                                   .getString(R.string.camera_error_msg),e.getMessage()));
                            builder.setCancelable(true);
                            builder.setPositiveButton(MainActivityBase.activityContext.getResources().getString(R.string.ok),
                                                   null);
                            builder.create().show();
                        }
                        catch(WindowManager.BadTokenException bte){
                            Log.e("OpenCameraSource","Fail to display Dialog (BadTokenException)");
                        }
                        // A null source marks the failure: it skips the thread start below and
                        // finishes the activity.
                        source=null;
                    }

                    if(source!=null)
                    {
                        // A new processing thread is created for each successful open and runs the
                        // frame processor built in the activity.
                        source.processingThread=new Thread(source.frameProcessor);
                        CameraSource.FrameProcessingRunnable processor=source.frameProcessor;
                        // active is set and waiters are woken under processor.lock before the
                        // thread starts.
                        synchronized(processor.lock)
                        {
                            processor.active=true;
                            processor.lock.notifyAll();
                        }
                        source.processingThread.start();
                    }
                }
            }

            // The camera could not be opened
            if(source==null)
            {
                // The activity finishes without setting a result, so its caller receives
                // RESULT_CANCELED.
                cameraSource.activity.finish();
                return;
            }

            startRequested=false;
        }
    }

    public final boolean
    isPortraitMode()
    {
        // Orientations other than landscape and portrait, such as undefined, fall through to
        // false.
        int orientation=context.getResources().getConfiguration().orientation;

        if(orientation==Configuration.ORIENTATION_LANDSCAPE){
            return false;
        }
        if(orientation==Configuration.ORIENTATION_PORTRAIT){
            return true;
        }

        Log.d("CameraSourcePreview","isPortraitMode returning false by default");
        return false;
    }

    //==============================================================================================
    // Surface callback
    //==============================================================================================

    public class SurfaceCallback implements SurfaceHolder.Callback
    {
        @Override public void
        surfaceCreated(SurfaceHolder surface)
        {
            // The flag is set before the start attempt so that this same call can open the camera.
            surfaceAvailable=true;
            try{
                startCameraSource();
            }
            catch(SecurityException se){
                Log.e("CameraSourcePreview","Do not have permission to start the camera",se);
            }
            catch(IOException e){
                Log.e("CameraSourcePreview","Could not start camera source.",e);
            }
        }

        @Override public void
        surfaceDestroyed(SurfaceHolder surface)
        {
            // Later start calls do nothing until a new surface exists; the camera itself is not
            // stopped here.
            surfaceAvailable=false;
        }

        @Override public void
        surfaceChanged (SurfaceHolder holder,int format,int width,int height)
        {}
    }
}
