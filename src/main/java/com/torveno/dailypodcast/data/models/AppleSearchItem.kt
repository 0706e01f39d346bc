/*
 * One search result's artist, collection name, feed URL and artwork URL.
 */
package com.torveno.dailypodcast.data.models

data class AppleSearchItem(
    var artistName : String,
    var collectionName : String,
    var feedUrl : String,
    var artworkUrl100 : String
)
