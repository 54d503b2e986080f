/*
 * Shows one page of interpretations in a list, with next and previous page buttons, a loading
 * spinner and page counters. Each update() runs an UpdateAsyncTask in three steps. First, on the
 * UI thread, it shows the spinner and any interpretations UpdateDaemon already holds. Then, in the
 * background, it checks the connection and refreshes the daemon's data. Finally, back on the UI
 * thread, it rebuilds the list adapter, sets the page counters and hides the spinner. The current
 * page number is kept in UpdateDaemon, so the page buttons and account switching change it there
 * and then call update() to reload.
 */
package no.lorlalor.inf5750.assignment3.interpretation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.BaseActivity;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Interpretation;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

public class InterpretationActivityNew extends BaseActivity {

	private ProgressBar mLoadingBar;
	private Context mContext;
	private ListView mListView;
	private LinkedList<Interpretation> mInterpretationList;
	private LinkedList<Interpretation> mInterpretationListPrevious;
	private Button mButtonNextPage;
	private Button mButtonPreviousPage;
	private Button mButtonRefresh;
	private TextView mTextCurrentPage;
	private TextView mTextTotalPages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// must call this first
		super.onCreate(savedInstanceState);

		// set activity
		this.setContentView(R.layout.interpretations_new);

		this.mContext = this;
		// Must run after setContentView, because the findViewById calls inside it need the
		// inflated layout.
		setActivityObjects();
		setInterpretations();

		update();
	}


	/**
	 * Builds a new adapter on each call. The String array holds only nulls and serves only to give
	 * the adapter its row count: 20 interpretations give 20 rows, whose contents come from
	 * mInterpretationList. Nothing happens while the list is null.
	 */
	public void setInterpretations() {

		// load interpretation listview with items
		if (mInterpretationList != null) {

			// Build string list (holder)
			String[] values = new String[mInterpretationList.size()];

			// Create adapter
			InterpretationListArrayAdapter arrayAdapter =
					new InterpretationListArrayAdapter(mContext, R.layout.interpretations_list_item,
							values, mInterpretationList);

			// Set adapter
			mListView.setAdapter(arrayAdapter);
		}
	}



	public void update() {
		// start a new AsyncTask to download the data
		new UpdateAsyncTask().execute((Object[]) null);
	}

	private class UpdateAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			displayLoadingDialog();

			// Showing the daemon's current data here keeps the list from being empty while the new
			// page downloads.
			mInterpretationList = UpdateDaemon.getDaemon().getInterpretations();

			if (mInterpretationList != null) {
				setInterpretations();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// This methods has been called from the main thread
			// set the loaded interpretations to the list
			setInterpretations();
			// onPostExecute runs whether or not the download succeeded, so after an error the list
			// shows whatever the daemon held.
			setPageNumbers();
			finishLoadingDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// This method is run from a new thread
			// load the interpretations
			loadInterpretations();
			return null;
		}
	}

	/**
	 * A nonzero code from verify() means the connection check failed; the error is shown and
	 * nothing is refreshed. Only with code 0 is the daemon updated and its new list taken.
	 */
	private boolean loadInterpretations() {
		int errorCode = UpdateDaemon.getDaemon().verify();

		if (errorCode != 0) {
			String errorMessage = "There was a problem connecting to the server. Please make sure your account settings are correct, and that you are connected to the internet.";
			showError(errorMessage);
			return false;
		}
		UpdateDaemon.getDaemon().updateInterpretations();
		mInterpretationList = UpdateDaemon.getDaemon().getInterpretations();
		return true;
	}

	@Override
	public void showError(String errorMessage) {
		super.showError(errorMessage);
	}


	void setActivityObjects() {
		mLoadingBar = (ProgressBar) findViewById(R.id.interpretations_loading_progressbar);
		mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
		mListView = (ListView) findViewById(R.id.interpretations_listview);
		mButtonNextPage = (Button) findViewById(R.id.interpretations_page_next);
		mButtonPreviousPage = (Button) findViewById(R.id.interpretations_page_back);
		mTextCurrentPage = (TextView) findViewById(R.id.interpretations_page_current);
		mTextTotalPages = (TextView) findViewById(R.id.interpretations_page_total);

		mButtonNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextPage();
			}
		});
		mButtonPreviousPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				previousPage();
			}
		});

		Util.setSlidingDrawer(this);
	}

	// Switches account
	@Override
	public void switchAccount(int accountID) {
		System.out.println("switchAccounts");
		ConnectionManager.getConnectionManager().setAccount(accountID, mContext);
		// The dashboard index is reset to 0 for the new account before reloading.
		UpdateDaemon.getDaemon().setCurrentDashboard(0);
		update();
	}
	
	private void setPageNumbers() {
		// Concatenating with an empty string turns the number into text; TextView.setText(int)
		// would treat the number as a string resource ID instead.
		mTextCurrentPage.setText("" + UpdateDaemon.getDaemon().getCurrentInterpretationsPage());
		mTextTotalPages.setText("" + UpdateDaemon.getDaemon().getTotalInterpretationsPages());
	}

	public void displayLoadingDialog() {
		mLoadingBar.setVisibility(ProgressBar.VISIBLE);
	}

	public void finishLoadingDialog() {
		mLoadingBar.setVisibility(ProgressBar.INVISIBLE);
	}

	public void previousPage() {
		int currentPage = UpdateDaemon.getDaemon().getCurrentInterpretationsPage();


		// Pages start at 1. On page 1 nothing changes; on page 3 the daemon is set to 2 and the
		// list reloads.
		if (currentPage > 1) {
			UpdateDaemon.getDaemon().setCurrentInterpretationsPage(currentPage - 1);
			update();
		}
		System.out.println("previouspage");
	}

	public void nextPage() {
		
		System.out.println("nextpage");
		// temporary variables
		int totalPages = UpdateDaemon.getDaemon().getTotalInterpretationsPages();
		int currentPage = UpdateDaemon.getDaemon().getCurrentInterpretationsPage();


		// On page 4 of 5 this moves to page 5 and reloads; on page 5 of 5, or when the total is 0,
		// nothing happens.
		if (currentPage < totalPages) {
			UpdateDaemon.getDaemon().setCurrentInterpretationsPage(currentPage + 1);
			update();
		}
	}
}
