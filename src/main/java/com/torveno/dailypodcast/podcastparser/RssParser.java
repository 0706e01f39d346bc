/*
 * Reads an RSS feed stream into a Podcast and writes a list of podcasts out as a small XML
 * document. parsePodcast checks for an rss root whose first child is channel, then readChannel
 * walks the channel's children. Each item goes to readItem, which builds one Episode and may call
 * readEnclosure. readText fills simple fields, and skipElement discards any subtree not
 * recognised. Each reader starts on its element's start tag and leaves the parser on the matching
 * end tag, so the caller's loop can keep calling next. Checked exceptions in the helpers travel
 * unchecked through sneakyThrow.
 */
package com.torveno.dailypodcast.podcastparser;

import android.util.Xml;

import com.torveno.logging.Logger;

import com.torveno.dailypodcast.data.models.Episode;
import com.torveno.dailypodcast.data.models.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import kotlin.io.CloseableKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class RssParser {
    private RssParser() {
    }

    public static final RssParser instance = new RssParser();

    /**
     * Returns a Podcast even when parsing fails: XML and I/O errors are logged, and any fields
     * read before the error are kept. Other throwables propagate to the caller.
     */
    public final Podcast parsePodcast(InputStream stream) {
        Podcast podcast = new Podcast();
        // The stream is always closed once parsing is done
        Throwable failure = null;
        try {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, prefixed tag names keep their prefix in getName,
                // so they never match the names below and are skipped.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream itself.
                parser.setInput(stream, null);
                // nextTag skips whitespace, so the document element must be rss and its first
                // child element channel. Otherwise require throws, and the empty podcast is
                // returned after logging.
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "rss");
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "channel");
                instance.readChannel(parser, podcast);
                Logger.log("parsePodcasts podcast " + podcast);
            } catch (XmlPullParserException | IOException e) {
                Logger.log("Problems parsing Podcast", e);
            }
        } catch (Throwable e) {
            // Recorded so that closing the stream in the finally block knows the parse already
            // failed; the throwable is rethrown unchanged.
            failure = e;
            throw e;
        } finally {
            // When failure is set, an exception from close is added to it as suppressed rather
            // than replacing it; with no failure, a close error propagates.
            CloseableKt.closeFinally(stream, failure);
        }
        return podcast;
    }

    /**
     * Expects the parser on an element's start tag. For <title>Show</title>, next yields the text
     * "Show" and nextTag moves onto </title>. For an empty element, next lands directly on the end
     * tag and "" is returned.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text;
        // 4 is a TEXT event
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        } else {
            text = "";
        }

        return text;
    }

    /**
     * Every branch consumes its whole child element, so the first END_TAG returned by the loop's
     * next is the channel's own end tag. Text between children is passed over, and unknown tags
     * are handed to skipElement.
     */
    public final void readChannel(XmlPullParser parser, Podcast podcast) {
        try {
            // Read until the closing tag (END_TAG) of the channel
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // A null name falls through to skipElement as well.
                if (name != null) {
                    switch (name) {
                        case "description":
                            podcast.setDescription(readText(parser));
                            continue;
                        case "url":
                            podcast.setUrl(readText(parser));
                            continue;
                        case "item":
                            // Each item appends one Episode to the podcast's episode list, in feed
                            // order.
                            readItem(parser, podcast);
                            continue;
                        case "title":
                            podcast.setTitle(readText(parser));
                            continue;
                        case "remoteImagePath":
                            podcast.setRemoteImagePath(readText(parser));
                            continue;
                        default:
                            break;
                    }
                }
                skipElement(parser);
            }
        } catch (Throwable thrown) {
            // The RuntimeException return type lets the compiler treat this throw as ending the
            // method, while the original throwable, checked or not, is what actually reaches the
            // caller.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one Episode from an item element. The episode is added to the podcast only after the
     * item's end tag is reached, so an error partway through an item adds nothing.
     */
    private void readItem(XmlPullParser parser, Podcast podcast) {
        try {
            parser.require(XmlPullParser.START_TAG, null, "item");

            Episode episode = new Episode();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "description":
                            episode.setDescription(readText(parser));
                            continue;
                        case "pubDate":
                            episode.setPubDate(readText(parser));
                            continue;
                        case "title":
                            episode.setTitle(readText(parser));
                            continue;
                        case "enclosure":
                            readEnclosure(parser, episode);
                            continue;
                        default:
                            break;
                    }
                }
                skipElement(parser);
            }
            Logger.log("readEpisode Episode " + episode);
            podcast.getEpisodes().add(episode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the episode URL from the enclosure's url attribute, which is null when the attribute
     * is absent.
     */
    private void readEnclosure(XmlPullParser parser, Episode episode) {
        try {
            parser.require(XmlPullParser.START_TAG, null, "enclosure");

            episode.setEnclosureUrl(parser.getAttributeValue(null, "url"));
            // nextTag must land on the enclosure's end tag, so the element is expected to be
            // empty; non-whitespace content makes nextTag throw.
            parser.nextTag();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Consumes the current element and everything nested in it, leaving the parser on its end tag.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        } else {
            // Depth counts open elements. Starting on <a> in <a><b/></a>, depth is 1; <b> raises
            // it to 2, </b> drops it to 1, and </a> drops it to 0, stopping on </a>.
            int depth = 1;

            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        ++depth;
                        break;
                    case XmlPullParser.END_TAG:
                        --depth;
                }
            }
        }
    }

    /**
     * Writes a podcasts root holding one empty podcast element per list entry, with the fields as
     * attributes, and returns it as a string. An empty list produces only the root element.
     */
    public final String toXml(List<Podcast> podcasts) {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag("", "podcasts");

            for (Podcast podcast : podcasts) {
                xmlSerializer.startTag("", "podcast");
                xmlSerializer.attribute("", "title", podcast.getTitle());
                xmlSerializer.attribute("", "url", podcast.getUrl());
                xmlSerializer.attribute("", "description", podcast.getDescription());
                // Only remoteImagePath is mapped from null to an empty string before writing.
                xmlSerializer.attribute("", "remoteImagePath", java.util.Objects.toString(podcast.getRemoteImagePath(), ""));
                xmlSerializer.endTag("", "podcast");
            }

            xmlSerializer.endTag("", "podcasts");
            xmlSerializer.endDocument();
            return writer.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check happens at runtime and the throwable
        // is thrown as it is.
        throw (T) thrown;
    }
}
