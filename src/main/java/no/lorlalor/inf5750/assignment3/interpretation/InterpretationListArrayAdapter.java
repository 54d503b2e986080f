/*
 * Fills one list row per interpretation. getView inflates a fresh row and starts a
 * LoadInterpretationAsyncTask, which fetches the full interpretation through UpdateDaemon in the
 * background. On the UI thread it then fills the poster, date and text, the comment views and the
 * reply button. Charts and maps are loaded as images by LoadImageAsyncTask and open full screen
 * when tapped; other types get a text that opens the data URL in a browser. The reply button opens
 * a dialog. ReplyAsyncTask posts the reply through ConnectionManager and then calls update() on
 * the hosting InterpretationActivityNew. The context must therefore be that activity.
 */
package no.lorlalor.inf5750.assignment3.interpretation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.dashboard.DashboardChartActivity;
import no.lorlalor.inf5750.assignment3.util.Comment;
import no.lorlalor.inf5750.assignment3.util.ConnectionManager;
import no.lorlalor.inf5750.assignment3.util.Interpretation;
import no.lorlalor.inf5750.assignment3.util.UpdateDaemon;

public class InterpretationListArrayAdapter extends ArrayAdapter<String> {


	// The context from which the custom adapter is called
	private Context mContext;

	// The interpretations shown in the list
	private LinkedList<Interpretation> mInterpretationList;

	// list elements
	private TextView textViewOriginalUsername;
	/**
	 * These fields, like the username field above, are reassigned in every
	 * LoadInterpretationAsyncTask.onPostExecute, so they hold the views of the row filled last,
	 * not of any fixed position.
	 */
	private TextView textViewOriginalDate;
	private TextView textViewOriginalMessage;
	private ImageView imageView;
	private ProgressBar progressBar;
	private LinearLayout mCommentsContainer;
	private EditText editTextReply;
	private Button buttonReply;


	// Parent activity
	private Activity mActivity;
	
	// Dialog
	private AlertDialog replyDialog;

