/*
 * Maps each tag used when scheduling to a new job instance. An unknown tag yields null, so no job
 * is created for it.
 */
package com.torveno.dailypodcast.jobs

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class PodcastJobCreator : JobCreator {
    companion object {
        const val DOWNLOAD_PODCAST_JOB = "DOWNLOAD_EPISODES"
        const val UPLOAD_PODCAST_JOB = "UPLOAD_EPISODES"
    }

    override fun create(tag: String): Job? = when (tag) {
        UPLOAD_PODCAST_JOB -> UploadEpisodesJob()
        DOWNLOAD_PODCAST_JOB -> DownloadEpisodesJob()
        else -> null
    }
}
