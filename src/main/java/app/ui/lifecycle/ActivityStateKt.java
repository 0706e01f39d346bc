package app.ui.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class ActivityStateKt {
    /**
     * A null activity counts as not alive.
     */
    public static final boolean isAlive(Activity $this$isAlive) {
        // if we are destroyed or finished, we are not alive
        return $this$isAlive != null &&
                (!$this$isAlive.isDestroyed() && !$this$isAlive.isFinishing());
    }

    /**
     * A null fragment is not alive; isDetached() and isRemoving() must both return false, and a null getActivity() fails.
     */
    public static final boolean isAlive( Fragment $this$isAlive) {
        return( $this$isAlive != null &&
                (!$this$isAlive.isDetached() &&
                        !$this$isAlive.isRemoving() &&
                        isAlive($this$isAlive.getActivity())
                )
        ); // the fragment also needs its activity to be alive
    }
}
