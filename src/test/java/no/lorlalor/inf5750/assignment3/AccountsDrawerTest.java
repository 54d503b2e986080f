package no.lorlalor.inf5750.assignment3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import no.lorlalor.inf5750.assignment3.accounts.Accounts;
import no.lorlalor.inf5750.assignment3.dashboard.DashboardActivityNew;
import no.lorlalor.inf5750.assignment3.interpretation.InterpretationActivityNew;
import no.lorlalor.inf5750.assignment3.messaging.MessagingActivity;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Globals;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountsDrawerTest extends StandInTest {

    /**
     * Kept so that a test can run pause().resume() and the drawer reloads the stored accounts.
     */
    private ActivityController<DashboardActivityNew> mController;

    private DashboardActivityNew launch() {
        mController = Robolectric.buildActivity(DashboardActivityNew.class).setup();
        return mController.get();
    }

    private ListView accountsList(Activity activity) {
        return activity.findViewById(R.id.slidingdrawer_accountslist);
    }

    private String[] drawerAccounts(Activity activity) {
        ListView list = accountsList(activity);
        // Reads the rows through the adapter rather than the views, so rows that are not laid out
        // are still counted.
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) list.getAdapter().getItem(i);
        return names;
    }

    /** Fills and saves the Accounts screen that the intent opens; returns the fields it showed. */
    private String[] saveAccountsScreen(Intent intent, String... values) {
        Accounts accounts = Robolectric.buildActivity(Accounts.class, intent).setup().get();
        int[] ids = {R.id.accounts_accountname, R.id.accounts_serverurl, R.id.accounts_username,
                R.id.accounts_password};
        // Records what each field showed before overwriting it: empty for a new account, the
        // stored values when editing.
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            EditText field = accounts.findViewById(ids[i]);
            shown[i] = field.getText().toString();
            field.setText(values[i]);
        }
        tap(accounts.findViewById(R.id.accounts_createbutton));
        // Saving is expected to close the screen; a rejected input would leave it open and fail
        // here.
        assertTrue(accounts.isFinishing());
        return shown;
    }

    /** Holds a finger on the account's row until it is a long press, lifts it, and picks the option. */
    private void longPressAndChoose(Activity activity, int account, int option) {
        ListView list = accountsList(activity);
        View row = list.getChildAt(account);
        // Touches the middle of the row, so the press lands on that row and not on the edge of a
        // neighbour.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        String username = ConnectionManager.getConnectionManager().getUsername();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock one second while the finger is down goes past the long-press timeout
        // before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the long press is no tap as well, which would switch to the account
        assertEquals(username, ConnectionManager.getConnectionManager().getUsername());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tapItem((ListView) dialog.findViewById(R.id.accountoptionsdialog_listview), option);
    }

    @Test
    public void newAccountFromTheDrawerIsStoredAndListed() throws Exception {
        DashboardActivityNew activity = launch();
        tapItem(activity.findViewById(R.id.slidingdrawer_moduleslist), 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), intent.getComponent().getClassName());

        // The name " Admin " and the URL ending in "/" are expected back as "Admin" and the plain
        // site. The second save, whose password is only a space, must not add an account, so the
        // drawer lists "Admin" alone.
        saveAccountsScreen(intent, " Admin ", site() + "/", "admin", "district");
        saveAccountsScreen(intent, "No password", site(), "alice", " ");
        // Cycling the activity makes the drawer read the stored accounts again.
        mController.pause().resume();
        assertArrayEquals(new String[] {"Admin"}, drawerAccounts(activity));
        assertArrayEquals(new String[] {"Admin", site(), "admin", "district"},
                Util.getAccounts(mContext).get(0));
    }

    @Test
    public void editAccountShowsItAndSavesTheChanges() throws Exception {
        storeAccount("Admin", "admin", "district");
        storeAccount("Alice", "alice", "wrong");
        DashboardActivityNew activity = launch();
        // Option 0 in the dialog is edit; it opens Accounts with the "edit" extra for row 1,
        // Alice.
        longPressAndChoose(activity, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("edit", false));

        String[] shown = saveAccountsScreen(intent, "Alice K", site(), "alice", "alice123");
        // The edit screen is filled with Alice's stored values, including the wrong password.
        assertArrayEquals(new String[] {"Alice", site(), "alice", "wrong"}, shown);
        mController.pause().resume();
        assertArrayEquals(new String[] {"Admin", "Alice K"}, drawerAccounts(activity));
        assertEquals("alice123", Util.getAccounts(mContext).get(1)[3]);
    }

    @Test
    public void deleteAccountRemovesItAndLaterAccountsMoveUp() throws Exception {
        storeAccount("Admin", "admin", "district");
        storeAccount("Alice", "alice", "alice123");
        storeAccount("Bob", "bob", "bob123");
        DashboardActivityNew activity = launch();
        // Option 1 is delete. After Alice at index 1 is removed, Bob moves up to index 1 both in
        // the drawer and in storage.
        longPressAndChoose(activity, 1, 1);
        assertArrayEquals(new String[] {"Admin", "Bob"}, drawerAccounts(activity));
        assertEquals("bob", Util.getAccounts(mContext).get(1)[2]);
        assertEquals(2, Util.getAccountsCount(mContext));

        // the drawer's positions still match the stored ones
        tapItem(accountsList(activity), 1);
        settle();
        assertEquals("Immunisation", UpdateDaemon.getDaemon().getDashboard().mName);

        // with the account in use deleted, a connection error's Accounts opens a new account
        longPressAndChoose(activity, 1, 1);
        // Bob, the account in use, is deleted and the server is stopped, so the spinner's reload
        // fails. The Accounts screen that the error dialog opens shows all fields empty, which
        // means a new account rather than an edit of the deleted one.
        mStandIn.stop();
        ((Spinner) activity.findViewById(R.id.dashboard_spinner)).setSelection(1);
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertArrayEquals(new String[] {"", "", "", ""}, saveAccountsScreen(
                shadowOf(activity).getNextStartedActivity(), "Bob", site(), "bob", "bob123"));
    }

    @Test
    public void drawerModulesStartThatModuleAndHighlightTheCurrentOne() throws Exception {
        DashboardActivityNew activity = launch();
        ListView modules = activity.findViewById(R.id.slidingdrawer_moduleslist);
        // the current module only closes the drawer
        tapItem(modules, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapItem(modules, 1);
        assertEquals(MessagingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Leaving for another module finishes the dashboard activity instead of stacking it.
        assertTrue(activity.isFinishing());
        assertEquals(1, Globals.getGlobals().getCurrentModule());

        InterpretationActivityNew interpretations =
                Robolectric.buildActivity(InterpretationActivityNew.class).setup().get();
        ListView drawer = interpretations.findViewById(R.id.slidingdrawer_moduleslist);
        // The global still holds 1 from the tap before. Tapping row 2 sets it to 2 and starts the
        // interpretations activity again, even though it is already the one in front.
        tapItem(drawer, 2);
        assertEquals(2, Globals.getGlobals().getCurrentModule());
        assertEquals(InterpretationActivityNew.class.getName(),
                shadowOf(interpretations).getNextStartedActivity().getComponent().getClassName());
        // The current module's row gets a white background; other rows have none.
        ColorDrawable current = (ColorDrawable) drawer.getAdapter().getView(2, null, drawer).getBackground();
        assertEquals(0xFFFFFFFF, current.getColor());
        assertNull(drawer.getAdapter().getView(0, null, drawer).getBackground());
    }

    @Test
    public void backAsksToConfirmExit() throws Exception {
        DashboardActivityNew activity = launch();
        pressBack(activity);
        assertEquals("Confirm exit", dialogTitle());
        // The negative button dismisses the dialog and keeps the activity; the second back press
        // uses the positive button, which finishes it.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        pressBack(activity);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
