/*
 * Starts its own PodcastStubServer and points the search URL property at it. It then launches
 * MainActivity with the launcher intent, runs two seconds of posted main-looper work, draws the
 * decor view into a bitmap and writes it to target/launch.png. The fixed screen qualifiers give
 * the drawing a set pixel size.
 */
package com.torveno.dailypodcast

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.torveno.dailypodcast.mainscreen.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.PodcastStubServer
import java.io.File
import java.time.Duration

/** The start: the app as a user starts it, with the stub server; writes the screen to target/launch.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Launch {
    @Test
    fun start() {
        val server = PodcastStubServer().start()
        // The property is set before the activity is built, so the stub address is in place when
        // the app starts.
        System.setProperty("dailypodcast.search.url", server.baseUrl() + "/")
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // idleFor moves the clock forward, so tasks posted with delays of up to two seconds run
        // before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val decor = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which comes from the qualifiers above.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/launch.png; stub server at ${server.baseUrl()}")
        server.stop()
    }
}
