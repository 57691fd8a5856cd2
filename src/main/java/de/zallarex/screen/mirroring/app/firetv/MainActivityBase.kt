/*
 * Holds one mirroring session's state in public fields and static companion members that the
 * listener classes read and write. A session runs from connect() through
 * deviceListener.onDeviceReady and requestScreenCapture to onActivityResult, which starts
 * MirroringService and posts ForegroundStartRunnable with the permission answer.
 * onProjectionResult then either subscribes to the signalling node mirrorId and arms the watchdog
 * (Supermode), or, like fallBackToPushStream, starts the push projection, which onProjectionReady
 * serves through PushServer before launching the receiver with IP and port. stopCapture,
 * stopServer and closeDialApp end a session. closeWebRtc must run while mirrorId still names the
 * node it subscribed to.
 */
package de.zallarex.screen.mirroring.app.firetv

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.firetv.listeners.*
import app.status.AdTracker
import app.status.AppConfig
import app.status.CrashReportingHandler
import com.connectsdk.core.AppInfo
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import com.connectsdk.service.capability.Launcher
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.LaunchSession
import com.google.android.gms.measurement.internal.AppHelpers
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import compat.PermissionHelper
import de.zallarex.screen.mirroring.app.firetv.barcodereader.BarcodeCaptureActivity
import de.zallarex.screen.mirroring.app.firetv.util.MirroringService
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import widget.ValueToggle
import java.io.IOException

/**
 * The main screen: panels, settings, TV discovery and the mirroring session (WebRTC with signalling
 * through the database, the push stream as fallback). MainActivity adds billing and ads through the
 * hooks below.
 */
abstract class MainActivityBase : Activity() {

    companion object {
        const val TAG = "de.zallarex.screen.mirroring.app.firetv.MainActivityBase"
        const val REQUEST_PROJECTION = 1
        // the camera permission and the QR scanner's result share this code
        const val REQUEST_QR = 29
        // the receiver's DIAL name on the TV
        const val DIAL_APP_ID = "de.zallarex.screen.mirroring.app.firetv"
        /**
         * 15 s in milliseconds; armWatchdog posts the watchdog this far ahead.
         */
        const val WATCHDOG_MS = 15000L

        // the live activity: it hosts every dialog
        @JvmField var appContext: Context? = null
        @JvmField var activityContext: Context? = null
        @JvmField var instance: MainActivityBase? = null
        /**
         * True from a launch until stopCapture; updateLayoutState counts it as busy.
         */
        @JvmField var castingActive = false
        @JvmField var audioEnabled = false
        /**
         * Written only by AppLifecycleListener in this class.
         */
        @JvmField var inBackground = false
        @JvmField var serviceRunning = false
        @JvmField var rotationAllowed = false
        // the projection of the push stream (Supermode off)
        @JvmField var mediaProjection: MediaProjection? = null

        @JvmStatic
        fun navigateBack(activity: MainActivityBase) {
            activity.showMainView()
        }

        @JvmStatic
        fun exitApp(activity: MainActivityBase) {
            // Stops the push stream and its projection, then the WebRTC session and the service,
            // then closes the receiver on the TV, and finishes the activity.
            activity.stopServer()
            activity.stopCapture()
            activity.closeDialApp()
            activity.finish()
        }

        // launches the receiver on the TV with this session's id, once confirmed
        @JvmStatic
        fun startPendingLaunch(activity: MainActivityBase) {
            // Returns unless a launch is pending, and clears the flag before launching, so a
            // second call launches nothing.
            if (!activity.launchPending) {
                return
            }
            activity.launchPending = false
            // s is true here. The push launch in onProjectionReady sends s false with ip and port
            // instead of id.
            activity.launchReceiver(JSONObject().put("s", true).put("id", activity.mirrorId), LaunchSessionListener(activity))
            castingActive = true
            // closeWebRtc dismisses this progress dialog.
            activity.progressDialog = ProgressDialog(activity)
            activity.progressDialog!!.setMessage(activity.getString(R.string.main_connecting))
            activity.progressDialog!!.show()
            // From here the session has WATCHDOG_MS until the first signalling message.
            activity.armWatchdog()
            activity.updateLayoutState()
        }

        // shows or hides the settings
        @JvmStatic
        fun toggleSettings(activity: MainActivityBase) {
            // The panel's visibility is the only state: a visible panel is hidden, a gone or
            // invisible one is shown, and the show and hide buttons swap.
            val show = activity.settingsPanel!!.visibility != View.VISIBLE
            activity.settingsPanel!!.visibility = if (show) View.VISIBLE else View.GONE
            activity.findViewById<View>(R.id.showSettingsButton)!!.visibility = if (show) View.GONE else View.VISIBLE
            activity.findViewById<View>(R.id.hideSettingsButton)!!.visibility = if (show) View.VISIBLE else View.GONE
        }

        // the device list changed
        @JvmStatic
        fun onDevicesChanged(activity: MainActivityBase) {
            activity.updateDeviceRow()
        }

        // every third use asks for a rating, until the user has answered
        @JvmStatic
        fun handleUsesCountChanged(activity: MainActivityBase) {
            // Example: usesCount 6 with ratingRemindLater asks for a review; 7 does not.
            // ReviewCompleteListener receives the request's result.
            if (activity.ratingRemindLater && activity.usesCount % 3 == 0) {
                activity.reviewManager!!.requestReviewFlow().addOnCompleteListener(ReviewCompleteListener(activity))
            }
        }

        @JvmStatic
        fun recordLinkVisit(activity: MainActivityBase) {
            // Logged only when analytics exists, which means diagnostics were enabled at onCreate.
            activity.analytics?.logEvent("receiver_store_link", null)
        }

        // a free user touched a Pro setting
        @JvmStatic
        fun showUpgradeHint(activity: MainActivityBase) {
            // The snackbar is posted to the UI thread, so this may be called from any thread.
            activity.runOnUiThread(UpgradeSnackbarRunnable(activity))
        }

        // drops the tokens every browser sends
        @JvmStatic
        fun shortenUserAgent(activity: MainActivityBase, userAgent: String): String {
            // Each match takes the spaces after it too, and trim() removes what is left at the
            // ends. Example: "mozilla/5.0 (x11) safari/537.36" becomes "(x11)".
            return userAgent.replace(Regex("(mozilla/5\\.0|applewebkit/[0-9.]+|\\(khtml, like gecko\\)|safari/[0-9.]+) *"), "").trim()
        }

        @JvmStatic
        fun showSettings(activity: MainActivityBase, view: View?) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }

