/*
 * Drives one screen that scans a list of DNS servers from a string array resource by running the
 * system ping command, picks the fastest answer and starts MService with it, while showing the
 * connect state, a navigation drawer and interstitial ads. Tapping the switch flips mIsChecked,
 * and onSwitchStateChanged either launches PingAsyncTask or tears everything down and broadcasts a
 * stop request. PingAsyncTask animates three progress steps on timed handlers, pings each
 * "name,ip" entry off the main thread, stores the chosen server and IP in shared preferences and
 * calls showNotification, which asks MService.prepare for consent and routes to onActivityResult
 * to start the service. onResume rebuilds the connected view from those preferences when the
 * service is already running. A connectivity receiver, registered between onResume and onPause,
 * turns the switch off once no network remains.
 */
package com.prilerex.netmaster;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as click listener for the switch, the server group view and the help icon, and as the
 * drawer's item listener, so both callbacks below dispatch on the view or item id.
 */
public class MainActivity extends
        AppCompatActivity implements
        View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    private View view = null;
    private ConstraintLayout root = null;
    private LinearLayout llSteps = null;
    private LottieAnimationView animFirstDone = null;
    private LottieAnimationView animSecondDone = null;
    private LottieAnimationView animThirdDone = null;

    private SwitchCompat switchOnOff = null;
    private TextView tvFirstDone = null;
    private TextView tvSecondDone = null;
    private TextView tvThirdDone = null;
    private TextView tvTapToConnect = null;
    private TextView tvConnectedOrNot = null;
    private TextView tvYouAreConnectedOrNot = null;
    private TextView tvConnectedIp = null;
    private TextView tvConnectedServer = null;
    private TextView tvIpAddress = null;
    private ImageView ivNBg = null;
    private ImageView ivTapToConnect = null;
    private ImageView ivQuestion = null;

    private ArrayList<MPing> mPingList = null;
    /**
     * Set once a scan finishes with the switch on, or when onResume finds MService running; a
     * later switch-on then only redraws the connected state instead of scanning again.
     */
    private boolean isConnectedToDns = false;
    /**
     * True while boosting is wanted; onPostExecute applies the connected view and starts the
     * service only when it is still true, so switching off during a scan leaves the screen
     * disconnected.
     */
    private boolean isBoosted = false;
    /**
     * Switch state kept by the activity itself; every click toggles this value and calls
     * onSwitchStateChanged instead of reading the widget's checked state.
     */
    private boolean mIsChecked = false;
    /**
     * Set when DnsListActivity returns OK, so that the next onResume with the service running
     * shows an ad; onAdClosed clears it again.
     */
    private boolean fromAct = false;
    private DrawerLayout drawerLayout = null;
    private PingAsyncTask mGetPing = null;
    /**
     * Result of the last scan; showNotification reads it to choose the DNS address and to decide
     * whether to start the service.
     */
    private MPing mBestPing = null;
    private InterstitialAd mInterstitialAd = null;

    /**
     * Timers for the three progress steps and their final reset; removeHandlerCallbacks nulls them
     * and onPreExecute creates fresh ones.
     */
    private Handler handler1 = null;
    private Handler handler2 = null;
    private Handler handler3 = null;
    private Handler handler4 = null;

    /**
     * Orders pings by their numeric value, e.g. "12.5" before "30"; when a value does not parse,
     * such as a "not available" text, it returns -1, so the first argument sorts first.
     */
    Comparator<MPing> compareByPingTime = (MPing o1, MPing o2) -> {
        try {
            return Float.valueOf(o1.getPing()).compareTo(Float.valueOf(o2.getPing()));
        } catch (Exception e) {
        }
        return -1;
    };

    /**
     * Initialises the ads SDK and keeps a single interstitial across calls, requesting a load only
     * when none is loading or loaded.
     */
    private void setupAd() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The repeat call from onResume keeps the ad already created, and with it a loaded ad.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }

        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        // The listener is replaced on each call; after the ad closes or fails to load it requests
        // a new one straight away, so a later showAd can find one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad ends the ad cycle that began when the DNS list returned.
                fromAct = false;
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Sends a plain-text share through the system chooser, with a store link built from this app's
     * package name.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareText = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Speed up your internet with Net Booster. Click link to download.\n" + shareText);
        this.startActivity(Intent.createChooser(sendIntent, "Share To"));
    }

    /**
     * Tries the market scheme first; if no app handles it, ActivityNotFoundException falls back to
     * the store's web page for the same package.
     */
    private void gotoStore() {
        String appPackageName = this.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Binds the views, drawer and fonts, creates the step handlers, records in isBoosted whether
     * MService already runs and starts ad loading; the connected or disconnected text itself is
     * drawn in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPingList = new ArrayList<>();

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        NavigationView navigationView = findViewById(R.id.nav_view);
        llSteps = findViewById(R.id.trans);
        root = findViewById(R.id.root);
        ivNBg = findViewById(R.id.ivN_bg);
        ivTapToConnect = findViewById(R.id.imageView7);
        ivQuestion = findViewById(R.id.ivQuestion);
        ivQuestion.setOnClickListener(this);
        tvConnectedOrNot = findViewById(R.id.tvConnectedOrNot);
        tvTapToConnect = findViewById(R.id.tvTapToConnect);
        tvYouAreConnectedOrNot = findViewById(R.id.tvYouAreConnectedOrNot);
        tvConnectedServer = findViewById(R.id.tvServerName);
        tvConnectedIp = findViewById(R.id.tvIp);
        tvIpAddress = findViewById(R.id.tvIpAddress);
        TextView textView5 = findViewById(R.id.textView5);

        switchOnOff = findViewById(R.id.switchOnOff);
        switchOnOff.setOnClickListener(this);
        findViewById(R.id.groupView).setOnClickListener(this);

        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);

        toggle.syncState();

        Typeface avenirMedium = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_medium.ttf");
        Typeface avenirRegular = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_regular.ttf");

        Typeface.createFromAsset(getAssets(), "fonts/avenir-next-lt-pro-bold.ttf");
        animFirstDone = findViewById(R.id.animFirstDone);
        animSecondDone = findViewById(R.id.animSecondDone);
        animThirdDone = findViewById(R.id.animThirdDone);

        handler1 = new Handler();
        handler2 = new Handler();
        handler3 = new Handler();
        handler4 = new Handler();

        tvFirstDone = findViewById(R.id.tvFirstDone);
        tvSecondDone = findViewById(R.id.tvSecondDone);
        tvThirdDone = findViewById(R.id.tvThirdDone);
        tvFirstDone.setTypeface(avenirRegular);
        tvSecondDone.setTypeface(avenirRegular);
        tvThirdDone.setTypeface(avenirRegular);
        tvConnectedIp.setTypeface(avenirRegular);
        tvIpAddress.setTypeface(avenirRegular);
        tvConnectedServer.setTypeface(avenirRegular);

        tvYouAreConnectedOrNot.setTypeface(avenirRegular);
        tvConnectedOrNot.setTypeface(avenirRegular);
        textView5.setTypeface(avenirRegular);
        tvTapToConnect.setTypeface(avenirMedium);
        View headerView = navigationView.getHeaderView(0);
        TextView txt = headerView.findViewById(R.id.tv);
        txt.setTypeface(avenirMedium);

        // Seeds isBoosted from the running service, so a recreated activity still treats boosting
        // as on.
        isBoosted = isServiceWorking(MService.class.getName());

        setupAd();
    }

    /**
     * Multiplies by the screen density, e.g. 8 dp at density 2.0 gives 16 px.
     */
    public static float dpTopixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onClick(View v) {
        // The server group opens the DNS list only when a network is up; its OK result (request 1)
        // starts MService in onActivityResult.
        if (v.getId() == R.id.groupView) {
            if (!isConnectedNetwork()) {
                showConnectionDialog();
            } else {
                Intent dnsListactivity = new Intent(MainActivity.this, DnsListActivity.class);
                startActivityForResult(dnsListactivity, 1);

            }
            // The slide-up transition is applied in both branches, even when only the dialog is
            // shown.
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_change);
        } else if (v.getId() == R.id.ivQuestion) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(R.layout.dialog_question)
                    .show();
            TextView tvOk = dialog.findViewById(R.id.tvOk);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.switchOnOff) {
            // The widget's own toggle is not trusted; onSwitchStateChanged sets the widget to
            // match, or disables it while a scan runs.
            setChecked(!mIsChecked);
        }
    }

    /**
     * Shows the interstitial only if it is loaded; otherwise it starts a new load and nothing is
     * shown this time.
     */
    private void showAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null) {
            Log.d("REKLAM", "The interstitial wasn't loaded yet.");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Compares each running service's class name with the given fully qualified name and returns
     * false when none matches.
     */
    private boolean isServiceWorking(String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> listOfRunningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : listOfRunningServices) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Wi-Fi and mobile are checked, so other network types count as disconnected; a null
     * NetworkInfo for a type also counts as not connected.
     */
    private boolean isConnectedNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    /**
     * Items that open a screen close the drawer first, while share and rate leave it open; true is
     * returned for any id, marking the item handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigationDrawerShare:
                shareApp();
                break;
            case R.id.navigationDrawerFAQ:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, FaqActivity.class));
                break;
            case R.id.navigationDrawerRateUs:
                gotoStore();
                break;
            case R.id.navigationDrawerPrivacyPolicy:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, PrivacyPolicy.class));
                break;
        }
        return true;
    }


    private void setChecked(boolean checked) {
        mIsChecked = checked;
        onSwitchStateChanged();
    }

    /**
     * Handles three cases: switched on without a network shows the dialog and clears both stored
     * preferences; switched on while already connected to DNS only redraws the connected state;
     * switched on otherwise starts a scan. Switched off cancels pending steps, requests a stop
     * from MService and resets the whole view.
     */
    private void onSwitchStateChanged() {
        if (mIsChecked) {
            if (!isConnectedNetwork()) {
                showConnectionDialog();
                MSharefPrefHelper.putString(MainActivity.this, "THE_BEST_SERVER", "");
                MSharefPrefHelper.putString(MainActivity.this, "THE_BEST_DNS", "");
            } else {
                if (isConnectedToDns) {
                    ivNBg.setImageResource(R.drawable.n_blue);
                    tvTapToConnect.setVisibility(View.GONE);
                    ivTapToConnect.setVisibility(View.GONE);
                    tvConnectedOrNot.setText(getResources().getString(R.string.connected));
                    switchOnOff.setChecked(true);
                } else {
                    // The switch stays disabled during the scan; onPostExecute enables it again
                    // only when isBoosted is still true.
                    switchOnOff.setEnabled(false);
                    isBoosted = true;
                    tvYouAreConnectedOrNot.setVisibility(View.GONE);
                    tvTapToConnect.setVisibility(View.GONE);
                    ivTapToConnect.setVisibility(View.GONE);
                    tvConnectedOrNot.setText(R.string.connecting);
                    // Scans every "name,ip" entry of the dnsIP array with one echo per server,
                    // since "1" is parsed as the ping count.
                    mGetPing = new PingAsyncTask(MainActivity.this, getResources().getStringArray(R.array.dnsIP));
                    mGetPing.execute("1");
                    llSteps.setVisibility(View.VISIBLE);

                }
            }
        } else {

            // Pending step runnables are cancelled first, so a running scan cannot light up steps
            // after this reset.
            removeHandlerCallbacks();
            switchOnOff.setEnabled(false);
            animFirstDone.setProgress(0);
            animSecondDone.setProgress(0);
            animThirdDone.setProgress(0);
            isBoosted = false;
            switchOnOff.setChecked(false);
            // Stopping is requested only through this local broadcast with
            // Constants.BR_KEY_STOP_SERVICE; the activity does not call stopService itself.
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent(Constants.BR_KEY_STOP_SERVICE));
            tvConnectedOrNot.setText(getResources().getString(R.string.disconnected));
            ivNBg.setImageResource(R.drawable.n_gray);
            tvTapToConnect.setVisibility(View.VISIBLE);
            ivTapToConnect.setVisibility(View.VISIBLE);
            tvYouAreConnectedOrNot.setTextColor(Color.parseColor("#d0021b"));

            tvYouAreConnectedOrNot.setText(getResources().getString(R.string.you_are_not_connected));
            tvConnectedIp.setVisibility(View.GONE);
            tvIpAddress.setVisibility(View.GONE);
            tvConnectedServer.setVisibility(View.GONE);
            llSteps.setVisibility(View.GONE);
            isConnectedToDns = false;
            // A new list makes the next scan start empty; a scan already running keeps adding to
            // the old list it captured.
            mPingList = new ArrayList<>();
            switchOnOff.setEnabled(true);
        }
    }

    /**
     * Removes the pending steps and drops the handlers. onPreExecute creates new handlers on the
     * next scan.
     */
    private void removeHandlerCallbacks() {
        // removeCallbacksAndMessages(null) removes every pending runnable on that handler, not
        // just one.
        for (Handler handler : new Handler[]{handler1, handler2, handler3, handler4})
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        handler1 = null;
        handler2 = null;
        handler3 = null;
        handler4 = null;
    }

    /**
     * Shows no notification itself: it stores the best IP as THE_BEST_DNS and starts the service
     * path. When MService.prepare returns an Intent the user must confirm it (request 0); when it
     * returns null, onActivityResult is called directly with RESULT_OK. A ping equal to either
     * error text shows the "try later" toast instead, and a null mBestPing does nothing.
     */
    public void showNotification() {
        if (mBestPing != null) {
            Log.i("best ping", "best ping  " + mBestPing.toString());
            if (!mBestPing.getPing().equals(getString(R.string.server_not_available)) &&
                    !mBestPing.getPing().equals(getString(R.string.server_not_found))) {
                MSharefPrefHelper.putString(MainActivity.this, "THE_BEST_DNS", mBestPing.getIP());

                Intent i = MService.prepare(MainActivity.this);
                if (i != null)
                    startActivityForResult(i, 0);
                else
                    onActivityResult(0, RESULT_OK, null);

            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.not_found_try_later), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; OK checks the network again and
     * finishes the activity if it is still missing, otherwise the dialog just closes.
     */
    public void showConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.connection_error));
        builder.setMessage(getResources().getString(R.string.check_your_connection));
        builder.setCancelable(false);
        builder.setPositiveButton(
                getResources().getString(R.string.okey),
                (dialog, which) -> {
                    if (!isConnectedNetwork()) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#1976d2"));
        });
        alert.show();

        // The message view exists only after show(), so its text size is set afterwards; a null
        // lookup leaves the default size.
        TextView tv = alert.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setTextSize(20);
        }

    }

    @Override
    protected void onDestroy() {
        // With the reference dropped, the delayed showAd runnables find null and do nothing after
        // destroy.
        mInterstitialAd = null;
        super.onDestroy();
    }

    /**
     * Registers a BroadcastReceiver to be run in the main activity thread.
     * The receiver will be called with any broadcast Intent that
     * matches filter
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(brConnectionChange,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // When MService runs, the connected view is rebuilt from the stored server and IP, and
        // setChecked(true) then takes the already-connected branch because isConnectedToDns is set
        // first.
        if (isServiceWorking(MService.class.getName())) {
            // fromAct comes from a DnsListActivity OK result; the ad waits 2000 ms and is shown
            // only if it has loaded by then.
            if (fromAct) {
                setupAd();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                }, 2000);
            }
            isConnectedToDns = true;
            tvYouAreConnectedOrNot.setTextColor(Color.parseColor("#7ed321"));
            tvYouAreConnectedOrNot.setText(getResources().getString(R.string.you_are_connected));
            tvConnectedOrNot.setText(getResources().getString(R.string.connected));
            tvConnectedIp.setVisibility(View.VISIBLE);
            tvIpAddress.setVisibility(View.VISIBLE);
            tvConnectedServer.setVisibility(View.VISIBLE);
            tvConnectedIp.setText(getResources().getString(R.string.the_ip_of_dns));
            tvIpAddress.setText(MSharefPrefHelper.getString(MainActivity.this, "THE_BEST_DNS", ""));
            tvConnectedServer.setText(MSharefPrefHelper.getString(MainActivity.this, "THE_BEST_SERVER", ""));
            setChecked(true);

        } else {
            tvYouAreConnectedOrNot.setTextColor(Color.parseColor("#d0021b"));
            tvYouAreConnectedOrNot.setText(getResources().getString(R.string.you_are_not_connected));
            tvConnectedOrNot.setText(getResources().getString(R.string.disconnected));
        }
    }

    /**
     * Unregister a previously registered BroadcastReceiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(brConnectionChange);
    }

    /**
     * Listens for CONNECTIVITY_ACTION while resumed; when neither Wi-Fi nor mobile is connected it
     * turns the switch off, which resets the view and broadcasts the stop request.
     */
    private final BroadcastReceiver brConnectionChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isConnectedNetwork()) {
                setChecked(false);
            }
        }
    };

    /**
     * Request 0 is the consent step from showNotification: OK starts MService, as a foreground
     * service from Android O on, and tries an ad after 2000 ms, while refusal switches off,
     * re-enables the switch and shows a toast. Request 1 is DnsListActivity: OK sets fromAct and
     * starts the service with no ad here, leaving the ad to onResume, which runs after this
     * callback.
     */
    @Override
    protected void onActivityResult(int request, int result, @Nullable Intent data) {
        super.onActivityResult(request, result, data);
        if (request == 0) {
            if (result == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MainActivity.this, MService.class));
                } else {
                    startService(new Intent(MainActivity.this, MService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                }, 2000);

            } else {
                setChecked(false);
                switchOnOff.setEnabled(true);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.vpn_permission), Toast.LENGTH_LONG).show();
            }
        } else if (request == 1) {
            if (result == RESULT_OK) {
                fromAct = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MainActivity.this, MService.class));
                } else {
                    startService(new Intent(MainActivity.this, MService.class));
                }
            }
        }
    }

    /**
     * Runs one scan: onPreExecute schedules the step animation on the main thread, doInBackground
     * pings each server and picks the best, and onPostExecute stores and shows the result. As an
     * inner class it reads and writes the activity's fields directly.
     */
    public class PingAsyncTask extends AsyncTask<String, Object, MPing> {

        private String[] serverInfo;
        /**
         * Held weakly; the error strings and preference writes reach the context through get().
         */
        private WeakReference<Context> mContext;
        /**
         * The ping process for the current server, replaced for each server.
         */
        private Process p;
        private String tag;

        PingAsyncTask(Context context, String[] ips) {
            tag = "TAG_PING";
            mContext = new WeakReference<>(context);
            // Each entry is split on commas: index 0 is the server name and index 1 the address
            // passed to ping.
            serverInfo = ips;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Handlers nulled by removeHandlerCallbacks are recreated here, so a scan started
            // after switching off still animates.
            if (handler1 == null)
                handler1 = new Handler();
            if (handler2 == null)
                handler2 = new Handler();
            if (handler3 == null)
                handler3 = new Handler();
            if (handler4 == null)
                handler4 = new Handler();

            if (handler1 != null) {
                // Steps light up at 500, 1350 and 2200 ms, each turning the previous label gray
                // and setting its animation to progress 1; at 3000 ms the third step completes.
                // These times run regardless of how long the pings take.
                handler1.postDelayed(() -> {
                    tvFirstDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.blue));
                    animFirstDone.resumeAnimation();
                    animFirstDone.setScale(10);
                    animFirstDone.useHardwareAcceleration(true);
                }, 500);
            }

            if (handler2 != null) {
                handler2.postDelayed(() -> {
                    tvFirstDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
                    animFirstDone.setProgress(1f);
                    tvSecondDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.blue));
                    animSecondDone.resumeAnimation();
                    animSecondDone.useHardwareAcceleration(true);

                }, 1350);
            }

            if (handler3 != null) {
                handler3.postDelayed(() -> {
                    tvSecondDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
                    animSecondDone.setProgress(1);
                    tvThirdDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.blue));
                    animThirdDone.resumeAnimation();
                    animThirdDone.useHardwareAcceleration(true);
                }, 2200);
            }

            handler4.postDelayed(() -> {
                tvThirdDone.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray));
                animThirdDone.setProgress(1);
            }, 3000);


        }

        @Override
        protected MPing doInBackground(String... params) {
            // The scan keeps the list it started with; switching off gives the activity a new one.
            ArrayList<MPing> mPingList = MainActivity.this.mPingList;
            // params[0] is the echo count; MainActivity passes "1", so the count == 1 branch below
            // is the one taken.
            int count = Integer.parseInt(params[0]);
            // Seconds passed to ping's -W as the reply wait; a fast reply can shrink it for the
            // servers that follow.
            int timeOut = 10;
            char[] buffer = new char[4096];
            // Collects one server's output and is replaced after parsing, so output from different
            // servers never mixes.
            StringBuffer output = new StringBuffer();

            for (int i = 0; i < serverInfo.length; i++) {
                try {

                    // Builds e.g. "ping -c 1 -W 10 <address>" from the second comma field; an
                    // entry without a comma throws ArrayIndexOutOfBoundsException, which the
                    // general catch turns into a null result for the whole scan.
                    p = Runtime.getRuntime().exec("ping -c " + count + " -W " + timeOut + " " + serverInfo[i].split(",")[1]);

                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(p.getInputStream()));

                    int read = 0;
                    // Reads until end of stream, which comes when ping exits, so each server can
                    // take up to the timeout.
                    while ((read = reader.read(buffer)) > 0) {
                        output.append(buffer, 0, read);
                    }
                    reader.close();
                    p.destroy();

                    // For one echo, index 0 is ping's header line and index 1 the first reply, if
                    // one came.
                    String[] pingResult = output.toString().split("\n");
                    float total = 0.0f;

                    output = new StringBuffer();

                    for (int x = 0; x < pingResult.length; x++)
                        Log.i(tag, x + "        " + pingResult[x]);

                    if (count == 1) {
                        // A reply line such as "64 bytes from ...: icmp_seq=1 ttl=57 time=23.4 ms"
                        // yields "23.4": the text after " time=" up to the next space.
                        if (pingResult.length > 1 && pingResult[1].contains(" time=")) {
                            mPingList.add(new MPing(
                                    serverInfo[i].split(",")[0],
                                    serverInfo[i].split(",")[1],
                                    pingResult[1].split(" time=")[1].split(" ")[0]));
                            float value = Float.parseFloat(pingResult[1].split(" time=")[1].split(" ")[0]);
                            // A reply below 1000 ms sets the timeout for the remaining servers to
                            // 1 second, e.g. 23.4 turns -W 10 into -W 1.
                            if (value < 1000f) {
                                timeOut = 1;
                            } else if (value < timeOut) {
                                timeOut = (int) (value / 1000f);
                            }

                        } else {
                            mPingList.add(new MPing(
                                    serverInfo[i].split(",")[0],
                                    serverInfo[i].split(",")[1],
                                    mContext.get().getString(R.string.server_not_available)));

                        }
                    } else {
                        for (int x = 1; x < count + 1 && x < pingResult.length; x++) {
                            if (pingResult[x].contains(" time=")) {
                                float replyTime = Float.valueOf(pingResult[x].split(" time=")[1].split(" ")[0]);
                                total += replyTime;
                            }
                        }

                        // A total of zero means no reply at all and is stored as not available.
                        if (total > 0.0f) {
                            mPingList.add(new MPing(
                                    serverInfo[i].split(",")[0],
                                    serverInfo[i].split(",")[1],
                                    String.valueOf(total / count)));
                        } else {
                            mPingList.add(new MPing(
                                    serverInfo[i].split(",")[0],
                                    serverInfo[i].split(",")[1],
                                    mContext.get().getString(R.string.server_not_available)));
                        }
                    }
                } catch (IOException e) {
                    // An IO failure, e.g. ping could not be started, records the server as not
                    // found, and the loop continues with the next server.
                    e.printStackTrace();
                    mPingList.add(new MPing(
                            serverInfo[i].split(",")[0],
                            serverInfo[i].split(",")[1],
                            mContext.get().getString(R.string.server_not_found)));
                } catch (Exception error) {
                    // Any other exception ends the whole scan; onPostExecute receives null, stores
                    // nothing, and showNotification then returns without starting the service.
                    return null;
                }
            }

            // Example: pings "not available", "30", "12", "45" make index 1 the seed with best 30,
            // index 2 replaces it with 12, and index 3 stays out, so index 2 is returned.
            int mBestIndex = 0;
            float mBest = 0;
            boolean mNoBestYet = true;
            for (int i = 0; i < mPingList.size(); i++) {
                // Every ping is either a number string or one of the two "not available"/"not
                // found" strings. The first positive number seeds mBest and clears mNoBestYet, so
                // all later entries land in this branch, and only a smaller number replaces the
                // seed. If no server answered, index 0 is returned and showNotification shows the
                // "try later" toast for it.
                if (mPingList.get(i).getPing().equals(getString(R.string.server_not_available)) ||
                        mPingList.get(i).getPing().equals(getString(R.string.server_not_found)) ||
                        !mNoBestYet) {
                    if (!mPingList.get(i).getPing().equals(getString(R.string.server_not_available)) &&
                            !mPingList.get(i).getPing().equals(getString(R.string.server_not_found))) {
                        if (Float.valueOf(mPingList.get(i).getPing()) < mBest) {
                            mBestIndex = i;
                            mBest = Float.valueOf(mPingList.get(i).getPing());
                        }
                    }
                } else {
                    // the first reachable server is the starting best candidate
                    if (Float.valueOf(mPingList.get(i).getPing()) > 0) {
                        // mBestPing gets only the seed here; onPostExecute overwrites it with the
                        // returned entry.
                        mBestPing = mPingList.get(i);
                        mBestIndex = i;
                        mNoBestYet = false;
                        mBest = Float.valueOf(mPingList.get(i).getPing());
                    }
                }
            }
            // Indices span the whole mPingList. Only turning the switch off replaces the list, so
            // entries from an earlier scan stay in it.
            return mPingList.get(mBestIndex);
        }

        /**
         * Runs on the main thread: it saves the chosen server name and IP, and only while
         * isBoosted is still true draws the connected view, calls showNotification and re-enables
         * the switch. The three step animations are reset to 0 in every case.
         */
        @Override
        protected void onPostExecute(MPing mPing) {
            super.onPostExecute(mPing);
            mBestPing = mPing;

            if (mBestPing != null) {
                MSharefPrefHelper.putString(mContext.get(),
                        "THE_BEST_SERVER", mBestPing.getServerName());
                MSharefPrefHelper.putString(mContext.get(),
                        "THE_BEST_DNS", mBestPing.getIP());
            }

            if (isBoosted) {
                ivNBg.setImageResource(R.drawable.n_blue);
                tvConnectedOrNot.setVisibility(View.VISIBLE);
                isConnectedToDns = true;
                llSteps.setVisibility(View.GONE);
                tvConnectedOrNot.setText(getResources().getString(R.string.connected));
                tvYouAreConnectedOrNot.setVisibility(View.VISIBLE);
                tvYouAreConnectedOrNot.setTextColor(Color.parseColor("#7ed321"));
                tvYouAreConnectedOrNot.setText(getResources().getString(R.string.you_are_connected));
                tvConnectedIp.setVisibility(View.VISIBLE);
                tvIpAddress.setVisibility(View.VISIBLE);
                tvConnectedServer.setVisibility(View.VISIBLE);
                tvConnectedIp.setText(getResources().getString(R.string.the_ip_of_dns));
                tvIpAddress.setText(MSharefPrefHelper.getString(MainActivity.this, "THE_BEST_DNS", ""));
                tvConnectedServer.setText(MSharefPrefHelper.getString(MainActivity.this, "THE_BEST_SERVER", ""));
                // showNotification reads the mBestPing set above; a result equal to an error text
                // gives the toast instead of starting the service.
                showNotification();
                switchOnOff.setChecked(true);
                switchOnOff.setEnabled(true);
            }

            animFirstDone.setProgress(0f);
            animSecondDone.setProgress(0f);
            animThirdDone.setProgress(0f);
        }

    }
}