	// Constructor
	public InterpretationListArrayAdapter(Context context, int textViewResourceId,
			String[] objects, LinkedList<Interpretation> interpretations) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		// The cast throws a ClassCastException if the adapter is built with a context that is not
		// an Activity.
		this.mActivity = (Activity) this.mContext;
		this.mInterpretationList = interpretations;
	}

	/** Special adapter to handle interpretations */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){

		// Set inflater for layout
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call. Its views are looked up and filled only after
		// the interpretation loads in the background.
		View rowView = inflater.inflate(R.layout.interpretations_list_item, parent, false);

		// The inflater and parent are passed on so the task can later inflate the comment views
		// for this row.
		loadInterpretationInfo(position, rowView, inflater, parent);

		return rowView;
	}
	
	
	// Asynchronously loads the interpretation stuff from DHIS
	public void loadInterpretationInfo(final int position, View rowView, LayoutInflater inflater, ViewGroup parent) {
		
		// Initialize async thread and Execute
		LoadInterpretationAsyncTask infoAsyncTask = new LoadInterpretationAsyncTask();
		// The element order must match the casts in LoadInterpretationAsyncTask.doInBackground:
		// Integer, View, LayoutInflater, ViewGroup.
		Object[] obj = {position, rowView, inflater, parent};
		infoAsyncTask.execute(obj);
		
	}
	
	/**
	 * Returns true as soon as the send task has started, not when the server accepts the reply.
	 * Text holding only whitespace trims to length 0 and returns false.
	 */
	public boolean reply(final int position, EditText replyEditText) {
		
		// Reply to interpretation
		String message = replyEditText.getText().toString();
		message = message.trim();
		
		// Check if text field is empty
		if(message.length()==0)
			return false;
		
		// Involved variables
		System.out.println("position: " + position);
		System.out.println("message:" + message);
		
		// The order id, message, position must match the casts in ReplyAsyncTask.doInBackground.
		Object[] obj = {this.mInterpretationList.get(position).mId, message, position };
		new ReplyAsyncTask().execute(obj);
		
		return true;
	}
	
	// Displays a dialog where the user can write a reply
	public void launchReplyDialog(final int position) {
		Activity activity = (Activity) this.mContext;
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.layout_root_interpretationreplydialog);
		View layout = activity.getLayoutInflater().inflate(R.layout.replyinterpretation_dialog, root);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		// Each launch replaces replyDialog, and both button listeners dismiss through this field,
		// so they close the dialog created last.
		replyDialog = builder.create();
		
		
		// Declared final so the reply button's listener can read the text field.
		final EditText replyEditText = (EditText) layout.findViewById(R.id.replydialog_edittext);
		Button replyButton = (Button) layout.findViewById(R.id.replydialog_replybutton);
		Button cancelButton = (Button) layout.findViewById(R.id.replydialog_cancelbutton);
		
		replyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When reply() returns false, as for an empty field, the dialog stays open so the
				// user can keep typing.
				boolean sent = reply(position, replyEditText); 
				if(sent)
					replyDialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reply
				replyDialog.dismiss();
				
			}
		});
		
		replyDialog.show();
	}
	
	private void showComments(LinearLayout container, int position, LayoutInflater inflater, ViewGroup parent) {
		Interpretation interpretation = this.mInterpretationList.get(position);
		// Each comment gets its own inflated view, built with attachToRoot false and then appended
		// to the container in thread order. An empty thread adds nothing.
		for(int i =0; i < this.mInterpretationList.get(position).mCommentThread.size(); i++) {
			Comment comment = interpretation.mCommentThread.get(i);
			
			// inflate view
			LinearLayout commentsView = (LinearLayout) inflater.inflate(R.layout.interpretations_list_comment, parent, false);
			TextView username = (TextView) commentsView.findViewById(R.id.interpretations_list_comment_username);
			TextView date = (TextView) commentsView.findViewById(R.id.interpretations_list_comment_date);
			TextView message = (TextView) commentsView.findViewById(R.id.interpretations_list_comment_message);
			
			// Set views information
			username.setText(comment.mUser.mName);
			date.setText(comment.mCreated);
			message.setText(comment.mText);
			
			// Add view to the list
			container.addView(commentsView);
			Log.d("Log Comment Text:", this.mInterpretationList.get(position).mCommentThread.get(i).mText);
		}
		System.out.println("number of comments: " + this.mInterpretationList.get(position).mCommentThread.size());
	}

	private void showChart(int position, ImageView imageView, ProgressBar progressBar, View view) {
		// check the type of resource and display them accordingly
		String type = this.mInterpretationList.get(position).mType;
		// Only chart and map types are fetched as images. reportTable, dataSetReport and every
		// other type fall through to the browser-link text.
		if (type.equals("chart")) {
			loadImageAsync(position, imageView, progressBar);
		}else if (type.equals("map")) {
			loadImageAsync(position, imageView, progressBar);
		}
		else if (type.equals("reportTable")) {
			showUnableToDisplayResource(imageView, view, position);
		}else if (type.equals("dataSetReport")) {
			showUnableToDisplayResource(imageView, view, position);
		}else {
			showUnableToDisplayResource(imageView, view, position);
		}
	}

	// prints out that the resource can not be displayed
	public void showUnableToDisplayResource(ImageView imageView, View view, final int position) {
		// Make TextView and add it to layout
		RelativeLayout rlayout = (RelativeLayout) view.findViewById(R.id.interpretations_list_resource_container);
		// The text is built in code and added to the row's resource container, which holds the
		// image and spinner it replaces.
		TextView text = new TextView(this.mContext);
		// Add information to textview
		text.setText("Unable to display resource of this type. Click to view in browser.");
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchBrowserWithResource(position);
			}
		});

		// Add text
		rlayout.removeView(imageView);
		rlayout.removeView(progressBar);
		rlayout.addView(text);
		
		
	}
	
	
	// Opens the resource in a browser
	public void launchBrowserWithResource(final int position) {
		// The interpretation's data URL is opened with ACTION_VIEW, so any app that handles that
		// URI can show it.
		String url = this.mInterpretationList.get(position).getInterpretationDataUrl();
		System.out.println(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Activity activity = (Activity) mContext;
		activity.startActivity(intent);
	}

	//Sets onTouch listeners
	public void setImageViewOnTouchListener(ImageView image, final Drawable drawable) {
		// The drawable is captured when the listener is set, so a tap opens the image this row
		// loaded.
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
		// PNG is lossless, so the quality value of 100 has no effect. The encoded bytes travel to
		// DashboardChartActivity as an intent extra under the key "dashboard_chart".
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

		// Convert to byte array
		byte[] imageBytes = bos.toByteArray();

		// Launch chart in fullscreen
		Intent intent = new Intent(mActivity, DashboardChartActivity.class);
		intent.putExtra("dashboard_chart", imageBytes);
		mActivity.startActivity(intent);
	}
	
	public void loadImageAsync(int position, ImageView imageView, ProgressBar progressBar){
		// Initialize async thread and Execute
		LoadImageAsyncTask task = new LoadImageAsyncTask();

		// The element order must match the casts in LoadImageAsyncTask.doInBackground: Integer,
		// ImageView, ProgressBar.
		Object[] obj = {position, imageView, progressBar};
		task.execute(obj);
	}

	// Async task for image downloading
	private class LoadImageAsyncTask extends AsyncTask<Object, Object, Drawable> {

		// members
		private Integer mmPosition;
		private ImageView mmImageView;
		private ProgressBar mmProgressBar;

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
			// When getImage returns null, the spinner stays visible and the image gets no click
			// listener.
			if (drawable != null) {

				// set image and behaviour
				mmImageView.setImageDrawable(drawable);
				setImageViewOnTouchListener(mmImageView, drawable);

				// update views, display image, hide spinner.
				mmImageView.setVisibility(ImageView.VISIBLE);
				mmProgressBar.setVisibility(ProgressBar.INVISIBLE);
			}
		}

		// Get image from the interpretation data URL using connection manager
		@Override
		protected Drawable doInBackground(Object... params) {

			// Set member objects
			System.out.println(params.length);
			// The row's views are stored in fields here and read again in onPostExecute on the UI
			// thread.
			mmPosition = (Integer) params[0];
			mmImageView = (ImageView) params[1];
			mmProgressBar = (ProgressBar) params[2];

			
			
			// gets image from server
			return ConnectionManager.getConnectionManager().getImage(mInterpretationList.get(mmPosition).getInterpretationDataUrl());
		}

	}
	
	
	private class LoadInterpretationAsyncTask extends AsyncTask<Object, Object, Drawable> {

		// members
		private int mmPosition;
		private View mmRowView;
		private LayoutInflater mmInflater;
		private ViewGroup mmParent;
		private Interpretation mmInterpretation;

		// Constructor
		public LoadInterpretationAsyncTask() {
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

			// A null result from retrieveInterpretation leaves the row as the bare inflated
			// layout, with no text, chart or reply action.
			if (mmInterpretation != null) {
				// Get the views of this task's own row
				textViewOriginalUsername = (TextView) mmRowView.findViewById(R.id.interpretations_list_original_username);
				textViewOriginalDate = (TextView) mmRowView.findViewById(R.id.interpretations_list_original_date);
				progressBar = (ProgressBar) mmRowView.findViewById(R.id.interpretations_list_item_progress);
				textViewOriginalMessage = (TextView) mmRowView.findViewById(R.id.interpretations_list_original_message);
				imageView = (ImageView) mmRowView.findViewById(R.id.interpretations_list_image);
				mCommentsContainer = (LinearLayout) mmRowView.findViewById(R.id.interpretations_list_commentcontainer);
				editTextReply = (EditText) mmRowView.findViewById(R.id.interpretations_list_replyfield);
				buttonReply = (Button) mmRowView.findViewById(R.id.interpretations_list_replybutton);

				// Put data in views
				String originalPosterName = mmInterpretation.mUser.mName;
				textViewOriginalUsername.setText(originalPosterName);

				String originalPostDate = mmInterpretation.mCreated;
				textViewOriginalDate.setText(originalPostDate);

				String text = mmInterpretation.mText;
				textViewOriginalMessage.setText(text);

				// Show chart
				showChart(mmPosition, imageView, progressBar, mmRowView);

				// Comment views are appended, so the container receives one view per comment each
				// time this row is filled.
				showComments(mCommentsContainer, mmPosition, mmInflater, mmParent);
				
				// The position is copied into a final local so the anonymous listener can capture
				// it.
				final int replyPosition = mmPosition;
				buttonReply.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						launchReplyDialog(replyPosition);
					}
				});
				
			}
		}

		@Override
		protected Drawable doInBackground(Object... params) {

			// Set member objects
			mmPosition = (Integer) params[0];
			mmRowView = (View) params[1];
			mmInflater = (LayoutInflater) params[2];
			mmParent = (ViewGroup) params[3];

			// Runs off the UI thread. The list entry at this position and its id are both handed
			// to the daemon, and the result may be null.
			mmInterpretation = UpdateDaemon.getDaemon().retrieveInterpretation(mInterpretationList.get(mmPosition), mInterpretationList.get(mmPosition).mId);
			return null;
		}
	}
	
	
	private class ReplyAsyncTask extends AsyncTask<Object, Object, Object> {

		// members
		private Integer mmPosition;
		private ImageView mmImageView;
		private ProgressBar mmProgressBar;


		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts, which is why a Toast can be shown
			// here.
			Toast.makeText(mContext, "Sending reply..", Toast.LENGTH_SHORT).show();
		}


		// when async task is finished
		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns whether the reply could be posted.
			Toast.makeText(mContext, Boolean.TRUE.equals(result) ? "Reply sent" : "Unable to send reply",
					Toast.LENGTH_SHORT).show();
			// Throws a ClassCastException unless the adapter was created by
			// InterpretationActivityNew. update() reloads the page and builds a new adapter, so
			// the reply appears after the reload.
			InterpretationActivityNew callingActivity = (InterpretationActivityNew) mContext;
			callingActivity.update();
		}

		// Send the reply using connection manager
		@Override
		protected Object doInBackground(Object... params) {

			// Set member objects
			String id = (String) params[0];
			String message = (String) params[1];
			int position = (Integer) params[2];
			System.out.println(id + ", " + message + "," + position);
			// The result reaches onPostExecute. Only Boolean.TRUE shows "Reply sent"; false, null
			// or any other value shows the failure message.
			return ConnectionManager.getConnectionManager().replyInterpretation(id, message);
		}
	}

}
