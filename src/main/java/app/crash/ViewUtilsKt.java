package app.crash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewUtilsKt {
    /**
     * Inflates the given layout with this group as parent, without attaching it.
     */
    public static final View inflate(ViewGroup parent, int layoutResId) {
        // Passing the parent with attach false gives the root its layout params but leaves adding
        // the view to the caller.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /**
     * Runs ifBlock when value is non-null, otherwise elseBlock if given; ifBlock must not be
     * null.
     */
    public static final void ifNotNullElse(final Object value,
                                           Function0<Unit> ifBlock,
                                           Function0<Unit> elseBlock) {
        if (value != null) {
            ifBlock.invoke();
        } else if (elseBlock != null) {
            elseBlock.invoke();
        }

    }
}
