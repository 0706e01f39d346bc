/*
 * Wraps a Kotlin two-argument function as an Android checked-change listener, passing each button
 * and its new checked state straight through and discarding the function's result.
 */
package com.torveno.kotlin.utils.ui;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function2;

/*
    This class will call the Kotlin code to forward checked changes.
 */
final class CheckedChangeAdapter implements CompoundButton.OnCheckedChangeListener {

    private final Function2<? super CompoundButton, ? super Boolean, ?> listener;

    CheckedChangeAdapter(Function2<? super CompoundButton, ? super Boolean, ?> listener) {
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.listener.invoke(buttonView, isChecked);
    }
}
