package app.crash

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.ui.lifecycle.ActivityProvider
import com.torveno.logging.Logger
import android.util.Log
import kotlin.system.exitProcess

/**
 * Logs the error, then relaunches the activity in front, giving up once that class has been
 * restarted twice. The counts are kept in preferences, as the process ends after each relaunch.
 */
class CrashHandler(private var activityProvider: ActivityProvider?, private val previousUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        Logger.log("Exception:  " + error.message)
        Logger.log("StackTrace:  " + Log.getStackTraceString(error))

        // With no current activity, the previous handler below ends the process.
        activityProvider?.activity?.let { activity: Activity ->

            //Prevent a crash loop
            val restartCounts = activity.getSharedPreferences(RESTART_COUNTS, Context.MODE_PRIVATE)
            val prevCount = restartCounts.getInt(activity.javaClass.name, 0)
            // Counted per activity class name: the first crash stores 1, the second stores 2, and
            // the third sees 2 and hands on to the previous handler without restarting.
            if(prevCount > 1) {
                Logger.log("Restart Count:  " + prevCount)
                return@let //Just exit
            }
            //Update the restart count
            val count = prevCount + 1
            restartCounts.edit().putInt(activity.javaClass.name, count).commit()

            //Restart the activity we crashed in
            val intent = activity.intent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.finish()
            activity.startActivity(intent)

            // Ends the process right after the relaunch is requested.
            exitProcess(0)
        }
        previousUncaughtExceptionHandler?.uncaughtException(thread, error)
    }
    companion object {
        private const val RESTART_COUNTS = "crash_restart_counts"
    }
}
