/*
 * Pairs a result count with a nullable item list, empty when omitted.
 */
package com.torveno.dailypodcast.data.models

data class AppleSearchResults(
    val resultCount:Int,
    val results:List<AppleSearchItem>? = mutableListOf()
)
