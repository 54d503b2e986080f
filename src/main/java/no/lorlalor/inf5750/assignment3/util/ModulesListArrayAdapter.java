package no.lorlalor.inf5750.assignment3.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.lorlalor.inf5750.assignment3.R;

/**
 * Drawer list of module names. The row at Globals' current module gets a white background.
 */
public class ModulesListArrayAdapter extends ArrayAdapter<String> {
    
    private final Context mContext;
    private final String[] mValues;

    public ModulesListArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        mValues = objects;
        mContext = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A new row is inflated every time and convertView is ignored, so no reused row can carry
        // an old white background.
        View rowView = inflater.inflate(R.layout.modules_list_item, parent, false);
     
        // Set text
        TextView textView = (TextView) rowView.findViewById(R.id.modules_list_item_text);
        textView.setText(mValues[position]);
        
        // Check if current module and change background if yes
        int currentModule = Globals.getGlobals().getCurrentModule();
        if (position == currentModule) {
            rowView.setBackgroundColor(
                mContext.getResources().getColor(R.color.White));
        }
        return rowView;
    }

    private void showFullSize() {
        // TODO Show full size, maybe open new activity similar to webapp
    }
    
    /**
     * Only "chart" and "map" start an image load and "reportTable" calls makeReportTable. Every
     * other type does nothing.
     */
    private void showChart(int position, ImageView imageView, ProgressBar progressBar,
    DashboardItem dashboardItem) {
        String type = dashboardItem.mType;
        if (type.equals("chart")) {
            // Load image async
            loadImageAsync(position, imageView, progressBar, dashboardItem);
        } else if (type.equals("patientTabularReports")) {
            // TODO Make tabular report
        } else if (type.equals("resources")) {
            // TODO Show resources?
        } else if (type.equals("reports")) {
            // TODO Show report?
        } else if (type.equals("reportTable")) {
            // TODO Make report chart
            makeReportTable();
        } else if (type.equals("map")) {
            // TODO Load image async
            loadImageAsync(position, imageView, progressBar, dashboardItem);
        } else if (type.equals("users")) {
            // TODO Show users?
        } else {
            // TODO error fetching chart
        }
    }
    
    public void loadImageAsync(int position, ImageView imageView, ProgressBar progressBar,
    DashboardItem dashboardItem) {
        // TODO Show loading bar
        
        // TODO check if first or/and last shown?
        LoadImageAsyncTask task = new LoadImageAsyncTask();
        // This order must match the casts in doInBackground: position, image view, progress bar,
        // item.
        Object[] obj = new Object[] {position, imageView, progressBar, dashboardItem};
        // On Android 3.0 and later, execute() runs tasks one at a time on a shared serial
        // executor, so images load in order.
        task.execute(obj);
    }
    
    private void makeReportTable() {
        // TODO Make a report chart in rowView
    }
    
    private class LoadImageAsyncTask extends AsyncTask<Object, Object, Drawable> {
        
        private Integer mmPosition;
        private ImageView mmImageView;
        private ProgressBar mmProgressBar;
        private DashboardItem mmDashboardItem;
        
        @Override
        protected void onProgressUpdate(Object... values) {
            // TODO What?
            super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPreExecute() {
            // TODO Show progress bar
        }
                
        /**
         * The view fields are set in doInBackground, which always finishes before this runs. A
         * null result leaves the views unchanged.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            // TODO Finished, show image (no arrows if failed, maybe show textview with error)
            if (result != null) {
                mmImageView.setImageDrawable(result);
                mmImageView.setVisibility(View.VISIBLE);
                mmProgressBar.setVisibility(View.INVISIBLE);
            } else {
                // TODO remove pre, post and progress methods if not needed in the end (cond. on last img?)
                // TODO show error message if null returned
            }
        }
        
        @Override
        protected Drawable doInBackground(Object... params) {
            // Fetch image
            System.out.println(params.length);
            mmPosition = (Integer) params[0];
            mmImageView = (ImageView) params[1];
            mmProgressBar = (ProgressBar) params[2];
            mmDashboardItem = (DashboardItem) params[3];
            // The network call runs off the UI thread. It returns null on any failure.
            return ConnectionManager.getConnectionManager().getImage(mmDashboardItem.mHref + "/data");
        }
    }
}
