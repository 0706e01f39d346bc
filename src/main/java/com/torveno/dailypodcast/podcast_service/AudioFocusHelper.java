/*
 * Holds audio focus for the podcast player and pauses or resumes it as focus changes. requestFocus
 * asks the AudioManager for full focus, using a focus request object on Android O and later and
 * the older listener call before that. abandonFocus releases focus through the matching call.
 * onAudioFocusChange is the listener the system calls back. Four flags shared by these methods
 * decide whether a new request is needed and whether playback resumes on a later gain.
 */
package com.torveno.dailypodcast.podcast_service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.torveno.logging.Logger;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final PodcastPlayer player;
	// Set once focus has been lost
	private boolean focusLost;
	/**
	 * True from just before a request is made until it is denied, focus is lost for good, or focus
	 * is abandoned.
	 */
	private boolean focusRequested;
	/**
	 * Set only when a transient loss paused a player that was playing.
	 */
	private boolean resumeOnFocusGain;
	/**
	 * May be null; every use checks it first.
	 */
	private AudioManager audioManager;
	private boolean hasFocus;
	/**
	 * Kept so abandonFocus can pass the same object that was requested. It is only built on
	 * Android O and later.
	 */
	private AudioFocusRequest focusRequest;

	public AudioFocusHelper(PodcastService podcastService, PodcastPlayer player) {
		this.player = player;
		audioManager = (AudioManager) podcastService.getSystemService(Context.AUDIO_SERVICE);
	}

	public final void requestFocus() {
		// After a transient loss, focusRequested is still true, so no new request is made and the
		// system's later gain callback is awaited. After a permanent loss, both focusRequested and
		// hasFocus are false, so a new request goes out.
		if (!focusRequested && (!hasFocus || focusLost)) {
			Logger.debug("requestAudioFocus");
			if (audioManager != null) {
				focusRequested = true;
				int result;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					AudioAttributes mPlaybackAttributes = (new AudioAttributes.Builder())
							.setLegacyStreamType(AudioManager.STREAM_MUSIC)
							.build();
					this.focusRequest =
							(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN))
									.setAudioAttributes(mPlaybackAttributes)
									.setOnAudioFocusChangeListener(this)
									.build();
					result = audioManager.requestAudioFocus(focusRequest);
				} else {
					result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
				// Any result other than granted counts as a denial.
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					hasFocus = true;
					Logger.debug("requestAudioFocus: Focus granted");
				} else {
					// A denied request is not outstanding, so the next requestFocus asks again.
					focusRequested = false;
				}
			}
		}
	}

	public final void abandonFocus() {
		// After a permanent loss both flags are already false, so nothing is abandoned.
		if (focusRequested && hasFocus) {
			Logger.debug("abandonAudioFocus");
			// On Android O and later a null focusRequest falls through to the listener form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
				if (audioManager != null) {
					audioManager.abandonAudioFocusRequest(focusRequest);
				}
			} else {
				if (audioManager != null) {
					audioManager.abandonAudioFocus(this);
				}
			}
			hasFocus = false;
			focusRequested = false;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				Logger.debug("Audio Focus Lost: " + focusChange);
				System.currentTimeMillis();
				// A permanent loss must never resume on a later gain. The system has dropped the
				// request, so the next requestFocus asks again.
				resumeOnFocusGain = false;
				focusLost = true;
				focusRequested = false;
				hasFocus = false;
				if (player.isPlaying()) {
					Logger.debug("Audio Focus Lost: Pausing");
					player.pause();
				}
				break;
			// Both transient kinds pause instead of lowering the volume. focusRequested and
			// hasFocus are left unchanged because the request still stands.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Logger.debug("Audio Focus Lost: " + focusChange);
				System.currentTimeMillis();

				focusLost = true;
				if (player.isPlaying()) {
					Logger.debug("Audio Focus Lost: Pausing");
					player.pause();
					// If the user had already paused, this stays false, so a later gain does not
					// start playback.
					resumeOnFocusGain = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				Logger.debug("Audio Focus Gained");
				// Playback restarts only when the player can resume (paused or prepared) and a
				// transient loss interrupted playback. Otherwise the reasons are logged.
				if (!player.isPrepared() || !resumeOnFocusGain) {
					Logger.debug("Audio Focus Gained. Could not play because:");
					if (!player.isPrepared()) {
						Logger.debug("Can't Play: state:"+(player.isPrepared())+" Music Active: "+((audioManager != null) ? audioManager.isMusicActive() : null));
					}
					if (!focusLost) {
						Logger.debug("Not focus lossed");
					}
					if (!resumeOnFocusGain) {
						Logger.debug("Not audioLossDueToSystem");
					}
				} else {
					Logger.debug("Audio Focus: Starting to Play");
					player.play();
				}
				// Cleared on every gain, whether or not playback restarted, so one transient loss
				// leads to at most one resume.
				resumeOnFocusGain = false;
				focusLost = false;
				break;
		}

	}
}
