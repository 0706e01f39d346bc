package com.torveno.dailypodcast.db.repository

import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast

/**
 * The Java repositories take a Continuation as their last parameter, which is how these suspend
 * functions compile, so Kotlin callers call them as suspend functions.
 */
interface EpisodeStore {
    suspend fun getItem(id: Long): Episode?
    suspend fun addItem(episode: Episode): Long
    suspend fun deleteAll()
    suspend fun updateItem(episode: Episode)
}

interface PodcastStore {
    suspend fun getItem(id: Long): Podcast?
    suspend fun addItem(podcast: Podcast): Long
    suspend fun deleteAll()
    suspend fun deleteItem(podcast: Podcast)
    suspend fun getItems(): List<Podcast>
}
