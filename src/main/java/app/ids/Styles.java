/*
 * Holds the full-screen dialog style's resource id as a constant; never instantiated.
 */
package app.ids;

import com.torveno.dailypodcast.R;

public final class Styles {
    public static final int full_screen_dialog = R.style.full_screen_dialog;

    private Styles() {
    }
}
