/*
 * Routes media keys and audio-becoming-noisy broadcasts to playback, and owns the media session.
 * register keeps the service as its context and the player, registers this receiver at high
 * priority, then starts a session through MediaSessionHelper with a MediaSessionCallback, a
 * MainActivity launch intent and a media-button PendingIntent that points back at this class. Keys
 * that arrive as broadcasts become action strings sent to PodcastService as a foreground service
 * start, while session callbacks call the player directly. unregister reverses the registration
 * and releases the session, and updateSessionState passes playback state through to it.
 */
package com.torveno.dailypodcast.podcast_service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.mainscreen.MainActivity
import com.torveno.logging.Logger
import app.prefs.PrefsStore
import space.traversal.kapsule.Kapsule

class MediaButtonIntentReceiver : BroadcastReceiver() {
    /**
     * prefs is delegated to this holder, which init fills from PodcastApp.prefsModule.
     */
    private val componentHolder = Kapsule<PrefsComponent>()

    val prefs: PrefsStore by componentHolder.required { prefs }
    /**
     * Null until register; the noisy branch checks for null before touching it.
     */
    private var player: PodcastPlayer? = null
    /**
     * Set by register and replaced by each media-button broadcast; both PendingIntent builders
     * read it, so they need register or a broadcast to have run first.
     */
    private var context: Context? = null
    private var registered = false
    val mediaSessionManager = MediaSessionHelper()

    init {
        componentHolder.inject(PodcastApp.prefsModule)
    }

