/*
 * Builds the ObjectBox model for the Episode and Podcast entities and returns a BoxStoreBuilder
 * that knows both entity infos. getModel declares each entity, property and relation with a small
 * int id paired with a long uid, plus flags, and serialises the result to bytes for the builder.
 * The ids here have to agree with Episode_ and Podcast_: entity ids 2 and 3, the per-property ids,
 * and relation id 1. The last-id markers match the highest ids actually declared, and each
 * marker's uid matches the uid of that entity, property or relation.
 */
package com.torveno.dailypodcast.data.models;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/** Used to create and maintain the ObjectBox database. */
public class MyObjectBox {

    /** Creates the actual BoxStoreBuilder by filling a provided model. */
    public static BoxStoreBuilder builder() {
        // The model bytes go into the constructor, and both entity infos are then registered;
        // callers finish by building the store from this builder.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        builder.entity(Episode_.__INSTANCE);
        builder.entity(Podcast_.__INSTANCE);


        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // These are the highest entity, index and relation ids in use; entity 3 with this uid is
        // the Podcast entity declared below.
        modelBuilder.lastEntityId(3, 5877286603867538863L);
        modelBuilder.lastIndexId(1, 4013797093293452647L);
        modelBuilder.lastRelationId(1, 604549165324780189L);
        ModelBuilder.EntityBuilder entityBuilder_Episode = modelBuilder.entity("Episode");
        // lastPropertyId 15 carries the same uid as enclosureUrl, the highest Episode property id,
        // and ids 5 and 6 belong to no Episode property.
        entityBuilder_Episode.id(2, 5360275692467202773L).lastPropertyId(15, 6447600506594137648L);
        // The ID flag marks the long key; the long and boolean properties below carry NOT_NULL,
        // while the string properties carry no flags.
        entityBuilder_Episode.property("id", PropertyType.Long).id(1, 5799722249725822146L).flags(PropertyFlags.ID);
        entityBuilder_Episode.property("podcastId", PropertyType.Long).id(2, 2263981698386090516L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("title", PropertyType.String).id(3, 4887549501477841652L);
        entityBuilder_Episode.property("description", PropertyType.String).id(4, 1578327359650131991L);
        entityBuilder_Episode.property("pubDate", PropertyType.String).id(7, 411832475798209382L);
        entityBuilder_Episode.property("downloaded", PropertyType.Bool).id(8, 4442198537043937558L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("urlChecked", PropertyType.Bool).id(9, 541120059137839990L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("previouslyDownloaded", PropertyType.Bool).id(14, 781821374588447416L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("played", PropertyType.Bool).id(10, 4233587146805505104L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("finished", PropertyType.Bool).id(11, 1182493623010516819L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("mp3LocalPath", PropertyType.String).id(12, 4841641801383562646L);
        entityBuilder_Episode.property("currentPosition", PropertyType.Long).id(13, 1188674050256166038L).flags(PropertyFlags.NOT_NULL);
        entityBuilder_Episode.property("enclosureUrl", PropertyType.String).id(15, 6447600506594137648L);
        // entityDone closes the Episode block before the Podcast entity is opened.
        entityBuilder_Episode.entityDone();
        ModelBuilder.EntityBuilder entityBuilder_Podcast = modelBuilder.entity("Podcast");
        // lastPropertyId 9 matches remoteImagePath, which has the same uid; ids 5 and 6 are unused
        // here as well.
        entityBuilder_Podcast.id(3, 5877286603867538863L).lastPropertyId(9, 3696723991369086254L);
        entityBuilder_Podcast.property("id", PropertyType.Long).id(1, 3536554210119089274L).flags(PropertyFlags.ID);
        entityBuilder_Podcast.property("title", PropertyType.String).id(2, 5100368290068640158L);
        entityBuilder_Podcast.property("description", PropertyType.String).id(3, 5957213972911093096L);
        entityBuilder_Podcast.property("url", PropertyType.String).id(4, 4946195205149252986L);
        entityBuilder_Podcast.property("remoteImagePath", PropertyType.String).id(9, 3696723991369086254L);
        entityBuilder_Podcast.property("latestEpisode", PropertyType.String).id(7, 4053662678298225405L);
        entityBuilder_Podcast.property("imageChecked", PropertyType.Bool).id(8, 4968980851447559215L).flags(PropertyFlags.NOT_NULL);
        // Relation id 1 with the uid given to lastRelationId, pointing at entity id 2 with the
        // Episode uid, ties Podcast.episodes to Episode.
        entityBuilder_Podcast.relation("episodes", 1, 604549165324780189L, 2, 5360275692467202773L);
        entityBuilder_Podcast.entityDone();

        // Serialises the whole model to the byte array that builder() passes to BoxStoreBuilder.
        return modelBuilder.build();
    }
}
