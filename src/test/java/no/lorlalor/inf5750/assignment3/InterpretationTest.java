/*
 * Drives the interpretations screen end to end in Robolectric against the seeded server that
 * StandInTest starts for each test. open() stores and selects the admin account and then builds
 * the activity, so every test must call it first. The helpers then read rows of the list view by
 * position. The first test checks the first page of seeded interpretations, the image and
 * report-table rows, and paging. The second posts a reply through the reply dialog, checks it
 * after the reload, then stops the server to see the failure toast.
 */
package no.lorlalor.inf5750.assignment3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import no.lorlalor.inf5750.assignment3.dashboard.DashboardChartActivity;
import no.lorlalor.inf5750.assignment3.interpretation.InterpretationActivityNew;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// tall enough for a whole page of rows
@Config(qualifiers = "h2400dp")
public class InterpretationTest extends StandInTest {
    /**
     * Both fields are set by open(); mList is the interpretation list that the row helpers read by
     * child position.
     */
    private InterpretationActivityNew mActivity;
    private ListView mList;

    private void open() throws Exception {
        storeAccount("Admin", "admin", "district");
        // StandInTest clears the site before each test, so an account must be selected before the
        // activity is built; with one account stored, index 0 is the admin login stored just
        // above.
        ConnectionManager.getConnectionManager().setAccount(0, mContext);
        // setup() takes the activity through create, start and resume; rows are filled in by
        // background work, so callers then wait with waitForRows.
        mActivity = Robolectric.buildActivity(InterpretationActivityNew.class).setup().get();
        mList = mActivity.findViewById(R.id.interpretations_listview);
    }

    /**
     * getChildAt counts only laid-out rows, so a row number equals the list position only while
     * the whole page fits on screen.
     */
    private String text(int row, int id) {
        return ((TextView) mList.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String page() {
        return text(mActivity, R.id.interpretations_page_current) + "/"
                + text(mActivity, R.id.interpretations_page_total);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewGroup comments(int row) {
        return mList.getChildAt(row).findViewById(R.id.interpretations_list_commentcontainer);
    }

    /**
     * Waits for both the row count and a non-empty author on the last row, so a row that exists
     * but is not yet filled in does not count.
     */
    private void waitForRows(int count) throws Exception {
        waitFor(() -> mList.getChildCount() == count
                && !text(count - 1, R.id.interpretations_list_original_username).isEmpty());
    }

    @Test
    public void eachRowShowsItsOwnInterpretationAndPagesTurn() throws Exception {
        open();
        waitForRows(5);
        assertEquals("1/2", page());
        String[] users = {"System Admin", "Alice Kamara", "Bob Sesay", "Carol Bangura", "System Admin"};
        String[] about = {"ANC visits", "Health facilities", "ANC reporting rate", "Malaria cases", "Rainfall"};
        for (int row = 0; row < 5; row++) {
            assertEquals(users[row], text(row, R.id.interpretations_list_original_username));
            assertEquals("Interpretation " + (row + 1) + " of " + about[row],
                    text(row, R.id.interpretations_list_original_message));
            assertEquals(row % 3, comments(row).getChildCount());
        }
        // Row 2's second comment is c = 1 for i = 2, written by the seed's by[(2 + 1 + 1) % 7],
        // which is the admin user, hence "Comment 2" by that name.
        TextView comment = comments(2).getChildAt(1).findViewById(R.id.interpretations_list_comment_message);
        assertEquals("Comment 2 by System Admin", comment.getText().toString());

        // chart and map rows load their image; a tap shows it full size
        View chart = mList.getChildAt(0).findViewById(R.id.interpretations_list_image);
        View map = mList.getChildAt(1).findViewById(R.id.interpretations_list_image);
        // Both image views must become visible before the tap, because the full-size screen is
        // handed the loaded image.
        waitFor(() -> chart.getVisibility() == View.VISIBLE && map.getVisibility() == View.VISIBLE);
        tap(map);
        Intent fullSize = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DashboardChartActivity.class.getName(), fullSize.getComponent().getClassName());
        // The full-size screen gets the image as a byte array extra, which must not be empty.
        assertTrue(fullSize.getByteArrayExtra("dashboard_chart").length > 0);

        // a report table can't be shown: its text opens the data URL in a browser
        ViewGroup container = mList.getChildAt(2).findViewById(R.id.interpretations_list_resource_container);
        // The last child of the resource container is the text shown when a resource cannot be
        // drawn.
        TextView unable = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertTrue(unable.getText().toString().startsWith("Unable to display resource"));
        tap(unable);
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Seeded ids share one counter: the four users take 1 to 4, the three charts 5 to 7 and
        // the two maps 8 and 9, so the report table is re00010.
        assertEquals(site() + "/api/reportTables/re00010/data", browser.getDataString());

        // Going back on page 1 changes nothing, so the pager is checked at once without waiting.
        tap(mActivity.findViewById(R.id.interpretations_page_back));
        assertEquals("1/2", page());
        tap(mActivity.findViewById(R.id.interpretations_page_next));
        waitFor(() -> page().equals("2/2"));
        // Page 2 comes from a new server request, so it is awaited; it holds the sixth and seventh
        // interpretations, and the seventh was written by the bob user.
        waitForRows(2);
        assertEquals("Bob Sesay", text(1, R.id.interpretations_list_original_username));
        // Next on the last page must stay on 2/2.
        tap(mActivity.findViewById(R.id.interpretations_page_next));
        assertEquals("2/2", page());
        tap(mActivity.findViewById(R.id.interpretations_page_back));
        waitFor(() -> page().equals("1/2"));
    }

    @Test
    public void replyIsPostedAsACommentAndShowsAfterTheReload() throws Exception {
        open();
        waitForRows(5);
        tap(mList.getChildAt(1).findViewById(R.id.interpretations_list_replybutton));
        // The reply dialog is the latest AlertDialog that the shadow has recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.replydialog_edittext);
        field.setText("   ");
        // A reply made only of spaces must not be sent, so the dialog stays open.
        tap(dialog.findViewById(R.id.replydialog_replybutton));
        assertTrue(dialog.isShowing());

        field.setText("Numbers look right");
        tap(dialog.findViewById(R.id.replydialog_replybutton));
        assertFalse(dialog.isShowing());
        waitFor(() -> "Reply sent".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> mList.getChildCount() == 5 && comments(1).getChildCount() == 2);
        View reply = comments(1).getChildAt(1);
        assertEquals("Numbers look right", ((TextView) reply.findViewById(
                R.id.interpretations_list_comment_message)).getText().toString());
        assertEquals("System Admin", ((TextView) reply.findViewById(
                R.id.interpretations_list_comment_username)).getText().toString());

        // with the server gone the reply is not reported as sent
        mStandIn.stop();
        tap(mList.getChildAt(1).findViewById(R.id.interpretations_list_replybutton));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.replydialog_edittext)).setText("Still right");
        tap(dialog.findViewById(R.id.replydialog_replybutton));
        waitFor(() -> "Unable to send reply".equals(ShadowToast.getTextOfLatestToast()));
    }
}
