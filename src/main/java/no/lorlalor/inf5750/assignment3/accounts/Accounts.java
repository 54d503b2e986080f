package no.lorlalor.inf5750.assignment3.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.Util;

/**
 * Android view for managing status accounts. The user can edit the selected
 * account in this view.
 * 
 */
public class Accounts extends Activity {
    // Profile name
    private EditText mEditProfileName;

    // Server url
    private EditText mEditServer;

    // Account username
    private EditText mEditUsername;

    // Account password
    private EditText mEditPassword;

    // Save account button
    private Button mButtonSave;

    // Cancel button
    private Button mButtonCancel;

    // Application context
    private Context mContext;

    // List of profiles
    private LinkedList<String[]> mProfiles;

    // The index of the profile currently selected
    private int mCurrentSelectedProfile = -1;

    private int mEditingIndex = -1;

    private boolean mEditing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.accounts);
        mContext = this;
        mProfiles = Util.getAccounts(mContext);

        // getting info about what to edit, if any
        try {
            mEditing = bundle.getBoolean("edit");
        } catch (NullPointerException e) {
        }

        setGraphicalElements();

        // Set editing if the user is editing an account
        if (mEditing)
            setEditing(bundle);
    }

    /**
     * Sets the activity in edit mode, which displays the account at the index
     * given in the bundle
     */
    public void setEditing(Bundle bundle) {
        mEditingIndex = bundle.getInt("index");
        System.out.println("editing: " + mEditingIndex);
        setCurrentProfile(mEditingIndex);
    }

    /** Sets the graphical elements that are used in this view */
    public void setGraphicalElements() {
        // Setting the different edittexts
        mEditProfileName = (EditText) findViewById(R.id.accounts_accountname);
        mEditServer = (EditText) findViewById(R.id.accounts_serverurl);
        mEditUsername = (EditText) findViewById(R.id.accounts_username);
        mEditPassword = (EditText) findViewById(R.id.accounts_password);

        // Setting up the buttons
        mButtonSave = (Button) findViewById(R.id.accounts_createbutton);
        mButtonCancel = (Button) findViewById(R.id.accounts_cancelbutton);

        // Setting up listeners for the buttons
        mButtonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveAccount();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancel();
            }
        });
    }

    protected void saveAccount() {
        if (mEditing) {
            updateExistingProfile();
            finishAccounts("Saved changes");
        } else {
            createAccount();
            finishAccounts("Created new account");
        }

    }

    /**
     * Updates the profile that is currently being edited, with the user's new
     * details
     */
    private void updateExistingProfile() {
        // Get the values from the editboxes
        String accountName = mEditProfileName.getText().toString();
        String server = mEditServer.getText().toString();
        String username = mEditUsername.getText().toString();
        String password = mEditPassword.getText().toString();
        String[] account = { accountName, server, username, password };
        Util.updateAccount(mContext, account, mEditingIndex);
    }

    public void cancel() {
        finish();
    }

    /**
     * Sets the given profile at the given index the currently selected profile,
     * displaying its data in the different editboxes
     */
    public void setCurrentProfile(int position) {
        String readableName = mProfiles.get(position)[0];
        String server = mProfiles.get(position)[1];
        String username = mProfiles.get(position)[2];
        String password = mProfiles.get(position)[3];
        mEditServer.setText(server);
        mEditProfileName.setText(readableName);
        mEditUsername.setText(username);
        mEditPassword.setText(password);
        mCurrentSelectedProfile = position;
    }

    /**
     * Creates a new account, using the current details that was inputted by the
     * user
     */
    public void createAccount() {
        String accountName = mEditProfileName.getText().toString();
        String server = mEditServer.getText().toString();
        String username = mEditUsername.getText().toString();
        String password = mEditPassword.getText().toString();
        String account[] = { accountName, server, username, password };
        Util.storeAccount(mContext, account);
    }

    /**
     * Finish the current activity, displaying the given message in a popup
     * notification
     */
    public void finishAccounts(String outputText) {
        Toast.makeText(this, outputText, Toast.LENGTH_LONG).show();
        finish();
    }

}
