/*
 * Static helpers for one Android app: an error dialog, a sliding drawer that lists modules and
 * stored accounts, XML-string parsing into a DOM with text lookups, and account storage in
 * SharedPreferences. Each account is four strings (name, server, username, password) kept under
 * keys suffixed with its index 0..accountsCount-1, plus an "accountsCount" integer. Account lists
 * in the drawer are built from getAccountNames, so a list position equals a stored index.
 * setSlidingDrawer must run before updateSlidingDrawer, because it adds the drawer views to the
 * activity that both methods look up.
 */
package no.lorlalor.inf5750.assignment3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.lorlalor.inf5750.assignment3.R;
import no.lorlalor.inf5750.assignment3.accounts.Accounts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {

	/**
	 * Every account method opens this same private preferences file, so they all read and write
	 * one shared store.
	 */
	private final static String PREFS_NAME = "PREFERENCES";

	/**
	 * Builds a dialog that cannot be cancelled: "Accounts" opens the Accounts activity and "Close"
	 * only dismisses it.
	 */
	public static void displayErrorDialog( final Activity activity, String errorMessage )
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( activity );

		// set title
		alertDialogBuilder.setTitle( "A problem has occured!" );

		// set dialog message
		alertDialogBuilder.setMessage( errorMessage ).setCancelable( false )
		.setPositiveButton( "Accounts",new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				dialog.cancel();
				Intent intent = new Intent( activity, Accounts.class );
				// Opens the editor on the account currently used by the connection manager, or a
				// new account when that is no longer stored.
				intent.putExtra( "edit",
						ConnectionManager.getConnectionManager().getAccountIndex() < getAccountsCount( activity ) );
				// The index is passed even when "edit" is false. For example, with 2 stored
				// accounts and index 2, edit is false and index is 2.
				intent.putExtra( "index", ConnectionManager.getConnectionManager().getAccountIndex() );
				activity.startActivity( intent );
			}
		})
		.setNegativeButton( "Close",new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Swaps in a fresh adapter built from the stored names. The click listeners attached in
	 * setSlidingDrawer stay on the ListView, because only the adapter changes.
	 */
	public static void updateSlidingDrawer( final BaseActivity activity )
	{
		ListView listViewSlidingDrawerAccounts = ( ListView ) activity.findViewById( R.id.slidingdrawer_accountslist );
		String[] accounts = getAccountNames( activity );

		ArrayAdapter<String> adapter2  = new ArrayAdapter<String>( activity, R.layout.modules_list_item , accounts );   
		listViewSlidingDrawerAccounts.setAdapter( adapter2 );
	}

	public static void setSlidingDrawer( final BaseActivity activity )
	{
		RelativeLayout root = ( RelativeLayout ) activity.findViewById( R.id.root_layout );
		// Inflated with attachToRoot false and then added by hand. The activity.findViewById
		// lookups below can only find the drawer's children after this addView.
		final SlidingDrawer slidingDrawer = ( SlidingDrawer ) activity.getLayoutInflater().inflate( R.layout.slidingdrawer, root, false );

		if(root==null)
			System.out.println("root == null");
		else if( slidingDrawer==null)
			System.out.println("sldigndrawer==null");

		root.addView( slidingDrawer );

		LinearLayout sliderContent = ( LinearLayout ) activity.findViewById( R.id.slidingdrawer_content );
		// Setting a click listener makes the content view clickable, so taps on the drawer content
		// are handled by it and not passed to the views underneath.
		sliderContent.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
			}
		});

		sliderContent.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				return false;
			}
		});

		ListView listViewSlidingDrawer = ( ListView ) activity.findViewById( R.id.slidingdrawer_moduleslist );
		// The array position is what launchActivity receives and what is compared with the current
		// module, so this order fixes each module's number.
		String[] modules = new String[]{ "Dashboard", "Messages", "Interpretations", "New Account" };


		ModulesListArrayAdapter adapter  = new ModulesListArrayAdapter( activity, R.layout.modules_list_item, modules );   
		listViewSlidingDrawer.setAdapter( adapter );
		listViewSlidingDrawer.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// Tapping the module already shown only closes the drawer and does not relaunch
				// it.
				if( position == Globals.getGlobals().getCurrentModule() )
					slidingDrawer.close();
				else
				{
					slidingDrawer.toggle();
					activity.launchActivity( position );
				}
			}
		});


		ListView listViewSlidingDrawerAccounts = ( ListView ) activity.findViewById( R.id.slidingdrawer_accountslist );
		String[] accounts = getAccountNames( activity );

		ArrayAdapter<String> adapter2  = new ArrayAdapter<String>( activity, R.layout.modules_list_item , accounts );   
		listViewSlidingDrawerAccounts.setAdapter( adapter2 );
		listViewSlidingDrawerAccounts.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

				// Position i here is stored account i, since the adapter came from getAccountNames
				// in index order.
				slidingDrawer.toggle();
				activity.switchAccount( position );
			}
		});

		listViewSlidingDrawerAccounts.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
				launchAccountOptionsDialog( activity, position );
				// Returning true consumes the long press, so the normal item click (switchAccount)
				// does not also fire.
				return true;
			}
		});

		Button drawerHandle = ( Button )activity.findViewById( R.id.button_drawerhandle );
		drawerHandle.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				slidingDrawer.animateToggle();
			}
		});
	}

	/**
	 * The dialog is created before the list listener is set, so the listener can close it through
	 * the final reference.
	 */
	protected static void launchAccountOptionsDialog( final Activity activity, final int account_index )
	{
		ViewGroup root = ( ViewGroup ) activity.findViewById( R.id.layout_root_accountoptions );
		View layout = activity.getLayoutInflater().inflate( R.layout.accountoptionsdialog, root );

		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setView( layout );
		final AlertDialog dialog = builder.create();

		ListView list = ( ListView ) layout.findViewById( R.id.accountoptionsdialog_listview );
		// These positions 0, 1, 2 are the case values in doAccountOption; reordering the strings
		// changes which action runs.
		String[] list_options = new String[]{ "Edit Account", "Delete Account", "Cancel" };

		ArrayAdapter<String> adapter  = new ArrayAdapter<String>( activity, R.layout.modules_list_item , list_options );   
		list.setAdapter( adapter );
		list.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				doAccountOption( position, activity, dialog, account_index );
			}
		});

		dialog.show();
	}

	/**
	 * Runs the option picked in the account options dialog; any position other than 0, 1 or 2 does
	 * nothing and leaves the dialog open.
	 */
	protected static void doAccountOption( int position, Activity activity, AlertDialog dialog, int account_index )
	{
		switch( position )
		{
		// Edit Account
		case 0:
		{
			Intent intent = new Intent( activity, Accounts.class );
			intent.putExtra( "edit", true );
			intent.putExtra( "index", account_index );
			dialog.cancel();
			activity.startActivity( intent );

			break;
		}
		// Delete Account
		case 1:
		{
			// Later accounts shift down one index, then the drawer list is rebuilt. The cast
			// requires the activity to be a BaseActivity.
			removeAccount( activity, account_index );
			Util.updateSlidingDrawer( ( BaseActivity ) activity );

			dialog.cancel();
			break;
		}
		// Cancel Dialog
		case 2:
			dialog.cancel();
			break;
		}
	}


	/**
	 * Returns null on any configuration, parse or I/O error, so callers must check for null.
	 * Entity references are not expanded, and DOCTYPE declarations are rejected when the parser
	 * supports that feature; otherwise the feature is ignored.
	 */
	public static Document getDomElement( String xml )
	{
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences( false );
		try {
			dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		} catch ( ParserConfigurationException e ) {
			// feature not supported by this parser
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// Parsing from a character stream reads the String's characters directly, so an
			// encoding declaration in the XML is not used to decode it.
			is.setCharacterStream( new StringReader( xml ) );
			doc = db.parse( is ); 
		} catch ( ParserConfigurationException e ) {
			Log.e( "Error: ", e.getMessage() );
			e.printStackTrace();
			return null;
		} catch ( SAXException e ) {
			Log.e( "Error: ", e.getMessage() );
			e.printStackTrace();
			return null;
		} catch ( IOException e ) {
			Log.e( "Error: ", e.getMessage() );
			e.printStackTrace();
			return null;
		}
		return doc;
	}

	/**
	 * Takes the first element with this tag anywhere below item, in document order. If there is
	 * none, item(0) is null and the result is "".
	 */
	public static String getValue( Element item, String tagName ) 
	{
		NodeList nodes = item.getElementsByTagName( tagName );
		return getElementValue( nodes.item( 0 ));
	}

	/**
	 * Returns the value of the first direct TEXT_NODE child. For example, <a><b/>hi</a> gives
	 * "hi", while a CDATA-only or element-only child list gives "".
	 */
	public final static String getElementValue( Node elem ) {
		Node child;
		if( elem != null)
		{
			if( elem.hasChildNodes() )
			{
				for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() )
				{
					if( child.getNodeType() == Node.TEXT_NODE  )
					{
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Appends a new account at index accountsCount. The array needs at least four entries, and its
	 * fields are trimmed in place, so the caller's array changes. If any field is empty, nothing
	 * is stored and no error is reported.
	 */
	public static void storeAccount( Context context, String[] account )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		Editor editor = settings.edit();
		int accountsCount = getAccountsCount( context );

		account[0] = account[0].trim();
		account[1] = account[1].trim();
		account[2] = account[2].trim();
		account[3] = account[3].trim();

		if( account[0].length() == 0 || account[1].length() == 0 || account[2].length() == 0
				|| account[3].length() == 0 )
			return;

		// Drops one trailing slash: "server/api/" becomes "server/api", and "x//" becomes "x/".
		if( account[1].charAt( account[1].length()-1 ) == '/' )
			account[1] = account[1].substring( 0, account[1].length()-1 );

		for ( int i = 0; i < account.length; i++ ) {
			// the password (index 3) is not printed
			if( i != 3 )
				System.out.println("."+account[i]+".");
		}
		// Writing at the old count and then incrementing it keeps the keys contiguous, from 0 to
		// count-1.
		editor.putString( "readableName" + accountsCount, account[0] );
		editor.putString( "server" + accountsCount, account[1] );
		editor.putString( "username" + accountsCount, account[2] );
		editor.putString( "password" + accountsCount, account[3] );

		accountsCount++;
		editor.putInt( "accountsCount", accountsCount );
		editor.commit();

	}

	/**
	 * A key that is missing for an index below the count yields the literal string "null". Each
	 * array is ordered name, server, username, password.
	 */
	public static LinkedList<String[]> getAccounts( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		int accountsCount = getAccountsCount( context );

		LinkedList<String[]> accounts = new LinkedList<String[]>();


		for( int i = 0; i < accountsCount; i++ )
		{
			String readableName = settings.getString( "readableName"+i, "null" );
			String username = settings.getString( "username"+i, "null" );
			String password = settings.getString( "password"+i, "null" );
			String server = settings.getString( "server"+i, "null" );
			String[] account = new String[]{ readableName, server,username, password };
			accounts.add(account);
		}
		return accounts;
	}


	public static String[] getAccountNames( Context context )
	{
		LinkedList<String[]> accounts = getAccounts( context );
		String[] accountNames = new String[ accounts.size() ];
		for( int i = 0; i < accounts.size(); i++ )
		{
			accountNames[i] = accounts.get(i)[0];
		}

		return accountNames;
	}

	public static int getAccountsCount( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		return settings.getInt( "accountsCount", 0 );
	}

	public static void removeAccount( Context context, int position )
	{
		LinkedList<String[]> accounts = getAccounts( context );
		// LinkedList.remove(int) throws IndexOutOfBoundsException when position is outside
		// 0..size-1.
		accounts.remove( position );
		// The remaining accounts are rewritten at 0..size-1 and the count is lowered. For example,
		// removing index 1 of 3 moves account 2 to index 1 and sets the count to 2; the keys at
		// index 2 remain but are never read.
		storeAccounts( context, accounts );
	}

	public static void storeAccounts( Context context, LinkedList<String[]> accounts )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		Editor editor = settings.edit();

		for( int i = 0; i < accounts.size(); i++ )
		{
			String[] account = accounts.get( i );

			editor.putString( "readableName" + i, account[0] );
			editor.putString( "server" + i, account[1] );
			editor.putString( "username" + i, account[2] );
			editor.putString( "password" + i, account[3] );
		}

		editor.putInt( "accountsCount", accounts.size() );
		editor.commit();
	}

	/**
	 * Changes only the count. Lowering it hides trailing accounts; raising it makes getAccounts
	 * return "null" strings for indexes never written.
	 */
	public static void setAccountsCount( Context context, int accountsCount )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		settings.edit().putInt( "accountsCount", accountsCount ).commit();
	}

	/**
	 * Overwrites the account at index in place, with the same trimming, empty-field rejection and
	 * slash stripping as storeAccount. It neither checks index against the count nor changes the
	 * count.
	 */
	public static void updateAccount( Context context, String[] account, int index )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		Editor editor = settings.edit();

		account[0] = account[0].trim();
		account[1] = account[1].trim();
		account[2] = account[2].trim();
		account[3] = account[3].trim();

		if( account[0].length() == 0 || account[1].length() == 0 || account[2].length() == 0
				|| account[3].length() == 0 )
			return;

		if( account[1].charAt( account[1].length()-1 ) == '/' )
			account[1] = account[1].substring( 0, account[1].length()-1 );

		editor.putString( "readableName" + index, account[0] );
		editor.putString( "server" + index, account[1] );
		editor.putString( "username" + index, account[2] );
		editor.putString( "password" + index, account[3] );

		editor.commit();
	}
}
