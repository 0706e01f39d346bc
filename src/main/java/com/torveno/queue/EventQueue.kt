package com.torveno.queue

import app.queue.LinkedQueue

/**
 * A worker thread that takes items off a LinkedQueue in order and hands each to the processor
 * given to start, until stop is called.
 */
class EventQueue<T> : LinkedQueue<T>() {
    @Volatile
    private var running = false
    private var worker: Thread? = null

    init {
        createQueue()
    }

    fun start(processor: QueueProcessor<T>) {
        running = true
        worker = Thread({
            while (running) {
                dequeue()?.let { if (running) processor.process(it) }
            }
        }, "EventQueue").apply { isDaemon = true; start() }
    }

    fun add(item: T) {
        enqueue(item)
    }

    fun stop() {
        running = false
        worker?.interrupt()
        worker = null
    }
}
