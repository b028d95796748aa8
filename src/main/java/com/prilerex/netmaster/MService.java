/*
 * VpnService that sets the device's DNS to a stored server address. onCreate reads "THE_BEST_DNS",
 * falling back to a fixed default. It also registers a local receiver for BR_KEY_STOP_SERVICE and
 * enters the foreground with an ongoing notification. onStartCommand starts a "DNS Changer" thread
 * that establishes the VPN interface with that DNS, opens a protected datagram channel to a
 * loopback port, then sleeps in a loop while shouldRun stays true. The stop broadcast calls
 * stopMService, which ends the loop, closes both handles, unregisters, stops the service and
 * blanks the stored DNS and server preferences.
 */
package com.prilerex.netmaster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

public class MService extends VpnService {
    private Handler mHandler;
    private Thread mThread;
    private ParcelFileDescriptor mInterface;
    private String IP;
    /**
     * One Builder per service instance. Each onStartCommand thread configures and establishes from
     * this same object.
     */
    private VpnService.Builder builder = new VpnService.Builder();
    private DatagramChannel tunnel;
    /**
     * Set to false only in stopMService and never set back to true on this instance.
     */
    private boolean shouldRun = true;
    private Context mContext;
    private String tag = "NET MASTER & OPTIMIZER";


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initService();
        initNotification();
    }

    private void initService() {

        mHandler = new Handler();
        IP = MSharefPrefHelper.getString(this, "THE_BEST_DNS", "8.8.8.8");
        registerBroadcasts();
    }


    private void registerBroadcasts() {

        LocalBroadcastManager.getInstance(this).registerReceiver(brStopService,
                new IntentFilter(Constants.BR_KEY_STOP_SERVICE));
    }

    private void initNotification() {
        String cName = getString(R.string.notification_vpn_chanel_name);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The same id serves as the PendingIntent request code and the foreground notification id.
        int notificationId = 3;
        Intent notifyIntent = new Intent(this, MainActivity.class);

        // Set the Activity to start in a new, empty task
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Create the PendingIntent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                this, notificationId, notifyIntent, 0
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "VPN")
                .setContentTitle(getString(R.string.notification_vpn_title))
                .setContentText(getString(R.string.notification_vpn_text))
                .setSmallIcon(R.drawable.ic_rocket)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(alarmSound)
                .setVibrate(new long[]{0, 250, 250, 250})
                .setContentIntent(notifyPendingIntent);
        Notification notification = builder.build();
        // Ongoing and no-clear flags keep the notification from being swiped away while the
        // service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Create the notification channel on Android O and above

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and above, the "VPN" channel is created here, before startForeground posts
        // a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("VPN", cName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Called from onCreate, so the service is in the foreground before onStartCommand starts
        // the thread.
        startForeground(notificationId, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mThread = new Thread(() -> {

            try {
                Log.i(tag, "thread start");
                mInterface = builder
                        .setSession(getText(R.string.app_name).toString())
                        .addAddress("192.168.0.1", 24)
                        .addDnsServer(MSharefPrefHelper.getString(mContext, "THE_BEST_DNS", "8.8.8.8"))
                        .addDnsServer(MSharefPrefHelper.getString(mContext, "THE_BEST_DNS", "8.8.8.8"))
                        .establish();

                tunnel = DatagramChannel.open();
                // Connected to loopback port 8087. protect() exempts this socket from being routed
                // through the VPN itself.
                tunnel.connect(new InetSocketAddress("127.0.0.1", 8087));

                protect(tunnel.socket());
                Log.i(tag, "dns setted: " + MSharefPrefHelper.getString(mContext, "THE_BEST_DNS", "8.8.8.8"));

                // Polls the flag every 100 ms. An interrupt from stopMService throws out of sleep
                // into the catch, and then the finally block closes both handles.
                while (shouldRun) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // Catch any exception
            } finally {
                // Both this and stopMService close the tunnel and the interface; whichever runs
                // first wins, and null checks guard this one.
                try {
                    if (tunnel != null)
                        tunnel.close();
                    if (mInterface != null) {
                        mInterface.close();
                        mInterface = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "DNS Changer");

        //start the thread
        mThread.start();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * Registered in onCreate and unregistered in stopMService, so each stop request is handled
     * once per service instance.
     */
    BroadcastReceiver  brStopService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopMService();
        }
    };

    /**
     * Order: flag the loop, close the sockets, interrupt the thread, unregister, then stop. If the
     * tunnel is not open yet, the exception skips mInterface.close() here and the thread's finally
     * closes both.
     */
    public void stopMService() {//stop the vpn service

        Log.i(tag, "stopThisService called");
        // The flag is cleared first, so the worker loop exits even if the close calls below fail.
        shouldRun = false;

        try {//for closing connection
            // If the tunnel is not open yet, this throws. The catch then skips mInterface.close(),
            // and the thread's finally closes both handles instead.
            tunnel.close();
            Log.i(tag, "tunnel closed");
            mInterface.close();
            Log.i(tag, "mIbterface closed");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "close error  " + e.toString());
        }

        //close vpnthread
        if (mThread != null) {
            // The interrupt wakes the worker out of Thread.sleep so it does not wait out the 100
            // ms tick.
            mThread.interrupt();
            Log.i(tag, "mThread interrupt");
        }

        unRegisterBroadcasts();

        // stopForeground(true) also removes the ongoing notification before the service stops
        // itself.
        stopForeground(true);
        stopSelf();
        // Both stored preferences are set to empty strings after the stop.
        MSharefPrefHelper.putString(mContext, "THE_BEST_DNS", "");
        MSharefPrefHelper.putString(mContext, "THE_BEST_SERVER", "");
    }


    private void unRegisterBroadcasts() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(brStopService);
    }
}
