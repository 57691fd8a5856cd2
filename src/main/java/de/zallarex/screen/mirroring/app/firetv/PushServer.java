/*
 * Mirrors the screen into an ImageReader on a dedicated handler thread, turns each image into a
 * JPEG and stores it in the shared frame field under the server's monitor. Every HTTP request gets
 * its own FrameStream, which waits on that monitor until frame differs from the last one it sent,
 * then emits it as one multipart part. stop releases the display, reader and thread, then wakes
 * waiting streams so they end.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The fallback ("Supermode off") stream: the projection draws into an ImageReader, each image is
 * compressed to JPEG, and every HTTP client gets the frames as a multipart (MJPEG) stream.
 */
public class PushServer extends NanoHTTPD implements ImageReader.OnImageAvailableListener {

    public final int width;
    public final int height;
    public final HandlerThread thread = new HandlerThread("PushServer");
    public final ImageReader imageReader;
    public final VirtualDisplay virtualDisplay;
    // the latest frame as JPEG, null until the first one
    public byte[] frame;

    public PushServer(MediaProjection projection, int width, int height, int dpi) {
        // any free port; getListeningPort() tells which once started
        super(0);
        this.width = width;
        this.height = height;
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // With two buffers, acquireLatestImage can drop stale images instead of queueing them.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this, handler);
        // recent Android versions want a callback before the display is made
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        virtualDisplay = projection.createVirtualDisplay("PushServer", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // rows may be padded beyond the width
        Image.Plane plane = image.getPlanes()[0];
        // The buffer's rows are rowStride bytes long, so the bitmap must be that wide for
        // copyPixelsFromBuffer to fit; e.g. a stride of 4352 bytes at 4 bytes per pixel gives 1088
        // columns for a 1080-wide screen, cropped back to width below.
        Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        // The image is closed as soon as its pixels are copied, which frees one of the reader's
        // two buffers.
        image.close();
        publishFrame(Bitmap.createBitmap(padded, 0, 0, width, height));
    }

    public void publishFrame(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compression happens outside the lock so waiting streams are not held up by it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
        synchronized (this) {
            // Each publish stores a new array, and streams compare by reference, so every call
            // counts as a new frame.
            frame = jpeg.toByteArray();
            notifyAll();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The body has no known length and only ends when the stream returns -1, so it is sent
        // chunked.
        Response response = newChunkedResponse(Response.Status.OK, "multipart/x-mixed-replace; boundary=frame", new FrameStream());
        response.addHeader("Cache-Control", "no-cache");
        return response;
    }

    @Override
    public void stop() {
        super.stop();
        virtualDisplay.release();
        imageReader.close();
        thread.quitSafely();
        // Wakes streams blocked in read so they see isAlive() false now rather than after their
        // timeout.
        synchronized (this) {
            notifyAll();
        }
    }

    // One client's stream: each new frame becomes one part; it ends when the server stops.
    public class FrameStream extends InputStream {

        /**
         * Starting empty makes the first read fetch a frame at once.
         */
        private byte[] part = new byte[0];
        private int pos;
        /**
         * Null at first, so a new stream waits while frame is also still null.
         */
        private byte[] sent;

        @Override
        public int read() {
            byte[] b = new byte[1];
            // Masking keeps a 0xFF byte from reading as -1, the end-of-stream value.
            return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (pos == part.length) {
                byte[] jpeg;
                synchronized (PushServer.this) {
                    try {
                        while (frame == sent && isAlive()) {
                            // The one-second timeout makes the loop recheck isAlive() even without
                            // a notify.
                            PushServer.this.wait(1000);
                        }
                    } catch (InterruptedException e) {
                        return -1;
                    }
                    if (!isAlive()) {
                        return -1;
                    }
                    // The frame is captured under the lock so the part built matches what was
                    // checked.
                    jpeg = sent = frame;
                }
                // For a 50000-byte JPEG the header ends in "Content-Length: 50000" plus a blank
                // line, and the part is header, JPEG and a closing CRLF.
                byte[] header = ("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes();
                part = new byte[header.length + jpeg.length + 2];
                System.arraycopy(header, 0, part, 0, header.length);
                System.arraycopy(jpeg, 0, part, header.length, jpeg.length);
                part[part.length - 2] = '\r';
                part[part.length - 1] = '\n';
                pos = 0;
            }
            // A part may span several calls; pos keeps the offset, and a new frame is fetched only
            // after the whole part is sent.
            int n = Math.min(len, part.length - pos);
            System.arraycopy(part, pos, b, off, n);
            pos += n;
            return n;
        }
    }
}
