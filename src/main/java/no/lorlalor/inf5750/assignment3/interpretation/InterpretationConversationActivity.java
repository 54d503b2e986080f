/*
 * Empty Activity subclass with no behaviour of its own.
 */
package no.lorlalor.inf5750.assignment3.interpretation;

import android.app.Activity;

public class InterpretationConversationActivity extends Activity  {

}
