/*
 * Pauses playback when a wired headset is unplugged, a Bluetooth link drops, Bluetooth is switched
 * off or the headset profile service disconnects, and resumes it when a matching connect event
 * comes within 15 minutes. Every trigger, whether a broadcast or a profile callback, ends in the
 * same pair: pauseForHeadset, which marks the pause only if the player was playing, and
 * resumeIfRecentPause, which consumes that mark. register must run before any event arrives; it
 * registers the receiver with the service and asks for the headset profile proxy. unregister
 * undoes both, and the registered flag makes repeated calls of either method do nothing.
 */
package com.torveno.dailypodcast.podcast_service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.torveno.logging.Logger

class HeadsetListener(
    private val podcastService: PodcastService,
    private val player: PodcastPlayer
) : BroadcastReceiver() {
    /**
     * Set by a plug event with state 1; an unplug counts only while this and headsetWasConnected
     * are true, so a state-0 plug intent arriving before any plug-in does not pause.
     */
    private var headsetConnected: Boolean = false
    /**
     * Set together with pausedAt, and only in pauseForHeadset; cleared only when the resume window
     * check passes.
     */
    private var pausedForHeadset = false
    private var pausedAt = 0L
    /**
     * True when the headset proxy reported at least one connected device on service connect;
     * cleared on service disconnect.
     */
    private var bluetoothConnected = false
    private var headsetWasConnected = false
    private var registered = false
    /**
     * Kept so that unregister can close the proxy; it stays null until onServiceConnected delivers
     * it.
     */
    private var headsetProxy: BluetoothProfile? = null

    // Should we resume
    fun resumeIfRecentPause() {
        // The window is 15 * 60 * 1000 = 900,000 ms. A pause at t with a reconnect at t + 10 min
        // gives 600,000 and resumes; at t + 20 min the flag stays set and pausedAt is unchanged,
        // so later connects also fail until a new pause.
        if (pausedForHeadset) {
            val waitTime = System.currentTimeMillis() - pausedAt
            if (waitTime < 15 * 60 * 1000) {
                // The flag is cleared before the user-pause check, so a user pause cancels the
                // pending resume instead of leaving it for the next connect.
                pausedForHeadset = false
                // We paused it while playing, and the user has not paused since, so resume
                if (!player.isUserPaused()) {
                    player.play()
                }
            }
        }
    }

    /**
     * Does nothing when the player is not playing, so a later connect never starts playback that
     * was not running.
     */
    fun pauseForHeadset() {
        // If playing then pause
        if (player.isPlaying()) {
            // Stop the music
            player.pause()
            pausedForHeadset = true
            pausedAt = System.currentTimeMillis()
        }
    }

    fun register() {
        if (!registered) {
            Logger.log("HeadsetListener: start: ")
            // Covers wired plug changes, ACL link changes for any Bluetooth device, and adapter
            // on/off changes.
            val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            try {
                // If this throws, registered stays false, so a later register call tries again;
                // the proxy request below still runs.
                podcastService.registerReceiver(this, filter)
                registered = true
            } catch (e: Exception) {
                Logger.logException("Problems with registerReceiver on headset", e)
            }
            // Get the default adapter
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // The proxy arrives later through ProfileListener.onServiceConnected; with no adapter,
            // the Bluetooth profile path is skipped.
            bluetoothAdapter?.apply { getProfileProxy(podcastService, ProfileListener(), BluetoothProfile.HEADSET) }
        }
    }

    fun unregister() {
        if (registered) {
            Logger.log("HeadsetListener: stop: ")
            try {
                podcastService.unregisterReceiver(this)
            } catch (e: Exception) {
                Logger.logException("Problems with unregisterReceiver on headset", e)
            }
            // Cleared even when unregisterReceiver threw, so the next register starts fresh.
            registered = false
            headsetProxy?.let { BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(BluetoothProfile.HEADSET, it) }
            headsetProxy = null
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        Logger.log("HeadsetListener: onReceive: $intent")
        when (intent.action) {
            Intent.ACTION_HEADSET_PLUG -> {
                // Plug intents without a state extra are ignored; the 0 default below therefore
                // never stands in for a missing value.
                if (!intent.hasExtra("state")) return
                if (headsetConnected and headsetWasConnected and (intent.getIntExtra("state", 0) == 0)) {
                    headsetConnected = false
                    Logger.log("HeadsetListener: Headset disconnected")
                    pauseForHeadset()
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true
                    headsetWasConnected = true
                    Logger.log("HeadsetListener: Headset connected")
                    resumeIfRecentPause()
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                Logger.log("HeadsetListener: onReceive: ACTION_ACL_CONNECTED")
                resumeIfRecentPause()
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                Logger.log("HeadsetListener: onReceive: ACTION_ACL_DISCONNECTED")
                pauseForHeadset()
            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                Logger.log("HeadsetListener: onReceive: ACTION_STATE_CHANGED")
                if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Only the final off and on states act; the turning-on and turning-off states
                    // fall through.
                    if (state == BluetoothAdapter.STATE_OFF) { // Off
                        pauseForHeadset()
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        resumeIfRecentPause()
                    }
                }
            }
        }
    }

    /**
     * Inner so the callbacks can write the listener's proxy and connection fields.
     */
    inner class ProfileListener : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profileType: Int, proxy: BluetoothProfile) {
            if (profileType == BluetoothProfile.HEADSET) {
                headsetProxy = proxy
                // Resumes on service connect whatever this count is.
                bluetoothConnected = proxy.connectedDevices.size > 0
                Logger.log("HeadsetListener: BluetoothProfileListener onServiceConnected. Connected: $bluetoothConnected")
                resumeIfRecentPause()
            }
        }

        override fun onServiceDisconnected(profileType: Int) {
            if (profileType == BluetoothProfile.HEADSET) {
                Logger.log("HeadsetListener: BluetoothProfileListener disconnected")
                bluetoothConnected = false
                pauseForHeadset()
            }
        }
    }
}
