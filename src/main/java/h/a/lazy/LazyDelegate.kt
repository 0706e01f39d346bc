package h.a.lazy

import kotlin.reflect.KProperty

abstract class LazyDelegate<in M, T : Any> private constructor(private val initializer: (M) -> T) {

    /**
     * Stays null until compute runs.
     */
    private var _value: T? = null

    fun getValue(): T? = _value

    /**
     * Each call reruns initializer and replaces the stored value.
     */
    fun compute(thisRef: M) {
        _value = initializer(thisRef)
    }

    class Getter<M, T : Any>(initializer: (M) -> T) : LazyDelegate<M, T> (initializer) {

        /**
         * Returns the computed value. Throws when the value is accessed before it has been computed.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue()!!
    }
}
