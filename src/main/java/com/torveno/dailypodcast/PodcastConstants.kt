/*
 * Builds the podcast folder path under external storage, computed once on first access.
 */
package com.torveno.dailypodcast

import android.os.Environment

interface PodcastConstants {
    companion object {
        val PODCAST_PATH : String by lazy {
            Environment.getExternalStorageDirectory().absolutePath + "/podcasts/"
        }
    }
}
