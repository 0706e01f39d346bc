/*
 * Owns the single media session for the playback service. start creates it with the control
 * callback and the activity to open. setMediaButtonReceiver attaches the button receiver and makes
 * the session active. updatePlaybackState publishes the current state, position, title and art.
 * updateNotificationStyle links the notification to the session token, and release ends the
 * session. Each method checks for a missing session, so calls made before start have no effect,
 * and updatePlaybackState logs a warning in that case.
 */
package com.torveno.dailypodcast.podcast_service;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.torveno.logging.Logger;
import app.notification.NotificationBuilder;

public final class MediaSessionHelper {
	/**
	 * Null until start runs.
	 */
	private MediaSessionCompat mediaSession;

	// Bit mask of the transport actions the session supports
	private final long getActions() {
		return 127L;
	}

	public final void release() {
		if (mediaSession != null) {
			mediaSession.release();
		}
	}

	public final void setMediaButtonReceiver(PendingIntent pendingIntent) {
		if (mediaSession != null) {
			mediaSession.setMediaButtonReceiver(pendingIntent);
		}
		if (mediaSession != null) {
			// The session becomes active here, not in start, so it only goes live once a button
			// receiver has been set.
			mediaSession.setActive(true);
		}
	}

	public final void start(Context context,
						 MediaSessionCompat.Callback callback,
						 PendingIntent pendingIntent) {

		// Each call replaces the field with a new session; the tag names it for debugging.
		mediaSession = new MediaSessionCompat(context, "PodcastPlayerService");
		if (mediaSession != null) {
			mediaSession.setCallback(callback);
		}
		if (mediaSession != null) {
			mediaSession.setSessionActivity(pendingIntent);
		}
	}

	public final void updateNotificationStyle(Context context,
										   NotificationBuilder builder) {
		NotificationCompat.MediaStyle notificationStyle = new NotificationCompat.MediaStyle();

		// With no session the style gets a null token. The cancel button sends a stop action
		// through the media button receiver.
		notificationStyle
				.setMediaSession((mediaSession != null) ? mediaSession.getSessionToken() : null)
				.setShowCancelButton(true)
				.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP));
		builder.setStyle(notificationStyle);
	}

	public final void updatePlaybackState(PlaybackState state,
										  long position,
										  Bitmap bitmap,
                                          String name){
		if (mediaSession == null) {
			Logger.warn("updatePlaybackState. Session has not been created");
			return;
		}

		Logger.debug("updatePlaybackState. Current State: " + state.getState());

		PlaybackStateCompat.Builder stateBuilder = (new PlaybackStateCompat.Builder())
				.setActions(getActions());

		int playbackState;
		// Only playing, paused and error map directly; any other state is reported as stopped.
		switch (state.getState()) {
			case STATE_PLAYING:
				playbackState = PlaybackStateCompat.STATE_PLAYING;
				break;
			case STATE_PAUSED:
				playbackState = PlaybackStateCompat.STATE_PAUSED;
				break;
			case STATE_ERROR:
				playbackState = PlaybackStateCompat.STATE_ERROR;
				break;
			default:
				playbackState = PlaybackStateCompat.STATE_STOPPED;
				break;
		}

		// The position is stamped with elapsedRealtime at speed 1.0, so controllers can estimate
		// the current position from the time passed. For example, a position of 30000 ms read 5 s
		// later shows as 35000 ms.
		stateBuilder.setState(playbackState,
				position, 1.0F,
				SystemClock.elapsedRealtime()
		);

		if (mediaSession!= null)
			mediaSession.setPlaybackState(stateBuilder.build());

		// The metadata is rebuilt from scratch on each call, so a null name or bitmap leaves that
		// key out instead of keeping an earlier value.
		MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
		if (name!=null)
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE , name);
		if (bitmap != null){
			metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,bitmap);
		}
		if (mediaSession != null) {
			mediaSession.setMetadata(metadataBuilder.build());
		}

	}
}
