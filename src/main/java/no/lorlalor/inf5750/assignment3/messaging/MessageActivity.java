/*
 * Shows one message conversation with each message's text and sender, and lets the user post a
 * reply. The conversation is the entry at the "index" extra of UpdateDaemon's cached list, so that
 * list must already be loaded. Both the first load and every reply go through one AsyncTask: it
 * checks the connection, posts the reply if there is one, reloads the thread, and then rebuilds
 * the list on the main thread.
 */
package no.lorlalor.inf5750.assignment3.messaging;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Message;
import no.lorlalor.inf5750.assignment3.util.ShellActivity;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;

/**
 * One conversation, the one at the "index" extra of UpdateDaemon's list: its messages with their
 * senders, and a field to reply.
 */
public class MessageActivity extends ShellActivity {
    /**
     * Position of the conversation in UpdateDaemon's list; it is also the index sent with
     * replyMessage.
     */
    private int mIndex;
    /**
     * The same Message object the daemon holds, so retrieveMessage fills its comment thread in
     * place.
     */
    private Message mMessage;
    private ListView mListView;
    private EditText mEditTextReply;
    private Button mButtonReply;
    private ProgressBar mLoadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        // A missing extra falls back to the first conversation.
        mIndex = getIntent().getIntExtra("index", 0);
        mMessage = UpdateDaemon.getDaemon().getMessage(mIndex);

        ((TextView) findViewById(R.id.message_title)).setText(mMessage.mTitle);
        mListView = (ListView) findViewById(R.id.message_listview);
        mEditTextReply = (EditText) findViewById(R.id.message_reply_field);
        mButtonReply = (Button) findViewById(R.id.message_reply_button);
        mLoadingBar = (ProgressBar) findViewById(R.id.message_loading_progressbar);

        mButtonReply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reply();
            }
        });
        update();
    }

    /**
     * Builds two parallel arrays, so texts[i] and senders[i] belong to the same message, and the
     * adapter pairs them by position. For a thread of 3 messages both arrays have length 3.
     */
    public void setMessages() {
        int count = mMessage.mCommentThread.size();
        String[] texts = new String[count];
        String[] senders = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = mMessage.mCommentThread.get(i).mText;
            senders[i] = mMessage.mCommentThread.get(i).mUser.mName;
        }
        mListView.setAdapter(new MessageListArrayAdapter(this, R.layout.messages_list_item, texts,
                senders));
    }

    public void update() {
        // The cast passes a one-element array holding null, so params[0] exists and is null, and
        // the task only reloads without posting.
        new UpdateAsyncTask().execute((String) null);
    }

    /**
     * Blank text posts nothing.
     */
    public void reply() {
        String text = mEditTextReply.getText().toString().trim();
        if (text.length() > 0) {
            // The field is cleared before the post starts, so pressing again right away sends
            // nothing.
            mEditTextReply.setText("");
            new UpdateAsyncTask().execute(text);
        }
    }

    /**
     * Posts the reply given, if any, then reloads the conversation.
     */
    private class UpdateAsyncTask extends AsyncTask<String, Object, Object> {
        @Override
        protected void onPreExecute() {
            mLoadingBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Object doInBackground(String... params) {
            // A nonzero result from verify counts as failure; the early return skips both the
            // reply and the reload.
            if (UpdateDaemon.getDaemon().verify() != 0) {
                showError("There was a problem connecting to the server. Please make sure your "
                        + "account settings are correct, and that you are connected to the internet.");
                return null;
            }
            if (params[0] != null) {
                ConnectionManager.getConnectionManager().replyMessage(mIndex, params[0]);
            }
            // This runs after the reply so the reloaded thread already includes the message just
            // posted.
            UpdateDaemon.getDaemon().retrieveMessage(mMessage);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // This runs after a failure as well, and then redraws the thread that was already
            // loaded.
            setMessages();
            mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }
}
