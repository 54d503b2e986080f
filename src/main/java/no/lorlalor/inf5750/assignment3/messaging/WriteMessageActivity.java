/*
 * Composes a message to one or more users chosen by search. Typing a query and pressing search, or
 * the keyboard's next action, runs SearchUsersAsyncTask, which fetches matches from UpdateDaemon
 * off the UI thread into mSearchHits. Matches then appear in a single-choice dialog, and picking
 * one adds that user to mRecipients without duplicates and redraws the recipient list, where
 * tapping a row removes that recipient. Send runs SendMessageAsyncTask only when there is a
 * recipient; it checks the connection, hands recipients, subject and body to ConnectionManager,
 * reports the outcome by toast and closes the activity. Both the back key and the back button ask
 * before discarding.
 */
package no.lorlalor.inf5750.assignment3.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.ShellActivity;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.User;

public class WriteMessageActivity extends ShellActivity {
    private Activity mActivity;
    private Context mContext;
    private LinkedList<User> mUserList;
    /**
     * Chosen recipients, unique by mId; their order matches the rows of mListViewRecipients, which
     * is how a tapped row position maps back to a user.
     */
    private LinkedList<User> mRecipients;
    /**
     * Written by SearchUsersAsyncTask.doInBackground and read in its onPostExecute, which runs
     * after the background step has finished.
     */
    private LinkedList<User> mSearchHits;
    private String mMessage = "";
    private User mRecipient;
    /**
     * Holds the search results dialog so the item listener built before the dialog exists can
     * dismiss it later; it is assigned as soon as the dialog is shown, before any click can
     * arrive.
     */
    private AlertDialog mAlertDialog;
    private ListView mListViewRecipients;

