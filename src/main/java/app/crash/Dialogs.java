/*
 * A single instance, reached through INSTANCE, builds and shows AlertDialogs at once;
 * showWithListener wraps a Kotlin two-argument function in OkClickListener, so a tap on the
 * positive button hands the dialog and button index to that function.
 */
package app.crash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shows simple alert dialogs with a title, a message and one positive button.
 */
public final class Dialogs {
    private Dialogs() {
    }

    /**
     * A null click listener is passed, so tapping the button only closes the dialog.
     */
    public final void show(Context context, String title, String message, String okButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(okButton, null)
                .setMessage(message)
                .show();
    }


    public final void showWithListener(
            Context context,
            String title,
            String message,
            String okButton,
            Function2<? super DialogInterface,
                    ? super Integer,
                    Unit> okClickListener
    ) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(okButton, new OkClickListener(okClickListener))
                .setMessage(message)
                .show();
    }

    /**
     * The only instance, since the constructor is private.
     */
    public static final Dialogs INSTANCE = new Dialogs();

}
