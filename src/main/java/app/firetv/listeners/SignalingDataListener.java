/*
 * Reacts to each change of a Firebase signaling node and runs the sender side of a WebRTC session
 * from it. A "login" message builds the PeerConnectionFactory. When a screen capturer already
 * exists, it also starts the media projection, creates the video and audio tracks and the peer
 * connection, and sends an offer through OfferSdpObserver, with local ICE events going to
 * IceCandidateObserver. Later "answer" and "candidate" messages feed that same peer connection, so
 * they need an earlier login; without one they call fallBackToPushStream. All session state lives
 * in fields of the shared MainActivityBase, and a login also logs an analytics event describing
 * the receiver.
 */
package app.firetv.listeners;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.connectsdk.device.ConnectableDevice;
import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import strings.SafeStringBuilder;
import app.status.AdTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.webrtc.AudioSource;
import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtcCertificatePem;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Handles each change of the signaling node and drives the WebRTC session from its "type": ready,
 * login, answer, candidate, leave or error. A message without a "type" key, or with any other
 * type, changes nothing except watchdogArmed.
 */
public class SignalingDataListener implements ValueEventListener {

    /**
     * Every value this listener reads or writes between messages lives on this activity; the
     * listener keeps no state of its own.
     */
    private final MainActivityBase activity;

    public SignalingDataListener(MainActivityBase activity) {
        this.activity = activity;
    }

