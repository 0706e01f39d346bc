/*
 * Thin wrappers that post or cancel notifications by id through NotificationManager, and that move
 * a Service into or out of the foreground.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context

object NotificationHelper {

    /**
     * The notification id is cancelled only when stopping the foreground reports false.
     */
    fun notifyOrStopForeground(service: Service, id: Int) {
        if (!stopForegroundService(service))
            cancelNotification(service, id)
    }

    fun cancelNotification(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }

    fun showNotification(context: Context, id: Int, notification: Notification) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, notification)
    }

    fun stopForegroundService(service: Service): Boolean {
        // Passing true also removes the notification shown for the foreground service.
        service.stopForeground(true)
        return true
    }

    fun startForegroundService(service: Service, id: Int, notification: Notification): Boolean {
        // The service's foreground status is tied to the notification posted under this id.
        service.startForeground(id, notification)
        return true
    }
}
