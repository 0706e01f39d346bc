/*
 * Pairs an episode with its podcast and a changeable finished flag.
 */
package com.torveno.dailypodcast.data.models

data class PodcastEpisode(val podcast: Podcast, val episode: Episode, var finished: Boolean)
