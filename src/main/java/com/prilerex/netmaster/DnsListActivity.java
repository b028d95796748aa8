/*
 * Measures and lists DNS servers sorted by ping time. onCreate starts a PingAsyncTask with the
 * dnsIP string array. The task's constructor creates and shows the progress dialog. doInBackground
 * runs the system ping command once per "name,address" entry, collects MPing records into
 * mPingList, drops unavailable ones, sorts them with compareByPingTime and builds the adapter.
 * onPostExecute closes the dialog and attaches that adapter to the RecyclerView. The activity
 * field dnsListDialog is shared by the task, its timer thread and onDestroy, which clears it so
 * that progress updates and the timer stop.
 */
package com.prilerex.netmaster;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DnsListActivity extends AppCompatActivity {
    /**
     * Filled only by doInBackground, then pruned and sorted there before this same list object is
     * handed to ServerListAdapter.
     */
    private ArrayList<MPing> mPingList = new ArrayList<>();
    private PingAsyncTask mGetPing = null;
    private MPing mBestPing = null;
    /**
     * Built on the background thread at the end of doInBackground and read on the main thread in
     * onPostExecute.
     */
    private ServerListAdapter serverListAdapter = null;
    /**
     * Created by the PingAsyncTask constructor. onDestroy sets it to null, and the timer thread
     * and onProgressUpdate both check for null before using it.
     */
    private DnsListDialog dnsListDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns_list);


        //TTF
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_regular.ttf");


        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        //seting text
        TextView tvDns = findViewById(R.id.tvDnsServersList);
        tvDns.setTypeface(mTypeface);

        //seting toolbar
        setSupportActionBar(toolbar);

        // Back button
        ImageView ivBack = findViewById(R.id.ivClose);
        // Closes with the same slide-down transition that onBackPressed uses.
        ivBack.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_slide_down);
            }
        });

        //Removeing title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // Each array entry must be "name,address". Splitting on commas gives the display name at
        // index 0 and the ping target at index 1.
        mGetPing = new PingAsyncTask(DnsListActivity.this, getResources().getStringArray(R.array.dnsIP));
        // "1" sends doInBackground down the single-ping branch, which reads only the first reply
        // line.
        mGetPing.execute("1");//parameter 1 is one time ping

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_slide_down);
    }

    @Override
    protected void onDestroy() {
        // Order matters: the dialog is dismissed while the field still holds it, and only then
        // nulled, which makes the timer cancel itself on its next tick.
        mGetPing = null;
        disMissProgressDialog();
        dnsListDialog = null;
        super.onDestroy();
    }

    /**
     * DnsListDialog.dismiss pushes progress to 100, and that is what actually closes the
     * underlying AlertDialog.
     */
    private void disMissProgressDialog() {
        if (dnsListDialog != null && dnsListDialog.isShowing()) {
            dnsListDialog.dismiss();
        }
    }

    private void removeNotAvailableServers() {
        for (Iterator<MPing> iterator = mPingList.iterator(); iterator.hasNext(); ) {
            MPing mPing = iterator.next();
            // Matches by the exact server_not_available string resource text, so only entries from
            // the no-reply paths are removed. Entries marked server_not_found stay in the list.
            if (mPing.getPing().equals(getResources().getString(R.string.server_not_available))) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }
    }

    /**
     * Inner, non-static task, so it writes the activity's mPingList, serverListAdapter and
     * dnsListDialog directly. The parameter is the ping count as text, and progress values are
     * percentages.
     */
    public class PingAsyncTask extends AsyncTask<String, Integer, Void> {
        /**
         * Every string lookup and the adapter are built from mContext.get().
         */
        private WeakReference<Context> mContext;
        private Process mProcess;
        private String tag = "TAG_PING";
        private String[] serverInfo;
        private int lastProgress = 0;
        /**
         * Advanced only by the timer thread started after the first server; the first value it
         * publishes is 0.
         */
        int count = 0;
        Random ran;

        PingAsyncTask(Context context, String[] serverInfo) {

            this.mContext = new WeakReference<>(context);
            this.serverInfo = serverInfo;
            // Constructing the dialog shows it immediately, so this constructor runs on the main
            // thread, from onCreate.
            dnsListDialog = new DnsListDialog(mContext.get());

            ran = new Random();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //  publishProgress() called from doInBackground() will result in this method being triggered by MainThread
            super.onProgressUpdate(progress);
            // The null check covers progress that arrives after onDestroy has cleared the dialog.
            if (dnsListDialog != null)
                dnsListDialog.setProgress(progress[0]);
        }

        @Override
        protected Void doInBackground(String... params) {

            // params[0] must be a whole number; it is passed to ping as the -c count.
            int pingCount = Integer.parseInt(params[0]);//getting the command line paramater for ping count
            // One read buffer reused for every server. The output for each server is collected in
            // output.
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();

            for (int i = 0; i < serverInfo.length; i++) {
                try {
                    // Runs "ping -c <count> -W 10 <address>". An entry without a comma throws at
                    // split(",")[1]. The generic catch below then ends the whole task.
                    mProcess = Runtime.getRuntime().exec("ping -c " + pingCount + " -W 10 " + serverInfo[i].split(",")[1]);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                    int read;
                    // Reads until end of stream, which ends the loop once the ping process closes
                    // its output.
                    while ((read = reader.read(buffer)) > 0) {
                        output.append(buffer, 0, read);
                    }
                    reader.close();
                    mProcess.destroy();

                    String[] pingResult = output.toString().split("\n");
                    // Fresh buffer, so the next server's output is not appended to this one.
                    output = new StringBuffer();//cleaning buffer

                    for (int j = 0; j < pingResult.length; j++) {
                        Log.i(tag, j + "        " + pingResult[j]);
                    }

                    if (pingCount == 1) {
                        // The length check guards against output with only a header line, such as
                        // when no reply arrived.
                        if (pingResult.length > 1 && pingResult[1].contains(" time=")) {
                            String mPing = pingResult[1].split(" time=")[1].split(" ")[0];
                            mPingList.add(new MPing(serverInfo[i].split(",")[0], serverInfo[i].split(",")[1], mPing));
                        } else
                            mPingList.add(new MPing(serverInfo[i].split(",")[0], serverInfo[i].split(",")[1], mContext.get().getString(R.string.server_not_available)));
                    }
                    // several pings: average the reply times, skipping the header line
                    else {
                        float addition = 0;
                        for (int j = 1; j < pingCount + 1 && j < pingResult.length; j++) {
                            if (pingResult[j].contains(" time=")) {
                                addition = addition + Float.valueOf(pingResult[j].split(" time=")[1].split(" ")[0]);
                            }
                        }
                        if (addition > 0) {
                            // Divides by the requested count, not by the number of replies. With
                            // count 3 and replies of 10 and 20, the result is 30 / 3 = "10.0".
                            String mPing = String.valueOf(addition / pingCount);
                            mPingList.add(new MPing(serverInfo[i].split(",")[0], serverInfo[i].split(",")[1], mPing));
                        } else
                            mPingList.add(new MPing(serverInfo[i].split(",")[0], serverInfo[i].split(",")[1], mContext.get().getString(R.string.server_not_available)));
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    // An IOException from exec or reading records server_not_found.
                    // removeNotAvailableServers does not remove that marker.
                    mPingList.add(new MPing(serverInfo[i].split(",")[0], serverInfo[i].split(",")[1], mContext.get().getString(R.string.server_not_found)));
                } catch (Exception ex) {
                    // Any other exception returns at once. Removal, sorting and adapter creation
                    // are skipped, so onPostExecute runs with serverListAdapter still unset.
                    return null;
                }

                // A new Timer for each server. Only the one made at i == 0 is ever scheduled;
                // later ones are cancelled immediately.
                final Timer timer = new Timer();
                if (i == 0) {

                    // After the first server, this ticks count 0, 1, 2 … once a second until the
                    // dialog's progress passes 5 or onDestroy clears the dialog.
                    timer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {

                            if (dnsListDialog == null || dnsListDialog.getProgress() > 5) {
                                timer.cancel();
                            } else
                                publishProgress(count++);
                        }

                    }, 0, 1000);

                } else {

                    timer.cancel();
                    // Progress for server index i is (i + 1) * 100 / 15 with integer division. For
                    // example, i = 1 gives 13 and i = 14 gives 100. Any value of 100 or more makes
                    // DnsListDialog close itself.
                    publishProgress((i + 1) * 100 / 15);
                }
            }

            // Removal runs before sorting, so the comparator only sees reachable entries and
            // server_not_found markers.
            removeNotAvailableServers();//Removing servers which are not available
            Collections.sort(mPingList, compareByPingTime);//sorting the arraylist by ping time
            serverListAdapter = new ServerListAdapter(mContext.get(), mPingList);//We set the adapter on post execute
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // If the dialog is still open, dismiss forces 100 and closes it.
            if (dnsListDialog != null) {
                dnsListDialog.dismiss();
            }
            RecyclerView mRecyclerView = findViewById(R.id.rvDnsList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext.get());
            // The adapter was built in doInBackground. Only attaching it to the view happens here,
            // on the main thread.
            mRecyclerView.setAdapter(serverListAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * Pings are compared as numbers, lowest first; a text that does not parse goes after every
     * number.
     */
    Comparator<MPing> compareByPingTime = new Comparator<MPing>() {
        @Override
        public int compare(MPing p1, MPing p2) {
            return Float.compare(pingTime(p1), pingTime(p2));
        }

        private float pingTime(MPing mPing) {
            try {
                // Ping text such as "12.3" parses to 12.3f.
                return Float.valueOf(mPing.getPing());
            } catch (Exception e) {
                // Any text that is not a number sorts as Float.MAX_VALUE. Two such entries compare
                // equal and keep no particular order between them.
                return Float.MAX_VALUE;
            }
        }
    };
}
