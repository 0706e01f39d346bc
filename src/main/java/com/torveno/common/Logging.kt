package com.torveno.common

import com.torveno.logging.Logger

fun debug(message: String) = Logger.debug(message)

fun warn(message: String) = Logger.warn(message)

/** Logs instead of throwing, because callers run it inside coroutines where a throw would crash the app. */
fun notImplemented() = Logger.warn("Not implemented")
