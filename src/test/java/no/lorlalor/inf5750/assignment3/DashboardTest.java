package no.lorlalor.inf5750.assignment3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import no.lorlalor.inf5750.assignment3.accounts.Accounts;
import no.lorlalor.inf5750.assignment3.dashboard.DashboardActivityNew;
import no.lorlalor.inf5750.assignment3.dashboard.DashboardChartActivity;
import no.lorlalor.inf5750.assignment3.messaging.MessagingActivity;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DashboardTest extends StandInTest {

    private DashboardActivityNew launch() throws Exception {
        Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // The app's launcher entry must be the dashboard activity; the test fails here otherwise.
        assertEquals(DashboardActivityNew.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivityNew.class, launcher).setup().get();
    }

    private static String[] items(Adapter adapter) {
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = String.valueOf(adapter.getItem(i));
        return items;
    }

    @Test
    public void chosenAccountShowsItsDashboardsImagesAndFullSizeChart() throws Exception {
        storeAccount("Admin", "admin", "district");
        DashboardActivityNew activity = launch();
        ListView modules = activity.findViewById(R.id.slidingdrawer_moduleslist);
        ListView accounts = activity.findViewById(R.id.slidingdrawer_accountslist);
        // The drawer always shows the four modules, with "New Account" last, whatever accounts are
        // stored.
        assertArrayEquals(new String[] {"Dashboard", "Messages", "Interpretations", "New Account"},
                items(modules.getAdapter()));
        assertArrayEquals(new String[] {"Admin"}, items(accounts.getAdapter()));

        tapItem(accounts, 0);
        settle();
        Spinner spinner = activity.findViewById(R.id.dashboard_spinner);
        ListView list = activity.findViewById(R.id.dashboard_listview);
        assertArrayEquals(new String[] {"Antenatal care", "Malaria"}, items(spinner.getAdapter()));
        // Three items in the Antenatal care dashboard; row 0 is a chart and row 1 is a map.
        assertEquals(3, list.getAdapter().getCount());
        ImageView chart = list.getChildAt(0).findViewById(R.id.dashboard_list_image);
        ImageView map = list.getChildAt(1).findViewById(R.id.dashboard_list_image);
        // The images load in the background, so the test polls until both become visible.
        waitFor(() -> chart.getVisibility() == View.VISIBLE && map.getVisibility() == View.VISIBLE);
        assertNotNull(map.getDrawable());

        tap(chart);
        Intent fullSize = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardChartActivity.class.getName(), fullSize.getComponent().getClassName());
        DashboardChartActivity chartActivity =
                Robolectric.buildActivity(DashboardChartActivity.class, fullSize).setup().get();
        assertNotNull(((ImageView) chartActivity.findViewById(R.id.dashboardchart_imageview)).getDrawable());
        assertEquals(View.INVISIBLE, chartActivity.findViewById(R.id.dashboardchart_progress).getVisibility());

        // Choosing Malaria reloads its two items, and the selection must stay at 1 after the
        // reload.
        spinner.setSelection(1);
        waitFor(() -> "Malaria".equals(UpdateDaemon.getDaemon().getDashboard().mName)
                && list.getAdapter().getCount() == 2);
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void switchingAccountListsTheNewAccountsDashboards() throws Exception {
        storeAccount("Admin", "admin", "district");
        storeAccount("Alice", "alice", "typo");
        storeAccount("Carol", "carol", "carol123");
        DashboardActivityNew activity = launch();
        ListView accounts = activity.findViewById(R.id.slidingdrawer_accountslist);
        Spinner spinner = activity.findViewById(R.id.dashboard_spinner);

        tapItem(accounts, 0);
        settle();
        assertArrayEquals(new String[] {"Antenatal care", "Malaria"}, items(spinner.getAdapter()));
        spinner.setSelection(1);
        settle();
        // The selection stays at 1 for Admin; the later switch checks that it goes back to 0.
        assertEquals(1, spinner.getSelectedItemPosition());

        // a failed switch, mended through the error dialog's Accounts button
        tapItem(accounts, 1);
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Accounts edit = Robolectric.buildActivity(Accounts.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.accounts_password)).setText("alice123");
        tap(edit.findViewById(R.id.accounts_createbutton));
        settle();

        tapItem(accounts, 1);
        settle();
        assertArrayEquals(new String[] {"Malaria", "Immunisation"}, items(spinner.getAdapter()));
        // After the switch the first dashboard is chosen again, even though Admin had the second
        // one selected.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("Malaria", UpdateDaemon.getDaemon().getDashboard().mName);

        // a switch in Messages to Carol, who has one dashboard, while Alice's second is chosen
        spinner.setSelection(1);
        settle();
        tapItem(activity.findViewById(R.id.slidingdrawer_moduleslist), 1);
        MessagingActivity messaging = Robolectric.buildActivity(MessagingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        tapItem(messaging.findViewById(R.id.slidingdrawer_accountslist), 2);
        settle();
        tapItem(messaging.findViewById(R.id.slidingdrawer_moduleslist), 0);
        DashboardActivityNew dashboard = Robolectric.buildActivity(DashboardActivityNew.class,
                shadowOf(messaging).getNextStartedActivity()).setup().get();
        settle();
        assertArrayEquals(new String[] {"Malaria"},
                items(((Spinner) dashboard.findViewById(R.id.dashboard_spinner)).getAdapter()));
        assertEquals("Malaria", UpdateDaemon.getDaemon().getDashboard().mName);
    }

    @Test
    public void connectionErrorWithoutAccountsOffersANewOne() throws Exception {
        // No account is stored, so the first load fails.
        DashboardActivityNew activity = launch();
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), intent.getComponent().getClassName());
        Accounts accounts = Robolectric.buildActivity(Accounts.class, intent).setup().get();
        // With nothing to edit, the Accounts screen opens empty for a new account.
        assertEquals("", ((EditText) accounts.findViewById(R.id.accounts_accountname)).getText().toString());
    }

    @Test
    public void connectionErrorOffersTheCurrentAccountForEditing() throws Exception {
        storeAccount("Admin", "admin", "district");
        storeAccount("Typo", "alice", "wrong");
        // a server that answers without a Content-Type
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> exchange.sendResponseHeaders(404, -1));
        other.start();
        Util.storeAccount(mContext, new String[] {"Other", "http://127.0.0.1:" + other.getAddress().getPort(),
                "admin", "district"});
        // Three accounts are stored: index 0 Admin, 1 Typo with a wrong password, and 2 Other
        // pointing at this server.
        DashboardActivityNew activity = launch();
        // no account chosen yet
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tapItem((ListView) activity.findViewById(R.id.slidingdrawer_accountslist), 2);
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Other has been tried and failed, so its server is stopped before the next step.
        other.stop(0);

        tapItem((ListView) activity.findViewById(R.id.slidingdrawer_accountslist), 1);
        waitFor(() -> "A problem has occured!".equals(dialogTitle()));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit", false));
        // The edit intent names index 1, the Typo account that was just chosen and failed, rather
        // than the Other account tried before it.
        assertEquals(1, edit.getIntExtra("index", -1));
    }
}
