/*
 * Tests the terms gate the app starts behind. On a first launch the terms are shown and the accept
 * button stays locked until the check box is ticked. Accepting saves isTermAccepted and moves to
 * MainActivity. Once the flag is saved, the launcher forwards without showing anything.
 */
package com.prilerex.netmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device does: the manifest's application, then its MAIN/LAUNCHER activity.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Resolving the MAIN/LAUNCHER intent through the package manager checks the manifest entry
     * itself. The activity is then built with that same intent.
     */
    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        assertEquals(Launcher.class.getName(), launcher);
        return Robolectric.buildActivity(Launcher.class, main).setup().get();
    }

    /**
     * Sends a real down/up touch pair at (1,1) instead of calling performClick, because
     * performClick would run the listener even on a disabled button. A disabled view ignores
     * touches, as on a device. The looper is then idled so any posted click work runs.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsTermsAndAcceptNeedsTheBox() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppNetBooster);
        Activity launcher = launch();
        TextView terms = launcher.findViewById(R.id.tvDataUsage);
        assertEquals(launcher.getString(R.string.terms_of_use), terms.getText().toString());
        Button accept = launcher.findViewById(R.id.btnAccept);
        assertFalse(accept.isEnabled());

        // A tap on the locked button must start nothing, keep the launcher open and leave the flag
        // unset.
        tap(accept);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        assertFalse(MSharefPrefHelper.getBoolean(launcher, "isTermAccepted", false));

        ((CheckBox) launcher.findViewById(R.id.cb)).setChecked(true);
        // The button follows the box both ways, turning off again when the box is cleared.
        assertTrue(accept.isEnabled());
        ((CheckBox) launcher.findViewById(R.id.cb)).setChecked(false);
        assertFalse(accept.isEnabled());
        ((CheckBox) launcher.findViewById(R.id.cb)).setChecked(true);
        tap(accept);
        assertTrue(MSharefPrefHelper.getBoolean(launcher, "isTermAccepted", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void acceptedTermsSkipToMainActivity() {
        // With the flag preset, the launcher must move on with no tap at all.
        MSharefPrefHelper.putBoolean(RuntimeEnvironment.getApplication(), "isTermAccepted", true);
        Activity launcher = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
