package app.ui

import androidx.fragment.app.FragmentActivity

object FragmentStateUtils {
    /** True while the activity's fragment manager can still commit transactions. */
    fun canShowFragment(activity: FragmentActivity): Boolean {
        val fragmentManager = activity.supportFragmentManager
        return !fragmentManager.isStateSaved && !fragmentManager.isDestroyed
    }
}
