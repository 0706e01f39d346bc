/*
 * Converts an Episode to and from a JSON string with org.json, and Moshi uses the @FromJson and
 * @ToJson methods when this object is registered as an adapter. Keys match the property names,
 * except enclosureUrl, which is stored as "enclosure_url". Both methods must use the same key set,
 * or a round trip loses values.
 */
package com.torveno.dailypodcast.episodes

import com.torveno.dailypodcast.data.models.Episode
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.json.JSONException
import org.json.JSONObject

/**
 * Moshi adapter that converts Episodes to and from JSON strings
 */
class StorageAdapter {

  @FromJson
  @Throws(JSONException::class)
  fun fromJson(json: String): Episode {
    // Missing keys get the opt defaults: 0 for longs, false for booleans, "" for strings; for
    // example {"id":5} gives id 5, podcastId 0 and title "".
    val episode = Episode()
    // Malformed JSON text throws JSONException here.
    val `object` = JSONObject(json)
    episode.id = `object`.optLong("id")
    episode.podcastId = `object`.optLong("podcastId")
    episode.title = `object`.optString("title")
    episode.description = `object`.optString("description")
    episode.pubDate = `object`.optString("pubDate")
    episode.downloaded = `object`.optBoolean("downloaded")
    episode.previouslyDownloaded = `object`.optBoolean("previouslyDownloaded")
    episode.urlChecked = `object`.optBoolean("urlChecked")
    episode.played = `object`.optBoolean("played")
    episode.finished = `object`.optBoolean("finished")
    episode.mp3LocalPath = `object`.optString("mp3LocalPath")
    episode.currentPosition = `object`.optLong("currentPosition")
    episode.enclosureUrl = `object`.optString("enclosure_url")
    return episode
  }

  @ToJson
  @Throws(JSONException::class)
  fun toJson(episode: Episode): String {
    // If a string property is null, put leaves that key out, and fromJson then reads it back as an
    // empty string.
    val `object` = JSONObject()
    `object`.put("id", episode.id)
    `object`.put("podcastId", episode.podcastId)
    `object`.put("title", episode.title)
    `object`.put("description", episode.description)
    `object`.put("pubDate", episode.pubDate)
    `object`.put("downloaded", episode.downloaded)
    `object`.put("previouslyDownloaded", episode.previouslyDownloaded)
    `object`.put("urlChecked", episode.urlChecked)
    `object`.put("played", episode.played)
    `object`.put("finished", episode.finished)
    `object`.put("mp3LocalPath", episode.mp3LocalPath)
    `object`.put("currentPosition", episode.currentPosition)
    `object`.put("enclosure_url", episode.enclosureUrl)
    return `object`.toString()
  }
}
