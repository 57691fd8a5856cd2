/*
 * Runs the About screen, which shows the app version, a feedback address, a hidden
 * developer-channel toggle and a diagnostics switch. Both toggles write through the shared
 * prefs/editor pair into the default shared preferences. The long-press handler flips "firetv.dev"
 * and then calls updateVersionText, which reads the same key to pick the version colour. The
 * diagnostics listener depends on analytics, which onResume assigns, so it only works after the
 * activity has resumed at least once.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.ActivityBase;
import app.status.AdTracker;
import app.firetv.listeners.AboutClickListener;
import app.firetv.listeners.SnackbarCallback;
import strings.SafeStringBuilder;

public class AboutActivity extends ActivityBase {

    public View snackbarAnchor;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public TextView versionText;
    public Switch diagnosticsSwitch;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor = prefs.edit();
        snackbarAnchor = findViewById(R.id.snackbarPositionBottom);
        versionText= findViewById(R.id.textView_about_version);

        // The shown text is the label string followed directly by the mail address, with no
        // separator added here.
        TextView tvWeb = findViewById(R.id.textView_adress);
        tvWeb.setText(getResources().getString(R.string.adress) + getResources().getString(R.string.feedback_mail_address));

        ImageView imageViewIcon = findViewById(R.id.imageViewIcon);
        imageViewIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String dev;
                // The key defaults to false, so the first long press on a fresh install enables
                // the developer channel and the next one disables it.
                if(!prefs.getBoolean("firetv.dev", false)) {
                    editor.putBoolean("firetv.dev", true);
                    dev = getResources().getString(R.string.dev_channel_enable);
                }
                else{
                    editor.putBoolean("firetv.dev", false);
                    dev = getResources().getString(R.string.dev_channel_disable);
                }
                // commit writes synchronously, so the updateVersionText call that follows already
                // reads the new flag from prefs and colours the version to match.
                editor.commit();
                updateVersionText();

                // The snackbar attaches to the bottom anchor view; LENGTH_LONG is replaced by the
                // explicit 3000 ms set on the next lines.
                com.google.android.material.snackbar.Snackbar snack = com.google.android.material.snackbar.Snackbar.make(snackbarAnchor, dev, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
                snack.setActionTextColor(Color.WHITE);
                snack.setDuration(3000);
                snack.addCallback(new SnackbarCallback(AboutActivity.this));
                snack.setAction(getResources().getString(R.string.ok), new AboutClickListener(AboutActivity.this));
                View snackView = snack.getView();
                snackView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                TextView textView = snackView.findViewById(R.id.snackbar_text);
                // Hands the message view, white, the value 4 and the snackbar to
                // AppHelpers.styleTextAndShow; no other line here calls show on this snackbar.
                AppHelpers.styleTextAndShow(textView, Color.WHITE, 4, snack);

                // Returning true marks the long press as consumed.
                return true;
            }
        });

        // Analytics
        diagnosticsSwitch = findViewById(R.id.switch_diagnostics);

        // A missing key counts as enabled, so diagnostics start on until the user turns the switch
        // off.
        boolean diagnosticsState = prefs.getBoolean("diagnosticsEnabled", true);
        // The checked state is set before the listener is attached, so this call does not run the
        // listener while analytics is still null in onCreate.
        diagnosticsSwitch.setChecked(diagnosticsState);
        diagnosticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    editor.putBoolean("diagnosticsEnabled", true);
                    analytics.setAnalyticsCollectionEnabled(true);
                }
                else {
                    editor.putBoolean("diagnosticsEnabled", false);
                    analytics.setAnalyticsCollectionEnabled(false);
                }
                // Commits the change right away so the choice survives even if the activity is
                // destroyed soon after.
                editor.commit();
            }
        });

        // EO Analytics

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor = prefs.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("AboutActivityDestroy", "This Activity was destroyed");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button opens MainActivity with CLEAR_TOP, which finishes activities stacked
            // above an existing MainActivity instead of adding a second one.
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("AboutActivityPause", "This Activity was paused");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("AboutActivityResume", "This Activity was resumed");

        // Fetched on every resume, so analytics is set before the user can touch the diagnostics
        // switch.
        analytics = FirebaseAnalytics.getInstance(this);

        // Refreshes the version line each time the screen returns, picking up the current
        // "firetv.dev" value.
        updateVersionText();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i("AboutActivityStop", "This Activity was stopped");
    }

    /**
     * Both branches write the same text; only the colour differs, colorDevInfo when the developer
     * flag is set and colorDark otherwise.
     */
    public final void updateVersionText() {
        if(prefs.getBoolean("firetv.dev", false)) {
            versionText.setText("Version: " + getPackageVersion());
            versionText.setTextColor(getResources().getColor(R.color.colorDevInfo));
        }
        else {
            versionText.setText("Version: " + getPackageVersion());
            versionText.setTextColor(getResources().getColor(R.color.colorDark));
        }
    }

    private String getPackageVersion() {
        PackageInfo info = null;
        // AdTracker.appContext is used right below, so it is initialised first.
        AdTracker.init(this);
        try {
            info = AdTracker.appContext.getPackageManager().getPackageInfo(AdTracker.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to "?"
        }
        // The result is versionName, a dot, then versionCode: name "2.1" with code 45 gives
        // "2.1.45", shown as "Version: 2.1.45". If the package lookup fails, info stays null and
        // the result is "?".
        return SafeStringBuilder.newBuilder("").append(info != null ? info.versionName + "." + info.versionCode : "?").toString();
    }
}