    /**
     * An explicit broadcast to this class with request code 0 and FLAG_UPDATE_CURRENT, so each
     * call yields the same PendingIntent with its extras updated.
     */
    fun createReceiverPendingIntent(): PendingIntent {
        val intent = Intent(context, MediaButtonIntentReceiver::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * logged, and the flag is still cleared and the session still released.
     */
    fun unregister(podcastService: PodcastService) {
        if (registered) {
            Logger.log("unregisterReceiver MediaButtonReceiver")
            try {
                podcastService.unregisterReceiver(this)
            } catch (e: IllegalArgumentException) {
                Logger.logException("Problems unregistering MediaButtonReceiver", e)
            }
            registered = false
            mediaSessionManager.release()
        }
    }

    /**
     * context and player are replaced on every call, but the session starts only on the first, so
     * its callback keeps the player from that first registration.
     */
    fun register(podcastService: PodcastService, player: PodcastPlayer) {
        context = podcastService
        this.player = player
        if (!registered) {
            Logger.log("Registering media filter")
            val filter = IntentFilter(Intent.ACTION_MEDIA_BUTTON)
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            // High priority places this receiver ahead of lower-priority receivers for ordered
            // broadcasts of these actions.
            filter.priority = 10000
            try {
                podcastService.registerReceiver(this, filter)
                registered = true
            } catch (e: IllegalArgumentException) {
                Logger.logException("Problems registering MediaButtonReceiver", e)
            }
            // Starts the session with a callback bound to this player and a MainActivity launch
            // intent, then points the session's media button receiver at this class.
            mediaSessionManager.start(podcastService, MediaSessionCallback(player), createActivityPendingIntent())
            mediaSessionManager.setMediaButtonReceiver(createReceiverPendingIntent())
        }
    }

    fun updateSessionState(state: PlaybackState, position: Long, largeImage: Bitmap?, text: String?) {
        mediaSessionManager.updatePlaybackState(state, position, largeImage, text)
    }

    /**
     * SINGLE_TOP reuses a MainActivity already on top instead of stacking another.
     */
    protected fun createActivityPendingIntent(): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The !! throws on an intent that has no action.
        Logger.log("onReceive Action=" + action!!)
        // Noisy broadcasts pause through pause(), not userPaused(), and return before the
        // media-button handling.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
            // Stop playing
            if (player != null && player!!.isPlaying()) {
                player!!.pause()
            }
            return
        }

        if (Intent.ACTION_MEDIA_BUTTON != action) {
            return
        }

        this.context = context

        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        if (event != null) {
            Logger.log("onReceive event = $event")
            val keycode = event.keyCode
            val action = event.action
            // Only key-down is handled, so one press sends one command and the matching key-up is
            // ignored.
            if (action == KeyEvent.ACTION_DOWN) {
                when (keycode) {
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        Logger.log("KEYCODE_MEDIA_PREVIOUS")
                        val i = Intent(context, PodcastService::class.java)
                        // A setting of -1 or 0 selects the _15_ action; any other value, such as
                        // 1, selects the _30_ action. The same rule applies to the forward key.
                        val buttonSetting = prefs.getIntOrDefault("BACK_BUTTON_KEY")
                        i.action = if (buttonSetting == -1 || buttonSetting == 0)
                            "com.torveno.dailypodcast.previous_15_action"
                        else
                            "com.torveno.dailypodcast.previous_30_action"
                        // ContextCompat starts the service as a foreground service where the
                        // platform requires it, so the broadcast can start it from the background.
                        ContextCompat.startForegroundService(context, i)
                    }
                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        Logger.log("KEYCODE_MEDIA_NEXT")
                        val i = Intent(context, PodcastService::class.java)
                        val buttonSetting = prefs.getIntOrDefault("FORWARD_BUTTON_KEY")

                        i.action = if (buttonSetting == -1 || buttonSetting == 0)
                            "com.torveno.dailypodcast.next_15_action"
                        else
                            "com.torveno.dailypodcast.next_30_action"
                        ContextCompat.startForegroundService(context, i)
                    }
                    // Stop is sent as the pause action; nothing here stops the service.
                    KeyEvent.KEYCODE_MEDIA_STOP -> { // Paused
                        Logger.log("KEYCODE_MEDIA_STOP")
                        val i = Intent(context, PodcastService::class.java)
                        i.action = "com.torveno.dailypodcast.pause_podcast_action"
                        ContextCompat.startForegroundService(context, i)
                    }
                    // All four keys send the same toggle action, so a PLAY press while playing
                    // pauses.
                    KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        Logger.log("KEYCODE_MEDIA_PLAY_PAUSE")
                        val i = Intent(context, PodcastService::class.java)
                        i.action = "com.torveno.dailypodcast.toggle_action"
                        ContextCompat.startForegroundService(context, i)
                    }
                }
            }
        }
    }

    /**
     * Receives commands routed through the media session; onMediaButtonEvent returns true for the
     * keys it consumes.
     */
    class MediaSessionCallback(private val player: PodcastPlayer) : MediaSessionCompat.Callback() {

        override fun onFastForward() {
            Logger.log("onFastForward")
            player.skipForward()
        }

        override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
            Logger.log("onMediaButtonEvent" + mediaButtonIntent)
            val intentAction = mediaButtonIntent.action
            if (Intent.ACTION_MEDIA_BUTTON == intentAction) {
                val event = mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                if (event != null) {
                    val action = event.action
                    if (action == KeyEvent.ACTION_DOWN) {
                        Logger.log("onMediaButtonEvent KeyEvent " + event)
                        val keycode = event.keyCode
                        // PLAY and PAUSE both toggle and pause through userPaused(), whereas
                        // PLAY_PAUSE below pauses through pause().
                        if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                            if (player.isPlaying()) {
                                player.userPaused()
                            } else {
                                player.play()
                            }
                            return true
                        } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            if (player.isPlaying()) {
                                player.userPaused()
                            } else {
                                player.play()
                            }
                            return true
                        }
                        when (keycode) {
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                                if (player.isPlaying()) {
                                    player.pause()
                                } else {
                                    player.play()
                                }
                                return true
                            }
                            // The remaining keys call this class's own overrides, so a key and the
                            // matching transport control act alike.
                            KeyEvent.KEYCODE_MEDIA_STOP -> {
                                onStop()
                                return true
                            }
                            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                                onSkipToNext()
                                return true
                            }
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                                onSkipToPrevious()
                                return true
                            }
                            // Rewind runs onRewind, which calls skipPrevious, so it does the same
                            // as the previous key; fast forward likewise matches next.
                            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                                onRewind()
                                return true
                            }
                            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                                onFastForward()
                                return true
                            }
                        }
                    }
                }
            }
            // Reached for intents that are not media buttons, for a missing key event, for key-up,
            // and for keys not listed above.
            return false
        }

        /**
         * Moves 30,000 ms forward or back; any other command string, including the _15_ actions,
         * is ignored.
         */
        override fun onCustomAction(command: String, bundle: Bundle?) {
            Logger.log("onCustomAction " + command)
            when (command) {
                "com.torveno.dailypodcast.next_30_action" -> player.addPosition(30L * 1000)
                "com.torveno.dailypodcast.previous_30_action" -> player.addPosition(-30L * 1000)
            }
        }

        /**
         * Only logs; the receiver argument is never answered.
         */
        override fun onCommand(command: String, bundle: Bundle?, receiver: ResultReceiver?) {
            Logger.log("onCommand " + command)
        }

        override fun onPause() {
            Logger.log("onPause")
            player.pause()
        }

        override fun onPlay() {
            Logger.log("onPlay")
            player.play()
        }

        override fun onRewind() {
            Logger.log("onRewind")
            player.skipPrevious()
        }

        override fun onSkipToNext() {
            Logger.log("onSkipToNext")
            player.skipForward()
        }

        override fun onSkipToPrevious() {
            Logger.log("onSkipToPrevious")
            player.skipPrevious()
        }

        /**
         * Pauses rather than stopping, the same as onPause.
         */
        override fun onStop() {
            Logger.log("onStop")
            player.pause()
        }
    }
}
