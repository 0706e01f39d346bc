/*
 * Stores an episode as an ObjectBox entity that is also Parcelable, with download and playback
 * flags, a saved position and a local file path. getDate parses pubDate on demand and returns null
 * when it is empty or cannot be parsed. Equality and hashing use only the title, so two episodes
 * with the same title match even when their ids differ.
 */
package com.torveno.dailypodcast.data.models

import android.os.Parcelable
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.text.ParseException
import java.util.Date
import kotlinx.android.parcel.Parcelize
import app.crash.datetime.DateFormats
import com.torveno.logging.Logger

@Entity
@Parcelize
class Episode (
        @Id var id: Long = 0,
        @Backlink var podcastId : Long = 0,
        var title: String = "",
        var description: String = "",
        var pubDate : String = "",
        var downloaded : Boolean = false,
        var urlChecked : Boolean = false,
        var previouslyDownloaded : Boolean = false,
        var played : Boolean = false,
        var finished : Boolean = false,
        var mp3LocalPath : String? = null, // Full path to mp3 locally
        var currentPosition: Long = 0,
        var enclosureUrl : String = "") : Parcelable {

    fun getDate() : Date? {
        if (pubDate.isEmpty()) {
            return null
        }

        // A parse failure is logged as a warning instead of being thrown to the caller.
        return try {
            DateFormats.parse(pubDate)
        } catch (e : ParseException) {
            Logger.warn("Could not parse $pubDate")
            null
        }
    }

    /**
     * Upon equals we compare title only
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Episode) {
            return false
        }

        // This must stay consistent with hashCode, which also hashes only the title.
        return this.title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "Episode(id=$id, podcastId=$podcastId, title='$title', description='$description', pubDate='$pubDate', downloaded=$downloaded, urlChecked=$urlChecked, previouslyDownloaded=$previouslyDownloaded, played=$played, finished=$finished, mp3LocalPath=$mp3LocalPath, currentPosition=$currentPosition, enclosure=$enclosureUrl)"
    }
}
