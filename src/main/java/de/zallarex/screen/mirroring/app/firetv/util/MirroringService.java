/*
 * Runs as a foreground service that keeps the CPU and Wi-Fi awake while screen mirroring runs.
 * Each start command lazily creates a partial wake lock and a high-performance Wi-Fi lock,
 * acquires them if they are not held, and posts an ongoing notification that opens MainActivity.
 * On Android Q and later it enters the foreground with the media projection type. If that fails,
 * it stops the server and capture through MainActivityBase.instance and stops itself. On success
 * it sets the static MainActivityBase.serviceRunning flag, and onDestroy releases both locks and
 * removes the notification.
 */
package de.zallarex.screen.mirroring.app.firetv.util;

import strings.SafeStringBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.zallarex.screen.mirroring.app.firetv.MainActivity;
import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

import compat.NotificationBuilder;

public class MirroringService extends Service
{
    /**
     * Created on the first onStartCommand and reused by later start commands.
     */
    public PowerManager.WakeLock wakeLock   =null;
    public PowerManager          powerManager=null;

    public WifiManager.WifiLock  wifiLock   =null;
    public WifiManager           wifiManager=null;

    /**
     * Fetched again on every start command and cleared in onDestroy.
     */
    public NotificationManager    notificationManager;

    /**
     * Binding is not supported; only start commands drive the service.
     */
    @Override public IBinder
    onBind(Intent intent)
    {return null;}

    @Override public void
    onDestroy()
    {
        // The isHeld checks matter because releasing a wake lock that is not held throws a
        // RuntimeException.
        if(wakeLock!=null&&wakeLock.isHeld()){wakeLock.release();}
        if(wifiLock!=null&&wifiLock.isHeld()){wifiLock.release();}

        stopForeground(true);

        if(notificationManager!=null)
        {
            // 11111 is the same notification id passed to startForeground and notify.
            notificationManager.cancel(11111);
            notificationManager=null;
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override public int
    onStartCommand(Intent intent,int flags,int startId)
    {
        // onStartCommand can run many times, so the managers and locks are created only once and
        // are acquired only when not already held.
        if(powerManager==null){powerManager=(PowerManager)getSystemService(POWER_SERVICE);}

        if(wakeLock==null)
        {wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ScreenMirroringApp:ScreenMirroringWakeLock");}

        if(wifiManager==null){wifiManager=(WifiManager)this.getSystemService(Context.WIFI_SERVICE);}
        if(wifiLock==null){wifiLock=wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"VtcWifiLock");}

        // A failed acquisition is ignored, and the service continues without that lock.
        try{
            if(!wakeLock.isHeld()){wakeLock.acquire();}
        }catch(Exception e){}

        try{
            if(!wifiLock.isHeld()){wifiLock.acquire();}
        }catch(Exception e){}

        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Notification notification;

        PendingIntent activityStartIntent;
        {
            Intent intent1=new Intent(this,MainActivity.class);

            int flags1;
            // From Android S on, a PendingIntent must state its mutability, so FLAG_MUTABLE is
            // passed there and 0 below.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S){flags1=0;}
            else{flags1=PendingIntent.FLAG_MUTABLE;}

            activityStartIntent=PendingIntent.getActivity(this,0,intent1,flags1);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // The channel id is the package name; creating a channel that already exists does not
            // make a second one.
            final String CHANNEL_ID=getApplicationContext().getPackageName();
            final String CHANNEL_NAME=getResources().getString(R.string.app_name3);

            NotificationChannel notificationChannel=new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationBuilder builder=new NotificationBuilder(this,CHANNEL_ID);
            builder.setFlag(Notification.FLAG_ONGOING_EVENT,true);
            builder.notification.icon=R.drawable.ic_stat_notification;
            builder.notification.when=System.currentTimeMillis();
            builder.setContentTitle(getResources().getString(R.string.notification_title));
            builder.setContentText(getResources().getString(R.string.notification_text));

            builder.contentIntent=activityStartIntent;
            builder.priority=Notification.PRIORITY_HIGH;
            builder.category=Notification.CATEGORY_SERVICE;

            notification=builder.build();

            try{
                // From Q on, the media projection type is declared for the foreground service that
                // screen capture runs under.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    startForeground(11111,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                }
                else{
                    startForeground(11111,notification);
                }
            } catch(Exception e){
                // The toast appears only when the main activity exists and is in the background.
                if(MainActivityBase.inBackground&&MainActivityBase.instance!=null){Toast.makeText(MainActivityBase.instance.getApplicationContext(),getResources().getString(R.string.mirror_background_service_not_started_toast),Toast.LENGTH_LONG).show();}

                FirebaseCrashlytics.getInstance().recordException(e);

                // Mirroring is torn down and serviceRunning is cleared only when the main activity
                // instance exists.
                if(MainActivityBase.instance!=null)
                {
                    MainActivityBase.instance.stopServer();
                    MainActivityBase.instance.stopCapture();
                    MainActivityBase.instance.reportError(SafeStringBuilder.newBuilder("startKeepAwakeService() - ").append(e
                                                                        .getMessage()).toString(),e);
                    MainActivityBase.serviceRunning=false;
                }
                // Without the foreground the service ends, which releases its locks.
                stopSelf();
                // START_NOT_STICKY keeps the system from recreating the service after this failed
                // start.
                return Service.START_NOT_STICKY;
            }
        }
        else
        {
            // Before O, the notification is built without a channel.
            notification=new Notification.Builder(this)
              .setSmallIcon  (R.drawable.ic_stat_notification)
              .setWhen       (System.currentTimeMillis())
              .setContentTitle(getResources().getString(R.string.notification_title))
              .setContentText (getResources().getString(R.string.notification_text))

              .setContentIntent(activityStartIntent)

              .setPriority(Notification.PRIORITY_HIGH)
              .setCategory(Notification.CATEGORY_SERVICE)

              .build();
            startForeground(11111,notification);
        }

        // This posts again, with the same id, the notification that startForeground already
        // showed.
        notificationManager.notify(11111,notification);

        MainActivityBase.serviceRunning=true;
        // START_STICKY lets the system recreate the service after a kill, and the intent may then
        // be null; it is unused here.
        return Service.START_STICKY;
    }
}
