/*
 * Describes the Episode entity to ObjectBox: its name, entity id 2, the ordered property list, the
 * id property, an id getter and the cursor factory. Each Property is built as (entity info,
 * ordinal, model property id, Java type, name), so ordinal is the position in __ALL_PROPERTIES
 * while the id must match MyObjectBox. EpisodeCursor reads these property ids and the id getter,
 * and the EntityInfo getters return the static fields unchanged. The ordinals 0 to 12 are
 * contiguous, while the ids have gaps.
 */
package com.torveno.dailypodcast.data.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Entity info for an Episode
 */
public final class Episode_ implements EntityInfo<Episode> {
    public final static String __DB_NAME = "Episode";
    /**
     * Must equal the Episode entity id declared in MyObjectBox.getModel, which is 2.
     */
    public final static int __ENTITY_ID = 2;
    public final static String __ENTITY_NAME = "Episode";
    public final static Class<Episode> __ENTITY_CLASS = Episode.class;
    /**
     * Static fields initialise in text order, so __INSTANCE has to stay above the Property fields;
     * moving it below them would pass null as their entity info.
     */
    public final static CursorFactory<Episode> __CURSOR_FACTORY = new EpisodeCursor.Factory();
    @Internal
    final static EpisodeIdGetter __ID_GETTER = new EpisodeIdGetter();
    public final static Episode_ __INSTANCE = new Episode_();
    /**
     * The extra true and "id" arguments mark this as the id property and give its database name.
     */
    public final static Property<Episode> id = new Property<Episode>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<Episode> podcastId = new Property<Episode>(__INSTANCE, 1, 2, long.class, "podcastId");
    public final static Property<Episode> title = new Property<Episode>(__INSTANCE, 2, 3, String.class, "title");
    public final static Property<Episode> description = new Property<Episode>(__INSTANCE, 3, 4, String.class, "description");
    /**
     * Here ordinal and id differ: pubDate sits at position 4 but has model id 7, and
     * previouslyDownloaded below is position 7 with id 14.
     */
    public final static Property<Episode> pubDate = new Property<Episode>(__INSTANCE, 4, 7, String.class, "pubDate");
    public final static Property<Episode> downloaded = new Property<Episode>(__INSTANCE, 5, 8, boolean.class, "downloaded");
    public final static Property<Episode> urlChecked = new Property<Episode>(__INSTANCE, 6, 9, boolean.class, "urlChecked");
    public final static Property<Episode> previouslyDownloaded = new Property<Episode>(__INSTANCE, 7, 14, boolean.class, "previouslyDownloaded");
    public final static Property<Episode> played = new Property<Episode>(__INSTANCE, 8, 10, boolean.class, "played");
    public final static Property<Episode> finished = new Property<Episode>(__INSTANCE, 9, 11, boolean.class, "finished");
    public final static Property<Episode> mp3LocalPath = new Property<Episode>(__INSTANCE, 10, 12, String.class, "mp3LocalPath");
    public final static Property<Episode> currentPosition = new Property<Episode>(__INSTANCE, 11, 13, long.class, "currentPosition");
    public final static Property<Episode> enclosureUrl = new Property<Episode>(__INSTANCE, 12, 15, String.class, "enclosureUrl");
    /**
     * The array order has to follow the ordinals, 0 for id through 12 for enclosureUrl.
     */
    public final static Property<Episode>[] __ALL_PROPERTIES = new Property[] {
            id,
            podcastId,
            title,
            description,
            pubDate,
            downloaded,
            urlChecked,
            previouslyDownloaded,
            played,
            finished,
            mp3LocalPath,
            currentPosition,
            enclosureUrl
    };
    public final static Property<Episode> __ID_PROPERTY = id;

    @Internal
    final static class EpisodeIdGetter implements IdGetter<Episode> {
        @Override
        public long getId(Episode object) {
            // Reads the id straight from the entity; EpisodeCursor.getId delegates here.
            return object.getId();
        }
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Episode> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<Episode>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Episode> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Episode> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Episode> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
