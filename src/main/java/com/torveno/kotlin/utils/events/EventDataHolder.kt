package com.torveno.kotlin.utils.events

/** An in-memory key to value store shared through the app's modules. */
class EventDataHolder {
    private val values = HashMap<String, Any?>()

    @Synchronized
    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    @Synchronized
    fun putValue(key: String, value: Any?) {
        values[key] = value
    }
}
