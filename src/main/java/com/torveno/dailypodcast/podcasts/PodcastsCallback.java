package com.torveno.dailypodcast.podcasts;

import com.torveno.dailypodcast.data.models.Podcast;

import java.util.ArrayList;

/**
 * Receives the loaded podcasts.
 */
public interface PodcastsCallback {
    void onPodcastsLoaded(ArrayList<Podcast> podcasts);
}
