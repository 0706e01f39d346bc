/*
 * Builds one Retrofit client per repository and turns a search term into a Deferred result from
 * the generated AppleSearchApi, which callers await inside a coroutine.
 */
package com.torveno.dailypodcast.searchscreen.api;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.torveno.dailypodcast.data.models.AppleSearchResults;

import kotlinx.coroutines.Deferred;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class AppleSearchRepository {

    private final AppleSearchApi searchApi;

    public AppleSearchRepository() {
        // A system property can override the default base URL before construction; the coroutine
        // adapter makes the API return Deferred, and Moshi with Kotlin reflection parses the JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("dailypodcast.search.url", "https://itunes.apple.com/")).
                        addCallAdapterFactory(CoroutineCallAdapterFactory.Companion.create()).
                        addConverterFactory(MoshiConverterFactory.create(new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build())).build();
        searchApi = retrofit.create(AppleSearchApi.class);
    }

    // Returns a deferred that returns the Results
    public final Deferred<AppleSearchResults> searchPodcasts(String term) {
        return searchApi.getPodcasts(term);
    }

}
