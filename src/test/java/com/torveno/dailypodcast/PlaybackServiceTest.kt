/*
 * Drives PodcastService directly, through onStartCommand, its media session callback and the
 * system broadcasts and listeners it answers, and checks the results through the PlaybackBase
 * recorders: the copied player state and position, bus events, stored episodes, preferences and
 * the shadowed notification. Each test first reaches a playing episode with play() or start(),
 * which hand the service startId 1. Later commands go through tap() or send() with rising ids.
 * Each step waits with until() or positionBecomes() for the state the previous command produced,
 * so the next command starts from a known state.
 */
package com.torveno.dailypodcast

import android.Manifest
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.view.KeyEvent
import com.torveno.dailypodcast.di.PhoneModule
import com.torveno.dailypodcast.podcast_service.MediaButtonIntentReceiver
import com.torveno.dailypodcast.podcast_service.PlaybackState.PlayerState
import com.torveno.dailypodcast.podcast_service.PodcastService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The playback service as the system and the device drive it: notification, media buttons, ends, errors, interruptions. */
@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest : PlaybackBase() {
    /**
     * Start ids for commands after the first: start() already used 1, so the commands sent here
     * get 2, 3 and so on, one per call.
     */
    private var startId = 2

    /**
     * Fires a notification button the way the system would: the intent saved in the action's
     * PendingIntent goes straight to onStartCommand.
     */
    private fun PodcastService.tap(a: Notification.Action) = onStartCommand(shadowOf(a.actionIntent).savedIntent, 0, startId++)
    /**
     * Delivers an intent built in the test, such as quit_action, the same way.
     */
    private fun PodcastService.send(i: Intent) = onStartCommand(i, 0, startId++)

    @Test
    fun notificationActionsDriveTheService() {
        // With FORWARD_BUTTON_KEY set to 1, the playing notification has the four actions asserted
        // below, in that order.
        prefs().edit().putInt("FORWARD_BUTTON_KEY", 1).commit()
        val (tides, cells) = downloaded()
        val service = play(tides, cells)
        // The service went to the foreground with notification 1004, the same id notification()
        // looks up.
        assertEquals(1004, shadowOf(service).lastForegroundNotificationId)
        val playing = notification()!!
        assertEquals(listOf(app.getString(R.string.rew30), app.getString(R.string.podcastPlaying), app.getString(R.string.ff30), app.getString(R.string.next_episode)),
            playing.actions.map { it.title.toString() })
        // Action 1 toggles playback; once paused, its title changes from podcastPlaying to
        // podcastPaused.
        service.tap(playing.actions[1])
        until(PlayerState.STATE_PAUSED)
        val paused = notification()!!
        assertEquals(app.getString(R.string.podcastPaused), paused.actions[1].title.toString())
        // Seeks are checked while paused, so only the taps move the position: from p, action 2
        // gives p + 30 000, then action 0 goes back 15 000 to p + 15 000.
        val p = state.position
        service.tap(paused.actions[2])
        positionBecomes(p + 30000)
        service.tap(paused.actions[0])
        positionBecomes(p + 15000)
        service.tap(paused.actions[1])
        until(PlayerState.STATE_PLAYING)
        // Action 3 moves to the next episode. tides is stored finished, and a second
        // podcast_finished_loading_action follows the one from the first load while playback goes
        // on.
        service.tap(notification()!!.actions[3])
        assertTrue(AppTestSupport.waitFor { stored(tides).finished && events.count { it.action == action("podcast_finished_loading_action") } == 2 && state.isPlaying() })

        // close
        service.send(Intent(app, PodcastService::class.java).setAction(action("quit_action")))
        // quit_action makes the service stop itself, removes notification 1004, clears the saved
        // EpisodeParams and posts the service's finished event type.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(notification())
        assertTrue(!prefs().contains("EpisodeParams"))
        assertTrue(AppTestSupport.waitFor { events.any { it.eventType == action("podcastplayerservice_finished_type") } })
    }

    @Test
    fun mediaKeysAndSessionActions() {
        val service = play(downloaded()[0])
        // Broadcasts only a key-down event and returns the distinct actions of every service
        // intent started since the last drain.
        fun key(code: Int): List<String> {
            app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code)))
            return startedServices().map { it.action!! }.distinct()
        }
        // These intents are only queued in the shadow and never reach this service object, so the
        // toggle is delivered by hand next.
        assertEquals(listOf(action("toggle_action")), key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        service.send(Intent(app, PodcastService::class.java).setAction(action("toggle_action")))
        until(PlayerState.STATE_PAUSED)
        assertEquals(listOf(action("next_15_action")), key(KeyEvent.KEYCODE_MEDIA_NEXT))
        assertEquals(listOf(action("previous_15_action")), key(KeyEvent.KEYCODE_MEDIA_PREVIOUS))
        assertEquals(listOf(action("pause_podcast_action")), key(KeyEvent.KEYCODE_MEDIA_STOP))
        // Paused, so only the commands move the position: next_15_action gives p + 15 000.
        val p = state.position
        service.send(Intent(app, PodcastService::class.java).setAction(action("next_15_action")))
        positionBecomes(p + 15000)

        // the media session's custom actions move forward and back by 30 s
        val session = MediaButtonIntentReceiver.MediaSessionCallback(service.player)
        session.onCustomAction(action("next_30_action"), null)
        positionBecomes(p + 45000)
        session.onCustomAction(action("previous_30_action"), null)
        positionBecomes(p + 15000)
        // onPlay resumes the playback paused by the earlier toggle.
        session.onPlay()
        until(PlayerState.STATE_PLAYING)
    }

    @Test
    fun episodeEndStoresFinishedRemovesFileAndPlaysNext() {
        // One-second local files, so each episode ends on its own within the wait.
        val (tides, cells) = downloaded(1)
        val service = play(tides, cells)
        assertTrue(AppTestSupport.waitFor { stored(tides).finished })
        // Finishing an episode also deletes its downloaded file.
        assertTrue(!File(tides.mp3LocalPath!!).exists())
        assertTrue(AppTestSupport.waitFor { stored(cells).finished })
        // One finish_action for each episode that reached its end.
        assertEquals(2, events.count { it.action == action("finish_action") })
        // past the end of the queue, next and then previous load the last episode again
        service.send(Intent(app, PodcastService::class.java).setAction(action("next_action")))
        service.send(Intent(app, PodcastService::class.java).setAction(action("previous_action")))
        // The count reaches 3: the loads of the two episodes, plus a load of the last one again
        // caused by the next/previous pair.
        assertTrue(AppTestSupport.waitFor { events.count { it.action == action("podcast_finished_loading_action") } == 3 })
    }

    @Test
    fun loadErrors() {
        val p = podcast("Morning Science")
        // a download path that cannot be read shows error_audio
        val broken = episode(p, "Broken", "Tue, 15 Dec 2026 06:00:00 GMT", "broken.wav", seconds = 1)
        // The file is replaced by a directory of the same name, so the path exists but holds no
        // audio.
        File(broken.mp3LocalPath!!).delete(); File(broken.mp3LocalPath!!).mkdirs()
        val service = start(Intent(app, PodcastService::class.java).setAction(action("setup_podcast_action"))
            .putExtra(PARAMS, com.torveno.dailypodcast.podcast_service.models.EpisodeParams(listOf(broken))))
        assertTrue(AppTestSupport.waitFor { events.any { it.action == action("show_error_action") && it.getInt("ERROR_RESOURCE_ID") == R.string.error_audio } })

        // an HTTP source error starts the retry handler: three reloads, after 10 s, 20 s and 40 s (main looper time)
        val missing = episode(p, "Gone", "Mon, 14 Dec 2026 06:00:00 GMT", "missing.wav")
        // With no seconds given, this episode has no local file, so the service must load
        // enclosureUrl from the stub server.
        service.send(Intent(app, PodcastService::class.java).setAction(action("setup_podcast_action"))
            .putExtra(PARAMS, com.torveno.dailypodcast.podcast_service.models.EpisodeParams(listOf(missing))))
        // retryHandler is set once the first error has arrived; t0 and the load count taken next
        // are the base for every checkpoint.
        assertTrue(AppTestSupport.waitFor { service.player.retryHandler != null })
        val t0 = android.os.SystemClock.uptimeMillis()
        val first = events.count { it.action == action("podcast_loading_action") }
        // Returns the number of reloads after t ms: waits 300 ms so an error from a reload just
        // made can come back, then idles the main looper up to t0 + t.
        fun reloadsAt(t: Long): Int {
            AppTestSupport.waitFor(300) { false } // a reload's HTTP error comes back
            AppTestSupport.idle(t0 + t - android.os.SystemClock.uptimeMillis())
            return events.count { it.action == action("podcast_loading_action") } - first
        }
        // Checkpoints lie 500 ms on either side of 10, 30 and 70 s, which are the running totals
        // of the 10, 20 and 40 s delays. For example, at 29 500 only the first reload has run (1),
        // and at 30 500 the second one too (2). At 150 000 the count is still 3, so no fourth
        // reload follows.
        assertEquals(listOf(0, 1, 1, 2, 2, 3, 3), listOf(9500L, 10500L, 29500L, 30500L, 69500L, 70500L, 150000L).map { reloadsAt(it) })
    }

    @Test
    fun phoneCallPausesAndItsEndResumes() {
        // The permission is granted before the module is built, in that order.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        PodcastApp.phoneModule = PhoneModule(app) // as the app builds it when the permission is granted
        play(downloaded()[0])
        // The shadow TelephonyManager hands these call-state changes to the listeners registered
        // with it: ringing pauses, and a return to idle resumes.
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")
        until(PlayerState.STATE_PAUSED)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "")
        until(PlayerState.STATE_PLAYING)
    }

    @Test
    fun audioFocusLossPausesAndGainResumes() {
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED) // denied, as during a call
        // Playback still starts although focus was denied; play() returns only once STATE_PLAYING
        // has been recorded.
        val service = play(downloaded()[0])
        fun toggle(to: PlayerState) { service.send(Intent(app, PodcastService::class.java).setAction(action("toggle_action"))); until(to) }
        // The denied request is kept, to show that a later play asks for focus with a new request.
        val denied = audio.lastAudioFocusRequest.audioFocusRequest
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        toggle(PlayerState.STATE_PAUSED)
        toggle(PlayerState.STATE_PLAYING)
        assertNotSame(denied, audio.lastAudioFocusRequest.audioFocusRequest) // asked again
        // The listener of the latest request is called directly, as the system would call it on a
        // focus change.
        val focus = audio.lastAudioFocusRequest.listener
        // A transient loss pauses, and the gain that follows resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        until(PlayerState.STATE_PAUSED)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        until(PlayerState.STATE_PLAYING)
        // After a permanent loss, a later gain must not resume; this is checked after 500 ms of
        // idling.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        until(PlayerState.STATE_PAUSED)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        AppTestSupport.idle(500)
        assertEquals(PlayerState.STATE_PAUSED, state.state)
        // after a permanent loss, playing again asks for focus again
        val lost = audio.lastAudioFocusRequest.audioFocusRequest
        toggle(PlayerState.STATE_PLAYING)
        assertNotSame(lost, audio.lastAudioFocusRequest.audioFocusRequest)
    }

    @Test
    fun headsetAndBluetoothDisconnectPauseAndReconnectResumes() {
        play(downloaded()[0])
        // Idling after each broadcast lets the receivers run before the next one is sent.
        fun send(i: Intent) { app.sendBroadcast(i); AppTestSupport.idle() }
        // Plugging in first gives the unplug that follows a plugged state to change from.
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        until(PlayerState.STATE_PAUSED)
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        until(PlayerState.STATE_PLAYING)
        // An ACL disconnect pauses, and the adapter turning on resumes; the becoming-noisy
        // broadcast then pauses again.
        send(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        until(PlayerState.STATE_PAUSED)
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        until(PlayerState.STATE_PLAYING)
        send(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        until(PlayerState.STATE_PAUSED)
    }
}
