package no.lorlalor.inf5750.assignment3.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Dashboard;
import no.lorlalor.inf5750.assignment3.util.DashboardItem;

/**
 * Adapter over the dashboard's items. The String array given to the base class only sets the row
 * count, and each row's content is taken from mDashboard at the same position.
 */
public class DashboardListArrayAdapter extends ArrayAdapter<String> {


	// The context from which the custom adapter is called
	private Context mContext;

	// Activity used to launch the fullscreen chart
	private Activity mActivity;

	// The dashboard whose items are shown
	private Dashboard mDashboard;

	public DashboardListArrayAdapter(Context context, int textViewResourceId,
			String[] objects, Dashboard dashboard, Activity activity) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mDashboard = dashboard;
		this.mActivity = activity;

	}

	/** The view for each list item is created and returned. */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.dashboard_list_item, parent, false);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.dashboard_list_image);
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.dashboard_list_item_progress);

		// Position indexes mDashboardItems directly, so the string array must not have more
		// entries than the dashboard has items.
		DashboardItem dashboardItem = mDashboard.mDashboardItems.get(position);

		// The image loads in the background, so the row is returned before the image arrives.
		showChart(position, imageView, progressBar, dashboardItem);

		return rowView;
	}

	//Sets onTouch listeners
	public void setImageViewOnTouchListener(ImageView image, final Drawable drawable) {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchChartActivity(drawable);
			}
		});
	}

	// OnClick method
	public void launchChartActivity(final Drawable image) {

		// create bitmap from drawable
		Bitmap bmp = ((BitmapDrawable) image).getBitmap();

		// Write bitmap to byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect. The bytes go into the intent
		// because a Drawable cannot be put in an extra.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

		// Convert to byte array
		byte[] imageBytes = bos.toByteArray();

		// Launch chart in fullscreen
		Intent intent = new Intent(mActivity, DashboardChartActivity.class);
		// The interpretation adapter uses the same key for the same chart activity.
		intent.putExtra("dashboard_chart", imageBytes);
		mActivity.startActivity(intent);
	}
	
	private void showFullSize() {
		
	}

	private void showChart(int position, ImageView imageView, ProgressBar progressBar, DashboardItem dashboardItem) {
		// check the type of resource and display them accordingly
		String type = dashboardItem.mType;
		// Charts and maps both arrive as images. Every other type, including unknown ones, leaves
		// the row without an image or a click listener.
		if (type.equals("chart")) {
			loadImageAsync(position, imageView, progressBar, dashboardItem);

		}else if (type.equals("patientTabularReports") || type.equals("resources") || type.equals("reports")) {

			// unable to display resources
		}else if (type.equals("reportTable")) {
			makeReportTable();

		}else if (type.equals("map")) {
			loadImageAsync(position, imageView, progressBar, dashboardItem);

		}else if (type.equals("users")) {

			// unable to display users
		}

	}
	public void loadImageAsync(int position, ImageView imageView, ProgressBar progressBar, DashboardItem dashboardItem){
		// Initialize async thread and Execute
		LoadImageAsyncTask task = new LoadImageAsyncTask();

		// Order must match the casts in doInBackground: position, image view, progress bar, item.
		Object[] obj = {position, imageView, progressBar, dashboardItem};
		task.execute(obj);
	}

	// builds a report table
	private void makeReportTable() {

	}




	// Async task for image downloading
	private class LoadImageAsyncTask extends AsyncTask<Object, Object, Drawable> {

		// members
		private Integer mmPosition;
		private ImageView mmImageView;
		private ProgressBar mmProgressBar;
		private DashboardItem mmDashboardItem;

		// Constructor
		public LoadImageAsyncTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		// Update when requested
		@Override
		protected void onProgressUpdate(Object... progress) {
			super.onProgressUpdate(progress);
		}

		// when async task is finished
		@Override
		protected void onPostExecute(Drawable drawable) {
			// A null drawable leaves the image and spinner as they were.
			if (drawable != null) {

				// set image and behaviour
				mmImageView.setImageDrawable(drawable);
				// The listener is set only once an image exists, because launchChartActivity casts
				// it to BitmapDrawable.
				setImageViewOnTouchListener(mmImageView, drawable);

				// update views, display image, hide spinner.
				mmImageView.setVisibility(ImageView.VISIBLE);
				mmProgressBar.setVisibility(ProgressBar.INVISIBLE);
			}
		}

		// Get image from /data using connection manager
		@Override
		protected Drawable doInBackground(Object... params) {

			// Set member objects
			mmPosition = (Integer) params[0];
			// These fields are set on the worker thread and read in onPostExecute, which AsyncTask
			// runs on the main thread after doInBackground returns.
			mmImageView = (ImageView) params[1];
			mmProgressBar = (ProgressBar) params[2];
			mmDashboardItem = (DashboardItem) params[3];

			// gets image from server
			// The image comes from the item's href with "/data" appended and may be null.
			return ConnectionManager.getConnectionManager().getImage(mmDashboardItem.mHref + "/data");
		}
	}

}
