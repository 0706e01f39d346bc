package app.callback

/**
 *
 *
 * Observable value with granularity. onValueChanged will be called on observers based on the
 * specified observer passed in via setValue
 *
 *
 * By requiring an observer to be specified on setValue it allows a null to be passed as the observer if
 * all observers need to be notified
 *
 *
 */
class ObservableState<T>(state: T) {
    private var value: T
    private val observers: ObserverList<T>

    init {
        value = state
        // The inner list starts from the initial state and keeps the value later reported as the
        // previous one.
        observers = ObserverList<T>(value)
    }

    /**
     * Add an observer to a list of observers to receive value changes.
     *
     * @param observer The new observer.
     */
    fun addObserver(observer: ValueChangeListener<in T>) {
        observers.addObserver(observer)
    }

    /**
     * Sets the current value and notifies all listeners of the state update.
     * If an observer is passed, this observer does not get notified of the value change
     *
     * @param state The value to set.
     * @param observer The observer to skip, or null to notify all observers.
     */
    fun setValue(state: T, observer: ValueChangeListener<in T>?) {
        observers.setValue(state, observer)
    }

    /**
     *
     * Remove an observer from the list of observers
     *
     * @param observer The observer to remove.
     */
    fun removeObserver(observer: ValueChangeListener<in T>) {
        observers.removeObserver(observer)
    }

    /**
     * ObserverList for value changes
     *
     */
    inner class ObserverList<T1> internal constructor(private var value: T1) {
        // Copy-on-write: values are set from worker threads while observers come and go on main.
        private val observers = java.util.concurrent.CopyOnWriteArrayList<ValueChangeListener<in T1>>()

        internal fun addObserver(listener: ValueChangeListener<in T1>) {
            // Duplicates are allowed; an observer added twice is called twice, and one remove
            // drops one copy.
            observers.add(listener)
        }

        internal fun setValue(state: T1, excluded: ValueChangeListener<in T1>?) {
            // Observers added or removed meanwhile are not seen by this pass (snapshot iterator).
            for (listener in observers) {
                // Skipping uses equals, so any observer equal to excluded is skipped.
                if (listener == excluded)
                    continue
                // With value 1 and setValue(2), each observer receives (1, 2); the value is stored
                // only after all are called.
                listener.onValueChanged(value, state)
            }
            value = state
        }

        internal fun removeObserver(listener: ValueChangeListener<in T1>) {
            observers.remove(listener)
        }
    }
}
