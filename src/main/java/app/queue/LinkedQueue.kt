package app.queue

import com.torveno.logging.Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Simple blocking queue
 */
open class LinkedQueue<QueueItem> {
    /**
     * createQueue must run before any other method, or lateinit access throws.
     */
    protected lateinit var queue: BlockingQueue<QueueItem>

    open fun createQueue() {
        queue = LinkedBlockingQueue()
    }

    /**
     * Puts the item at the front of the queue, ahead of all pending items
     */
    fun pushFront(firstItem: QueueItem) {
        // Pending items are moved out, then refilled behind the new one: [a, b] becomes [x, a, b].
        // drainTo takes each item once, so nothing added or taken meanwhile is lost or repeated.
        val newQueue = LinkedBlockingQueue<QueueItem>()
        queue.drainTo(newQueue)
        queue.add(firstItem)
        queue.addAll(newQueue)
    }

    fun size(): Int {
        return queue.size
    }

    fun enqueue(item: QueueItem) {
        queue.add(item)
    }

    fun dequeue(): QueueItem? {
        try {
            // Waits up to timeoutMillis, 1000 ms; null means nothing arrived.
            return queue.poll(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Logger.log(
                this,
                "LinkedQueue:InterruptedException. Problems calling take. " + e.message
            )
            Thread.currentThread().interrupt()
        }

        // An interrupted wait is logged, keeps the thread's interrupt status and returns null.
        return null
    }

    companion object {
        private var timeoutMillis = 1000
    }
}
