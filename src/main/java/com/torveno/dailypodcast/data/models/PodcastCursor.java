/*
 * Writes Podcast entities into ObjectBox through a native cursor tied to a transaction. put sends
 * the entity's fields in two collect calls: the first carries four strings, and the final
 * PUT_FLAG_COMPLETE call carries latestEpisode, imageChecked and the entity id, then returns the
 * stored id. After that, the id is written back, the entity gets the store reference, and pending
 * changes to its episodes list are written through the to-many relation. Property ids are cached
 * from Podcast_, and Factory lets ObjectBox construct this cursor.
 */
package com.torveno.dailypodcast.data.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

// Cursor for the Podcast entity
public final class PodcastCursor extends Cursor<Podcast> {
    private static final Podcast_.PodcastIdGetter ID_GETTER = Podcast_.__ID_GETTER;

    public PodcastCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Podcast_.__INSTANCE, boxStore);

    }

    private void attachEntity(Podcast entity) {
        // boxStoreForEntities is inherited from Cursor; it gives the saved entity a reference to
        // its store.
        entity.__boxStore = boxStoreForEntities;
    }

    @Override
    public final long getId(Podcast entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Podcast entity) {
        // An id of 0 marks a null string as absent so that slot is not written.
        int __id1 = entity.getTitle() != null ? __ID_title : 0;
        String description = entity.getDescription();
        int __id2 = description != null ? __ID_description : 0;
        String url = entity.getUrl();
        int __id3 = url != null ? __ID_url : 0;
        String remoteImagePath = entity.getRemoteImagePath();
        int __id9 = remoteImagePath != null ? __ID_remoteImagePath : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, entity.getTitle(), __id2, description, __id3, url, __id9,
                remoteImagePath);

        String latestEpisode = entity.getLatestEpisode();
        int __id7 = latestEpisode != null ? __ID_latestEpisode : 0;

        // Only this call carries the real entity id and the complete flag; its return value is the
        // id stored, which is new when the podcast's id was 0.
        long __insertedId0 = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, __id7, latestEpisode, 0, null, 0,
                null, 0, null, __ID_imageChecked, entity.getImageChecked() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);

        // The order matters: the podcast needs its final id before its to-many relation is
        // applied, or a new podcast would still have id 0.
        entity.setId(__insertedId0);
        attachEntity(entity);
        // Writes any pending changes in the episodes list to the Episode relation as part of the
        // same put.
        checkApplyToManyToDb(entity.episodes, Episode.class);
        return __insertedId0;
    }

    @Internal
    static final class Factory implements CursorFactory<Podcast> {
        @Override
        public Cursor<Podcast> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PodcastCursor(tx, cursor, boxStore);
        }
    }


    /**
     * Model property ids from Podcast_, for example url is 4 and remoteImagePath is 9.
     */
    private static final int __ID_title = Podcast_.title.id;
    private static final int __ID_description = Podcast_.description.id;
    private static final int __ID_url = Podcast_.url.id;
    private static final int __ID_remoteImagePath = Podcast_.remoteImagePath.id;
    private static final int __ID_imageChecked = Podcast_.imageChecked.id;
    private static final int __ID_latestEpisode = Podcast_.latestEpisode.id;

}
