/*
 * Shows a chart image passed in as PNG bytes under the "dashboard_chart" extra, full size. The
 * bytes are decoded straight into a bitmap on the main thread, and the progress spinner is hidden
 * once that is done. The activity expects the extra to be set.
 */
package no.lorlalor.inf5750.assignment3.dashboard;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import no.lorlalor.inf5750.assignment3.R;

/**
 * Shows the PNG bytes of the "dashboard_chart" extra full size.
 */
public class DashboardChartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboardchart);

		byte[] imageBytes = getIntent().getByteArrayExtra("dashboard_chart");
		ImageView imageView = (ImageView) findViewById(R.id.dashboardchart_imageview);
		// The layout's progress bar starts out showing; it is hidden right after the image is set,
		// so it never covers a finished chart.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.dashboardchart_progress);

		imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
		progressBar.setVisibility(ProgressBar.INVISIBLE);
	}
}
