/*
 * Receiver handed a single Episode through onEpisode.
 */
package com.torveno.dailypodcast.podcastparser;

import com.torveno.dailypodcast.data.models.Episode;

public interface EpisodeCallback {
    void onEpisode(Episode episode);
}