    /**
     * A cancelled listen is ignored; watchdogArmed is left as it was and no fallback runs.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Cleared before any check, so even a snapshot that does not exist or holds no value
        // resets it.
        activity.watchdogArmed = false;
        if (dataSnapshot.exists()) {
            if (dataSnapshot.getValue() != null) {
                // The value is taken as a raw Map keyed by message field; a value that is not a
                // map, such as a bare string, throws ClassCastException here.
                Map remoteData = (Map) dataSnapshot.getValue();
                if (remoteData.containsKey("type")) {
                    if (remoteData.get("type").equals("ready")) {
                        // A ready message only triggers sendLogin; no WebRTC object is created in
                        // this branch.
                        activity.sendLogin();
                    } else if (remoteData.get("type").equals("login")) {

                        // PeerConnectionFactory.initialize has to run before the factory builder
                        // below is used, and it runs again on every login message.
                        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(activity);
                        PeerConnectionFactory.initialize(builder.createInitializationOptions());
                        // A new EGL context is created per login and shared by the encoder
                        // factory, the decoder factory and the capture SurfaceTextureHelper, so
                        // all three use the same GL context.
                        activity.eglContext = EglBase.create().getEglBaseContext();
                        // The two true flags turn on the extra VP8 hardware encoder and H.264 High
                        // Profile support.
                        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(
                            activity.eglContext,
                            true,
                            true);

                        // The four logger objects become the module's audio record and playback
                        // error and state callbacks; the module itself is built on the static
                        // appContext rather than the activity.
                        AudioRecordErrorLogger audioRecordErrorCallback = new AudioRecordErrorLogger(activity);
                        AudioTrackErrorLogger audioTrackErrorCallback = new AudioTrackErrorLogger(activity);
                        AudioRecordStateLogger audioRecordStateCallback = new AudioRecordStateLogger(activity);
                        AudioTrackStateLogger audioTrackStateCallback = new AudioTrackStateLogger(activity);
                        activity.audioDeviceModule =
                            JavaAudioDeviceModule.builder(MainActivityBase.appContext)
                                .setUseHardwareAcousticEchoCanceler(true)
                                .setUseHardwareNoiseSuppressor(true)
                                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                                .setAudioRecordStateCallback(audioRecordStateCallback)
                                .setAudioTrackStateCallback(audioTrackStateCallback)
                                .createAudioDeviceModule();
                        // Both switches follow audioEnabled: true gives sound on with the
                        // microphone unmuted, and false gives sound off with the microphone muted.
                        activity.audioDeviceModule.setSoundEnabled(MainActivityBase.audioEnabled);
                        activity.audioDeviceModule.setMicrophoneMute(!MainActivityBase.audioEnabled);

                        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(activity.eglContext);

                        PeerConnectionFactory.Options factoryOptions = new PeerConnectionFactory.Options();
                        // With the network monitor off, the factory does not track network changes
                        // on its own.
                        factoryOptions.disableNetworkMonitor = true;

                        // The factory takes the audio module and both codec factories, so every
                        // source, track and connection made from it below uses them.
                        activity.peerConnectionFactory = PeerConnectionFactory.builder()
                            .setOptions(factoryOptions)
                            .setAudioDeviceModule(activity.audioDeviceModule)
                            .setVideoEncoderFactory(encoderFactory)
                            .setVideoDecoderFactory(decoderFactory)
                            .createPeerConnectionFactory();
                        activity.audioDeviceModule.release();

                        // With no mirror session, requestScreenCapture takes over and no track or offer is
                        // made here. The user-agent handling further down still runs.
                        if (activity.screenCapturer == null) {
                            activity.requestScreenCapture();
                        } else {

                            // The capture helper gets its own thread named CaptureThread and the
                            // shared EGL context; its handler is used below for projection
                            // callbacks.
                            activity.surfaceHelper =
                                SurfaceTextureHelper.create("CaptureThread", activity.eglContext);

                            // The true argument marks the source as a screencast.
                            activity.videoSource =
                                activity
                                    .peerConnectionFactory
                                    .createVideoSource(true);

                            // bind the capturer to the video source and the projection service
                            ScreenCapturer capturer = activity.screenCapturer;
                            SurfaceTextureHelper surfaceTextureHelper = activity.surfaceHelper;
                            // The projection service is looked up from the application context,
                            // not from the activity.
                            Context applicationContext = activity.getApplicationContext();
                            CapturerObserver capturerObserver = activity.videoSource.getCapturerObserver();
                            // These fields are set while holding the capturer's monitor, the same
                            // lock taken again around the start below.
                            synchronized (capturer) {
                                capturer.checkNotDisposed();
                                // A null observer throws before anything is assigned, while a null
                                // helper throws after the observer is already set. Either
                                // RuntimeException leaves onDataChange, so the user-agent handling
                                // for this message does not run.
                                if (capturerObserver == null) {
                                    throw new RuntimeException("capturerObserver not set.");
                                }
                                capturer.capturerObserver = capturerObserver;
                                if (surfaceTextureHelper == null) {
                                    throw new RuntimeException("surfaceTextureHelper not set.");
                                }
                                capturer.surfaceTextureHelper = surfaceTextureHelper;
                                capturer.mediaProjectionManager =
                                    (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                            }

                            // updateScreenSize runs first so the landscape test below compares the
                            // current displayWidth and displayHeight.
                            activity.updateScreenSize();

                            // resolution gives the output height. When the display is wider than
                            // tall, the size is 16:9. Otherwise the height is kept and the width
                            // becomes about height × 9/16, e.g. 540 → 303.75 → 304, 720 → 405,
                            // 1080 → 607.5 → 608. A square display counts as portrait. Index 0
                            // uses the display size as is. Any other value leaves 0×0.
                            int width = 0;
                            int height = 0;

                            // Example: resolution 720 on a 1920 by 1080 display takes the
                            // landscape branch and gives 1280 by 720; on a 1080 by 1920 display it
                            // gives 405 by 720.
                            if (activity.resolution == 540) {
                                if (activity.displayWidth > activity.displayHeight) {
                                    width = 960;
                                    height = 540;
                                } else {
                                    width = 304;
                                    height = 540;
                                }
                            } else if (activity.resolution == 720) {
                                if (activity.displayWidth > activity.displayHeight) {
                                    width = 1280;
                                    height = 720;
                                } else {
                                    width = 405;
                                    height = 720;
                                }
                            } else if (activity.resolution == 1080) {
                                if (activity.displayWidth > activity.displayHeight) {
                                    width = 1920;
                                    height = 1080;
                                } else {
                                    width = 608;
                                    height = 1080;
                                }
                            } else if (activity.resolution == 0) {
                                width = activity.displayWidth;
                                height = activity.displayHeight;
                            }

                            // retryDelayMs is static, so this 400 applies to every ScreenCapturer,
                            // not only the one started here.
                            ScreenCapturer.retryDelayMs = 400;
                            ScreenCapturer startingCapturer = activity.screenCapturer;
                            // start the media projection only once
                            capture:
                            if (!startingCapturer.captureStarted) {
                                synchronized (startingCapturer) {
                                    startingCapturer.checkNotDisposed();
                                    // Width and height are stored before the projection starts, so
                                    // createVirtualDisplay, called later in this block, sees the
                                    // size picked above.
                                    startingCapturer.width = width;
                                    startingCapturer.height = height;
                                    MediaProjection projection;
                                    try {
                                        // RESULT_OK is passed with the saved permission result
                                        // data.
                                        projection = startingCapturer.mediaProjection =
                                            startingCapturer.mediaProjectionManager.getMediaProjection(
                                                Activity.RESULT_OK,
                                                startingCapturer.mediaProjectionPermissionResultData);
                                        // captureStarted turns true only after getMediaProjection
                                        // returns without throwing, so a failed attempt leaves it
                                        // false and the next login tries again.
                                        startingCapturer.captureStarted = true;
                                    } catch (Exception e) {
                                        // The exception is sent to Crashlytics first; the failure
                                        // runnable and reportError follow only when the capturer
                                        // still has an activity.
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        Activity captureActivity = startingCapturer.activity;
                                        if (captureActivity != null) {
                                            captureActivity.runOnUiThread(new ScreenCapturer.CaptureFailedRunnable(startingCapturer));
                                            startingCapturer.activity.reportError("startCapture() (Supermode on) - " + e.getMessage(), e);
                                        }
                                        // Leaving the block skips the callback, virtual display
                                        // and observer start, but the code after it still runs
                                        // with whatever mediaProjection holds.
                                        break capture;
                                    }
                                    // Projection callbacks are delivered on the capture helper's
                                    // handler thread.
                                    projection.registerCallback(
                                        startingCapturer.mediaProjectionCallback,
                                        startingCapturer.surfaceTextureHelper.getHandler());
                                    // The virtual display is created first, then the observer is
                                    // told capture started, then the helper starts passing frames
                                    // to the capturer.
                                    startingCapturer.createVirtualDisplay();
                                    startingCapturer.capturerObserver.onCapturerStarted(true);
                                    startingCapturer.surfaceTextureHelper.startListening(startingCapturer);
                                }
                            }

                            if (activity.screenCapturer != null) {

                                // The audio module receives the projection only when one was
                                // obtained; after a failed start, none is passed.
                                if (activity.screenCapturer.mediaProjection != null) {
                                    activity.audioDeviceModule.setMediaProjection(activity.screenCapturer.mediaProjection);
                                }

                                // These constraints stay empty and serve only as the options for
                                // the audio source below.
                                activity.videoConstraints = new MediaConstraints();

                                // Both branches use the same video source; audioEnabled only picks
                                // the track id, matching the stream label chosen further down.
                                if (MainActivityBase.audioEnabled) {
                                    activity.videoTrack =
                                        activity
                                            .peerConnectionFactory
                                            .createVideoTrack("ARDAMSandroidv0", activity.videoSource);
                                } else {
                                    activity.videoTrack =
                                        activity
                                            .peerConnectionFactory
                                            .createVideoTrack("ARDAMSv0", activity.videoSource);
                                }
                                activity.videoTrack.setEnabled(true);

                                AudioSource audioSource =
                                    activity.peerConnectionFactory.createAudioSource(activity.videoConstraints);

                                // As with video, audioEnabled only decides the audio track id.
                                if (MainActivityBase.audioEnabled) {
                                    activity.audioTrack =
                                        activity.peerConnectionFactory.createAudioTrack(
                                            "ARDAMSandroidsa0",
                                            audioSource);
                                } else {
                                    activity.audioTrack =
                                        activity.peerConnectionFactory.createAudioTrack(
                                            "ARDAMSa0",
                                            audioSource);
                                }

                                activity.audioTrack.setEnabled(true);

                                // ICE is set up with a single public STUN server and no TURN
                                // server.
                                ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
                                PeerConnection.IceServer.Builder builderServer =
                                    PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302");
                                builderServer.setTlsCertPolicy(
                                    PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
                                iceServers.add(builderServer.createIceServer());

                                // These constraints go to createOffer. DTLS-SRTP key agreement is
                                // optional, and receiving audio and video is mandatory, so the
                                // offer also advertises receiving both media.
                                activity.audioConstraints = new MediaConstraints();

                                activity.audioConstraints.optional.add(
                                    new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                                activity.audioConstraints.mandatory.add(
                                    new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
                                activity.audioConstraints.mandatory.add(
                                    new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));

                                PeerConnection.RTCConfiguration rtcConfiguration =
                                    new PeerConnection.RTCConfiguration(iceServers);
                                // Unified Plan is why the tracks are attached with addTrack and
                                // stream labels rather than as a MediaStream.
                                rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
                                // A fresh RSA certificate is generated on each login, with an
                                // expiry argument of 100000.
                                rtcConfiguration.certificate = RtcCertificatePem.generateCertificate(
                                    PeerConnection.KeyType.RSA, 100000L);

                                // IceCandidateObserver, tagged localPeerCreation, receives the
                                // local ICE events of this connection.
                                activity.peerConnection = activity.peerConnectionFactory.createPeerConnection(
                                    rtcConfiguration,
                                    new IceCandidateObserver(activity, "localPeerCreation"));

                                List<String> mediaStreamLabels;
                                if (MainActivityBase.audioEnabled) {
                                    mediaStreamLabels = Collections.singletonList("ARDAMSandroid");
                                } else {
                                    mediaStreamLabels = Collections.singletonList("ARDAMS");
                                }

                                // Both tracks carry the same stream label, so they belong to one
                                // stream in the SDP.
                                activity.peerConnection.addTrack(activity.videoTrack, mediaStreamLabels);
                                activity.peerConnection.addTrack(activity.audioTrack, mediaStreamLabels);

                                // OfferSdpObserver handles the created offer; the receiver's reply
                                // arrives later as an "answer" message, handled below.
                                activity.peerConnection.createOffer(
                                    new OfferSdpObserver(activity, "localCreateOffer"), activity.audioConstraints);
                            }
                        }

                        // Runs on every login, with or without a capturer; a missing or empty
                        // useragent skips the lowercasing, the device list and the analytics
                        // event.
                        if (remoteData.get("useragent") != null && !remoteData.get("useragent").toString().equals("")) {
                            activity.userAgent = remoteData.get("useragent").toString();

                            // get user agent and handle
                            if (!TextUtils.isEmpty(activity.userAgent)) {
                                activity.userAgent = activity.userAgent.toLowerCase();
                                // shorten useragent string
                                if (activity.userAgent.length() >= 100)
                                    activity.userAgent = MainActivityBase.shortenUserAgent(activity, activity.userAgent);

                                // For each discovered device, ccToSend gets the model name, a
                                // space, the IP address in parentheses and a trailing comma and
                                // space. With two devices it reads like "ModelA (ipA), ModelB
                                // (ipB), ".
                                String ccToSend = "";
                                // With no manager, no device map or an empty map, ccToSend stays
                                // empty and the event reports "no devices found".
                                if (activity.discoveryManager != null) {
                                    if (activity.discoveryManager.getAllDevices() != null) {
                                        if (!activity.discoveryManager.getAllDevices().isEmpty()) {

                                            // iterate all discovered devices
                                            for (Map.Entry<String, ConnectableDevice> cds : activity.discoveryManager.getAllDevices().entrySet()) {
                                                if (cds != null) {
                                                    if (cds.getValue() != null) {
                                                        ccToSend =
                                                            SafeStringBuilder
                                                                .newBuilder(ccToSend)
                                                                .append(cds.getValue().getModelName())
                                                                .append(" ")
                                                                .append("(")
                                                                .append(cds.getValue().getIpAddress())
                                                                .append(")")
                                                                .append(", ")
                                                                .toString();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The event is built and logged only when analytics exists; the
                                // lowercased user agent is still stored on the activity either
                                // way.
                                if (activity.analytics != null) {
                                    String manufacturer = Build.MANUFACTURER;
                                    String model = Build.MODEL;

                                    Bundle params = new Bundle();
                                    // The device parameter joins the build manufacturer and model
                                    // with " / ".
                                    params.putString("device", manufacturer + " / " + model);
                                    AdTracker.init(MainActivityBase.appContext);
                                    AdTracker tracker = AdTracker.instance;
                                    params.putString("android_os", tracker.getAndroidVersion());
                                    // receiver, receiver_ua, mirror_ip, mirror_devices and the two
                                    // package values fall back to a fixed placeholder when empty
                                    // and otherwise pass through AppHelpers.truncate with the same
                                    // arguments. mirror_id has a placeholder but no truncation,
                                    // and device and android_os have neither.
                                    params.putString("receiver", !TextUtils.isEmpty(activity.receiverName) ? AppHelpers.truncate(activity.receiverName, 99, 0) : "receiver unknown");
                                    params.putString("receiver_ua", !TextUtils.isEmpty(activity.userAgent) ? AppHelpers.truncate(activity.userAgent, 99, 0) : "receiver unknown");
                                    AdTracker.init(MainActivityBase.appContext);
                                    String ipAddress = tracker.getIpAddress();
                                    params.putString("mirror_ip", !TextUtils.isEmpty(ipAddress) ? AppHelpers.truncate(ipAddress, 99, 0) : "ip empty");
                                    params.putString("mirror_id", !TextUtils.isEmpty(activity.mirrorId) ? activity.mirrorId : "id not set");
                                    params.putString("mirror_devices", !TextUtils.isEmpty(ccToSend) ? AppHelpers.truncate(ccToSend, 99, 0) : "no devices found");
                                    // The two flags record the activity's supermode and fallback
                                    // state at the time of this login.
                                    params.putBoolean("supermode", activity.supermodeEnabled);
                                    params.putBoolean("fallbackActive", activity.fallbackActive);

                                    AdTracker.init(MainActivityBase.appContext);
                                    String installerPackage = tracker.getInstallerPackage();
                                    AdTracker.init(MainActivityBase.appContext);
                                    String initiatorPackage = tracker.getInstallSource();
                                    params.putString("installer_package",
                                        !TextUtils.isEmpty(installerPackage) ?
                                            AppHelpers.truncate(installerPackage, 99, 0) : "installer unknown");
                                    params.putString("initiating_package",
                                        !TextUtils.isEmpty(initiatorPackage) ?
                                            AppHelpers.truncate(initiatorPackage, 99, 0) : "initiator unknown");

                                    // All collected values go out together as a single
                                    // mirroring_used_by event.
                                    activity.analytics.logEvent("mirroring_used_by", params);
                                }
                            }
                        }
                    } else if (remoteData.get("type").equals("answer")) {
                        // Without a peer connection, or with an empty "sdp", the answer is dropped
                        // and fallBackToPushStream is called.
                        if (activity.peerConnection != null) {
                            // The remote description is set only when sdp is present and its text
                            // is non-empty.
                            if (remoteData.containsKey("sdp") && remoteData.get("sdp").toString().length() > 0) {
                                // The type is parsed from the message's own type value, which is
                                // "answer" in this branch, so the description is an ANSWER.
                                SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(remoteData.get("type").toString());

                                SessionDescription sessionDescription = new SessionDescription(type, remoteData.get("sdp").toString());

                                // LocalSdpObserver, tagged localHandleAnswer, receives the result
                                // of setting the answer.
                                activity.peerConnection.setRemoteDescription(new LocalSdpObserver(activity, "localHandleAnswer"), sessionDescription);
                            } else {
                                activity.fallBackToPushStream();
                            }
                        } else {
                            activity.fallBackToPushStream();
                        }
                    } else if (remoteData.get("type").equals("candidate")) {
                        if (activity.peerConnection != null) {
                            // A candidate is added only with an existing peer connection and a
                            // non-empty candidate string; in every other case the session falls
                            // back to the push stream.
                            if (remoteData.containsKey("candidate") && remoteData.get("candidate").toString().length() > 0) {

                                // sdpMid and sdpMLineIndex come from the same message, and the
                                // index is parsed as a decimal int, e.g. "0" gives 0.
                                String id = remoteData.get("sdpMid").toString();
                                int label = Integer.parseInt(remoteData.get("sdpMLineIndex").toString());
                                String candidate = remoteData.get("candidate").toString();

                                IceCandidate remoteIceCandidate = new IceCandidate(id, label, candidate);

                                if (activity.peerConnection != null) {
                                    activity.peerConnection.addIceCandidate(remoteIceCandidate);
                                } else {
                                    activity.fallBackToPushStream();
                                }
                            } else {
                                activity.fallBackToPushStream();
                            }
                        } else {
                            activity.fallBackToPushStream();
                        }

                        // The progress dialog is closed after every candidate message, whether the
                        // candidate was added or the fallback ran.
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }

                    } else if (remoteData.get("type").equals("leave")) {
                        // A leave message only calls stopCapture.
                        activity.stopCapture();
                    } else if (remoteData.get("type").equals("error")) {
                        Object error = remoteData.get("error");
                        // Every error except "onicecandidateerror", including one with no "error"
                        // value, leads to fallBackToPushStream. A non-String error throws
                        // ClassCastException.
                        if (error == null || !((String) error).equals("onicecandidateerror")) {
                            activity.fallBackToPushStream();
                        }
                    }
                }
            }
        }
    }
}
