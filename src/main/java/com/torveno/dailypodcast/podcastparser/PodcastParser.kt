/*
 * Loads podcast metadata from two sources: a remote feed fetched over HTTP and handed to
 * RssParser, and a local XML file whose elements carry podcast fields as attributes. Both loaders
 * log any exception and return null instead of throwing, so callers must handle a null result.
 * extractLastSegment is a standalone string helper that shares no state with the loaders.
 */
package com.torveno.dailypodcast.podcastparser

import android.util.Xml
import com.torveno.dailypodcast.data.models.Podcast
import common.utils.android.extensions.HtmlUtils
import com.torveno.logging.Logger
import java.io.File
import java.io.FileInputStream
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser

object PodcastParser {

    /**
     * Makes a blocking network call, so it must not run on the main thread. The return value is
     * built before the finally block runs, so the body stream is fully parsed before the response
     * is closed.
     */
    fun fetchPodcast(url: URL): Podcast? {
        var response: Response? = null
        try {
            // A new client is built on each call, so no connection pool is shared between calls.
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            response = client.newCall(request).execute()
            val responseBody = response.body()
            if (responseBody == null) {
                Logger.error("Problems loading Podcast. Response body is null")
                return null
            }
            val inputStream = responseBody.byteStream()
            // Feeds carry no <url> of their own, so the address fetched from stands in for it.
            return RssParser.instance.parsePodcast(inputStream).also { if (it.url.isEmpty()) it.url = url.toString() }
        } catch (e: Exception) {
            Logger.error("Problems loading Podcast " + e.message)

            return null
        } finally {
            response?.close()
        }
    }

    // Returns the last path segment of the url, without query string or trailing slash
    fun extractLastSegment(urlString: String): String {
        var lastSlash = urlString.lastIndexOf("/")
        if (lastSlash != -1) {
            if (lastSlash == urlString.length - 1) {
                lastSlash = urlString.lastIndexOf("/", lastSlash - 1)
            }
        }
        // With no slash at all, the input comes back unchanged, query string included.
        var lastSegment = urlString
        if (lastSlash != -1) {
            lastSegment = urlString.substring(lastSlash + 1)
            if (lastSegment.contains("?")) {
                val question = lastSegment.indexOf("?")
                lastSegment = lastSegment.substring(0, question)
            }
            // This drops the trailing slash kept by the skip above, so the example "feed/" becomes
            // "feed".
            lastSlash = lastSegment.lastIndexOf("/")
            if (lastSlash != -1) {
                if (lastSlash == lastSegment.length - 1) {
                    lastSegment = lastSegment.substring(0, lastSlash)
                }
            }
        }
        return lastSegment
    }

    /**
     * Returns an empty list if the file has no podcast elements, and null only when reading or
     * parsing throws.
     */
    fun readPodcastList(source: File): List<Podcast>? {
        val parser = Xml.newPullParser()
        // With namespaces off, names are matched as the raw qualified names written in the file.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(source)
            parser.setInput(inputStream, null)

            val podcasts = mutableListOf<Podcast>()
            // The four fields persist across elements and are never reset. A podcast element that
            // lacks an attribute therefore reuses the previous element's value.
            var tag = ""
            var title = ""
            var remoteImagePath = ""
            var description = ""
            var url = ""

            var event = parser.eventType

            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.END_TAG -> {
                        // tag holds the name of the most recent start tag, not the tag now
                        // closing. A podcast is added when the last start tag was "podcast", as
                        // for an empty element.
                        when (tag) {
                            "podcast" -> {
                                val podcast = Podcast(
                                    title = title,
                                    description = description,
                                    remoteImagePath = remoteImagePath,
                                    url = url
                                )
                                Logger.debug("Loaded podcast " + podcast)
                                podcasts.add(podcast)
                                // Clearing tag stops a following end tag from adding the same
                                // podcast twice.
                                tag = ""
                            }
                        }
                    }
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        val attributeCount = parser.attributeCount
                        if (attributeCount > 0) {
                            for (i in 0 until attributeCount) {
                                val attributeName = parser.getAttributeName(i)
                                val attributeValue = parser.getAttributeValue(i)

                                attributeName?.let {
                                    // These attributes are read from any element, not only podcast
                                    // ones. A null result from stripAllHtml keeps the earlier
                                    // value.
                                    when (attributeName) {
                                        "title" -> title = HtmlUtils.stripAllHtml(attributeValue) ?: title
                                        "remoteImagePath" -> remoteImagePath = HtmlUtils.stripAllHtml(attributeValue) ?: remoteImagePath
                                        "description" -> description = HtmlUtils.stripAllHtml(attributeValue) ?: description
                                        "url" -> url = HtmlUtils.stripAllHtml(attributeValue) ?: url
                                    }
                                }
                            }
                        }
                    }
                }
                event = parser.next()
            }
            return podcasts
        } catch (e: Exception) {
            Logger.error("Problems loading Podcast " + e.message)
        } finally {
            inputStream?.close()
        }
        return null
    }
}
