/*
 * Tracks one progress dialog fragment on an activity. Showing first hides any tracked fragment,
 * then adds a new one in a transaction; hiding removes it and clears the reference. Both methods
 * check that the activity is alive and log any IllegalStateException from the transaction instead
 * of throwing. Use the same helper instance for showing and hiding, since the fragment reference
 * lives only here.
 */
package com.torveno.kotlin.utils.ui.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torveno.logging.Logger;
import app.ui.FragmentStateUtils;
import app.ui.lifecycle.ActivityStateKt;

/**
 * Helper class to handle showing/hiding ProgressFragment
 * Needs a reference to the hosting Activity
 * Will handle If Activity is gone.
 */
public final class ProgressFragmentHelper {

    private ProgressDialogFragment progressFragment = null;

    public final void hideProgressFragment(FragmentActivity activity) {
        Logger.debug("hideProgressFragment " + this.progressFragment);
        // If either liveness check fails, nothing is removed and the reference stays set.
        if (ActivityStateKt.isAlive(activity) && ActivityStateKt.isAlive(this.progressFragment)) {
            try {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                ProgressDialogFragment fragment = this.progressFragment;
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                    Logger.debug("hideProgressFragment. Removing Fragment");
                }
                // Reached only after a successful commit; if commit throws, the reference is kept,
                // so a later hide can try the removal again.
                this.progressFragment = null;
            } catch (IllegalStateException e) {
                Logger.debug("hideProgressFragment: " + e.getMessage());
            }

        }
    }

    public final void showProgressFragment(FragmentActivity activity, String text) {
        Logger.debug("showProgressFragment");
        hideProgressFragment(activity);
        if (ActivityStateKt.isAlive(activity) && FragmentStateUtils.INSTANCE.canShowFragment(activity)) {
            // The reference is set before the commit, so the next hide targets this fragment even
            // if adding it failed.
            progressFragment = ProgressDialogFragment.Companion.newInstance(text);
            Logger.debug("showProgressFragment. Created fragment: " + progressFragment);
            try {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                ProgressDialogFragment fragment = this.progressFragment;
                if (fragment != null) {
                    fragmentTransaction.add(fragment, "fragmentTransaction");
                    fragmentTransaction.commit();
                }
            } catch (IllegalStateException e) {
                Logger.debug("showProgressFragment: " + e.getMessage());
            }
        }
    }

}
