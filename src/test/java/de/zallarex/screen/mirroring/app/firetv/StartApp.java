/*
 * Runs one of the app's activities, or its mirroring service, inside Robolectric so it can be seen
 * without a device, choosing the target from the activity system property. A service is only
 * created and started, and then the notifications it posted are printed. An activity gets an
 * intent that carries the optional dial property as the DIAL extra, is driven through setup, and
 * has its main looper drained. Its decor view tree is then walked for texts and page URLs and
 * drawn into a bitmap that is saved as a PNG.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import de.zallarex.screen.mirroring.app.firetv.barcodereader.BarcodeCaptureActivity;
import de.zallarex.screen.mirroring.app.firetv.util.MirroringService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part for one entry point. Run as
 * mvn -q test -Dtest=StartApp -Dactivity=MainActivity (or TvActivity [-Ddial='{json}'], AboutActivity,
 * IntroActivity, BarcodeCaptureActivity, MirroringService). Prints the texts on screen and writes
 * target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With no -Dactivity given, MainActivity is started.
        String name = System.getProperty("activity", "MainActivity");
        if (name.equals("MirroringService")) {
            // A service has no window to draw, so the method returns before the screenshot;
            // startCommand(0, 1) hands flags 0 and start id 1 to onStartCommand after create().
            Robolectric.buildService(MirroringService.class).create().startCommand(0, 1);
            System.out.println("MirroringService started: notification "
                    + shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications());
            return;
        }
        // BarcodeCaptureActivity lives in the barcodereader subpackage, so it is picked by class.
        // Any other name is looked up in this test's own package: an unknown name makes
        // Class.forName throw ClassNotFoundException, and a class that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> type = name.equals("BarcodeCaptureActivity") ? BarcodeCaptureActivity.class
                : Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        // the device's name, as a Fire TV has it set
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Fire TV");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Without -Ddial the extra is left out altogether rather than set to an empty string.
        if (System.getProperty("dial") != null) {
            intent.putExtra("com.amazon.extra.DIAL_PARAM", System.getProperty("dial"));
        }
        // setup() runs create, start, postCreate, resume and visible, so the window and its decor
        // view exist when they are read below.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the activity posted to the main looper during setup, so text set by posted
        // work is on screen before printing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(root);
        // The decor view may not have been laid out, and createBitmap rejects a zero width. In
        // that case the view is measured and laid out at a fixed 480 by 800 pixels.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws FileNotFoundException.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screens/" + name + ".png");
    }

    /**
     * Walks the tree depth first in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // For a WebView, only the URL of its page is printed; getUrl gives null when nothing has
        // been loaded.
        if (view instanceof android.webkit.WebView) {
            System.out.println("page: " + ((android.webkit.WebView) view).getUrl());
        }
        // Button and EditText are TextView subclasses, so their labels and contents print too.
        // Views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
