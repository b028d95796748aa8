/*
 * Starts MService under Robolectric with a saved server and checks four things. The service runs
 * in the foreground, its notification opens MainActivity, the VPN builder receives the saved DNS
 * address, and a local stop broadcast stops the service and empties both saved values.
 */
package com.prilerex.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MServiceTest {

    @Test
    public void runsInTheForegroundWithTheSavedDnsAndStopsOnBroadcast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The VPN refuses a loopback DNS, so a documentation address (RFC 5737) is saved: the
        // VPN only records it, nothing is sent to it.
        MSharefPrefHelper.putString(app, "THE_BEST_SERVER", "Example");
        MSharefPrefHelper.putString(app, "THE_BEST_DNS", "192.0.2.53");
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        MService service = Robolectric.buildService(MService.class).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification uses id 3 and channel "VPN". The channel must also exist in
        // NotificationManager, since notifications on Android 8 and later need one.
        assertEquals(3, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("VPN", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("VPN"));
        // Unwraps the notification's PendingIntent to read the Intent it launches.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // The VPN is configured on the service's own thread.
        Field builderField = MService.class.getDeclaredField("builder");
        builderField.setAccessible(true);
        VpnService.Builder builder = (VpnService.Builder) builderField.get(service);
        // mConfig is the framework's hidden VpnConfig. Its public dnsServers list records what
        // addDnsServer was given, so reflection lets the test read it.
        Field configField = VpnService.Builder.class.getDeclaredField("mConfig");
        configField.setAccessible(true);
        Object config = configField.get(builder);
        List<?> dnsServers = (List<?>) config.getClass().getField("dnsServers").get(config);
        // Polls up to 100 times at 50 ms, about 5 s in all, because the service's thread may not
        // have added the address yet.
        for (int i = 0; i < 100 && (dnsServers == null || dnsServers.isEmpty()); i++) {
            Thread.sleep(50);
            dnsServers = (List<?>) config.getClass().getField("dnsServers").get(config);
        }
        assertEquals("192.0.2.53", dnsServers.get(0));

        // LocalBroadcastManager delivers through a handler on the main looper, so the idle call
        // below is needed before the checks.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.BR_KEY_STOP_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Both keys must read as empty strings, not the null default. So stopping stores "" in
        // each key rather than removing it.
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_DNS", null));
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_SERVER", null));
    }
}
