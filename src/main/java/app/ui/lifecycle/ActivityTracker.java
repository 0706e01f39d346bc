/*
 * Receives activity lifecycle callbacks. It records the most recently created, started or resumed
 * activity as the current one, and keeps a list of activities that were created and not yet
 * destroyed.
 */
package app.ui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTracker implements
        Application.ActivityLifecycleCallbacks, ActivityProvider {

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setActivity(activity);
        this.activities.add(activity);
    }

    public void onActivityStarted(Activity activity) {
        setActivity(activity);
    }

    public void onActivityResumed(Activity activity) {
        setActivity(activity);
    }

    /**
     * Pausing and stopping leave the current activity unchanged.
     */
    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Only the list is updated, so getActivity can still return this destroyed activity until
     * another one is created, started or resumed; ActivityStateKt.isAlive can check for that.
     */
    public void onActivityDestroyed(Activity activity) {
        this.activities.remove(activity);
    }

    private List<Activity> activities = new ArrayList<Activity>();
}
