/*
 * Base for the UI tests: before each test it starts a new seeded server on a free local port and
 * resets the app's singletons. After each test it lets pending background work finish before it
 * stops the server. The static helpers tap views, pick list items and press back, each followed by
 * running the main looper. waitFor and settle let background AsyncTasks and main-looper callbacks
 * run until a condition holds.
 */
package no.lorlalor.inf5750.assignment3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Globals;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Dhis2StandIn;

/**
 * Each test gets a freshly seeded DHIS2 stand-in and the app's singletons as a new start has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidAbsSpinner.class)
public abstract class StandInTest {
    protected Dhis2StandIn mStandIn;
    protected Context mContext;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which site() reads back.
        mStandIn = Dhis2StandIn.start(0);
        mContext = RuntimeEnvironment.getApplication();
        // These singletons outlive a test in the same JVM, so the site, module, dashboard and
        // interpretations page are reset here.
        ConnectionManager.getConnectionManager().setSite(null);
        Globals.getGlobals().setCurrentModule(0);
        UpdateDaemon.getDaemon().setCurrentDashboard(0);
        UpdateDaemon.getDaemon().setCurrentInterpretationsPage(1);
    }

    @After
    public void stopStandIn() throws Exception {
        // Settles first, so that tasks the test started end against a running server rather than
        // racing its shutdown.
        settle();
        mStandIn.stop();
    }

    /** Lets every queued AsyncTask finish with its onPostExecute, and the tasks that these start. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            // The serial executor runs tasks in order, so once the marker is done every task
            // queued before it has run; idling the looper then delivers their results, which may
            // queue more tasks for the next of the five rounds.
            FutureTask<Object> marker = new FutureTask<Object>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected String site() {
        return "http://127.0.0.1:" + mStandIn.port();
    }

    protected void storeAccount(String name, String username, String password) {
        Util.storeAccount(mContext, new String[] {name, site(), username, password});
    }

    /** Lets background tasks and the main looper run until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Advances the looper's clock 10 ms and sleeps 10 ms of real time so background
            // threads make progress, for at most 1000 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void tapItem(ListView list, int position) {
        // Passes null as the clicked view and the position as the id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog was shown or the latest one was dismissed, so a wait on a
        // title only matches a dialog that is showing.
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(shadowOf(dialog).getTitle());
    }
}
