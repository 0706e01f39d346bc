/*
 * Reads and writes Episode rows through an ObjectBox Box. Its methods take a Kotlin Continuation
 * parameter but return the result directly as Object, with Unit.INSTANCE where there is no value.
 * Each database call is wrapped so that a failure is logged and replaced: a blank Episode, -1L, or
 * an empty list.
 */
package com.torveno.dailypodcast.db.repository;

import com.torveno.logging.Logger;

import com.torveno.dailypodcast.data.models.Episode;
import com.torveno.dailypodcast.data.models.Episode_;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class EpisodeRepository implements Repository<Episode>, EpisodeStore {
    private final Box<Episode> box;

    public EpisodeRepository(BoxStore boxStore) {
        this.box = boxStore.boxFor(Episode.class);
    }

    public Object getItem(long id, Continuation<? super Episode> continuation) {
        // Id 0 is rejected without a lookup and returns a blank Episode.
        if (id == 0L) {
            Logger.logError("getItem. Id cannot be 0");
            return new Episode();

        }
        Episode episode;
        try {
            // Box.get returns null when no episode has this id, so callers can receive null as
            // well as a blank Episode.
            episode = box.get(id);
        } catch (Exception e) {
            Logger.logException("getItem", e);
            episode = new Episode();
        }

        return episode;
    }

    public Object addItem(Episode episode, Continuation<? super Long> continuation) {
        try {
            // put returns the stored id, boxed as a Long; -1L below marks a failed insert.
            return box.put(episode);
        } catch (Exception e) {
            Logger.logException("addItem", e);
        }

        return -1L;
    }

    public Object deleteAll(Continuation<? super Unit> continuation) {
        try {
            box.removeAll();
        } catch (Exception e) {
            Logger.logException("deleteAll", e);
        }

        return Unit.INSTANCE;
    }

    public final List<Episode> getEpisodesByPodcast(long podcastId) {
        List<Episode> episodes;
        try {
            // Builds a query matching podcastId exactly and returns every match, for example all
            // episodes whose podcastId is 5.
            episodes = box.query().equal(Episode_.podcastId, podcastId).build().find();
        } catch (Exception e) {
            Logger.logException("getItems", e);
            episodes = new ArrayList<>();
        }

        return episodes;
    }

    public Object updateItem(Episode episode, Continuation<? super Unit> continuation) {
        try {
            // put inserts when the episode id is 0 and otherwise overwrites the stored row; its
            // returned id is discarded here.
            box.put(episode);
        } catch (Exception e) {
            Logger.logException("updateItem", e);
        }

        return Unit.INSTANCE;
    }
}
