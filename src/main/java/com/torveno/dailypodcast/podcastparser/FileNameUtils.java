package com.torveno.dailypodcast.podcastparser;

import kotlin.text.Regex;

public final class FileNameUtils {
    private FileNameUtils() {}

    public static final FileNameUtils instance = new FileNameUtils();

    // Replaces characters that are not safe in file names with dashes
    public final String sanitize(String s) {
        // Each listed character becomes its own dash, and dots count too. For example, "a b.mp3"
        // becomes "a-b-mp3".
        return (new Regex("[*:/ \\\\?|<>\\ \",\\.]")).replace(s, "-");
    }
}
