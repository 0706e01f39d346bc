package com.torveno.stateservice

/** Receives the previous and the new state; the previous one is null before the first post. */
fun interface StateObserver<T> {
    fun onStateChanged(oldValue: T?, newValue: T?)
}
