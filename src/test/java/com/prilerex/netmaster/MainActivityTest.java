/*
 * Robolectric tests for MainActivity. The main case is the boost switch, which pings every server
 * in the background, asks for VPN consent, saves the fastest server and starts MService. Other
 * tests cover the offline case, refused consent, resuming with the service running, switching off,
 * a lost connection, the help dialog and each drawer item. idleUntil and goOffline are static so
 * DnsListActivityTest can share them. Scans ping real loopback addresses, so waits mix simulated
 * looper time with real sleeps, and some checks read private fields by reflection.
 */
package com.prilerex.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same application context the activity uses, so the default SharedPreferences read here
     * are the ones it writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup drives create, start, resume and visible in one call, leaving a fully shown activity.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done holds; AsyncTask work runs on a real background thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Allows up to 600 rounds, each 100 ms of looper time plus a 50 ms real sleep, so at most
        // about 30 s of wall clock. The looper delivers posted results, while the sleep gives the
        // background thread real time to work.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Fails with the condition's final value if it never held, rather than letting later
        // asserts fail with less clear messages.
        assertTrue(done.getAsBoolean());
    }

    static void goOffline(Context context) {
        // Marks both Wi-Fi and mobile as DISCONNECTED for every later connectivity query. It sends
        // no broadcast by itself, so tests that need the app to react also send
        // CONNECTIVITY_ACTION.
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    private static void select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly, without opening the drawer, then idles so posted
        // work such as startActivity runs.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the next started service, or null if none. Each call takes one
     * entry off Robolectric's queue.
     */
    private static String startedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void boostPingsEveryServerSavesTheFastestAndStartsTheService() throws Exception {
        MainActivity main = start();
        SwitchCompat switchOnOff = main.findViewById(R.id.switchOnOff);
        // Turning the switch on shows "connecting" and disables the switch until the scan ends.
        // That is why the test waits for isEnabled next.
        switchOnOff.performClick();
        assertEquals(main.getString(R.string.connecting), text(main, R.id.tvConnectedOrNot));
        assertFalse(switchOnOff.isEnabled());
        idleUntil(switchOnOff::isEnabled);
        // The scan ends in a VPN consent request. Granting it here drives the rest of the boost.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);

        // Each ping's output is logged under TAG_PING; the fastest reply, first one on a tie, wins.
        String fastest = null;
        float best = Float.MAX_VALUE;
        int pinged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG_PING")) {
            pinged += item.msg.contains(" PING 127.0.0.") ? 1 : 0;
            if (item.msg.contains(" time=")) {
                float time = Float.parseFloat(item.msg.split(" time=")[1].split(" ")[0]);
                if (time < best) {
                    best = time;
                    fastest = item.msg.split("from ")[1].split(":")[0];
                }
            }
        }
        // Fifteen servers are pinged, one header each.
        assertEquals(15, pinged);
        String dns = MSharefPrefHelper.getString(app, "THE_BEST_DNS", "");
        String server = MSharefPrefHelper.getString(app, "THE_BEST_SERVER", "");
        assertEquals(fastest, dns);
        assertEquals("Loopback " + dns.substring("127.0.0.".length()), server);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvConnectedOrNot));
        assertEquals(server, text(main, R.id.tvServerName));
        assertEquals(dns, text(main, R.id.tvIpAddress));
        assertTrue(switchOnOff.isChecked());
        assertEquals(MService.class.getName(), startedService());
        // The interstitial is asked for 2 s after the service starts; none is ever loaded here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void bestServerSkipsUnansweredEntriesAndKeepsTheLowestPing() throws Exception {
        MainActivity main = start();
        // mPingList is private. Reflection lets the test seed it with two leftover entries before
        // the task adds its own.
        Field listField = MainActivity.class.getDeclaredField("mPingList");
        listField.setAccessible(true);
        @SuppressWarnings("unchecked")
        ArrayList<MPing> list = (ArrayList<MPing>) listField.get(main);
        // Entries left from an earlier scan: one that did not answer, one slow one.
        list.add(new MPing("Down", "127.0.0.9", main.getString(R.string.server_not_available)));
        list.add(new MPing("Slow", "127.0.0.8", "900"));

        // dns..invalid fails to resolve without asking any server, so its ping prints nothing to stdout.
        MPing best = main.new PingAsyncTask(main,
                new String[]{"Nowhere,dns..invalid", "Loopback 1,127.0.0.1", "Loopback 2,127.0.0.2"})
                .doInBackground("1");
        // Two seeded entries plus one per server string make 5. The host that does not resolve
        // lands at index 2 with server_not_available, and the two loopbacks at 3 and 4.
        assertEquals(5, list.size());
        assertEquals(main.getString(R.string.server_not_available), list.get(2).getPing());
        // The returned best must carry the lower of the two new loopback times, e.g. 0.05 and 0.03
        // give 0.03. Neither the seeded 900 nor the unavailable entry may be chosen.
        float lowest = Math.min(Float.parseFloat(list.get(3).getPing()), Float.parseFloat(list.get(4).getPing()));
        assertEquals(lowest, Float.parseFloat(best.getPing()), 0f);
        assertTrue(best.getIP().equals("127.0.0.1") || best.getIP().equals("127.0.0.2"));
    }

    @Test
    public void refusedVpnConsentTurnsTheSwitchOff() throws Exception {
        MainActivity main = start();
        SwitchCompat switchOnOff = main.findViewById(R.id.switchOnOff);
        switchOnOff.performClick();
        // The consent request comes only after the background scan, so the test waits for it
        // instead of reading it at once.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // Request code 0 is the one onActivityResult gets back with the user's answer.
        assertEquals(0, consent.requestCode);

        // Refusal must leave the switch off and usable again, show a vpn_permission toast and
        // start no service.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(switchOnOff.isChecked());
        assertTrue(switchOnOff.isEnabled());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvConnectedOrNot));
        assertEquals(main.getString(R.string.vpn_permission), ShadowToast.getTextOfLatestToast());
        assertNull(startedService());
    }

    @Test
    public void boostOfflineShowsTheErrorAndClearsTheSavedServer() {
        // Values saved in advance show that an offline boost resets them to empty strings.
        MSharefPrefHelper.putString(app, "THE_BEST_SERVER", "Loopback 1");
        MSharefPrefHelper.putString(app, "THE_BEST_DNS", "127.0.0.1");
        MainActivity main = start();
        goOffline(main);
        main.findViewById(R.id.switchOnOff).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.connection_error),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_SERVER", null));
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_DNS", null));
        assertEquals(View.GONE, main.findViewById(R.id.trans).getVisibility());
        assertTrue(main.findViewById(R.id.switchOnOff).isEnabled());

        // The positive button closes the whole activity, not just the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Resumes MainActivity while the system reports MService running. */
    private MainActivity resumeWithServiceRunning() {
        // The saved server and a running MService entry in ActivityManager are put in place before
        // start, so both are there when the activity resumes.
        MSharefPrefHelper.putString(app, "THE_BEST_SERVER", "Loopback 4");
        MSharefPrefHelper.putString(app, "THE_BEST_DNS", "127.0.0.4");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        return start();
    }

    @Test
    public void resumeWithTheServiceRunningShowsTheSavedServer() {
        MainActivity main = resumeWithServiceRunning();
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvConnectedOrNot));
        assertEquals("Loopback 4", text(main, R.id.tvServerName));
        assertEquals("127.0.0.4", text(main, R.id.tvIpAddress));
        assertTrue(((SwitchCompat) main.findViewById(R.id.switchOnOff)).isChecked());
    }

    @Test
    public void switchOffStopsTheServiceAndShowsDisconnected() {
        // A created service instance lets the test check that turning the switch off makes it stop
        // itself.
        MService service = Robolectric.buildService(MService.class).create().get();
        MainActivity main = resumeWithServiceRunning();
        SwitchCompat switchOnOff = main.findViewById(R.id.switchOnOff);
        switchOnOff.performClick();
        // Idling runs work posted to the main looper, such as broadcast delivery, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_DNS", null));
        assertEquals("", MSharefPrefHelper.getString(app, "THE_BEST_SERVER", null));
        assertFalse(switchOnOff.isChecked());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvConnectedOrNot));
        assertEquals(View.GONE, main.findViewById(R.id.tvIpAddress).getVisibility());
    }

    @Test
    public void lostConnectionTurnsTheSwitchOff() {
        MainActivity main = resumeWithServiceRunning();
        goOffline(main);
        // Both steps are needed: goOffline changes what queries return, and this broadcast is what
        // tells the app to react.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchCompat) main.findViewById(R.id.switchOnOff)).isChecked());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvConnectedOrNot));
    }

    @Test
    public void lostConnectionDuringAScanLeavesTheNextScanAnEmptyList() throws Exception {
        MainActivity main = start();
        // Starts a scan, then drops the connection while it is still running.
        main.findViewById(R.id.switchOnOff).performClick();
        goOffline(main);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // mGetPing holds the running scan task. The test waits until it reports FINISHED before
        // reading the list.
        Field task = MainActivity.class.getDeclaredField("mGetPing");
        Field list = MainActivity.class.getDeclaredField("mPingList");
        task.setAccessible(true);
        list.setAccessible(true);
        idleUntil(() -> {
            try {
                return ((AsyncTask<?, ?, ?>) task.get(main)).getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // After the connection is lost mid-scan, the list is empty, so the next scan starts from
        // nothing.
        assertTrue(((ArrayList<?>) list.get(main)).isEmpty());
    }

    @Test
    public void helpDialogClosesOnOk() {
        MainActivity main = start();
        main.findViewById(R.id.ivQuestion).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity main = start();
        select(main, R.id.navigationDrawerShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.prilerex.netmaster"));
    }

    @Test
    public void rateUsOpensTheStoreOrItsWebPage() {
        MainActivity main = start();
        select(main, R.id.navigationDrawerRateUs);
        // By default Robolectric does not check for a matching activity, so the market: intent is
        // recorded as started.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.prilerex.netmaster"), market.getData());

        // No store app: only a browser answers.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.prilerex.netmaster");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        // With checkActivities on, an intent that no activity answers fails to start. The test
        // expects the second choice to open the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(main, R.id.navigationDrawerRateUs);
        assertEquals(page, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void faqOpensFromTheDrawerAndShowsTheAnswers() {
        MainActivity main = start();
        select(main, R.id.navigationDrawerFAQ);
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());

        // Built from the intent the drawer sent, as the system would.
        FaqActivity screen = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        assertEquals(main.getString(R.string.faq_text), text(screen, R.id.tvFaq));
        // Clicking android.R.id.home acts as the toolbar's up arrow.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheDrawerAndClosesOnOkAndUp() {
        MainActivity main = start();
        select(main, R.id.navigationDrawerPrivacyPolicy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());

        PrivacyPolicy screen = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        // Only the start of the policy text is compared.
        assertTrue(text(screen, R.id.tvPrivacy).startsWith("ACMEWARE PRIVACY NOTICE"));
        screen.findViewById(R.id.btnPrivacyPolicyOk).performClick();
        assertTrue(screen.isFinishing());

        // A fresh instance is needed to test the up arrow, since the first one is already
        // finishing.
        screen = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
