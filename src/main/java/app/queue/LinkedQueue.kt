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
        // Pending items are copied, then refilled behind the new one: [a, b] becomes [x, a, b].
        val newQueue = LinkedBlockingQueue(queue)
        queue.clear()
        queue.add(firstItem)
        queue.addAll(newQueue)
    }

    fun size(): Int {
        return queue.size
    }

    fun enqueue(pendingDownload: QueueItem) {
        queue.add(pendingDownload)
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
        }

        // An interrupted wait is logged and also returns null.
        return null
    }

    companion object {
        private var timeoutMillis = 1000
    }
}
