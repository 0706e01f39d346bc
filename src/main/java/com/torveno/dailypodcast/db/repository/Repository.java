/*
 * Generic marker with no members, implemented by EpisodeRepository and PodcastRepository.
 */
package com.torveno.dailypodcast.db.repository;

public interface Repository<T> {
}
