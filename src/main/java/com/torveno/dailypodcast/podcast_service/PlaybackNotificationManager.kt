/*
 * Builds and posts the single playback notification for PodcastService under ID 1004, using custom
 * expanded and collapsed layouts plus standard action buttons. Every button is a PendingIntent
 * that sends an action string back to PodcastService. buildRemoteViews creates both layouts once
 * and wires close, rewind, forward and next-episode clicks. showPauseNotification and
 * showPlayNotification then update those same views with art, titles and play/pause visibility,
 * and post the result. If buildRemoteViews has not run, both show methods still post, but without
 * custom views. Skip direction and icons come from the FORWARD_BUTTON_KEY and BACK_BUTTON_KEY
 * preferences, which are read again on every call.
 */
package com.torveno.dailypodcast.podcast_service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.notification.NotificationBuilder
import app.notification.NotificationHelper
import app.notification.NotificationInfo
import app.prefs.PrefsStore
import com.torveno.logging.Logger
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.mainscreen.MainActivity

/**
 * Handles all notification construction and state management for the playback notification.
 */
class PlaybackNotificationManager(
    private val podcastService: PodcastService,
    private val mediaSessionHandler: MediaSessionHelper
) {

    /**
     * Set only through setPodcastArt and pushed into the expanded layout's podcastImage on each
     * show call. When it is null, no image call is made.
     */
    private var podcastArt: Bitmap? = null
    /**
     * Null until buildRemoteViews runs; the show methods then skip attaching and updating it. The
     * same object is reused by every later show call.
     */
    private var expandedViews: RemoteViews? = null
    private var collapsedViews: RemoteViews? = null

    companion object {
        /**
         * Used both to create the channel and by every builder here, so all posts land on the
         * channel made by createNotificationChannel.
         */
        private var channelId = "com.torveno.dailypodcast.media_playback_channel"

        fun getChannelId(): String {
            return channelId
        }

        fun createNotificationChannel(context: Context) {
            // Notification channels exist only from API 26, so older versions return without doing
            // anything. Creating a channel again with the same ID updates its name and description
            // but keeps the importance the user chose.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            Logger.debug("Creating channel")
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val androidChannel = NotificationChannel(getChannelId(), context.getString(R.string.default_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT)
            androidChannel.description = context.getString(R.string.default_channel_description)
            // No launcher badge, and the full content stays visible on the lock screen.
            androidChannel.setShowBadge(false)
            androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(androidChannel)
        }
    }

    /**
     * Builds a minimal notification with no title, actions or custom views. It uses the same ID
     * 1004, so it and the show methods replace one another.
     */
    fun buildNotification(): Notification {
        val activityIntent = createMainActivityIntent()
        val builder = NotificationBuilder()
        builder.setContent(activityIntent)
        builder.setChannelId(channelId)
        builder.setOngoing(false)
        builder.load_bitmap(true)
        builder.setID(1004)
        builder.setIcon(R.drawable.app_icon)
        return builder.build(podcastService).build()
    }

    /**
     * true sends the play action and false sends the pause action. Every service PendingIntent
     * here uses request code 0, so the system tells them apart by action alone.
     * FLAG_UPDATE_CURRENT reuses a matching one and only refreshes its extras.
     */
    protected fun createPlayPauseIntent(playPodcast : Boolean): PendingIntent {
        val playPauseIntent = Intent(podcastService, PodcastService::class.java)
        playPauseIntent.action = if (playPodcast) "com.torveno.dailypodcast.play_podcast_action"
            else "com.torveno.dailypodcast.pause_podcast_action"
        return PendingIntent.getService(
            podcastService,
            0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun setPodcastArt(artBitmap: Bitmap?) {
        podcastArt = artBitmap
    }

    /**
     * Used while audio is playing. The status text is the "playing" string, pause is visible and
     * play is hidden, and there are four actions in the order rewind, pause, forward, next
     * episode.
     */
    fun showPauseNotification(podcastTitle: String?, title: String?) {
        Logger.debug("setPauseNotification")
        val messagePodcastPlaying = podcastService.getString(R.string.podcastPlaying)
        val activityIntent = createMainActivityIntent()
        val builder = NotificationBuilder()
        builder.setContent(activityIntent)
        builder.setOngoing(false)
        builder.setChannelId(channelId)
        builder.load_bitmap(true)
        builder.setID(1004)
        builder.setTitle(podcastTitle ?: "")
        builder.setIcon(R.drawable.app_icon)
        builder.setStatus(messagePodcastPlaying)
        if (collapsedViews != null) builder.setCollapsedView(collapsedViews)
        if (expandedViews != null) builder.setExpandedView(expandedViews)
        // The art goes only into the expanded layout, because the collapsed layout gets no image
        // call.
        if (podcastArt != null) expandedViews?.setImageViewBitmap(R.id.podcastImage, podcastArt)
        expandedViews?.setOnClickPendingIntent(
            R.id.pauseImage,
            createPlayPauseIntent(false)
        )
        expandedViews?.setTextViewText(R.id.podcastTitle, podcastTitle)
        expandedViews?.setTextViewText(R.id.episodeName, title)
        expandedViews?.setViewVisibility(R.id.playImage, View.GONE)
        expandedViews?.setViewVisibility(R.id.pauseImage, View.VISIBLE)
        // The collapsed layout receives only the episode name, not the podcast title.
        collapsedViews?.setOnClickPendingIntent(R.id.pauseImage, createPlayPauseIntent(false))
        collapsedViews?.setTextViewText(R.id.episodeName, title)
        collapsedViews?.setViewVisibility(R.id.playImage, View.GONE)
        collapsedViews?.setViewVisibility(R.id.pauseImage, View.VISIBLE)

        mediaSessionHandler.updateNotificationStyle(podcastService, builder)

        // The pair is (forward icon, back icon), so second goes with rewind and first goes with
        // forward.
        val skipIcons = getSkipIconIds()
        builder.addAction(
            NotificationInfo(
                skipIcons.second, podcastService.getString(R.string.rew30),
                createRewindIntent()
            ))
        builder.addAction(
            NotificationInfo(
                R.drawable.ic_pause,
                messagePodcastPlaying,
                createPlayPauseIntent(false)
            ))
        builder.addAction(
            NotificationInfo(
                skipIcons.first, podcastService.getString(
                    R.string.ff30
                ),
                createForwardIntent()
            ))
        builder.addAction(
            NotificationInfo(
                R.drawable.ic_play_next,
                podcastService.getString(R.string.next_episode),
                createNextIntent()
            ))
        val notification = builder.build(podcastService).build()
        // Posting under the existing ID replaces any current notification rather than adding a
        // second one.
        NotificationHelper.showNotification(podcastService, 1004, notification)
    }

    fun hideNotification() {
        // Only the posted notification is removed; the views and art stay in place for the next
        // show call.
        NotificationHelper.cancelNotification(podcastService, 1004)
    }

    /**
     * Used while paused. Play is visible, pause is hidden and tapping it sends the play action.
     * The action list has three entries and no next-episode action, though the custom layouts keep
     * their next button.
     */
    fun showPlayNotification(podcastTitle: String?, title: String?) {
        Logger.debug("setPlayNotification")
        val messageServicePaused = podcastService.getString(R.string.podcastPaused)
        val activityIntent = createMainActivityIntent()
        val builder = NotificationBuilder()
        builder.setContent(activityIntent)
        builder.setChannelId(channelId)
        builder.setOngoing(false)
        builder.load_bitmap(true)
        builder.setID(1004)
        builder.setTitle(podcastTitle ?: "")
        builder.setIcon(R.drawable.app_icon)
        builder.setStatus(messageServicePaused)
        if (collapsedViews != null) builder.setCollapsedView(collapsedViews)
        if (expandedViews != null) builder.setExpandedView(expandedViews)

        // Unlike showPauseNotification, the style update runs before the views are changed and
        // before any action is added.
        mediaSessionHandler.updateNotificationStyle(podcastService, builder)

        if (podcastArt != null) expandedViews?.setImageViewBitmap(R.id.podcastImage, podcastArt)
        expandedViews?.setOnClickPendingIntent(
            R.id.playImage,
            createPlayPauseIntent(true)
        )
        expandedViews?.setTextViewText(R.id.podcastTitle, podcastTitle)
        expandedViews?.setTextViewText(R.id.episodeName, title)
        expandedViews?.setViewVisibility(R.id.playImage, View.VISIBLE)
        expandedViews?.setViewVisibility(R.id.pauseImage, View.GONE)
        collapsedViews?.setOnClickPendingIntent(
            R.id.playImage,
            createPlayPauseIntent(true)
        )
        collapsedViews?.setTextViewText(R.id.episodeName, title)
        collapsedViews?.setViewVisibility(R.id.playImage, View.VISIBLE)
        collapsedViews?.setViewVisibility(R.id.pauseImage, View.GONE)
        val skipIcons = getSkipIconIds()
        builder.addAction(
            NotificationInfo(
                skipIcons.second, podcastService.getString(R.string.rew30),
                createRewindIntent()
            ))

        builder.addAction(
            NotificationInfo(
                R.drawable.ic_play,
                messageServicePaused,
                createPlayPauseIntent(true)
            ))

        builder.addAction(
            NotificationInfo(
                skipIcons.first, podcastService.getString(
                    R.string.ff30
                ),
                createForwardIntent()
            ))

        val notification = builder.build(podcastService).build()
        NotificationHelper.showNotification(podcastService, 1004, notification)
    }

    protected fun createQuitIntent(): PendingIntent {
        val quitIntent = Intent(podcastService, PodcastService::class.java)
        quitIntent.action = "com.torveno.dailypodcast.quit_action"
        return PendingIntent.getService(
            podcastService,
            0,
            quitIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    protected fun createForwardIntent(): PendingIntent {
        val forwardIntent = Intent(podcastService, PodcastService::class.java)
        // Read fresh on each call. For example, a value of 1 gives next_30_action. Custom views
        // capture the intent only when buildRemoteViews runs, so a later preference change reaches
        // them only after a rebuild, while the action buttons pick it up on every show call.
        val forwardButton = PrefsStore(podcastService).getIntOrDefault("FORWARD_BUTTON_KEY")
        // -1 or 0 means a 15-second skip, 1 means 30 seconds and 2 means next episode. Any other
        // value only logs and leaves the intent with no action, but the PendingIntent is still
        // returned.
        when (forwardButton) {
            -1, 0 -> forwardIntent.action = "com.torveno.dailypodcast.next_15_action"
            1 -> forwardIntent.action = "com.torveno.dailypodcast.next_30_action"
            2 -> forwardIntent.action = "com.torveno.dailypodcast.next_action"
            else -> Logger.info("createForwardActionIntent: Forward button has $forwardButton position")
        }
        return PendingIntent.getService(
            podcastService,
            0,
            forwardIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    protected fun createMainActivityIntent(): PendingIntent {
        val intent = Intent(podcastService, MainActivity::class.java)
        // Gives the activity intent a fixed action, so all notification taps resolve to this one
        // PendingIntent.
        intent.action = "com.torveno.dailypodcast.Podcast_Player_Activity"
        return PendingIntent.getActivity(
            podcastService,
            0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    protected fun createNextIntent(): PendingIntent {
        val nextIntent = Intent(podcastService, PodcastService::class.java)
        nextIntent.action = "com.torveno.dailypodcast.next_action"
        return PendingIntent.getService(
            podcastService,
            0,
            nextIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    protected fun createRewindIntent(): PendingIntent {
        val rewindIntent = Intent(podcastService, PodcastService::class.java)
        // Uses the same mapping as forward: -1 or 0 gives previous_15_action, 1 gives
        // previous_30_action and 2 gives previous_action. Other values only log.
        val backButton = PrefsStore(podcastService).getIntOrDefault("BACK_BUTTON_KEY")
        when (backButton) {
            -1, 0 -> rewindIntent.action = "com.torveno.dailypodcast.previous_15_action"
            1 -> rewindIntent.action = "com.torveno.dailypodcast.previous_30_action"
            2 -> rewindIntent.action = "com.torveno.dailypodcast.previous_action"
            else -> Logger.info("createRewindActionIntent: Back button has $backButton position")
        }
        return PendingIntent.getService(
            podcastService,
            0,
            rewindIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Only -1 and 0 give the 15-second icons, and every other value, 2 included, gives the
     * 30-second icons. For example, FORWARD_BUTTON_KEY=2 with BACK_BUTTON_KEY=0 returns
     * (ic_forward_30, ic_back_15).
     */
    fun getSkipIconIds(): Pair<Int, Int> {
        val prefs = PrefsStore(podcastService)
        val forwardButton = prefs
            .getIntOrDefault("FORWARD_BUTTON_KEY")
        val forwardImage = if (forwardButton == -1 || forwardButton == 0) {
            R.drawable.ic_forward_15
        } else {
            R.drawable.ic_forward_30
        }
        val backButton = prefs
            .getIntOrDefault("BACK_BUTTON_KEY")
        val backImage = if (backButton == -1 || backButton == 0) {
            R.drawable.ic_back_15
        } else {
            R.drawable.ic_back_30
        }
        return Pair(forwardImage, backImage)
    }

    /**
     * Replaces both layouts with fresh ones, dropping any art, titles or visibility set by earlier
     * show calls until the next show call. Both play and pause get images here, and the show
     * methods later decide which one is visible.
     */
    fun buildRemoteViews() {
        val images = getSkipIconIds()
        expandedViews =
            RemoteViews(podcastService.packageName, R.layout.player_notification)
        expandedViews?.setImageViewResource(R.id.forward, images.first)
        expandedViews?.setImageViewResource(R.id.rewind, images.second)
        expandedViews?.setImageViewResource(R.id.playImage, R.drawable.ic_mini_play)
        expandedViews?.setImageViewResource(R.id.pauseImage, R.drawable.ic_mini_pause)
        expandedViews?.setImageViewResource(R.id.nextEpisodeButton, R.drawable.ic_mini_playnext)
        expandedViews?.setImageViewResource(R.id.close, R.drawable.ic_closex_light)

        // Close sends the quit action to the service. Play and pause clicks are not wired here,
        // because the show methods set them depending on state.
        expandedViews!!.setOnClickPendingIntent(R.id.close, createQuitIntent())
        expandedViews!!.setOnClickPendingIntent(R.id.rewind, createRewindIntent())
        expandedViews!!.setOnClickPendingIntent(R.id.forward, createForwardIntent())
        expandedViews!!.setOnClickPendingIntent(R.id.nextEpisodeButton, createNextIntent())

        // The small layout gets the same image ids and click wiring as the expanded one, so both
        // must contain these view IDs.
        collapsedViews = RemoteViews(
            podcastService.packageName,
            R.layout.player_notification_small
        )
        collapsedViews?.setImageViewResource(R.id.forward, images.first)
        collapsedViews?.setImageViewResource(R.id.rewind, images.second)
        collapsedViews?.setImageViewResource(R.id.playImage, R.drawable.ic_mini_play)
        collapsedViews?.setImageViewResource(R.id.pauseImage, R.drawable.ic_mini_pause)
        collapsedViews?.setImageViewResource(R.id.nextEpisodeButton, R.drawable.ic_mini_playnext)
        collapsedViews?.setImageViewResource(R.id.close, R.drawable.ic_closex_light)
        collapsedViews!!.setOnClickPendingIntent(R.id.close, createQuitIntent())
        collapsedViews!!.setOnClickPendingIntent(R.id.rewind, createRewindIntent())
        collapsedViews!!.setOnClickPendingIntent(R.id.forward, createForwardIntent())
        collapsedViews!!.setOnClickPendingIntent(R.id.nextEpisodeButton, createNextIntent())
    }
}
