package com.torveno.stateservice

/** A StateObserver of Boolean states built from a function. */
class StateCallback(private val callback: (Boolean?, Boolean?) -> Unit) : StateObserver<Boolean> {
    override fun onStateChanged(oldValue: Boolean?, newValue: Boolean?) = callback(oldValue, newValue)
}
