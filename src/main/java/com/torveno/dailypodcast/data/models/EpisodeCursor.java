/*
 * Writes Episode entities into ObjectBox through a native cursor bound to one transaction. put
 * sends the entity's fields in three chained collect calls: the first (PUT_FLAG_FIRST) carries
 * four strings, the second carries enclosureUrl plus the long and boolean fields, and the last
 * (PUT_FLAG_COMPLETE) carries finished and the entity id. That last call returns the stored id,
 * which is written back into the entity. Property ids are read once from Episode_ into static
 * fields, and the nested Factory is what Episode_ hands to ObjectBox so it can create this cursor
 * per transaction.
 */
package com.torveno.dailypodcast.data.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for the Episode Database
 */
public final class EpisodeCursor extends Cursor<Episode> {
    private static final Episode_.EpisodeIdGetter ID_GETTER = Episode_.__ID_GETTER;

    public EpisodeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Episode_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Episode entity) {
        return ID_GETTER.getId(entity);
    }

    /** Puts the given Episode and returns its id. */
    @Override
    public final long put(Episode entity) {
        // A property id of 0 marks a slot as empty, so a null string is skipped instead of
        // written; the same pattern repeats for each nullable string below.
        int __id9 = entity.getTitle() != null ? __ID_title : 0;
        String description = entity.getDescription();
        int __id10 = description != null ? __ID_description : 0;
        String pubDate = entity.getPubDate();
        int __id11 = pubDate != null ? __ID_pubDate : 0;
        String mp3LocalPath = entity.getMp3LocalPath();
        int __id15 = mp3LocalPath != null ? __ID_mp3LocalPath : 0;

        // Id 0 is passed here because only the final PUT_FLAG_COMPLETE call carries the entity id;
        // the calls must stay in first, middle, complete order.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id9, entity.getTitle(), __id10, description, __id11, pubDate,
                __id15, mp3LocalPath);


        String enclosureUrl = entity.getEnclosureUrl();
        // Booleans are encoded as 1 or 0 ints, and unused slots are filled with 0 ids and null or
        // 0 values so the call's fixed signature is satisfied.
        collect313311(cursor, 0, 0,
                enclosureUrl != null ? __ID_enclosureUrl : 0, enclosureUrl,
                0, null, 0, null,
                0, null,
                __ID_podcastId, entity.getPodcastId(), __ID_currentPosition, entity.getCurrentPosition(),
                __ID_downloaded, entity.getDownloaded() ? 1 : 0, __ID_urlChecked, entity.getUrlChecked() ? 1 : 0,
                __ID_previouslyDownloaded, entity.getPreviouslyDownloaded() ? 1 : 0, __ID_played, entity.getPlayed() ? 1 : 0,
                0, 0, 0, 0);

        boolean finished = entity.getFinished();
        // The entity's current id goes in here; with ObjectBox an id of 0 means a new object, and
        // the returned value is the id actually stored.
        long __insertedId0 = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE, __ID_finished, finished ? 1 : 0,
                0, 0, 0, 0,
                0, 0);

        // Writing the id back means a later put of the same object overwrites that row instead of
        // adding another.
        entity.setId(__insertedId0);
        return __insertedId0;
    }

    @Internal
    static final class Factory implements CursorFactory<Episode> {
        @Override
        public Cursor<Episode> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new EpisodeCursor(tx, cursor, boxStore);
        }
    }


    /**
     * Ids are the model property ids, not positions, for example title is 3 and enclosureUrl is
     * 15, matching the ids declared in MyObjectBox.
     */
    private static final int __ID_title = Episode_.title.id;
    private static final int __ID_description = Episode_.description.id;
    private static final int __ID_pubDate = Episode_.pubDate.id;
    private static final int __ID_urlChecked = Episode_.urlChecked.id;
    private static final int __ID_previouslyDownloaded = Episode_.previouslyDownloaded.id;
    private static final int __ID_finished = Episode_.finished.id;
    private static final int __ID_mp3LocalPath = Episode_.mp3LocalPath.id;
    private static final int __ID_currentPosition = Episode_.currentPosition.id;
    private static final int __ID_enclosureUrl = Episode_.enclosureUrl.id;
    private static final int __ID_podcastId = Episode_.podcastId.id;
    private static final int __ID_downloaded = Episode_.downloaded.id;
    private static final int __ID_played = Episode_.played.id;

}
