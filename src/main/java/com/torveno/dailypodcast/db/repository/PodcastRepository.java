/*
 * Reads and writes Podcast rows through an ObjectBox Box. The methods accept a Kotlin Continuation
 * parameter but return their result directly as Object, with Unit.INSTANCE where there is no
 * value. Any exception from the box is logged and replaced with a fallback: a blank Podcast, -1L,
 * or an empty list.
 */
package com.torveno.dailypodcast.db.repository;

import com.torveno.logging.Logger;

import com.torveno.dailypodcast.data.models.Podcast;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PodcastRepository implements Repository<Podcast>, PodcastStore {

    private final Box<Podcast> box;

    public PodcastRepository(BoxStore boxStore) {
        this.box = boxStore.boxFor(Podcast.class);
    }

    public Object getItem(long id, Continuation<? super Podcast> completion) {
        // Id 0 returns a blank Podcast without touching the database.
        if (id == 0L) {
            Logger.logError("getItem. Id cannot be 0");
            return new Podcast();

        }
        Podcast podcast;
        try {
            // Box.get yields null when no podcast has this id, so the result may be null rather
            // than a blank Podcast.
            podcast = box.get(id);
        } catch (Exception e) {
            Logger.logException("getItem", e);
            podcast = new Podcast();

        }

        return podcast;
    }

    public Object addItem(Podcast podcast, Continuation<? super Long> continuation) {
        try {
            // The id returned by put is boxed as a Long; -1L is returned when the put throws.
            return box.put(podcast);
        } catch (Exception e) {
            Logger.logException("AddItem", e);
        }

        return -1L;
    }

    public Object deleteAll(Continuation<? super Unit> completion) {
        try {
            box.removeAll();
        } catch (Exception e) {
            Logger.logException("deleteAll", e);
        }

        return Unit.INSTANCE;
    }


    public Object deleteItem(Podcast podcast, Continuation<? super Unit> continuation) {
        try {
            // remove finds the row by the podcast's id.
            box.remove(podcast);
        } catch (Exception e) {
            Logger.logException("deleteItem", e);
        }

        return Unit.INSTANCE;
    }

    public Object getItems(Continuation<? super List<Podcast>> continuation) {
        List<Podcast> all;
        try {
            // Loads every stored podcast; an empty box gives an empty list.
            all = box.getAll();

        } catch (Exception e) {
            Logger.logException("getItems", e);
            all = new ArrayList<>();
        }

        return all;
    }

}
