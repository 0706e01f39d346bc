package app.crash

import android.app.Activity
import android.content.Intent
import app.ui.lifecycle.ActivityProvider
import com.torveno.logging.Logger
import android.util.Log as StackTraces
import java.util.HashMap
import kotlin.system.exitProcess

/**
 * Logs the error, then relaunches the activity in front, giving up once that class has been
 * restarted twice.
 */
class CrashHandler(private var activityProvider: ActivityProvider?, previousUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        Logger.log("Exception:  " + error.message)
        Logger.log("StackTrace:  " + StackTraces.getStackTraceString(error))

        // With no current activity, only the logging happens.
        activityProvider?.activity?.let { activity: Activity ->

            //Prevent a crash loop
            val prevCount = restartCounts[activity.javaClass.name]
            // Counted per activity class name: the first crash stores 1, the second stores 2, and
            // the third sees 2 and returns without restarting.
            if(prevCount != null && prevCount > 1) {
                Logger.log("Restart Count:  " + prevCount)
                return //Just exit
            }
            //Update the restart count
            val count = if(prevCount == null) 1 else prevCount + 1
            restartCounts[activity.javaClass.name] = count

            //Restart the activity we crashed in
            val current = activity
            val intent = activity.intent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            current.finish()
            current.startActivity(intent)

            // Ends the process right after the relaunch is requested.
            exitProcess(0)
        }

    }
    companion object {
        private var restartCounts = HashMap<String, Int>()
    }
}
