/*
 * Receiver handed a list of episodes once they are loaded.
 */
package com.torveno.dailypodcast.episodes;

import com.torveno.dailypodcast.data.models.Episode;

import java.util.List;

public interface EpisodesCallback {
    void onEpisodesLoaded(List<Episode> episodes);
}
