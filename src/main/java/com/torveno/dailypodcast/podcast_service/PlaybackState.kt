/*
 * Mutable record of the player's state, current position and end position. The predicates group
 * the states: canResume is paused or prepared, and isActive adds playing and stopped, so INIT,
 * COMPLETE, LOADING and ERROR are inactive. The mark methods set four of the states; any other
 * state is set through the state property.
 */
package com.torveno.dailypodcast.podcast_service

import com.torveno.logging.Logger

data class PlaybackState(
    var state: PlayerState = PlayerState.STATE_INIT,
    var position: Long = 0L,
    var endPosition: Long = 0L
) {
    enum class PlayerState {
        STATE_INIT, STATE_PREPARED, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED, STATE_COMPLETE, STATE_LOADING, STATE_ERROR
    }

    fun isPrepared(): Boolean {
        return state == PlayerState.STATE_PREPARED
    }

    fun isPlaying(): Boolean {
        return state == PlayerState.STATE_PLAYING
    }

    fun isPaused(): Boolean {
        return state == PlayerState.STATE_PAUSED
    }

    fun isComplete(): Boolean {
        return state == PlayerState.STATE_COMPLETE
    }

    fun isLoading(): Boolean {
        return state == PlayerState.STATE_LOADING
    }

    /**
     * For example, STATE_PREPARED and STATE_PAUSED both return true, and STATE_STOPPED returns
     * false.
     */
    fun canResume(): Boolean {
        return isPaused() || isPrepared()
    }

    /**
     * STATE_STOPPED counts as active even though canResume is false for it.
     */
    fun isActive(): Boolean {
        return canResume() || isPlaying() || state == PlayerState.STATE_STOPPED
    }

    fun markPrepared() {
        state = PlayerState.STATE_PREPARED
    }

    fun markPlaying() {
        state = PlayerState.STATE_PLAYING
    }

    fun markPaused() {
        state = PlayerState.STATE_PAUSED
    }

    fun markComplete() {
        state = PlayerState.STATE_COMPLETE
    }

    /**
     * Adds the offset as is, with no bound at 0 or at endPosition; a position of 10,000 plus
     * -30,000 gives -20,000.
     */
    fun addPosition(seekTime: Long) {
        Logger.log("addPosition: currentPosition $position now ${position + seekTime}")
        position += seekTime
    }

    override fun toString(): String {
        return "MusicState(state=$state, currentPosition=$position, endPosition=$endPosition)"
    }
}
