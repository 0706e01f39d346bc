/*
 * Downloads, deletes and reconciles podcast episode files on disk and selects episodes for
 * playback, using the injected episode and podcast repositories, an OkHttp client, an event holder
 * and an event bus. Most public methods start a coroutine on the IO dispatcher, read episodes from
 * the repository, work with files under PodcastConstants.PODCAST_PATH plus the sanitized podcast
 * title, and write changed episode flags back. Results reach the UI by switching to the main
 * dispatcher and either calling an EpisodeCallback or posting an event. The file path for an
 * episode is always the podcast directory plus the sanitized last segment of its enclosure URL, so
 * download, check and delete agree on where a file lives.
 */
package com.torveno.dailypodcast.podcastparser

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.PodcastConstants
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.db.repository.PodcastRepository
import com.torveno.dailypodcast.di.DataAndMiscModule
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.HttpClientProvider
import com.torveno.kotlin.utils.ui.dialog.ProgressFragmentHelper
import com.toolkit.kotlin.utils.ListUtils
import app.event.Event
import app.event.EventBus
import com.torveno.kotlin.utils.events.EventDataHolder
import com.torveno.logging.Logger
import space.traversal.kapsule.Injects
import space.traversal.kapsule.Kapsule
import space.traversal.kapsule.inject
import space.traversal.kapsule.required
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Calendar
import java.util.Collections
import java.util.StringTokenizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the injected dependencies and the shared playback guard used by the background tasks
 * below.
 */
class PodcastUtils : Injects<DataAndMiscModule> {

    /**
     * Lazily resolved from the module injected in init, so it must not be read before init has
     * run.
     */
    val localEpisodeRepository: EpisodeRepository by required { databaseModule.episodeRepository }
    val localPodcastRepository: PodcastRepository by required { databaseModule.podcastRepository }
    /**
     * A separate Kapsule is needed because the HTTP client comes from a different module than the
     * repositories.
     */
    private val httpComponentHolder: Kapsule<HttpClientProvider> = Kapsule()
    val client: OkHttpClient by httpComponentHolder.required { client }

    val eventHolder: EventDataHolder by required { prefsModule.eventDataHolder }
    /**
     * The event bus comes from its own module, injected into this holder in init.
     */
    private val eventBusComponentHolder: Kapsule<EventBusComponent> = Kapsule()
    val eventBus: EventBus by eventBusComponentHolder.required { eventBus }

    /**
     * Re-entry guard for playLatestPodcasts; set on the calling thread and cleared only on the
     * main dispatcher once selection finishes.
     */
    private var playing: Boolean = false
    /**
     * Shared progress dialog, shown when playback selection starts and hidden on the main
     * dispatcher when it ends.
     */
    val loadingDialog = ProgressFragmentHelper()

    /**
     * All three injections must happen before any delegated property is read, otherwise the
     * required delegates have nothing to resolve.
     */
    init {
        inject(PodcastApp.dataAndMiscModule)
        httpComponentHolder.inject(PodcastApp.imageModule)
        eventBusComponentHolder.inject(PodcastApp.playerModule)
    }

    companion object

    /**
     * Returns true when a directory could not be made, and callers treat true as a reason to stop;
     * false means the path existed or was fully created.
     */
    private fun createDirectories(file: File, path: String): Boolean {
        // When the target already exists nothing is checked or created and the result is false.
        if (!file.exists()) {
            // We need to create the directories
            val tokenizer = StringTokenizer(path, "/")
            // Builds each prefix from the root, so "/a/b" gives "/a" then "/a/b"; a path without a
            // leading slash is still built from the root.
            var current = ""
            while (tokenizer.hasMoreTokens()) {
                current += "/" + tokenizer.nextToken()
                val directory = File(current)
                Logger.info("Creating Directory " + directory)
                if (!directory.exists()) {
                    // mkdir creates one level only, which is why each prefix is created in turn.
                    if (!directory.mkdir()) {
                        Logger.error("Could not create directory " + directory)
                        return true
                    }
                }
            }
        }
        return false
    }

