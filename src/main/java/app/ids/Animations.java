/*
 * Holds the progress animation's resource id as a constant; never instantiated.
 */
package app.ids;

import com.torveno.dailypodcast.R;

public final class Animations {
    public static final int progress = R.anim.progress;

    private Animations() {
    }
}