        @JvmStatic
        fun sendFeedbackMail(activity: MainActivityBase, message: String) {
            // A mailto: URI with ACTION_SENDTO lets only mail apps answer.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_mail_address)))
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + AdTracker.init(activity).appVersion)
            intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + Build.MANUFACTURER + " / " + Build.MODEL + ", " + AdTracker.instance.androidVersion)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.no_browser_installed_title)
                    .setMessage(R.string.no_browser_installed_msg)
                    .setPositiveButton(R.string.ok, NoOpDialogClickListener(activity))
                    .show()
            }
        }
    }

    /** Keeps inBackground in step with the process (through the generated adapter). */
    class AppLifecycleListener : LifecycleObserver {
        /**
         * Both ON_START methods run on every start. ProcessLifecycleOwner sends ON_START and
         * ON_STOP for the whole process, not for this activity.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            inBackground = false
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppForegrounded() {
            Log.i(TAG, "app in foreground")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onMoveToBackground() {
            inBackground = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackgrounded() {
            Log.i(TAG, "app in background")
        }
    }

    // views
    @JvmField var contentView: View? = null
    @JvmField var rootView: View? = null
    @JvmField var connectedLayout: View? = null
    @JvmField var mirrorLayout: View? = null
    @JvmField var connectLayout: View? = null
    @JvmField var connectPanel: View? = null
    @JvmField var contentPanel: View? = null
    @JvmField var blockingPanel: View? = null
    @JvmField var overlayLayout: View? = null
    @JvmField var deviceRowLayout: View? = null
    @JvmField var settingsPanel: View? = null
    @JvmField var audioSwitch: CompoundButton? = null
    @JvmField var hdSwitch: CompoundButton? = null
    @JvmField var frameRateButton: ValueToggle? = null
    @JvmField var qualityToggle: ValueToggle? = null

    // state
    @JvmField var checkPiracy = false // Pro purchased
    @JvmField var purchaseSource = "" // where the running purchase started
    @JvmField var dialogShown = false
    /**
     * startPendingLaunch acts only while this is true and clears it; updateLayoutState counts it
     * as busy.
     */
    @JvmField var launchPending = false
    @JvmField var connecting = false // the TV is connecting
    @JvmField var projectionRequested = false // the screen-capture permission is asked
    @JvmField var errorReported = false
    @JvmField var adblockerDialogShown = false // the ad-blocker dialog is up
    @JvmField var fallbackActive = false // the fallback (push stream) is active
    @JvmField var supermodeEnabled = true // WebRTC mirroring
    @JvmField var watchdogArmed = false // the signalling watchdog is armed
    @JvmField var ratingRemindLater = true // remind later to rate
    @JvmField var usesCount = 0
    /**
     * The defaults match the stored defaults read in onCreate; the allowed values are the lists
     * given to the toggles there.
     */
    @JvmField var frameRate = 15
    @JvmField var resolution = 720
    @JvmField var displayWidth = 0
    @JvmField var displayHeight = 0
    /**
     * The signalling node of the current session. closeWebRtc removes the listener from this node,
     * so it must not change while a listener is attached.
     */
    @JvmField var mirrorId = ""
    @JvmField var userAgent = ""
    /**
     * Stays "Unknown" until a device is ready; onProjectionResult puts it into the launch dialog's
     * message.
     */
    @JvmField var receiverName = "Unknown"
    @JvmField var deviceIp = ""
    @JvmField var deviceManufacturer = "Unknown"
    /**
     * Prefills the support dialog once; showSupportDialog clears it.
     */
    @JvmField var supportMessage = ""

    // services
    @JvmField var prefsEditor: SharedPreferences.Editor? = null
    @JvmField var analytics: FirebaseAnalytics? = null
    @JvmField var reviewManager: ReviewManager? = null
    @JvmField var reviewInfo: ReviewInfo? = null
    @JvmField var progressDialog: ProgressDialog? = null

    // TV, push server, projection
    @JvmField var connectedDevice: ConnectableDevice? = null
    @JvmField var discoveryManager: DiscoveryManager? = null
    @JvmField var launchSession: LaunchSession? = null
    @JvmField var httpServer: PushServer? = null
    @JvmField var projectionManager: MediaProjectionManager? = null

    // signalling and WebRTC
    @JvmField var databaseReference: DatabaseReference? = null
    @JvmField var signalingReference: DatabaseReference? = null
    @JvmField var eglContext: EglBase.Context? = null
    @JvmField var audioDeviceModule: JavaAudioDeviceModule? = null
    @JvmField var peerConnectionFactory: PeerConnectionFactory? = null
    @JvmField var peerConnection: PeerConnection? = null
    @JvmField var videoSource: VideoSource? = null
    @JvmField var videoTrack: VideoTrack? = null
    @JvmField var audioTrack: AudioTrack? = null
    @JvmField var videoConstraints: MediaConstraints? = null
    @JvmField var audioConstraints: MediaConstraints? = null // the offer's constraints
    @JvmField var surfaceHelper: SurfaceTextureHelper? = null
    @JvmField var screenCapturer: ScreenCapturer? = null

    // the screen-capture permission's answer, kept for the fallback
    @JvmField var projectionResultCode = 0
    @JvmField var projectionData: Intent? = null
    // a session id read from the receiver's QR code
    @JvmField var scannedId: String? = null
    @JvmField var signalingListener: SignalingDataListener? = null

    /**
     * A main-thread handler for the watchdog and the delayed projection start; onDestroy drops
     * everything still queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lifecycleListener = AppLifecycleListener()
    /**
     * One runnable instance, so armWatchdog can remove the earlier posting before posting again.
     */
    private val watchdog = PendingResetRunnable(this)
    private var deviceRowAnimator: ValueAnimator? = null

    @JvmField val deviceListener: ConnectableDeviceListener = object : ConnectableDeviceListener {
        override fun onDeviceReady(device: ConnectableDevice) {
            // Acts only while connect() is waiting, so a ready event outside a connect attempt, or
            // a second one, does not ask for screen capture again. Name and IP are kept before the
            // request, because the launch dialog shows receiverName.
            if (connecting) {
                connecting = false
                receiverName = device.friendlyName
                deviceIp = device.ipAddress
                requestScreenCapture()
            }
        }

        override fun onDeviceDisconnected(device: ConnectableDevice) {
            updateDeviceRow()
        }

        override fun onConnectionFailed(device: ConnectableDevice, error: ServiceCommandError) {
            // A failed connect clears the chosen device, so the next connect() starts again from
            // the first discovered one.
            connecting = false
            connectedDevice = null
            updateLayoutState()
            showNetworkDialog()
        }
    }

    // discovery may call from any thread
    private val discoveryListener = object : DiscoveryManagerListener {
        override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
            UiThreadRunnable(this@MainActivityBase).run()
        }

        override fun onDeviceUpdated(manager: DiscoveryManager, device: ConnectableDevice) {
            UiThreadRunnable(this@MainActivityBase).run()
        }

        override fun onDeviceRemoved(manager: DiscoveryManager, device: ConnectableDevice) {
            UiThreadRunnable(this@MainActivityBase).run()
        }

        override fun onDiscoveryFailed(manager: DiscoveryManager, error: ServiceCommandError) {
            UiThreadRunnable(this@MainActivityBase).run()
        }
    }

    // hooks MainActivity fills in
    abstract fun connectBilling()
    abstract fun dismissAdLoadingDialog()
    abstract fun hideBannerAd()
    abstract fun loadRewardedAd()
    abstract fun setupBannerViews()
    abstract fun initAds()
    abstract fun createBillingManager()
    abstract fun showAdLoadingDialog()
    abstract fun startUpgradeWithOverlay()
    abstract fun startUpgrade(showOverlay: Boolean) // more than one store installed: the user picks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The statics point at this activity before anything else; QrScannerAdTask, for one,
        // builds its dialog on appContext.
        appContext = this
        activityContext = this
        instance = this
        AdTracker.init(this)
        // phones stay in portrait; tablets, TVs and Chromebooks may turn
        rotationAllowed = resources.configuration.smallestScreenWidthDp >= 600 || AdTracker.isChromeOsDevice()
        // Example: a smallestScreenWidthDp of 411 locks portrait, while 600 or more, or a ChromeOS
        // device, leaves rotation free.
        if (!rotationAllowed) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_main)
        contentView = findViewById(android.R.id.content)
        rootView = findViewById(R.id.rootView)
        connectedLayout = findViewById(R.id.connectedLayout)
        mirrorLayout = findViewById(R.id.mirrorLayout)
        connectLayout = findViewById(R.id.connectLayout)
        connectPanel = findViewById(R.id.connectPanel)
        contentPanel = findViewById(R.id.contentPanel)
        blockingPanel = findViewById(R.id.blockingPanel)
        overlayLayout = findViewById(R.id.overlayLayout)
        deviceRowLayout = findViewById(R.id.deviceRowLayout)
        settingsPanel = findViewById(R.id.settingsPanel)
        audioSwitch = findViewById(R.id.audioSwitch)
        hdSwitch = findViewById(R.id.hdSwitch)
        frameRateButton = findViewById(R.id.frameRateButton)
        qualityToggle = findViewById(R.id.qualityToggle)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefsEditor = prefs.edit()
        checkPiracy = prefs.getBoolean("iapPurchasedPro", false)
        frameRate = prefs.getInt("frameRate", 15)
        resolution = prefs.getInt("resolutionRate", 720)
        usesCount = prefs.getInt("usesCount", 0)
        ratingRemindLater = prefs.getBoolean("ratingRemindLater", true)
        // The stored value is turned into the toggle's index. Example: frameRate 30 gives index 3
        // and resolution 1080 gives 2; a stored value not in the list gives -1.
        frameRateButton!!.setValue(listOf(15, 24, 25, 30, 60).indexOf(frameRate))
        qualityToggle!!.setValue(listOf(540, 720, 1080, 0).indexOf(resolution))
        // sound needs Android 10 (playback capture); HD sound is Pro
        audioSwitch!!.isEnabled = Build.VERSION.SDK_INT >= 29
        audioSwitch!!.isChecked = Build.VERSION.SDK_INT >= 29
        hdSwitch!!.isChecked = prefs.getBoolean("soundEnabled", false)
        // audioEnabled also needs the stored soundEnabled, since updateAudio requires both
        // switches.
        updateAudio()

        // Diagnostics are on by default; when they are off, analytics stays null and every
        // logEvent call is skipped.
        if (prefs.getBoolean("diagnosticsEnabled", true)) {
            analytics = FirebaseAnalytics.getInstance(this)
        }
        // Installed once per process: a recreated activity finds the handler already in place and
        // does not wrap it again. The earlier default handler is handed to CrashReportingHandler.
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashReportingHandler) {
            AppConfig.logLines = 500
            Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler(1000, Thread.getDefaultUncaughtExceptionHandler()))
        }
        // Removed again in onDestroy, so a recreated activity leaves no old observer registered.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
        projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        reviewManager = ReviewManagerFactory.create(this)

        createBillingManager()
        connectBilling()
        // the banner views serve both: free users see the banner, Pro users get it hidden
        setupBannerViews()
        // checkPiracy is the stored purchase at this point. Free users get ads and the DNS
        // ad-blocker check; Pro users lose the upgrade buttons and the banner.
        if (!checkPiracy) {
            initAds()
            DnsAdblockCheckTask(this).execute()
        } else {
            showPurchasedState()
            updateProState()
        }

        // Discovery starts here and reports to discoveryListener; onDestroy removes the listener
        // again.
        DiscoveryManager.init(applicationContext)
        discoveryManager = DiscoveryManager.getInstance()
        discoveryManager!!.addListener(discoveryListener)
        discoveryManager!!.start()

        if (!prefs.getBoolean("introShown", false)) {
            // The flag is marked and committed before the intro starts, so the intro is shown once
            // even if it is left early.
            prefsEditor!!.putBoolean("introShown", true).commit()
            startActivity(Intent(this, IntroActivity::class.java))
        }

        // main panel
        deviceRowAnimator = ValueAnimator.ofArgb(Color.TRANSPARENT, getColor(R.color.colorAccent))
        deviceRowAnimator!!.duration = 1000
        deviceRowAnimator!!.repeatMode = ValueAnimator.REVERSE
        // repeatCount 9 gives 10 passes of 1000 ms: about 10 s, or five fades in and out. The
        // animation ends transparent, because REVERSE makes the tenth pass run backwards.
        deviceRowAnimator!!.repeatCount = 9
        deviceRowAnimator!!.addUpdateListener(ColorAnimatorListener(this))
        deviceRowLayout!!.setOnClickListener { showTvHelpDialog() }
        onClick(R.id.toolbar, ToolbarClickListener(this))
        onClick(R.id.startButton, NetworkCheckClickListener(this))
        onClick(R.id.scanQrButton) { scanQrCode() }
        onClick(R.id.openCastBrowserButton, OpenCastBrowserClickListener(this))
        onClick(R.id.helpButton, ShowRetryViewClickListener(this))
        onClick(R.id.showSettingsButton, ShowActionClickListener(this))
        onClick(R.id.hideSettingsButton, HideActionClickListener(this))
        qualityToggle!!.setCallback(ResolutionSelectListener(this))
        frameRateButton!!.setCallback(FrameRateSelectListener(this))
        audioSwitch!!.setOnCheckedChangeListener { _, _ -> updateAudio() }
        hdSwitch!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !checkPiracy) {
                // Resetting the switch calls this listener again with false, which stores false
                // and updates audio, so a free user never ends with soundEnabled true.
                hdSwitch!!.isChecked = false
                runOnUiThread(UpgradeToastRunnable(this))
            } else {
                prefsEditor!!.putBoolean("soundEnabled", isChecked).commit()
                updateAudio()
            }
        }
        // connected panel
        onClick(R.id.stopButton, UsesCountClickListener(this))
        onClick(R.id.retryButton, RetryClickListener(this))
        onClick(R.id.reconnectButton, ReconnectClickListener(this))
        onClick(R.id.disconnectButton, DisconnectClickListener(this))
        // help and upgrade panel
        onClick(R.id.upgradeButton, LayoutUpgradeClickListener(this))
        onClick(R.id.wifiSettingsButton, WifiSettingsClickListener(this))
        onClick(R.id.supportButton, StartClickListener(this))
        // cast browser
        onClick(R.id.getCastBrowserButton, RateAppClickListener(this))
        // links screen
        onClick(R.id.videoButton, YouTubeClickListener(this))
        onClick(R.id.subscribeButton, SubscribeClickListener(this))
        onClick(R.id.facebookButton, FacebookLinkListener(this))
        onClick(R.id.twitterButton, TwitterLinkListener(this))
        onClick(R.id.instagramButton, InstagramLinkListener(this))
        onClick(R.id.remoteButton, RemoteControlClickListener(this))
        onClick(R.id.proButton) { startUpgradeWithOverlay() }
        onClick(R.id.aboutButton, AboutLinkListener(this))
        onClick(R.id.mirrorSupportButton, SupportClickListener(this))
        // Sets the first panel state from the session flags, which are all false at start.
        updateLayoutState()
    }

    /**
     * Every id must exist in activity_main, or the !! throws.
     */
    private fun onClick(id: Int, listener: View.OnClickListener) {
        findViewById<View>(id)!!.setOnClickListener(listener)
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleListener)
        discoveryManager?.removeListener(discoveryListener)
        deviceRowAnimator?.cancel()
        // Cancels the pending watchdog and any delayed projection start, so neither runs on a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
        // A newer instance may already have replaced the static, so the static is cleared only
        // while it still points at this activity.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // back leaves the links, help and cast-browser panels first
        if (contentPanel!!.visibility != View.VISIBLE || mirrorLayout!!.visibility == View.VISIBLE) {
            updateLayoutState()
        } else {
            super.onBackPressed()
        }
    }

    // sound goes into the stream when both switches are on
    private fun updateAudio() {
        // Example: the sound switch on and HD off give false. The microphone is muted whenever
        // audioEnabled is false, and before the audio module exists only the flag changes.
        audioEnabled = audioSwitch!!.isChecked && hdSwitch!!.isChecked
        audioDeviceModule?.setSoundEnabled(audioEnabled)
        audioDeviceModule?.setMicrophoneMute(!audioEnabled)
    }

    /**
     * null while discovery has found nothing.
     */
    private fun firstDevice(): ConnectableDevice? = discoveryManager?.allDevices?.values?.firstOrNull()

    // the found TV's name; the row blinks while searching or connecting
    private fun updateDeviceRow() {
        // The chosen device wins over discovery, so the row keeps its name during a session.
        val device = connectedDevice ?: firstDevice()
        findViewById<TextView>(R.id.deviceName)!!.text = device?.friendlyName ?: getString(R.string.main_searching)
        if (device == null || connecting || projectionRequested) {
            // Started only when idle, since restarting would jump the fade back to its start on
            // every update.
            if (!deviceRowAnimator!!.isStarted) {
                deviceRowAnimator!!.start()
            }
        } else {
            deviceRowAnimator!!.cancel()
            // Cancelling leaves the last animated colour, so the background is reset by hand.
            deviceRowLayout!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun showMainView() {
        contentPanel!!.visibility = View.VISIBLE
        mirrorLayout!!.visibility = View.GONE
        connectPanel!!.visibility = View.GONE
        blockingPanel!!.visibility = View.GONE
    }

    // the main panel, with the connected buttons while a session runs or starts
    fun updateLayoutState() {
        // Example: after connect() only connecting is true, so the connected buttons show and the
        // row blinks until the device is ready.
        val busy = castingActive || connecting || projectionRequested || launchPending
        showMainView()
        connectLayout!!.visibility = if (busy) View.GONE else View.VISIBLE
        connectedLayout!!.visibility = if (busy) View.VISIBLE else View.GONE
        updateDeviceRow()
    }

    fun hideOverlay() {
        overlayLayout!!.visibility = View.GONE
    }

    fun showPurchasedState() {
        findViewById<View>(R.id.upgradeButton)!!.visibility = View.GONE
        findViewById<View>(R.id.proButton)!!.visibility = View.GONE
    }

    fun updateProState() {
        // For Pro, the banner is hidden through MainActivity's hook.
        hideBannerAd()
    }

    fun showSupportDialog() {
        val input = EditText(this)
        // The kept text prefills the box once and is cleared at once, so a later dialog starts
        // empty unless the text is set again.
        input.setText(supportMessage)
        supportMessage = ""
        AlertDialog.Builder(this)
            .setTitle(R.string.main_support_title)
            .setMessage(R.string.main_support_msg)
            .setView(input)
            .setPositiveButton(R.string.main_support_send) { _, _ -> sendFeedbackMail(this, input.text.toString()) }
            .setNegativeButton(R.string.cancel, NoOpClickListener2(this))
            .show()
    }

    fun showRatingDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.main_rating_title)
            .setMessage(R.string.main_rating_msg)
            .setPositiveButton(R.string.main_rating_now, RateAppLaterClickListener(this))
            .setNegativeButton(R.string.main_rating_no, RatingDismissListener(this))
            .setNeutralButton(R.string.main_rating_later, NoOpClickListener(this))
            .show()
    }

    private fun showNetworkDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.main_no_tv_title)
            .setMessage(R.string.main_no_tv_msg)
            .setPositiveButton(R.string.main_btn_wifi, StartIntentClickListener(this, Intent(Settings.ACTION_WIFI_SETTINGS)))
            .setNeutralButton(R.string.main_settings, SettingsClickListener(this))
            .setNegativeButton(R.string.main_back, BackClickListener(this))
            .show()
    }

    private fun showTvHelpDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.main_tv_help_title)
            .setMessage(R.string.main_tv_help_msg)
            .setPositiveButton(R.string.main_tv_help_receiver, AmazonLinkListener(this))
            .setNeutralButton(R.string.main_tv_help_chromecast, ChromecastInstallClickListener(this))
            .setNegativeButton(R.string.main_close, CloseClickListener(this))
            .show()
    }

    private fun scanQrCode() {
        // With the camera granted, the scanner opens under REQUEST_QR. Otherwise a dialog explains
        // first, and its OK button goes through CameraPermissionListener.
        if (PermissionHelper.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(this, BarcodeCaptureActivity::class.java), REQUEST_QR)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.main_camera_title)
                .setMessage(R.string.main_camera_msg)
                .setPositiveButton(R.string.ok, CameraPermissionListener(this))
                .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant of the first permission under REQUEST_QR reopens the scanner. A denial, or
        // the empty result of a cancelled request, does nothing.
        if (requestCode == REQUEST_QR && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanQrCode()
        }
    }

    // connects the found TV; once it is ready the screen capture is asked for
    fun connect() {
        // A device from an earlier connect is reused; otherwise the first discovered one is taken,
        // and with none the network dialog shows.
        val device = connectedDevice ?: firstDevice()
        if (device == null) {
            showNetworkDialog()
            return
        }
        connectedDevice = device
        connecting = true
        // The listener is added before connecting, so the ready event cannot be missed.
        device.addListener(deviceListener)
        updateLayoutState()
        if (device.isConnected) {
            // A device that is already connected is treated as ready at once, on this thread.
            deviceListener.onDeviceReady(device)
        } else {
            device.connect()
        }
    }

    // asks for the screen-capture permission
    fun requestScreenCapture() {
        // A second call while the permission dialog is up does nothing; onActivityResult clears
        // the flag.
        if (projectionRequested) {
            return
        }
        projectionRequested = true
        updateLayoutState()
        startActivityForResult(projectionManager!!.createScreenCaptureIntent(), REQUEST_PROJECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PROJECTION) {
            // Cleared on any answer, so a refused permission can be asked for again.
            projectionRequested = false
            if (resultCode == RESULT_OK) {
                projectionResultCode = resultCode
                projectionData = data
                // the projection may only run inside the foreground service
                val service = Intent(this, MirroringService::class.java)
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(service)
                } else {
                    startService(service)
                }
                // ForegroundStartRunnable gets the answer 500 ms after the service start was
                // requested.
                mainHandler.postDelayed(ForegroundStartRunnable(this, resultCode, data), 500)
            } else {
                // A refused permission drops a scanned id, so the next session draws a fresh
                // mirrorId.
                scannedId = null
            }
            updateLayoutState()
        } else if (requestCode == REQUEST_QR && resultCode == RESULT_OK && data?.data != null) {
            // the code holds the session id as its "id" parameter, or is the id itself
            val value = data.data!!
            // Example: "r?id=ab12" gives "ab12". "ab12", which has no id parameter, stays "ab12",
            // and an opaque value such as "x:ab12" is kept whole.
            scannedId = (if (value.isHierarchical) value.getQueryParameter("id") else null) ?: value.toString()
            // A scanned code always tries WebRTC again, even after an earlier fallback.
            fallbackActive = false
            requestScreenCapture()
        }
    }

    // the service runs: WebRTC (Supermode), or the push stream when that has failed
    fun onProjectionResult(resultCode: Int, data: Intent?) {
        // a session still open (a reconnect, or a launch not confirmed) ends first
        screenCapturer?.mediaProjection?.stop()
        closeWebRtc()
        stopServer()
        // While fallbackActive is set, a new permission answer goes straight to the push stream.
        if (supermodeEnabled && !fallbackActive) {
            screenCapturer = ScreenCapturer(this, data)
            // Example: with scannedId "ab12" the session node is "ab12" and the phone writes to
            // "ab12sender"; without a scanned id a random code is drawn.
            mirrorId = scannedId ?: AdTracker.randomCode()
            // the receiver writes to mirrorId, this phone to mirrorId + "sender"
            databaseReference = FirebaseDatabase.getInstance().reference
            // Both references name the database root. The listener sits on mirrorId, and sendLogin
            // writes below signalingReference.
            signalingReference = databaseReference
            signalingListener = SignalingDataListener(this)
            databaseReference!!.child(mirrorId).addValueEventListener(signalingListener!!)
            if (scannedId != null) {
                // the receiver already shows this session: nothing to launch on a TV
                scannedId = null
                // The flags and the layout change in a posted task on the main handler, after the
                // current result handling has returned.
                mainHandler.post {
                    castingActive = true
                    armWatchdog()
                    updateLayoutState()
                }
            } else {
                // receiverName, kept in onDeviceReady, names the TV in the message.
                AlertDialog.Builder(this)
                    .setTitle(R.string.main_launch_title)
                    .setMessage(getString(R.string.main_launch_msg, receiverName))
                    .setPositiveButton(R.string.main_launch_start, ConfirmDialogListener(this))
                    .setNegativeButton(R.string.cancel, DialogFlagResetListener(this))
                    .setNeutralButton(R.string.main_exit, ExitDialogClickListener(this))
                    .setOnCancelListener(CancelFlagListener(this))
                    .show()
            }
        } else {
            // The push projection is cleared before MediaProjectionStartRunnable runs with the
            // same answer.
            mediaProjection = null
            MediaProjectionStartRunnable(this, resultCode, data).run()
        }
    }

    // restarts through fallBackToPushStream unless a signalling message comes first
    fun armWatchdog() {
        // fallBackToPushStream and stopCapture clear this flag.
        watchdogArmed = true
        // a session started anew gets its full time
        mainHandler.removeCallbacks(watchdog)
        mainHandler.postDelayed(watchdog, WATCHDOG_MS)
    }

    fun launchReceiver(params: JSONObject, listener: Launcher.AppLaunchListener) {
        // Does nothing without a connected device or when the device offers no Launcher; the
        // listener is then never called.
        connectedDevice?.getCapability(Launcher::class.java)?.launchAppWithInfo(AppInfo(DIAL_APP_ID), params, listener)
    }

    // on any WebRTC or signalling failure: falls back to the push stream, once
    fun fallBackToPushStream() {
        // Always runs on the UI thread, whatever thread reports the failure.
        runOnUiThread {
            // fallbackActive makes this a one-time switch per session. Without a stored permission
            // answer there is nothing to fall back to.
            if (!fallbackActive && projectionData != null) {
                fallbackActive = true
                watchdogArmed = false
                // the push stream takes over the capturer's projection if a new one cannot be had
                mediaProjection = screenCapturer?.mediaProjection
                closeWebRtc()
                MediaProjectionStartRunnable(this, projectionResultCode, projectionData).run()
            }
        }
    }

    // the push projection is ready: serve it and launch the push page on the TV
    fun onProjectionReady() {
        // The server streams at half the real screen size. Example: a 1080 x 2400 screen is served
        // at 540 x 1200, at the screen's density.
        updateScreenSize()
        try {
            httpServer = PushServer(mediaProjection!!, displayWidth / 2, displayHeight / 2, resources.displayMetrics.densityDpi)
            httpServer!!.start()
        } catch (e: IOException) {
            // A server that fails to start ends the whole session and is reported through
            // reportError.
            stopServer()
            stopCapture()
            reportError("startServer() - " + e.message, e)
            return
        }
        val params = JSONObject().put("s", false).put("ip", AdTracker.init(this).ipAddress).put("p", httpServer!!.listeningPort)
        launchReceiver(params, LaunchSessionTracker(this))
        castingActive = true
        updateLayoutState()
    }

    fun sendLogin() {
        val map = AppHelpers.newMap("type", "login")
        // Example: for session "ab12" this writes type "login" and the phone's model to
        // "ab12sender".
        map["name"] = Build.MODEL
        val ref = signalingReference!!.child(mirrorId + "sender")
        ref.setValue(map, SenderWriteCompletionListener(this))
    }

    // frame rate and bitrate of the video sender (the connection may be closed by a fallback meanwhile)
    fun updateEncodingParameters() {
        val connection = peerConnection ?: return
        // Example: 720 with a frame rate of 30 caps every video encoding at 30 fps and 4 Mbps; 0
        // or any other value gets 6 Mbps.
        val bitrate = when (resolution) {
            540 -> 2000000
            720 -> 4000000
            1080 -> 8000000
            else -> 6000000
        }
        for (sender in connection.senders) {
            // Only video senders change; an audio sender keeps its parameters.
            if (sender.track()?.kind() == "video") {
                val parameters = sender.parameters
                for (encoding in parameters.encodings) {
                    encoding.maxFramerate = frameRate
                    encoding.maxBitrateBps = bitrate
                }
                // The changed parameters reach the sender through setParameters.
                sender.setParameters(parameters)
            }
        }
    }

    fun updateScreenSize() {
        val metrics = DisplayMetrics()
        // Real metrics include the system bars, so the size is that of the whole panel.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        displayWidth = metrics.widthPixels
        displayHeight = metrics.heightPixels
    }

    private fun closeWebRtc() {
        // The listener is removed first, so no signalling message arrives during teardown. It is
        // found through mirrorId, so this must run before mirrorId changes.
        signalingListener?.let { databaseReference?.child(mirrorId)?.removeEventListener(it) }
        signalingListener = null
        progressDialog?.dismiss()
        // The peer connection goes before the capturer and the source it sends from, and the
        // factory that made them goes last.
        peerConnection?.dispose()
        peerConnection = null
        screenCapturer?.stopCapture()
        screenCapturer = null
        surfaceHelper?.dispose()
        surfaceHelper = null
        videoSource?.dispose()
        videoSource = null
        peerConnectionFactory?.dispose()
        peerConnectionFactory = null
    }

    fun stopServer() {
        // Stops only the push stream's projection; stopCapture stops the capturer's projection.
        httpServer?.stop()
        httpServer = null
        mediaProjection?.stop()
        mediaProjection = null
    }

    fun stopCapture() {
        watchdogArmed = false
        // The capturer leaves its projection running, so the projection is stopped here before
        // closeWebRtc drops the capturer.
        screenCapturer?.mediaProjection?.stop()
        closeWebRtc()
        castingActive = false
        stopService(Intent(this, MirroringService::class.java))
        serviceRunning = false
        // Posted to the UI thread, so stopCapture may be called from any thread.
        runOnUiThread { updateLayoutState() }
    }

    fun closeDialApp() {
        // Closes the receiver's launch session on the TV without a response listener.
        launchSession?.close(null)
        launchSession = null
    }

    fun reportError(message: String, e: Exception?) {
        Log.e(TAG, message, e)
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Every error is logged, and recorded when there is an exception. While errorReported
        // stays true, later errors show no dialog.
        if (!errorReported) {
            errorReported = true
            runOnUiThread(ErrorDialogRunnable(this, message))
        }
    }
}
