package no.lorlalor.inf5750.assignment3;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Gives AbsSpinner Android's own setSelection back: Robolectric's shadow calls the
 * OnItemSelectedListener on every setSelection, so a listener that selects its item again (as the
 * dashboard spinner's does) would recurse without end, which it does not on a device.
 */
@Implements(AbsSpinner.class)
public class AndroidAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
