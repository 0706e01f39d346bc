/*
 * Builds one OkHttpClient on first access, with a 20 second connect timeout and 30 second read and
 * write timeouts.
 */
package com.torveno.dailypodcast.di

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class HttpClientProvider {
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).build()
    }

    companion object
}
