/*
 * Shows the selected dashboard's items in a list, with a spinner for choosing between the current
 * account's dashboards, all read from the shared UpdateDaemon. Each update() runs a background
 * task. It first shows whatever dashboard the daemon already holds. It then verifies the
 * connection, asks the daemon to refresh, and redraws the spinner and list only when the dashboard
 * or the name list has changed. Choosing a spinner item or switching account tells the daemon
 * which dashboard to use and then starts another update.
 */
package no.lorlalor.inf5750.assignment3.dashboard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.BaseActivity;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Dashboard;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;
import no.lorlalor.inf5750.assignment3.util.Util;

/**
 * Android view showing the items of the selected dashboard
 * 
 */
public class DashboardActivityNew extends BaseActivity {
	// Application context
	private Context mContext;

	// Loading progressbar, displayed while the dashboards are loading
	private ProgressBar mLoadingBar;

	// Dashboard
	private Dashboard mDashboard;

	// The previous dashboard
	private Dashboard mPreviousDashboard = null;

	// Listview showing the different dashboard items
	private ListView mListView;

	// Dashboard title that is used for switching between different dashboards
	private Spinner mDashboardTitleSpinner;

	// The item that is currently selected in the dashboardspinner
	private int mCurrentDashboard = 0;

	/**
	 * Button that opens the spinner's drop-down by calling performClick on it.
	 */
	private Button mButtonSpinner;

	/**
	 * Gate for setSpinner(): while true the next call refills the spinner from the daemon's names
	 * and clears it; onPostExecute sets it again when freshly loaded names differ from the listed
	 * ones.
	 */
	private boolean mFirstLoad = true;

	// The dashboard names the spinner lists
	private LinkedList<String> mDashboardNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		this.mContext = this;

