/*
 * Drives the messaging screens in Robolectric against the seeded server: the conversation list,
 * one conversation with its thread and reply field, and the screen for writing a new message.
 * open() selects an account and builds the list activity, returning its controller so that a test
 * can pause and resume it to force a reload. Robolectric records started activities but does not
 * launch them, so each test takes the started intent and builds the next activity from it by hand.
 * Rows are read through adapters, not laid-out children, so they do not depend on screen size.
 */
package no.lorlalor.inf5750.assignment3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import no.lorlalor.inf5750.assignment3.messaging.MessageActivity;
import no.lorlalor.inf5750.assignment3.messaging.MessagingActivity;
import no.lorlalor.inf5750.assignment3.messaging.WriteMessageActivity;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagingTest extends StandInTest {

    /**
     * An account must already be stored; StandInTest clears the site before each test.
     */
    private ActivityController<MessagingActivity> open(int account) {
        ConnectionManager.getConnectionManager().setAccount(account, mContext);
        return Robolectric.buildActivity(MessagingActivity.class).setup();
    }

    /**
     * Builds each row afresh from the adapter with no view to reuse and reads it as a TextView; a
     * list with no adapter yet gives an empty array, so waitFor can poll it before loading ends.
     */
    private static String[] rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] rows = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = ((TextView) adapter.getView(i, null, list)).getText().toString();
        return rows;
    }

    private static void setText(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void conversationShowsItsMessagesAndTakesAReply() throws Exception {
        storeAccount("Admin", "admin", "district");
        MessagingActivity messaging = open(0).get();
        ListView conversations = messaging.findViewById(R.id.messaging_listview);
        // The admin user is in two of the three seeded conversations, listed in seeding order.
        waitFor(() -> rows(conversations).length == 2);
        assertArrayEquals(new String[] {"Stock-out of SP at Ngelehun", "Monthly report deadline"},
                rows(conversations));

        tapItem(conversations, 0);
        Intent intent = shadowOf(messaging).getNextStartedActivity();
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("Stock-out of SP at Ngelehun",
                ((TextView) conversation.findViewById(R.id.message_title)).getText().toString());
        ListView thread = conversation.findViewById(R.id.message_listview);
        // Thread rows read "name: text", one per message, oldest first.
        waitFor(() -> rows(thread).length == 2);
        assertArrayEquals(new String[] {"Alice Kamara: We have no SP left.",
                "System Admin: A delivery comes Friday."}, rows(thread));

        // A reply made only of spaces must not be posted; the proof is that the thread later grows
        // to exactly three with the real reply last.
        setText(conversation, R.id.message_reply_field, "  ");
        tap(conversation.findViewById(R.id.message_reply_button));
        setText(conversation, R.id.message_reply_field, "Thanks – noted");
        tap(conversation.findViewById(R.id.message_reply_button));
        waitFor(() -> rows(thread).length == 3);
        assertEquals("System Admin: Thanks – noted", rows(thread)[2]);
    }

    @Test
    public void newMessageGoesToThePickedRecipients() throws Exception {
        storeAccount("Admin", "admin", "district");
        // A second account lets the end of the test switch accounts from the drawer.
        storeAccount("Bob", "bob", "bob123");
        ActivityController<MessagingActivity> controller = open(0);
        MessagingActivity messaging = controller.get();
        ListView conversations = messaging.findViewById(R.id.messaging_listview);
        waitFor(() -> rows(conversations).length == 2);
        tap(messaging.findViewById(R.id.messaging_newmessage));
        Intent intent = shadowOf(messaging).getNextStartedActivity();
        assertEquals(WriteMessageActivity.class.getName(), intent.getComponent().getClassName());
        WriteMessageActivity write = Robolectric.buildActivity(WriteMessageActivity.class, intent).setup().get();
        ListView recipients = write.findViewById(R.id.writemessage_recipients_list);

        // A search with an empty field must report no matches.
        tap(write.findViewById(R.id.writemessage_search_button));
        waitFor(() -> "The search returned no matches".equals(ShadowToast.getTextOfLatestToast()));
        setText(write, R.id.writemessage_search_field, "zzz");
        tap(write.findViewById(R.id.writemessage_search_button));
        // The second toast has the same text as the first, so the wait is on the toast count
        // instead.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("The search returned no matches", ShadowToast.getTextOfLatestToast());

        for (String pick : new String[] {"Alice Kamara", "Bob Sesay", "Carol Bangura"}) {
            // Every seeded name contains an "a", ignoring case, so each search lists all four
            // users; the pick is therefore looked up by name, not by position.
            setText(write, R.id.writemessage_search_field, "a");
            tap(write.findViewById(R.id.writemessage_search_button));
            waitFor(() -> "Search results:".equals(dialogTitle()));
            AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
            int position = java.util.Arrays.asList(shadowOf(results).getItems()).indexOf(pick);
            shadowOf(results).clickOnItem(position);
        }
        // Each pick is added once, in the order it was picked.
        assertArrayEquals(new String[] {"Alice Kamara", "Bob Sesay", "Carol Bangura"}, rows(recipients));
        // Tapping a recipient removes it from the list.
        tapItem(recipients, 0);
        assertArrayEquals(new String[] {"Bob Sesay", "Carol Bangura"}, rows(recipients));

        setText(write, R.id.writemessage_subject, "Cold chain <fridge> & stock – 8 °C");
        setText(write, R.id.writemessage_message_field, "The fridge at Ngelehun is broken.");
        tap(write.findViewById(R.id.writemessage_send));
        waitFor(() -> "Sent message".equals(ShadowToast.getTextOfLatestToast()));
        // A sent message closes the writing screen.
        assertTrue(write.isFinishing());

        controller.pause().resume();
        waitFor(() -> rows(conversations).length == 3);
        assertEquals("Cold chain <fridge> & stock – 8 °C", rows(conversations)[0]);
        // Switches to the second stored account; that user is in the deadline and training
        // conversations and was picked as a recipient, so it also sees three, the new one first.
        tapItem((ListView) messaging.findViewById(R.id.slidingdrawer_accountslist), 1);
        waitFor(() -> rows(conversations).length == 3 && rows(conversations)[0].startsWith("Cold chain"));
    }

    @Test
    public void backOnANewMessageAsksToDiscardIt() throws Exception {
        // Built with no intent; a back press with nothing typed must still ask before discarding.
        WriteMessageActivity write = Robolectric.buildActivity(WriteMessageActivity.class).setup().get();
        pressBack(write);
        assertEquals("Discard message?", dialogTitle());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(write.isFinishing());
    }
}
