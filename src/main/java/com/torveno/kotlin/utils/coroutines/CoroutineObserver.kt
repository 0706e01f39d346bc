/*
 * A coroutine scope bound to a lifecycle: a Job created at ON_CREATE parents coroutines launched
 * here on the Default dispatcher, and ON_DESTROY cancels it along with its children.
 */
package com.torveno.kotlin.utils.coroutines

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers

class CoroutineObserver : LifecycleObserver, CoroutineScope {

    /**
     * Reading coroutineContext before ON_CREATE fails, since job is only assigned there.
     */
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        job = Job()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        job.cancel()
    }
}
