/*
 * Shows a full-screen web receiver page in a WebView and steers it with parameters that a sender
 * passes in the launch intent. onCreate collects the Wi-Fi IPv4 address, a readable model name and
 * the device name, sets up the WebView, and loads the base receiver URL with those values as query
 * parameters. It then feeds its own intent through onNewIntent, which parses the JSON DIAL extra.
 * handleDialParams chooses one of four outcomes: reload the WebView for a mirror session, hand off
 * to an external browser, reload the WebView for a push server, or hide the WebView. The remote
 * fields are overwritten on every intent, and onDestroy tears the WebView down and nulls it.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.status.AdTracker;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TvActivity extends Activity {

    /**
     * The WebView is assigned in onCreate and set to null in onDestroy. The delayed runnables
     * check for null because they can fire after the teardown.
     */
    private WebView webView;

    private View snackbarAnchor;

    private static final String TAG = TvActivity.class.getName();

    /**
     * This is the base for every URL that the WebView or the external browser loads.
     */
    private String receiverUrl = "https://receiver-host.example/receiver";
    /**
     * modelName is set only when Build.MODEL starts with "AFT". On other devices it stays empty
     * and is sent as an empty fm parameter.
     */
    private String modelName   = "";
    private String deviceName  = "";
    private String localIp     = "";

    /**
     * These four fields hold values from the most recent DIAL parameters. handleDialParams
     * replaces them each time an intent arrives.
     */
    private String  remoteIp   = "";
    private String  remotePort = "";
    private String  sessionId  = "";
    private boolean mirrorFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        webView          = findViewById(R.id.webView);
        snackbarAnchor   = findViewById(R.id.snackbarPositionBottom);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be set before the Wi-Fi lookup below, which reaches the system service through
        // AdTracker.appContext.
        AdTracker.appContext = this;

        // IP address
        int ip = ((WifiManager)AdTracker.appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        // The Wi-Fi address is stored low byte first, so the bytes are taken from least to most
        // significant. For example, 0x0100A8C0 becomes 192.168.0.1. When there is no Wi-Fi
        // connection the value is 0, which gives 0.0.0.0.
        localIp = String.format("%d.%d.%d.%d", (ip & 0xFF), ((ip >> 8) & 0xFF), ((ip >> 16) & 0xFF), ((ip >> 24) & 0xFF));

        WebSettings webSettings = webView.getSettings();

        // Device information
        String amazonDeviceId = Build.MODEL;
        // Known model codes are mapped to readable names. Any other "AFT" code falls through to
        // the else branch and is sent as the raw code.
        if (!TextUtils.isEmpty(amazonDeviceId) && amazonDeviceId.startsWith("AFT")) {
            if (amazonDeviceId.equals("AFTBU001")) {
                modelName = "AmazonBasics HD/FHD (2020)";
            } else if (amazonDeviceId.equals("AFTPR001")) {
                modelName = "AmazonBasics 4K (2020)";
            } else if (amazonDeviceId.equals("AFTTIFF55")) {
                modelName = "Onida HD/FHD (2020)";
            } else if (amazonDeviceId.equals("AFTWI001")) {
                modelName = "ok 4K (2020)";
            } else if (amazonDeviceId.equals("AFTDCT31")) {
                modelName = "Insignia/Toshiba 4K UHD (2020)";
            } else if (amazonDeviceId.equals("AFTLE")) {
                modelName = "Onida HD (2019)";
            } else if (amazonDeviceId.equals("AFTEUFF014")) {
                modelName = "Grundig OLED 4K (2019)";
            } else if (amazonDeviceId.equals("AFTEU014")) {
                modelName = "Grundig Vision 7, 4K (2019)";
            } else if (amazonDeviceId.equals("AFTSO001")) {
                modelName = "JVC 4K (2019)";
            } else if (amazonDeviceId.equals("AFTEU011")) {
                modelName = "Grundig Vision 6 HD (2019)";
            } else if (amazonDeviceId.equals("AFTKMST12")) {
                modelName = "Toshiba 4K (2018-2019)";
            } else if (amazonDeviceId.equals("AFTJMST12")) {
                modelName = "Insignia 4K (2018)";
            } else if (amazonDeviceId.equals("AFTBAMR311")) {
                modelName = "Toshiba HD (2018-2020)";
            } else if (amazonDeviceId.equals("AFTEAMR311")) {
                modelName = "Insignia HD (2018-2020)";
            } else if (amazonDeviceId.equals("AFTRS")) {
                modelName = "Element 4K (2017)";
            } else if (amazonDeviceId.equals("AFTSS")) {
                modelName = "Fire TV Stick Lite (Gen 1)";
            } else if (amazonDeviceId.equals("AFTM")) {
                modelName = "Fire TV Stick (Gen 1)";
            } else if (amazonDeviceId.equals("AFTT")) {
                modelName = "Fire TV Stick (Gen 2)";
            } else if (amazonDeviceId.equals("AFTSSS")) {
                modelName = "Fire TV Stick (Gen 3)";
            } else if (amazonDeviceId.equals("AFTMM")) {
                modelName = "Fire TV Stick 4K";
            } else if (amazonDeviceId.equals("AFTB")) {
                modelName = "Fire TV (Gen 1)";
            } else if (amazonDeviceId.equals("AFTS")) {
                modelName = "Fire TV (Gen 2)";
            } else if (amazonDeviceId.equals("AFTN")) {
                modelName = "Fire TV (Gen 3)";
            } else if (amazonDeviceId.equals("AFTA")) {
                modelName = "Fire TV Cube (Gen 1)";
            } else if (amazonDeviceId.equals("AFTR")) {
                modelName = "Fire TV Cube (Gen 2)";
            } else {
                modelName = amazonDeviceId;
            }
        }
        // Falls back to the Bluetooth name when no device name is set. Both lookups can return
        // null, and then the name stays empty.
        deviceName = Settings.Global.getString(getContentResolver(), "device_name");
        // The Bluetooth name is used only when the global device name is missing.
        if (deviceName == null) {
            deviceName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
        }
        if (deviceName == null) {
            deviceName = "";
        }

        // Webview settings
        // -- JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);

        // -- Mixed content
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // -- Layout
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);

        // Webview actions
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                // Serve for favicon.ico
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                        InputStream is = view.getContext().getAssets().open("favicon.ico");

                        return new WebResourceResponse("image/png", null, new BufferedInputStream(is));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // Serve for favicon.ico
                String path = request.getUrl().getPath();

                // Unlike the string overload, this matches only a path ending in "favicon.ico",
                // and the match is case-sensitive.
                if (path.endsWith("favicon.ico")) {
                    try {
                        InputStream is = view.getContext().getAssets().open("favicon.ico");

                        return new WebResourceResponse("image/png", null, new BufferedInputStream(is));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;   // Don't override shouldOverrideUrlLoading
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                // Focus moves to the WebView after each page load so that key input from the
                // remote reaches the page.
                view.requestFocus(View.FOCUS_DOWN);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Log.d(TAG, "[ckr] onReceivedError: " + rerr.toString());
                super.onReceivedError(view, req, rerr);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This legacy overload only logs the error and does not call super.
                Log.d(TAG, "[ckr] onReceivedError: " + description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // This is the counterpart of the hide in handleDialParams: a WebView hidden there
                // becomes visible again once any later page reports 100% progress.
                if (progress == 100 && webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The background has an alpha of 1 out of 255, which is almost fully transparent black.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Load webpage of webview
        webView.loadUrl(receiverUrl + "?h=1&r=firetv" + "&fip=" + localIp + "&fm=" + Uri.encode(modelName) + "&fn=" + Uri.encode(deviceName));

        // The launch intent goes through the same path as later intents. Any DIAL parameters it
        // carries therefore replace the default page that was just requested.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the newest intent rather than the one that started the
        // activity.
        setIntent(intent);

        String dialParamStr = intent.getStringExtra("com.amazon.extra.DIAL_PARAM");

        // Without the extra, nothing changes and the default receiver page stays loaded.
        if (dialParamStr != null) {
            try {
                JSONObject dialParams = new JSONObject(dialParamStr);
                handleDialParams(dialParams);
            } catch (JSONException e) {
                e.printStackTrace();

                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setCancelable(true);
                    alert.setTitle(getString(R.string.connect_error_title));
                    alert.setMessage(getString(R.string.connect_error_msg));

                    // Add the buttons
                    alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Ok
                        }
                    });


                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });


                    alert.create().show();

                } catch (WindowManager.BadTokenException ex) {
                    Log.e(TAG, "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        super.onBackPressed();
    }

    /**
     * Handle the DIAL parameters and load the matching receiver URL in the WebView or in the Silk browser
     *
     * @param dialParams: DIAL parameters with the keys "ip", "p", "id" and "s"
     */
    private void handleDialParams(JSONObject dialParams) {
        // Missing keys give an empty string.
        remoteIp   = dialParams.optString("ip", "");
        remotePort = dialParams.optString("p",  "");
        sessionId  = dialParams.optString("id", "");

        // optBoolean treats a Boolean true or the string "true" as true. Anything else, including
        // a missing key, gives false.
        mirrorFlag = dialParams.optBoolean("s",  false);

        if (mirrorFlag) {
            // A mirror request with a session id stays in the WebView. Without a session id, it
            // goes to the external browser.
            if (!TextUtils.isEmpty(sessionId)) {
                // Use WebView for Mirror server
                String url = receiverUrl + "?h=1&r=firetv&s=chromeos&id=" + sessionId + "&fip=" + localIp + "&fm=" + Uri.encode(modelName) + "&fn=" + Uri.encode(deviceName);

                // Stopping first cancels the default page that onCreate may still be loading.
                webView.stopLoading();
                webView.loadUrl(url);
                // The Handler is created on the main thread, so the 15000 ms delay (15 seconds)
                // elapses there, and runOnUiThread then runs its task at once. The WebView is
                // shown after 15 seconds even if the page never reaches 100% progress.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null && webView.getVisibility() == View.GONE) {
                                    webView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }, 15000);
            } else {
                // In this branch sessionId is empty, so the URL carries an empty id and relies on
                // the remote ip and port.
                String url = receiverUrl + "?h=1&r=firetv" + "&id=" + sessionId + "&ip=" + remoteIp+ "&p=" + remotePort + "&fip=" + localIp + "&fm=" + Uri.encode(modelName) + "&fn=" + Uri.encode(deviceName);
                Uri uri = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage limits the intent to that one package. If the package is not
                // installed, startActivity throws ActivityNotFoundException.
                browserIntent.setPackage("com.amazon.cloud9");
                try {
                    startActivity(browserIntent);

                    // The activity finishes only after the handoff succeeds. On failure it stays
                    // open behind the dialog.
                    finish();
                } catch (ActivityNotFoundException e) {
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);

                        alert.setCancelable(true);
                        alert.setTitle(getString(R.string.no_silk_title));
                        alert.setMessage(getString(R.string.no_silk_msg));

                        // Add the buttons
                        alert.setPositiveButton(getString(R.string.no_silk_btn_install), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // This asks the app store to open the page for the missing
                                // package. If nothing can handle the URI, the error is ignored and
                                // the activity remains open.
                                Uri uri = Uri.parse("amzn://apps/android?p=com.amazon.cloud9");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                try {
                                    startActivity(browserIntent);
                                } catch (ActivityNotFoundException e2) {}
                            }
                        });
                        alert.setNegativeButton(getString(R.string.no_silk_btn_exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Exit and cancel both close the activity, because without the
                                // browser this path has nothing to show.
                                finish();
                            }
                        });


                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });


                        alert.create().show();

                    } catch (WindowManager.BadTokenException ex) {
                        Log.e(TAG, "Fail to display Dialog (BadTokenException)");
                    }
                }
            }
        } else if (!TextUtils.isEmpty(remoteIp) && !TextUtils.isEmpty(remotePort)) {
            // Use WebView for Push server
            String url = receiverUrl + "?ip=" + remoteIp + "&p=" + remotePort + "&h=1&r=firetv" + "&fip=" + localIp + "&fm=" + Uri.encode(modelName) + "&fn=" + Uri.encode(deviceName);

            webView.stopLoading();
            webView.loadUrl(url);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null && webView.getVisibility() == View.GONE) {
                                webView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 15000);
        } else {
            // When there is neither a mirror request nor a complete ip and port, the WebView is
            // hidden. The onProgressChanged callback shows it again after the next page finishes
            // loading.
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * The lifecycle callbacks from here to onStop only call through to super. They add no
     * behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping the load and detaching both clients first keeps WebView callbacks from reaching
        // this activity after it is destroyed. Setting the field to null makes any pending
        // 15-second runnable skip its visibility change.
        if (webView != null) {
            webView.stopLoading();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