    // Saves the episode's enclosure into the directory and marks it as downloaded
    internal suspend fun downloadEpisode(episode: Episode, directory: String): Episode {
        // Without an enclosure URL there is nothing to fetch, so the episode comes back unchanged.
        if (episode.enclosureUrl.isEmpty()) {
            return episode
        }
        Logger.info("Episode url " + episode.enclosureUrl)

        val request = Request.Builder().url(episode.enclosureUrl).build()
        // Kept outside the try so the finally block can close it whatever happens.
        var response: Response? = null

        try {
            response = client.newCall(request).execute()
            // A non-2xx status leaves the episode untouched; the finally block still closes the
            // response.
            if (!response.isSuccessful) {
                Logger.error("Problems downloading current Episode "
                        + episode.title + " with response: "
                        + response)
                return episode
            }

            // The same path is rebuilt by checkDownloads and deleteEpisodeFile, so they find the
            // file saved here.
            val path = directory + "/" + FileNameUtils.instance.sanitize(PodcastParser.extractLastSegment(episode.enclosureUrl))
            Logger.info("Copying episode to $path")
            try {
                val outputStream = FileOutputStream(path)
                val inputStream = response.body()?.byteStream()
                // Both streams are closed by use, the output stream last.
                outputStream.use {
                    inputStream.use { input -> input?.copyTo(outputStream) }
                }

                // The flags are set on the passed object before the repository update, so a caller
                // holding it sees them too.
                episode.mp3LocalPath = path
                episode.downloaded = true
                episode.previouslyDownloaded = true
                localEpisodeRepository.updateItem(episode)
                // Prefers the repository copy after the update and falls back to the modified
                // argument if none is found.
                return localEpisodeRepository.getItem(episode.id) ?: episode
            } catch (e: IOException) {
                Logger.error("Problems downloading current Episode " + episode.title + " with error: " + e)
            }
        } catch (e: Exception) {
            // Catches network and other failures from execute; they are logged and the original
            // episode is returned below.
            Logger.info("Problem downloading Episode", e)
        }
        finally {
            response?.close()
        }

        return episode
    }

    /**
     * Call off to the DB and retrieve the current list, check for new additions
     * and add to DB
     */
    suspend fun refreshEpisodes(podcast: Podcast) {
        // An empty URL cannot be fetched, so the refresh is skipped.
        if (podcast.url.isEmpty()) {
            Logger.error("Podcast url is empty for " + podcast.title)
            return
        }
        if (!podcast.url.startsWith("http")) {
            Logger.error("loadPoadCastXml. Url: "
                    + podcast.url + " does not begin with http. Adding")
            podcast.url = "https://" + podcast.url
        }


        // Call out to get episodes
        val newPodcast = PodcastParser.fetchPodcast(URL(podcast.url))
        // A failed fetch or parse leaves stored episodes as they are.
        if (newPodcast == null) {
            return;
        }

        Logger.info("refreshEpisodes Found " + newPodcast.episodes.size
                + " elements from xml")

        // Get from the db
        val storedEpisodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
        Logger.info("refreshEpisodes Found " + storedEpisodes.size + " current elements")

        // Check for new episodes
        val newEpisodes = ArrayList<Episode>()
        for (episode in newPodcast.episodes) {
            // Find it
            val found = storedEpisodes.any { episode.title == it.title }
            if (!found) {
                // Links the parsed episode to the stored podcast id before it is saved.
                episode.podcastId = podcast.id
                Logger.info("refreshEpisodes Adding episode " + episode.title)
                newEpisodes.add(episode)
            }
        }

        // Add these new ones
        for (episode in newEpisodes) {
            localEpisodeRepository.addItem(episode)
        }
    }

