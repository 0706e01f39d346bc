package app.notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

/**
 * Collects the parts of a notification and turns them into a NotificationCompat.Builder. The icon
 * is the small icon and, with load_bitmap(true), also the large one; the status is the content
 * text; each NotificationInfo becomes an action with its icon, title and intent.
 */
class NotificationBuilder {
    private var contentIntent: PendingIntent? = null
    private var channelId = ""
    private var ongoing = false
    private var loadBitmap = false
    private var id = 0
    private var icon = 0
    private var title: String? = null
    private var status: String? = null
    private var collapsedView: RemoteViews? = null
    private var expandedView: RemoteViews? = null
    private var style: NotificationCompat.Style? = null
    private val actions = ArrayList<NotificationInfo>()

    fun setContent(intent: PendingIntent) { contentIntent = intent }

    fun setChannelId(channelId: String) { this.channelId = channelId }

    fun setOngoing(ongoing: Boolean) { this.ongoing = ongoing }

    fun load_bitmap(load: Boolean) { loadBitmap = load }

    /** The id the notification is meant to be shown under; callers pass the same id when showing it. */
    fun setID(id: Int) { this.id = id }

    fun setIcon(icon: Int) { this.icon = icon }

    fun setTitle(title: String) { this.title = title }

    fun setStatus(status: String) { this.status = status }

    fun setCollapsedView(view: RemoteViews?) { collapsedView = view }

    fun setExpandedView(view: RemoteViews?) { expandedView = view }

    fun setStyle(style: NotificationCompat.Style) { this.style = style }

    fun addAction(action: NotificationInfo) { actions.add(action) }

    fun build(context: Context): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(contentIntent)
            .setOngoing(ongoing)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(status)
        if (loadBitmap) builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
        collapsedView?.let { builder.setCustomContentView(it) }
        expandedView?.let { builder.setCustomBigContentView(it) }
        style?.let { builder.setStyle(it) }
        actions.forEach { builder.addAction(it.icon, it.title, it.pendingIntent) }
        return builder
    }
}
