package com.torveno.queue

/** Handles the items an EventQueue takes off its queue, one at a time on the queue's thread. */
abstract class QueueProcessor<T> {
    abstract fun process(item: T)
}
