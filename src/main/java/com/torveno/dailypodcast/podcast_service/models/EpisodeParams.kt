/*
 * Carries an episode list, an optional current episode and a position across a Parcel.
 * writeToParcel writes the list size, each episode, a 1/0 flag for the current episode and then
 * the position. createFromParcel reads them back in exactly that order, so the two methods must
 * change together. debugString builds a readable dump of the same three values.
 */
package com.torveno.dailypodcast.podcast_service.models

import android.os.Parcel
import android.os.Parcelable

import com.torveno.dailypodcast.data.models.Episode

data class EpisodeParams(
        val episodes: List<Episode> = ArrayList(),
        var currentEpisode: Episode? = null,
        var episodePosition: Int = 0): Parcelable {

    val debugString: String
        get() {
            val data = StringBuilder()
            data.append("\nNumber of episodes = " + episodes.size + "\n")
            for (episode in episodes) {
                data.append("Episode " + episode.title + "\n")
            }
            data.append("Current Episode = " + currentEpisode?.title + '\n')
            data.append("Episode Position = $episodePosition\n")
            return data.toString()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        with(dest) {
            writeInt(episodes.size)
            episodes.forEach { episode ->
                episode.writeToParcel(this, 0)
            }
            // A 1 or 0 marker comes before the optional episode so the reader knows whether an
            // Episode record follows; a null episode writes only the 0.
            if (currentEpisode != null) {
                writeInt(1)
                currentEpisode?.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            writeInt(episodePosition)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeParams> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<EpisodeParams> {
        override fun createFromParcel(inParcel: Parcel): EpisodeParams {
            val episodes = ArrayList<Episode>()
            val size = inParcel.readInt()
            repeat(size) {
                // Episode's static CREATOR is looked up by reflection for each entry, and the
                // count read just before sets how many are read, so a count of zero yields an
                // empty list.
                episodes.add((Episode::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(inParcel) as Episode)
            }
            val currentEpisode = if (inParcel.readInt() == 0) null else (Episode::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(inParcel) as Episode
            // Position is read last, matching its write after the current-episode block.
            return EpisodeParams(episodes, currentEpisode, inParcel.readInt())
        }

        override fun newArray(size: Int): Array<EpisodeParams?> {
            return arrayOfNulls(size)
        }
    }
}
