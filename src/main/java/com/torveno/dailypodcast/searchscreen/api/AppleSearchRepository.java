package com.torveno.dailypodcast.searchscreen.api;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.torveno.dailypodcast.data.models.AppleSearchResults;

import kotlinx.coroutines.Deferred;

import retrofit2.Retrofit;

public final class AppleSearchRepository {

    private final AppleSearchApi searchApi;

    public AppleSearchRepository() {
        // The coroutine call adapter lets the API return a Deferred. Retrofit rejects a base URL
        // that does not end with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://itunes.apple.com/").
                        addCallAdapterFactory(CoroutineCallAdapterFactory.Companion.create()).
                        addConverterFactory(g.x.a.a_2.a()).build();
        searchApi = retrofit.create(AppleSearchApi.class);
    }

    // Returns a deferred that returns the Results
    public final Deferred<AppleSearchResults> searchPodcasts(String term) {
        return searchApi.getPodcasts(term);
    }

}
