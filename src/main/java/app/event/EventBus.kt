package app.event

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands events to every registered listener. postEvent and postSticky deliver later on the main
 * looper, sendEvent delivers at once on the caller's thread. Sticky events are kept until removed
 * and are replayed to each listener that registers with registerSticky.
 */
class EventBus {
    private val listeners = CopyOnWriteArrayList<EventListener>()
    private val stickyListeners = CopyOnWriteArrayList<EventListener>()
    private val stickyEvents = ArrayList<Event>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: EventListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }

    fun postEvent(event: Event) {
        mainHandler.post { sendEvent(event) }
    }

    /** A listener registered both ways is called once. */
    fun sendEvent(event: Event) {
        val receivers = LinkedHashSet<EventListener>(listeners)
        receivers.addAll(stickyListeners)
        receivers.forEach { it.onEvent(event) }
    }

    /** An earlier sticky event equal to this one (same eventType and action) is replaced. */
    fun postSticky(event: Event) {
        mainHandler.post {
            synchronized(stickyEvents) {
                stickyEvents.remove(event)
                stickyEvents.add(event)
            }
            sendEvent(event)
        }
    }

    fun registerSticky(listener: EventListener) {
        stickyListeners.addIfAbsent(listener)
        synchronized(stickyEvents) { ArrayList(stickyEvents) }.forEach { listener.onEvent(it) }
    }

    fun unregisterSticky(listener: EventListener) {
        stickyListeners.remove(listener)
    }

    fun removeStickyEvent(event: Event) {
        synchronized(stickyEvents) { stickyEvents.remove(event) }
    }
}