    /**
     * Sorts the given list in place and returns that same instance, so callers may ignore the
     * return value.
     */
    fun sortEpisodes(episodes: MutableList<Episode>): List<Episode> {
        // Newest first; episodes without a date go last (null counts as the oldest)
        Collections.sort(episodes) { obj1, obj2 ->
            compareValues(obj2.getDate(), obj1.getDate())
        }
        return episodes
    }

    // Downloads today's episodes, or else the newest unplayed one, of each podcast
    fun downloadCurrentEpisodes() {
        // Runs off the main thread; nothing is reported back to the caller when it ends.
        GlobalScope.launch(Dispatchers.IO) {
            val podcasts = localPodcastRepository.getItems()
            val currentEpisodes = ArrayList<Episode>()
            // Two Calendar instances are used so the date parts of the day and of each episode can
            // be compared.
            val currentDate = Calendar.getInstance()
            val episodeDate = Calendar.getInstance()
            // For each podcast
            for (podcast in podcasts) {
                val episodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
                sortEpisodes(episodes)
                var foundEpisode = false
                // Because the list is newest first, the first undownloaded episode dated today is
                // taken and the loop stops there.
                for (episode in episodes) {
                    if (episode.getDate() != null) {
                        // Year, month and day are compared in the default time zone, so time of
                        // day does not matter.
                        episodeDate.time = episode.getDate()
                        // Matches current date
                        if (!episode.downloaded && !episode.previouslyDownloaded && episodeDate[Calendar.YEAR] == currentDate[Calendar.YEAR] &&
                            episodeDate[Calendar.MONTH] == currentDate[Calendar.MONTH] && episodeDate[Calendar.DAY_OF_MONTH] == currentDate[Calendar.DAY_OF_MONTH]
                        ) {
                            currentEpisodes.add(episode)
                            foundEpisode = true
                            break
                        }
                    }
                }
                Logger.info("Found ${currentEpisodes.size} episodes for podcast ${podcast.title}")
                // With no match for today, the newest episode in the sorted list is the fallback,
                // taken only if it was never played or downloaded and has no local file or is not
                // marked downloaded.
                if (!foundEpisode && episodes.size > 0) {
                    val episode = episodes[0]
                    Logger.info("No episodes found, using first one")
                    // Download the latest episode
                    if (!episode.played && !episode.previouslyDownloaded) {
                        if (episode.mp3LocalPath == null || !episode.downloaded) {
                            currentEpisodes.add(episode)
                            Logger.info("Adding first one")
                        }
                    }
                }
                val userPath = PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title)
                val directory = File(userPath)
                // A failed directory creation ends the whole task, so remaining podcasts are not
                // processed either.
                if (createDirectories(directory, userPath)) return@launch

                for (episode in currentEpisodes) {
                    downloadEpisode(episode, userPath)
                }
                // The list is reused across podcasts, so it is emptied before the next one.
                currentEpisodes.clear()
            }

        }
    }

    fun playLatestPodcasts(activity: Activity) {
        // A second call while a selection is still running is ignored.
        if (playing) {
            Logger.error("playTodaysPodcasts: Not finished playing")
            return
        }
        playing = true
        Logger.info("playLatestPodcasts starting")
        // The activity must be a FragmentActivity, since the cast throws otherwise.
        loadingDialog.showProgressFragment(activity as FragmentActivity,
            activity.getString(R.string.loading)
        )
        GlobalScope.launch(Dispatchers.IO) {
            val podcasts = localPodcastRepository.getItems()
            val playableEpisodes = ArrayList<Episode>()
            val notFinishedEpisodes = ArrayList<Episode>()
            if (!ListUtils.isEmpty(podcasts)) {
                for (podcast in podcasts) {
                    Logger.info("playLatestPodcasts Looking at Podcast ${podcast.title}")
                    val storedEpisodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
                    if (ListUtils.isEmpty(storedEpisodes)) {
                        Logger.error("Stored episode list is empty")
                        continue
                    }
                    Logger.info("playLatestPodcasts storedEpisodes has ${storedEpisodes
                        .size} elements")
                    // Newest first, so the loop below collects the run of unfinished episodes
                    // before the most recent finished one.
                    val currentEpisodes = sortEpisodes(storedEpisodes)
                    Logger.info("playLatestPodcasts currentEpisodes has ${currentEpisodes
                        .size} elements")
                    if (currentEpisodes.size > 0) {
                        for (episode in currentEpisodes) {
                            // If the newest episode is finished, nothing is collected for this
                            // podcast.
                            if (episode.finished) {
                                break
                            } else {
                                notFinishedEpisodes.add(episode)
                            }
                        }
                        Logger.info("playLatestPodcasts notFinishedEpisodes has ${notFinishedEpisodes
                            .size} elements")

                        if (notFinishedEpisodes.size > 0) {
                            // When no episode is finished at all, only the newest one is queued
                            // instead of the whole backlog.
                            if (currentEpisodes.size == notFinishedEpisodes.size) {
                                playableEpisodes.add(notFinishedEpisodes[0])
                                Logger.info("playLatestPodcasts Sizes are the same, adding the first one ${notFinishedEpisodes[0]
                                    .title}")
                            } else {
                                var j = 0
                                // Otherwise unfinished episodes are added oldest first: with
                                // sorted [E5, E4, E3 finished], E4 then E5 are queued; j stops the
                                // loop after six additions.
                                for (i in notFinishedEpisodes.size - 1 downTo 0 ) {
                                    playableEpisodes.add(notFinishedEpisodes[i])
                                    Logger.info("playLatestPodcasts Adding not finished ${notFinishedEpisodes[i].title}")
                                    j++
                                    if (j > 5) {
                                        break
                                    }
                                }
                            }
                        }

                        // Cleared so the next podcast starts with an empty unfinished list.
                        notFinishedEpisodes.clear()
                    }
                }
                Logger.info("Loading " + playableEpisodes.size + " episodes")
                // UI work and the reset of the playing flag are done on the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    if (playableEpisodes.size == 0) {
                        loadingDialog.hideProgressFragment(activity)
                        Toast.makeText(activity, activity.getString(R.string.noNewEpisodes), Toast.LENGTH_LONG)
                            .show()
                    } else {
                        loadingDialog.hideProgressFragment(activity)
                        // The list is stored in the event holder as well as sent in the event,
                        // under the key shown.
                        eventHolder.putValue("com.torveno.dailypodcast.episode_list",
                            playableEpisodes)
                        eventBus.postEvent(Event("com.torveno.dailypodcast.play_podcasts_event",
                            "com.torveno.dailypodcast.play_episodes_action",  playableEpisodes))
                    }
                    playing = false
                }
            } else {
                // With no saved podcasts the dialog is hidden and the guard released without any
                // message.
                GlobalScope.launch(Dispatchers.Main) {
                    loadingDialog.hideProgressFragment(activity)
                    playing = false
                }
            }
        }
    }

    // Syncs each episode's downloaded state with the files on disk
    fun checkDownloads(podcast: Podcast) {
        GlobalScope.launch(Dispatchers.IO) {
            val userPath = PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title)
            val storedEpisodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
            // Episodes without an enclosure URL have no expected file and are left as they are.
            for (e in storedEpisodes) {
                if (e.enclosureUrl.isNotEmpty()) {
                    val mp3Path = userPath + "/" + FileNameUtils.instance.sanitize(PodcastParser.extractLastSegment(e.enclosureUrl))
                    val f = File(mp3Path)
                    // A file on disk for an episode not marked downloaded gets its path and flag
                    // set; previouslyDownloaded is not changed here.
                    if (!e.downloaded && f.exists()) {
                        e.mp3LocalPath = mp3Path
                        e.downloaded = true
                        localEpisodeRepository.updateItem(e)
                    } else if (e.downloaded && !f.exists()) {
                        e.mp3LocalPath = null
                        e.downloaded = false
                        localEpisodeRepository.updateItem(e)
                    }
                }
            }
            // Posted after every episode has been checked, so listeners refresh with the
            // reconciled state.
            GlobalScope.launch(Dispatchers.Main) {
                eventBus.postEvent(
                    Event(
                    "com.torveno.dailypodcast.episode_type",
                    "com.torveno.dailypodcast.refresh_episodes_action"
                ))
            }
        }
    }

    /**
     * Runs on the calling thread and only removes the file; the episode's stored flags are not
     * changed here.
     */
    fun deleteEpisodeFile(podcast: Podcast, episode: Episode, callback: EpisodeCallback? = null) {
        val userPath = PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title)
        Logger.info("Attempting to delete file $userPath")
        if (episode.enclosureUrl.isNotEmpty()) {
            val path = userPath + "/" + FileNameUtils.instance.sanitize(PodcastParser.extractLastSegment(episode.enclosureUrl))
            Logger.info("Attempting to delete file $path")
            val f = File(path)
            if (f.exists()) {
                if (!f.delete()) {
                    Logger.error("Could not delete $path")
                }
                Logger.error("Deleted file $path")
            }
            // The callback runs whenever the enclosure URL is non-empty, whether or not a file
            // existed.
            if (callback != null) {
                callback.onEpisode(episode)
            }
        }
    }

    // Download each downloadable episode in the background
    fun downloadAllEpisodes(podcast: Podcast) {
        // Episodes are downloaded one after another; each call logs and skips its own failure.
        GlobalScope.launch(Dispatchers.IO) {
            val userPath = PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title)
            val directory = File(userPath)
            // Stops before any request if the podcast directory cannot be made.
            if (createDirectories(directory, userPath)) return@launch

            val storedEpisodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
            for (episode in storedEpisodes) {
                downloadEpisode(episode, userPath)
            }
        }
    }

    // Downloads one episode in the background and notifies the callback on the main thread
    fun downloadEpisode(podcast: Podcast, episode: Episode,
                                    callback: EpisodeCallback?) {
        GlobalScope.launch(Dispatchers.IO) {
            val userPath = PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title)
            val directory = File(userPath)
            if (createDirectories(directory, userPath)) {
                return@launch
            }

            // The suspend download sets its flags on this same object, so the callback sees the
            // updated episode after a success.
            downloadEpisode(episode, userPath)
            if (callback != null) {
                // The callback is called on the main dispatcher even when the download failed,
                // with the episode unchanged.
                GlobalScope.launch(Dispatchers.Main) {
                    callback.onEpisode(episode)
                }
            }
        }
    }

    fun removePodcastDownloads(podcast: Podcast) {
        GlobalScope.launch(Dispatchers.IO) {

            val directory = File(PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(podcast.title))
            if (directory.exists()) {
                // listFiles returns null when the directory cannot be listed, which the check
                // below handles.
                val files = directory.listFiles()
                if (files != null) {
                    for (f in files) {
                        if (f != null) {
                            // Only plain files are deleted; subdirectories and their contents
                            // remain.
                            if (f.isFile) {
                                if (!f.delete()) {
                                    Logger.error("Could not delete " + f.absolutePath)
                                }
                            }
                        }
                    }
                }
            }

            // Every stored episode is reset, including ones whose file deletion failed;
            // previouslyDownloaded is left as it was.
            val storedEpisodes = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
            for (episode in storedEpisodes) {
                episode.mp3LocalPath = null
                episode.downloaded = false
                episode.urlChecked = false
                localEpisodeRepository.updateItem(episode)
            }
        }

    }

    // Refreshes the episode list of every saved podcast
    fun refreshAllEpisodes() {
        // Podcasts are refreshed one at a time within a single background coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            val savedPodcasts = localPodcastRepository.getItems()
            for (podcast in savedPodcasts) {
                refreshEpisodes(podcast)
            }
        }
    }

}
