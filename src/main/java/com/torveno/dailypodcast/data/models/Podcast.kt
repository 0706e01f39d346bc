/*
 * An ObjectBox entity that holds a podcast feed's details and links to its episodes. Equality and
 * hashing use only the title, so podcasts with the same title but different ids or urls count as
 * equal in sets and maps.
 */
package com.torveno.dailypodcast.data.models

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
class Podcast(@Id var id: Long = 0, var title: String = "", var description: String = "",
               var url: String = "", var remoteImagePath: String? = null, var latestEpisode: String? = null,
               var imageChecked: Boolean = false) {
    lateinit var episodes: ToMany<Episode>

    // What ObjectBox's build step would add: the store field the cursor sets, and the relation.
    @JvmField @Transient var __boxStore: BoxStore? = null

    init {
        // Built at construction so the relation can be read straight away, since reading the
        // lateinit property before it is set would throw.
        episodes = ToMany(this, Podcast_.episodes)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Podcast) return false
        return title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "Podcast(title='$title', description='$description', url='$url')"
    }
}
