/*
 * Adapts a Kotlin Function2 to DialogInterface.OnClickListener, passing each click's dialog and
 * which value, boxed as Integer, to the wrapped function.
 */
package app.crash;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class OkClickListener implements DialogInterface.OnClickListener{
    private final Function2 okClickListener;

    OkClickListener(Function2 okClickListener) {
        super();
        this.okClickListener = okClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        okClickListener.invoke(dialog, which);
    }

}
