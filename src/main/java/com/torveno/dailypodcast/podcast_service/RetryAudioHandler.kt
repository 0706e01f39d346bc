package com.torveno.dailypodcast.podcast_service

import com.torveno.logging.Logger
import com.torveno.dailypodcast.data.models.Episode
import kotlinx.coroutines.delay
import kotlin.math.pow

/**
 * Handler used when an error occurs in the player. Reloads the current episode up to 3 times, with a growing delay.
 */
class RetryAudioHandler(private val currentEpisode: Episode, private val player: PodcastPlayer,
                        private val retryDelayMillis : Long,
                        ) {
    /**
     * Cleared through setActive to stop retries. It is checked both before and after each delay.
     */
    private var active: Boolean = true
    suspend fun start() {
        // Retry 3 times, with growing delay
        var retryCount: Int = 0
        // retryCount runs 0..2, giving at most three reloads.
        while (active && retryCount <= 2) {
            // The wait doubles each time. For example, with retryDelayMillis = 1000 the waits are
            // 1000, 2000 and 4000 ms, 7 s in total.
            val delayMs = retryDelayMillis * Math.round(2.0.pow(retryCount)) // exponential backoff
            delay(delayMs)
            // Rechecked after the wait so that a setActive(false) during the delay skips the
            // reload.
            if (active) {
                Logger.info("Trying to load episode ${currentEpisode.title}")
                loadEpisode()
            }
            retryCount++
        }
    }

    /**
     * The player is destroyed and recreated before reloading, so each attempt starts from a fresh
     * player.
     */
    fun loadEpisode() {
        Logger.info("destroy")
        player.destroy()
        Logger.info("create")
        player.create()
        Logger.info("loadEpisode ${currentEpisode.id}")
        player.loadEpisode(currentEpisode.id)
    }
    fun setActive(active: Boolean) {
        this.active = active
    }
}
