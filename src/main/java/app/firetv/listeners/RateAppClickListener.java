package app.firetv.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;
import app.status.AdTracker;

public class RateAppClickListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public RateAppClickListener(MainActivityBase mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v)
    {
        // Called on the shared application context before the store choice below, so AdTracker is
        // set up by the time useAmazonStore() is asked.
        AdTracker.init(MainActivityBase.appContext);
        if (AdTracker.useAmazonStore()) {
            Uri uri = Uri.parse("amzn://apps/android?p=de.zallarex.castbrowserfiretv.pro&referrer=utm_source%3D2k-mir-f-f-vtc-f-f");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once it is left; NEW_DOCUMENT
            // together with MULTIPLE_TASK opens it as a separate task each time.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                // no store app available => do nothing
            }

        } else
        {
            String addStr;
            // The referrer suffix depends only on whether checkPiracy is set, and it is appended
            // unchanged to both the market link and the web link below.
            if (activity.checkPiracy) {
                addStr = "&referrer=utm_source%3D2k-mir-f-p-vtc-f-p";
            }else
            {
                addStr = "&referrer=utm_source%3D2k-mir-f-f-vtc-f-p";
            }

            Uri uri = Uri.parse("market://details?id=de.zallarex.video.tv.cast.browser.firetv.pro"   + addStr);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException googlePlayStoreNotInstalledException) // sorry, no google play store installed
            {
                Uri uri1 = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.video.tv.cast.browser.firetv.pro" + addStr);
                // AdTracker is told only on this fallback path, before the browser is tried.
                AdTracker.onPlayStoreMissing(MainActivityBase.appContext);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri1));
                } catch (ActivityNotFoundException webbrowserNotFoundException) // sorry, no webbrowser installd
                {
                    try {
                        // The dialog is built on the shared appContext rather than this listener's
                        // activity; if that context cannot host a window, show() throws
                        // BadTokenException, which is only logged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.appContext);
                        builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title)).setMessage( activity.getResources().getString(R.string.no_browser_installed_msg))
                                .setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                    }
                                });
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "Fail to display Dialog (BadTokenException)");
                    }
                }
            }
        }
    }
}
