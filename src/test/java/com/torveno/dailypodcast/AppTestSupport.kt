package com.torveno.dailypodcast

import android.content.Intent
import android.os.Looper
import com.torveno.dailypodcast.mainscreen.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.PodcastStubServer
import java.time.Duration

/** Shared test helpers: the stub server on 127.0.0.1 and the app started as the launcher starts it. */
object AppTestSupport {
    init {
        // CrashHandler ends the process after an uncaught exception (it logs the error first). Work
        // left running by an earlier test must not end the whole test JVM: refuse that exit alone.
        @Suppress("DEPRECATION", "removal")
        if (System.getSecurityManager() == null) System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.any { it.className == "app.crash.CrashHandler" }) throw SecurityException("exit refused")
            }
        })
    }

    val server: PodcastStubServer by lazy {
        PodcastStubServer().start().also { System.setProperty("dailypodcast.search.url", it.baseUrl() + "/") }
    }

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /** Runs the main looper for [millis] of fake time. */
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets background work (IO dispatchers, HTTP) finish, running the main looper meanwhile, until [done] or the timeout. */
    fun waitFor(timeoutMillis: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            idle(50)
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