    private EditText mEditTextMessage;
    private EditText mEditTextSubject;
    private EditText mEditTextSearch;
    private Button mButtonSend;
    private Button mButtonBack;
    private Button mButtonSearch;
    private ProgressBar mProgressBarLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writemessage);

        // mRecipients must be created before setButtons runs, because setButtons calls
        // setListView, which reads its size.
        mActivity = this;
        mContext = this;

        

        //init recipient list
        mRecipients = new LinkedList<User>();

        //Set up buttons and listeners
        setButtons();

        //init user list
        mUserList = new LinkedList<User>();
    }

    public void setButtons(){
        mProgressBarLoading = (ProgressBar) findViewById(R.id.writemessage_loading_progressbar);
        // Stays hidden until one of the tasks starts.
        mProgressBarLoading.setVisibility(ProgressBar.INVISIBLE);
        mButtonSend = (Button) findViewById(R.id.writemessage_send);

        mEditTextMessage = (EditText) findViewById(R.id.writemessage_message_field);
        mEditTextSubject = (EditText) findViewById(R.id.writemessage_subject);
        //recipient search field
        mEditTextSearch = (EditText) findViewById(R.id.writemessage_search_field);
        mButtonSearch = (Button) findViewById(R.id.writemessage_search_button);
        mButtonBack = (Button) findViewById(R.id.writemessage_back);
        mListViewRecipients = (ListView) findViewById(R.id.writemessage_recipients_list);

        setListView(); //add all recipients to screen
        // This replaces the no-op listener that setListView just installed for the empty list; the
        // bounds check inside the new listener keeps a tap on the placeholder row from removing
        // anything.
        setListViewOnClickListener();

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmClose();
            }
        });

        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                boolean handled = false;
                // Only the next action triggers a search; any other action returns false so the
                // default handling applies.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mButtonSearch.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        mButtonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchUsers();
            }
        });

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    public void searchUsers() {
        // No arguments are passed because the task reads the search field itself.
        new SearchUsersAsyncTask().execute((Object[]) null);
    }


    /**
     * Rebuilds the adapter from mRecipients and is called after every add or remove. With zero
     * recipients it shows a single placeholder row and a do-nothing click listener; otherwise it
     * reinstalls the listener that removes a recipient on tap.
     */
    public void setListView() {
        //Extracts recipients
        String values[] = new String[mRecipients.size()];
        for(int i = 0; i < values.length; i++) {
            values[i] = mRecipients.get(i).mName;
        }

        if(mRecipients.size() < 1){
            values = new String[] {"Add recipient to message"};
            mListViewRecipients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                }
            });
        }else {
            setListViewOnClickListener();
        }

        System.out.println("recipients size: " + mRecipients.size());

        //view recipients
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.list_item, values);
        // Each call sets a new adapter, replacing the previous one rather than updating it.
        mListViewRecipients.setAdapter(arrayAdapter);
    }

    public void setListViewOnClickListener(){
        mListViewRecipients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // With no recipients the only row is the placeholder at position 0, and a size of
                // 0 fails this check, so only the list is redrawn.
                if(mRecipients.size() > position) {
                    mRecipients.remove(position);
                }
                setListView();
            }
        });
    }


    /**
     * Duplicates are found by a linear scan comparing mId, so user.mId must be non-null; choosing
     * the same user twice leaves one entry.
     */
    public void addRecipient(User user){
        String id = user.mId;

        boolean contains = false;
        for(int i = 0; i < mRecipients.size(); i++){
            if(id.equals(mRecipients.get(i).mId)) {
                contains = true;
                break;
            }
        }

        if(!contains) {
            mRecipients.add(user);
        }
    }


    public void showSelectorDialog(final LinkedList<User> users){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Names are copied in list order so the dialog's `which` index picks the same element of
        // users.
        String[] values = new String[users.size()];
        for(int i = 0; i < users.size(); i++) {
            values[i] = users.get(i).mName;
        }

        // Index 0 is shown preselected, but the listener fires only on a click, so a recipient is
        // added only when the user taps a row, including the first.
        int checkedItem = 0; //Sets checked item

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is added, the list redrawn, the dialog closed and the search field
                // cleared, and focus moves to the subject so the next step is typing the message.
                addRecipient(users.get(which));
                setListView();
                mAlertDialog.dismiss();
                mEditTextSearch.setText("");
                mEditTextSubject.requestFocus();
            }
        };


        adb.setSingleChoiceItems(values, checkedItem, listener);
        adb.setNegativeButton("Cancel", null);
        adb.setTitle("Search results:");
        mAlertDialog = adb.show();
    }

    //Execute sending of message
    public void sendMessage(){
        // With no recipients nothing happens and no feedback is shown.
        if(mRecipients.size() > 0) {
            new SendMessageAsyncTask().execute((Object[]) null);
        }
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed and does nothing; back goes through the same discard prompt
            // as the back button.
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                confirmClose();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmClose() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final Activity activity = this;

        alertDialogBuilder.setTitle("Discard message?");
        // Discard finishes the activity; Cancel, or dismissing the prompt since it is cancelable,
        // keeps the draft open.
        alertDialogBuilder
                .setMessage("Are you sure you want to discard the message?")
                .setCancelable(true)
                .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Called from SendMessageAsyncTask.doInBackground. A nonzero verify() result counts as a
     * connection failure. Success means sendMessage could post the message.
     */
    public Boolean dispatchMessage() {
        Boolean isSent = false;

        int ret = UpdateDaemon.getDaemon().verify();
        if(ret != 0) {
            String errorMsg = "There was a problem connecting to the server." +
                    " Please make sure your account settings are correct, and" +
                    " that you are connected to the internet.";
            showError(errorMsg);
        } else {
            String subject = mEditTextSubject.getText().toString();
            String message = mEditTextMessage.getText().toString();

            ConnectionManager cm = ConnectionManager.getConnectionManager();
            // isSent stays false when verify fails, so the task reports failure in both cases.
            isSent = cm.sendMessage(mRecipients, message, subject);
        }

        return isSent;
    }


    /**
     * Shared by both tasks, which call this in onPreExecute and finishLoadingDialog in
     * onPostExecute.
     */
    public void displayLoadingDialog() {
        mProgressBarLoading.setVisibility(ProgressBar.VISIBLE);
    }

    public void finishLoadingDialog() {
        mProgressBarLoading.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * The background step only stores the hits; showing them and the toast happen in onPostExecute
     * on the UI thread.
     */
    private class SearchUsersAsyncTask
            extends AsyncTask<Object, Object, Object> {

        protected void onPreExecute() {
            displayLoadingDialog();
        }

        protected void onPostExecute(Object o) {
            finishLoadingDialog();
            if(mSearchHits.size() > 0)
                showSelectorDialog(mSearchHits);
            else
                Toast.makeText(mContext,
                               "The search returned no matches", Toast.LENGTH_LONG).show();
        }

        protected Object doInBackground(Object... args) {
            String searchQuery = mEditTextSearch.getText().toString();
            // A query of only spaces trims to an empty string, so no search is run and the empty
            // result leads to the no-matches toast.
            searchQuery = searchQuery.trim();
            if (searchQuery.length() > 0)
                mSearchHits = UpdateDaemon.getDaemon()
                        .searchUsers(searchQuery);
            else
                mSearchHits = new LinkedList<User>();
            return null;
        }
    }

    private class SendMessageAsyncTask
            extends AsyncTask<Object, Object, Object> {

    	/**
    	 * Carries the result of dispatchMessage from the background step to onPostExecute.
    	 */
    	private boolean mmSent = false;
    	
        protected void onPreExecute() {
            displayLoadingDialog();
            // doInBackground reads mRecipients, so none is removed while it runs
            mListViewRecipients.setEnabled(false);
        }

        protected void onPostExecute(Object o) {
            finishLoadingDialog();
            if (mmSent)
                Toast.makeText(mContext, "Sent message", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mContext, "Unable to send message", Toast.LENGTH_SHORT).show();
            // The activity closes whether or not sending succeeded.
            mActivity.finish();
        }

        protected Object doInBackground(Object... args) {
            mmSent = dispatchMessage();
            return null;
        }
    }
}
