/*
 * Stores one EpisodeParams value as JSON in a PrefsStore under the key "EpisodeParams" and reads
 * it back. Both methods build the same Moshi setup, StorageAdapter first and then
 * KotlinJsonAdapterFactory, so whatever save writes, load parses with the same adapters. Errors in
 * either direction are logged and swallowed. As a result, load returns null both when nothing is
 * stored and when the stored JSON cannot be read, and a failed save leaves the previous value in
 * place.
 */
package com.torveno.dailypodcast.episodes;

import app.prefs.PrefsStore;
import com.torveno.logging.Logger;

import com.torveno.dailypodcast.podcast_service.models.EpisodeParams;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

public final class EpisodeParamsStore {
    private EpisodeParamsStore() {
    }

    public static final EpisodeParamsStore instance = new EpisodeParamsStore();

    public final EpisodeParams loadEpisodeParams(PrefsStore prefs) {
        try {
            Moshi.Builder builder = new Moshi.Builder();
            builder.add(new StorageAdapter());
            builder.add(new KotlinJsonAdapterFactory());
            JsonAdapter<EpisodeParams> adapter = builder.build().adapter(EpisodeParams.class);
            String json = prefs.getString("EpisodeParams");
            if (json != null) {
                return adapter.fromJson(json);
            }
        } catch (Exception e) {
            Logger.log("saveEpisodeParams: ", e);
        }
        return null;
    }

    public final void saveEpisodeParams(EpisodeParams episodeParams, PrefsStore prefs) {
        try {
            Moshi.Builder builder = new Moshi.Builder();
            builder.add(new StorageAdapter());
            builder.add(new KotlinJsonAdapterFactory());
            String json = builder.build().adapter(EpisodeParams.class).toJson(episodeParams);
            prefs.putString("EpisodeParams", json);
        } catch (Exception e) {
            Logger.log("saveEpisodeParams: ", e);
        }

    }
}
