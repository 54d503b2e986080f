/*
 * Base activity that shows error dialogs on the UI thread, so showError can be called from
 * background threads.
 */
package no.lorlalor.inf5750.assignment3.util;

import android.app.Activity;
import android.os.AsyncTask;

public class ShellActivity extends Activity {
    private Activity mActivity = this;
    private String mErrorString;
    
    /**
     * The message is stored in a field and read when the Runnable runs, so a second call before
     * that point makes the dialog show the later message.
     */
    protected void showError(String error) {
        mErrorString = error;
        // No dialog is posted while the activity is finishing.
        if (!mActivity.isFinishing()) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Util.displayErrorDialog(mActivity, mErrorString);                            
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
    
    /**
     * Its onPostExecute runs on the UI thread and shows whatever mErrorString holds at that
     * moment.
     */
    private class ShowErrorAsyncTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            
        }
        
        @Override
        protected void onPostExecute(Object result) {
            Util.displayErrorDialog(mActivity, mErrorString);
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            return null;            
        }
    }
}
