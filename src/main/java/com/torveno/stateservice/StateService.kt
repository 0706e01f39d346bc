package com.torveno.stateservice

import kotlin.reflect.KClass

/**
 * A registry of states keyed by class. Posting a state stores it and tells that key's observers
 * the old and new value; posting a StateObserver registers it under the key instead.
 */
class StateService<T> {
    private val values = HashMap<KClass<*>, T?>()
    private val observers = HashMap<KClass<*>, MutableList<StateObserver<T>>>()

    @Synchronized
    fun addListener(key: KClass<*>, observer: StateObserver<T>) {
        observers.getOrPut(key) { ArrayList() }.add(observer)
    }

    @Suppress("UNCHECKED_CAST")
    fun post(key: KClass<*>, state: Any) {
        if (state is StateObserver<*>) {
            addListener(key, state as StateObserver<T>)
            return
        }
        val newValue = (if (state is BooleanState) state.value else state) as T
        val (oldValue, current) = synchronized(this) { Pair(values.put(key, newValue), observers[key]?.toList()) }
        current?.forEach { it.onStateChanged(oldValue, newValue) }
    }
}