		setActivityObjects();
		// Shows a blank, disabled spinner until the first load supplies real names.
		setSpinner("");
		update();
	}

	/**
	 * Does nothing unless mFirstLoad is set, so repeated redraws keep the current adapter and
	 * selection instead of rebuilding the spinner each time.
	 */
	public void setSpinner() {
		System.out.println("firstload: " + mFirstLoad);

		if (mFirstLoad) {
			System.out.println("dashboardnamessize: "
					+ UpdateDaemon.getDaemon().getDashboardsNames().size());
			mDashboardNames = UpdateDaemon.getDaemon().getDashboardsNames();
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(
					this, R.layout.spinner_header_big, mDashboardNames);

			spinner_adapter
					.setDropDownViewResource(R.layout.spinner_list_item);
			mDashboardTitleSpinner.setAdapter(spinner_adapter);

			mDashboardTitleSpinner.setEnabled(true);
			mFirstLoad = false;
		}
	}

	/**
	 * Replaces the spinner's content with one text entry and disables it so the user cannot pick a
	 * dashboard yet.
	 */
	public void setSpinner(String text) {
		String[] items = new String[1];
		items[0] = text;
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_header_big, items);
		spinner_adapter.setDropDownViewResource(R.layout.spinner_list_item);
		mDashboardTitleSpinner.setAdapter(spinner_adapter);

		mDashboardTitleSpinner.setEnabled(false);
	}

	public void setDashboardItems() {
		if (mDashboard == null) {
			String values[] = { "This dashboard is empty" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.list_item, values);
			mListView.setAdapter(adapter);

		} else {
			// The array's entries stay null; only its length matches the number of dashboard
			// items, while the dashboard itself is handed to the adapter.
			String values[] = new String[mDashboard.mDashboardItems.size()];
			DashboardListArrayAdapter adapter = new DashboardListArrayAdapter(
					mContext, R.layout.dashboard_list_item, values, mDashboard,
					this);
			mListView.setAdapter(adapter);

		}
	}

	public void update() {
		new UpdateAsyncTask().execute((Object[]) null);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; only the connection check and refresh
	 * in doInBackground run off it.
	 */
	private class UpdateAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			// Draws the dashboard the daemon already holds, so cached content appears while the
			// refresh runs, and records it as previous so an unchanged result is not redrawn.
			mDashboard = UpdateDaemon.getDaemon().getDashboard();
			if (mDashboard != null) {

				setSpinner();
				setDashboardItems();
				mPreviousDashboard = mDashboard;
			}

			displayLoadingDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadDashboards();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Names that are not the loaded account's, as after a switch, are refilled
			if (Boolean.TRUE.equals(result)
					&& !UpdateDaemon.getDaemon().getDashboardsNames().equals(mDashboardNames)) {
				// Clearing mPreviousDashboard sends control into the first or second branch below,
				// so both the spinner and the list are rebuilt.
				mFirstLoad = true;
				mPreviousDashboard = null;
			}
			// Redraw only when needed: e.g. with previous id "a" and loaded id "a" no branch runs;
			// with loaded id "b", or a null dashboard after a non-null one, the third branch
			// redraws.
			if (mPreviousDashboard == null && mDashboard != null) {
				setSpinner();
				setDashboardItems();
				mPreviousDashboard = mDashboard;
			} else if (mPreviousDashboard == null && mDashboard == null) {
				setSpinner();
				setDashboardItems();
			} else if (mDashboard == null || !mPreviousDashboard.mId.equals(mDashboard.mId)) {
				mPreviousDashboard = mDashboard;
				setSpinner();
				setDashboardItems();
			}

			finishLoadingDialog();
		}
	}

	/**
	 * Initializes all the necessary data needed to load all the dashboards from
	 * the server
	 */
	private boolean loadDashboards() {
		// Any non-zero result is treated as a failed connection; the error is shown and false
		// tells onPostExecute not to compare names.
		int verified = UpdateDaemon.getDaemon().verify();
		System.out.println("verified: " + verified);
		if (verified != 0) {
			String error = "There was a problem connecting to the server. "
					+ "Please make sure your account settings are "
					+ "correct, and that you are connected to the internet.";
			showError(error);
			return false;

		} else {

			UpdateDaemon.getDaemon().updateDashboards();
			// Written on the background thread and read back by onPostExecute once the task
			// completes.
			mDashboard = UpdateDaemon.getDaemon().getDashboard();
			return true;
		}
	}

	@Override
	public void showError(String error) {
		super.showError(error);
	}

	public void setSpinnerError() {
		// This is used to show that there was an error while loading the
		// dashboard.
		String[] items = new String[1];
		items[0] = "Error loading";
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_header_big, items);
		spinner_adapter.setDropDownViewResource(R.layout.spinner_list_item);
		mDashboardTitleSpinner.setAdapter(spinner_adapter);

		mDashboardTitleSpinner.setEnabled(false);
	}

	/**
	 * Sets objects which use this activity.
	 */
	void setActivityObjects() {
		mLoadingBar = (ProgressBar) findViewById(R.id.dashboard_loading_progressbar);
		mLoadingBar.setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.dashboard_listview);
		mButtonSpinner = (Button) findViewById(R.id.dashboard_spinner_button);
		mDashboardTitleSpinner = (Spinner) findViewById(R.id.dashboard_spinner);
		mDashboardTitleSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Stores the chosen index in the daemon before updating, so the daemon's
						// getDashboard() in the update can follow the user's choice.
						mCurrentDashboard = arg2;
						UpdateDaemon.getDaemon().setCurrentDashboard(arg2);
						mDashboardTitleSpinner.setSelection(arg2);
						update();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		mButtonSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDashboardTitleSpinner.performClick();
			}
		});

		Util.setSlidingDrawer(this);
	}

	@Override
	public void switchAccount(int position) {
		ConnectionManager.getConnectionManager().setAccount(position, mContext);
		// Starts the newly chosen account at its first dashboard before reloading.
		UpdateDaemon.getDaemon().setCurrentDashboard(0);
		update();
	}

	/**
	 * Sets the progressbar to visible while the dashboards are loading
	 */
	public void displayLoadingDialog() {
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progressbar when loading has finished
	 */
	public void finishLoadingDialog() {
		mLoadingBar.setVisibility(View.INVISIBLE);

	}
}
