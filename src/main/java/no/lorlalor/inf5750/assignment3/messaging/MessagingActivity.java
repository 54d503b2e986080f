/*
 * Lists the subjects of the current account's message conversations and opens one conversation or
 * a new-message screen. Each time the activity returns to the front it checks the connection in
 * the background, reloads the conversation list into UpdateDaemon, and rebuilds the list from that
 * cache on the main thread. Switching account from the sliding drawer sets the new account and
 * reloads the same way. A row's position is passed on as the index into the daemon's list, so the
 * list order must match the daemon's.
 */
package no.lorlalor.inf5750.assignment3.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.BaseActivity;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Message;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

/**
 * Lists the subjects of the account's message conversations. It reloads every time it comes to
 * the front, so a sent message shows once WriteMessageActivity closes.
 */
public class MessagingActivity extends BaseActivity {
    private Context mContext;
    private ProgressBar mLoadingBar;
    private ListView mListView;
    private Button mButtonNewMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging);
        // Kept so that the anonymous listeners can build intents without referring to the outer
        // class.
        mContext = this;
        setActivityObjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this one call covers the first load and
        // every return, for example after a reply or a new message.
        update();
    }

    void setActivityObjects() {
        mLoadingBar = (ProgressBar) findViewById(R.id.messaging_loading_progressbar);
        // Hidden until a load starts; onPreExecute shows it.
        mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
        mListView = (ListView) findViewById(R.id.messaging_listview);
        mButtonNewMessage = (Button) findViewById(R.id.messaging_newmessage);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the conversation's index in UpdateDaemon.getMessage.
                Intent intent = new Intent(mContext, MessageActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        mButtonNewMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(mContext, WriteMessageActivity.class));
            }
        });

        // The drawer is set up once the module's own views have been found.
        Util.setSlidingDrawer(this);
    }

    /**
     * Reads the cached list, so after a failed load the previous subjects stay on screen. The
     * subjects come out in the list's order, which keeps position i matching getMessage(i).
     */
    public void setMessages() {
        LinkedList<Message> messages = UpdateDaemon.getDaemon().getMessages();
        String[] subjects = new String[messages.size()];
        for (int i = 0; i < subjects.length; i++) {
            subjects[i] = messages.get(i).mTitle;
        }
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.list_item, subjects));
    }

    public void update() {
        // The params are not used; the cast only makes the call pass a null array.
        new UpdateAsyncTask().execute((Object[]) null);
    }

    private class UpdateAsyncTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            mLoadingBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (UpdateDaemon.getDaemon().verify() != 0) {
                showError("There was a problem connecting to the server. Please make sure your "
                        + "account settings are correct, and that you are connected to the internet.");
            } else {
                // The list is reloaded only when verify returns 0.
                UpdateDaemon.getDaemon().updateMessages();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            setMessages();
            mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    public void switchAccount(int position) {
        // The account is changed before update runs, so the reload fetches the newly chosen
        // account's conversations.
        ConnectionManager.getConnectionManager().setAccount(position, mContext);
        update();
    }
}
