package com.torveno.dailypodcast.di

import com.torveno.dailypodcast.podcastparser.PodcastUtils

/**
 * PodcastUtils is built on first use, because its init reads PodcastApp.dataAndMiscModule.
 */
class UtilsComponent {
    val podcastUtils: PodcastUtils by lazy { PodcastUtils() }
}
