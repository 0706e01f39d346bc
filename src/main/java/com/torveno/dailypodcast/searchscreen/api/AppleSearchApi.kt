/*
 * Retrofit endpoint that searches podcasts by term, with the media filter fixed and results
 * returned as a Deferred.
 */
package com.torveno.dailypodcast.searchscreen.api

import com.torveno.dailypodcast.data.models.AppleSearchResults

import retrofit2.http.GET
import retrofit2.http.Query

import kotlinx.coroutines.Deferred

interface AppleSearchApi {
    @GET("search?media=podcast")
    fun getPodcasts(@Query("term") name: String): Deferred<AppleSearchResults>
}
