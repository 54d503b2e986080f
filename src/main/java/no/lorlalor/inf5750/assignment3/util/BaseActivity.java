/*
 * Base class for the module screens, adding navigation and exit handling on top of ShellActivity's
 * error dialogs. Each resume refreshes the sliding drawer through Util. The back key opens an exit
 * confirmation dialog, and the menu key is swallowed. launchActivity turns a drawer position into
 * the next screen and records the chosen module in Globals, where ModulesListArrayAdapter reads it
 * to highlight the current row. Module switches finish the current activity, so only one module
 * screen stays open at a time.
 */
package no.lorlalor.inf5750.assignment3.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import no.lorlalor.inf5750.assignment3.accounts.Accounts;
import no.lorlalor.inf5750.assignment3.dashboard.DashboardActivityNew;
import no.lorlalor.inf5750.assignment3.interpretation.InterpretationActivityNew;
import no.lorlalor.inf5750.assignment3.messaging.MessagingActivity;

public class BaseActivity extends ShellActivity {
    /**
     * Kept so the anonymous dialog listeners can reach the activity, because inside them this
     * refers to the listener.
     */
    private Activity mActivity = this;
    private String mErrorString;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so it also runs after returning from an activity started on top,
        // such as Accounts at position 3.
        Util.updateSlidingDrawer(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the default finish does not run and the
                // activity closes only through the dialog's Close button.
                confirmClose();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Consume the menu key
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // TODO what if no internet or is in accounts activity?
    private void confirmClose() {
        // create pop up dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        // set dialog message
        alertDialogBuilder
            .setTitle("Confirm exit")
            .setMessage("Are you sure you want to close DHIS2?")
            .setCancelable(true)
            .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Finishes only this activity; any activities below it in
                                        // the back stack are left as they are.
                                        mActivity.finish();
                                        dialog.cancel();
                                    }
                                }
            )
            .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                }
            );
        
        // show pop up
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    
    /**
     * Positions 0 to 2 match the module indices stored in Globals and highlighted by
     * ModulesListArrayAdapter.
     */
    protected void launchActivity(int position) {
        switch (position) {
            case 0: // Dashboards
                // TODO instead of startActivity, just call finish()?
                Globals.getGlobals().setCurrentModule(position);
                // TODO only if not already in current activity?
                Intent intent = new Intent(this, DashboardActivityNew.class);
                startActivity(intent);
                // Finishing after starting the new module keeps the replaced screen out of the
                // back stack, so back from the new screen opens the exit dialog instead of
                // returning here.
                finish();
                break;
            case 1: // Messaging
                // TODO instead of startActivity, just call finish()?
                Globals.getGlobals().setCurrentModule(position);
                Intent intent2 = new Intent(this, MessagingActivity.class);
                startActivity(intent2);
                finish();
                break;
            case 2: // Interpretations
                // TODO instead of startActivity, just call finish()?
                Globals.getGlobals().setCurrentModule(position);
                Intent intent3 = new Intent(this, InterpretationActivityNew.class);
                startActivity(intent3);
                finish();
                break;
            case 3:
                // Accounts neither finishes this activity nor changes the current module, so
                // returning from it resumes this screen with the same drawer highlight.
                Intent intent4 = new Intent(this, Accounts.class);
                startActivity(intent4);
                break;
            default:
                // Any other position opens the dashboard without finishing this activity or
                // updating the current module.
                Intent defIntent = new Intent(this, DashboardActivityNew.class);
                startActivity(defIntent);
                break;
        }
    }
    
    /**
     * Does nothing but log; subclasses can override it to react to an account choice.
     */
    public void switchAccount(final int position) {
        System.out.println("baseSwitchAccount");
    }
}
