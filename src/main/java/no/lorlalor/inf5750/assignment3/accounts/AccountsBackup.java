package no.lorlalor.inf5750.assignment3.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.Util;

/**
 * Android view for managing status accounts. The user can delete existing
 * accounts or add new ones in this view.
 * 
 */
public class AccountsBackup extends Activity {

	// Profile name
	private EditText mEditProfileName;

	// Server url
	private EditText mEditServer;

	// Account username
	private EditText mEditUsername;

	// Account password
	private EditText mEditPassword;

	// Create account button
	private Button mButtonCreate;

	// Delete profile button
	private Button mButtonDelete;

	// Listview showing all profiles
	private ListView mListViewProfiles;

	// Application context
	private Context mContext;

	// List of profiles
	private LinkedList<String[]> mProfiles;

	// The index of the profile currently selected
	private int mCurrentSelectedProfile = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts);
		mContext = this;
		mProfiles = Util.getAccounts(mContext);
		setGraphicalElements();
	}

	/** Sets the graphical elements that are used in this view */
	public void setGraphicalElements() {
		// Setting the different edittexts
		mEditProfileName = (EditText) findViewById(R.id.accounts_accountname);
		mEditServer = (EditText) findViewById(R.id.accounts_serverurl);
		mEditUsername = (EditText) findViewById(R.id.accounts_username);
		mEditPassword = (EditText) findViewById(R.id.accounts_password);

		mListViewProfiles
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						setCurrentProfile(arg2);
					}
				});

		setListView();

		// Setting up the buttons
		mButtonCreate = (Button) findViewById(R.id.accounts_createbutton);
		mButtonDelete = (Button) findViewById(R.id.accounts_cancelbutton);

		// Setting up listeners for the buttons
		mButtonCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createAccount();
			}
		});

		mButtonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteAccount();
			}
		});
	}

	/** Removes the profile currently selected from the list of profiles */
	public void deleteAccount() {
		if (mCurrentSelectedProfile != -1) {
			Util.removeAccount(mContext, mCurrentSelectedProfile);

			// Resetting the different edittexts
			mEditProfileName.setText("");
			mEditServer.setText("");
			mEditUsername.setText("");
			mEditPassword.setText("");
			setListView();
			mCurrentSelectedProfile = -1;

		}
	}

	/** Defines the information that are going to show in the list of profiles */
	public void setListView() {
		String values[] = Util.getAccountNames(mContext);
		mProfiles = Util.getAccounts(mContext);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.accounts_list_item, values);
		mListViewProfiles.setAdapter(adapter);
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
		setListView();
	}

}
