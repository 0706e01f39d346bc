/*
 * Holds the blue progress page layout's resource id as a constant; never instantiated.
 */
package app.ids;

import com.torveno.dailypodcast.R;

public final class Layouts {
    public static final int progress_page_blue = R.layout.progress_page_blue;

    private Layouts() {
    }
}
