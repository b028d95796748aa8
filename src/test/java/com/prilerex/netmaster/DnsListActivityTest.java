/*
 * Robolectric tests for the server list. MainActivity opens DnsListActivity for a result, and a
 * background scan fills the list behind a progress dialog. Tapping a row saves that server's name
 * and address under THE_BEST_SERVER and THE_BEST_DNS, and the returned result makes MainActivity
 * start MService. Other tests cover the offline group view, the close button's exit animation, the
 * progress dialog's three stage labels, and the ping comparator with the tick on the saved server.
 */
package com.prilerex.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DnsListActivityTest {

    /**
     * Shares the application context with the code under test, so preferences written or read here
     * are the same default SharedPreferences the activities use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of a TextView inside one list row as a String, ready to compare with saved
     * preference values.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenServerIsSavedAndStartsTheService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.groupView).performClick();
        // Takes the pending startActivityForResult call. The same intent is later passed back
        // through receiveResult.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DnsListActivity.class.getName(), open.intent.getComponent().getClassName());

        // Builds the list from the very intent MainActivity sent, as the system would on start.
        DnsListActivity list = Robolectric.buildActivity(DnsListActivity.class, open.intent).setup().get();
        // The dialog is captured here, while the scan is still running, and is expected to be
        // hidden once the adapter is set.
        Dialog progress = ShadowDialog.getLatestDialog();
        RecyclerView rv = list.findViewById(R.id.rvDnsList);
        // The scan runs off the main thread. The test therefore pumps the main looper until an
        // adapter appears instead of asserting at once.
        MainActivityTest.idleUntil(() -> rv.getAdapter() != null);
        assertFalse(progress.isShowing());
        // Fifteen servers are listed, the same count MainActivityTest finds in the ping log.
        assertEquals(15, rv.getAdapter().getItemCount());
        // Only rows that were laid out are checked. Each ping must end in " ms" and be no smaller
        // than the row above, so 0.04, 0.05, 0.05 passes but 0.05, 0.04 fails.
        float previous = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            String ping = text(rv.getChildAt(i), R.id.tvPingTime);
            assertTrue(ping.endsWith(" ms"));
            float time = Float.parseFloat(ping.replace(" ms", ""));
            assertTrue(time >= previous);
            previous = time;
        }

        View first = rv.getChildAt(0);
        String name = text(first, R.id.tvServerName);
        String address = text(first, R.id.tvIpAddress);
        assertEquals("Loopback " + address.substring("127.0.0.".length()), name);
        // One tap must store both values, set RESULT_OK and finish the list activity.
        first.performClick();
        assertEquals(name, MSharefPrefHelper.getString(app, "THE_BEST_SERVER", ""));
        assertEquals(address, MSharefPrefHelper.getString(app, "THE_BEST_DNS", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());

        // Delivers RESULT_OK back to MainActivity as the system would on return. It is this result
        // that leads to MService being started.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(MService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineGroupViewShowsTheErrorAndOpensNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Wi-Fi and mobile both reported disconnected, the group view shows an error dialog
        // and no list is opened.
        MainActivityTest.goOffline(main);
        main.findViewById(R.id.groupView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void closeSlidesTheListDown() {
        // Built without any intent. Only the close icon is exercised, and it must finish the
        // activity with the slide-down exit animation.
        DnsListActivity list = Robolectric.buildActivity(DnsListActivity.class).setup().get();
        list.findViewById(R.id.ivClose).performClick();
        assertTrue(list.isFinishing());
        assertEquals(R.anim.anim_slide_down, shadowOf(list).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void progressDialogWalksThroughItsStagesAndClosesAt100() {
        // A plain Activity is enough to host the dialog. getLatestDialog is read right after
        // construction, and later the dialog is asserted to be showing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DnsListDialog progress = new DnsListDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView first = dialog.findViewById(R.id.tvFirst);
        TextView second = dialog.findViewById(R.id.tvSecond);
        TextView third = dialog.findViewById(R.id.tvThird);
        int white = activity.getResources().getColor(R.color.white);
        int gray = activity.getResources().getColor(R.color.gray);

        // The stage boundaries sit at 30 and 70. Up to 30, only the first label is set, in white.
        // At 31 the first label turns gray and the second appears. At 71 the second turns gray and
        // the third appears.
        progress.setProgress(30);
        assertEquals(activity.getString(R.string.searching_dns_servers), first.getText().toString());
        assertEquals(white, first.getCurrentTextColor());
        assertEquals("", second.getText().toString());

        progress.setProgress(31);
        assertEquals(gray, first.getCurrentTextColor());
        assertEquals(activity.getString(R.string.comparing_dns_servers), second.getText().toString());
        progress.setProgress(70);
        assertEquals("", third.getText().toString());

        progress.setProgress(71);
        assertEquals(gray, second.getCurrentTextColor());
        assertEquals(activity.getString(R.string.listing_dns_servers), third.getText().toString());
        assertTrue(dialog.isShowing());

        // Values above 100 are clamped: 120 reads back as 100, and reaching 100 dismisses the
        // dialog.
        progress.setProgress(120);
        assertEquals(100, progress.getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listIsOrderedByPingAndTicksTheSavedServer() {
        // The saved address decides which row gets the tick.
        MSharefPrefHelper.putString(app, "THE_BEST_DNS", "127.0.0.2");
        // The activity is created but never set up. Only its comparator field is used, and it
        // serves as the adapter's context.
        DnsListActivity activity = Robolectric.buildActivity(DnsListActivity.class).get();
        // Pings are held as strings. A server that did not answer holds the server_not_found text,
        // and it must sort after every number.
        ArrayList<MPing> pings = new ArrayList<>(Arrays.asList(
                new MPing("Loopback 1", "127.0.0.1", "20.5"),
                new MPing("Loopback 2", "127.0.0.2", "3"),
                new MPing("Loopback 3", "127.0.0.3", app.getString(R.string.server_not_found)),
                new MPing("Loopback 4", "127.0.0.4", "11")));
        // The sort must be numeric: 3 < 11 < 20.5. A plain string sort would put "11" before "3"
        // and "20.5" before "3".
        Collections.sort(pings, activity.compareByPingTime);
        ArrayList<String> order = new ArrayList<>();
        for (MPing ping : pings) {
            order.add(ping.getPing());
        }
        assertEquals(Arrays.asList("3", "11", "20.5", app.getString(R.string.server_not_found)), order);

        // A detached RecyclerView is measured and laid out by hand at 1000 by 5000 pixels, so all
        // four rows are bound at once.
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new ServerListAdapter(activity, pings));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        assertEquals(pings.size(), rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only the row whose address equals the saved one shows ic_selected. Every other row
            // shows a transparent color resource.
            ImageView tick = rv.getChildAt(i).findViewById(R.id.ivDone);
            boolean saved = text(rv.getChildAt(i), R.id.tvIpAddress).equals("127.0.0.2");
            assertEquals(saved ? R.drawable.ic_selected : android.R.color.transparent,
                    shadowOf(tick.getDrawable()).getCreatedFromResId());
        }
    }
}
