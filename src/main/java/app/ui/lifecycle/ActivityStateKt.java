package app.ui.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class ActivityStateKt {
    /**
     * A null activity counts as not alive.
     */
    public static final boolean isAlive(Activity activity) {
        // if we are destroyed or finished, we are not alive
        return activity != null &&
                (!activity.isDestroyed() && !activity.isFinishing());
    }

    /**
     * A null fragment is not alive; isDetached() and isRemoving() must both return false, and a null getActivity() fails.
     */
    public static final boolean isAlive( Fragment fragment) {
        return( fragment != null &&
                (!fragment.isDetached() &&
                        !fragment.isRemoving() &&
                        isAlive(fragment.getActivity())
                )
        ); // the fragment also needs its activity to be alive
    }
}
