package com.torveno.kotlin.utils.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

/*
    This class will call the Kotlin code to forward clicks.
 */
final class ClickAdapter implements View.OnClickListener {

    private final Function1<? super View, ?> listener;

    ClickAdapter(Function1<? super View, ?> listener) {
        this.listener = listener;
    }

    /**
     * The clicked view is passed on as is, and the function's result is discarded.
     */
    @Override
    public final void onClick(View view) {
        this.listener.invoke(view);
    }
}
