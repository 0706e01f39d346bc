/*
 * Describes the Podcast entity to ObjectBox: its name, entity id 3, seven properties, the id
 * property, an id getter, the cursor factory, and the episodes to-many relation. Each Property
 * takes (entity info, ordinal, model property id, type, name), so the ordinal is its array
 * position while the id has to match MyObjectBox. The RelationInfo links Podcast to Episode_ under
 * relation id 1 and reads the related list from the entity's episodes field. PodcastCursor uses
 * the cached property ids and the id getter from here.
 */
package com.torveno.dailypodcast.data.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * Entity info for a Podcast
 */
public final class Podcast_ implements EntityInfo<Podcast> {
    public final static String __DB_NAME = "Podcast";
    /**
     * Must equal the Podcast entity id 3 declared in MyObjectBox.getModel.
     */
    public final static int __ENTITY_ID = 3;
    public final static String __ENTITY_NAME = "Podcast";
    public final static Class<Podcast> __ENTITY_CLASS = Podcast.class;
    public final static CursorFactory<Podcast> __CURSOR_FACTORY = new PodcastCursor.Factory();
    @Internal
    final static PodcastIdGetter __ID_GETTER = new PodcastIdGetter();
    /**
     * __INSTANCE must be initialised before the Property and RelationInfo fields that take it,
     * since static fields run in text order.
     */
    public final static Podcast_ __INSTANCE = new Podcast_();
    public final static Property<Podcast> id = new Property<Podcast>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<Podcast> title = new Property<Podcast>(__INSTANCE, 1, 2, String.class, "title");
    public final static Property<Podcast> description = new Property<Podcast>(__INSTANCE, 2, 3, String.class, "description");
    public final static Property<Podcast> url = new Property<Podcast>(__INSTANCE, 3, 4, String.class, "url");
    /**
     * Ordinal 4 but model id 9, and latestEpisode below is ordinal 5 with id 7, so position and id
     * must not be confused.
     */
    public final static Property<Podcast> remoteImagePath = new Property<Podcast>(__INSTANCE, 4, 9, String.class, "remoteImagePath");
    public final static Property<Podcast> latestEpisode = new Property<Podcast>(__INSTANCE, 5, 7, String.class, "latestEpisode");
    public final static Property<Podcast> imageChecked = new Property<Podcast>(__INSTANCE, 6, 8, boolean.class, "imageChecked");
    /**
     * Array order follows the ordinals 0 to 6.
     */
    public final static Property<Podcast>[] __ALL_PROPERTIES = new Property[] {
            id,
            title,
            description,
            url,
            remoteImagePath,
            latestEpisode,
            imageChecked
    };
    public final static Property<Podcast> __ID_PROPERTY = id;

    @Internal
    final static class PodcastIdGetter implements IdGetter<Podcast> {
        @Override
        public long getId(Podcast object) {
            // PodcastCursor.getId delegates here to read the entity's id.
            return object.getId();
        }
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Podcast> getEntityClass() {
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
    public Property<Podcast>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Podcast> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Podcast> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Podcast> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /** To-many relation "episodes" to target entity Episode */
    public final static RelationInfo<Podcast,Episode> episodes = new RelationInfo(__INSTANCE, Episode_.__INSTANCE,
            new ToManyGetter<Podcast, Episode>() {
                @Override
                public List<Episode> getToMany(Podcast entity) {
                    // Returns the entity's own episodes list, the same list PodcastCursor.put
                    // hands to checkApplyToManyToDb; the trailing 1 is the relation id from
                    // MyObjectBox.
                    return entity.episodes;
                }
            }, 1);
}
