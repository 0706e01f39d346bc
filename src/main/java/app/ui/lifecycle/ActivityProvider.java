/*
 * Supplies the current Activity; ActivityTracker returns the last one created, started or resumed.
 */
package app.ui.lifecycle;

import android.app.Activity;

public interface ActivityProvider {

    public abstract Activity getActivity();
}
