package com.torveno.dailypodcast

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.evernote.android.job.JobManager
import com.torveno.dailypodcast.data.models.MyObjectBox
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.di.ContentModule
import com.torveno.dailypodcast.di.CoreModule
import com.torveno.dailypodcast.di.DataAndMiscModule
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.HttpClientProvider
import com.torveno.dailypodcast.di.ModulesInitializer
import com.torveno.dailypodcast.di.NetworkModule
import com.torveno.dailypodcast.di.PhoneModule
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.di.ServiceModule
import com.torveno.dailypodcast.jobs.PodcastJobCreator
import com.torveno.dailypodcast.podcast_service.PlaybackNotificationManager
import io.objectbox.BoxStore
import app.crash.CrashHandler
import app.io.AssetTextReader
import app.ui.lifecycle.ActivityTracker
import com.torveno.logging.Logger
import lib.startup.assets.AssetInstaller

class PodcastApp : Application() {
    lateinit var boxStore: BoxStore // ObjectBox
    private lateinit var lifecycleCallbacks: ActivityTracker // Lifecycle stuff

    /**
     * These modules are held statically for the life of the process. The lateinit ones are
     * assigned only in onCreate, and reading one before then throws.
     */
    companion object ModuleAccessors {
        /**
         * Stays false until detectDebugBuild runs, so isDebug() reports a release build before
         * that.
         */
        private var isDebug = false

        // Core module
        val coreModule = CoreModule()

        // ********************************
        // Shared network related modules
        // ********************************
        val networkModule = NetworkModule()
        val serviceModule = ServiceModule()
        val imageModule = HttpClientProvider()

        // General app specific content
        val contentModule = ContentModule()
        var playerModule = EventBusComponent()

        // Along with coreModule, used for handling the app's data
        lateinit var dataAndMiscModule: DataAndMiscModule

        // Database related stuff
        lateinit var databaseModule: AppComponent

        // Prefs
        @SuppressLint("StaticFieldLeak")
        lateinit var prefsModule: PrefsComponent

        // Phone stuff
        lateinit var phoneModule: PhoneModule

        // Utils
        lateinit var utilsModule: UtilsComponent
    }

    /**
     * If the first build throws, every store file is deleted and the build is tried once more. If
     * that also fails, boxStore stays unset and any read of it throws.
     */
    private fun initObjectBox() {
        try {
            boxStore = MyObjectBox.builder().androidContext(this).build()
        } catch (e: Exception) {
            Logger.error("Problems Creating ObjectBox Database", e)
            // Deleting discards all stored data so that a store that cannot be opened is rebuilt
            // empty on the retry.
            BoxStore.deleteAllFiles(this, null)
            try {
                boxStore = MyObjectBox.builder().androidContext(this).build()
            } catch (e: Exception) {
                Logger.error("Problems Creating ObjectBox Database", e)
            }
        }
    }

    /**
     * Detects whether the app is a debuggable build.
     * *
     * @return TRUE if the app is debuggable, otherwise FALSE.
     */
    protected fun detectDebugBuild(): Boolean {
        val pm = packageManager
        try {
            // Masks the manifest's debuggable flag. A missing package falls back to false below.
            isDebug = pm.getPackageInfo(packageName, 0).applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(this, "Could not find package", e)
            isDebug = false
        }

        Logger.debug("********** isDebug? $isDebug **********")
        return isDebug
    }

    /**
     * @return true if the app is a debug build
     */
    fun isDebug(): Boolean {
        return isDebug
    }

    /**
     * Runs first in onCreate so that problems in the later setup steps can be logged.
     */
    fun initLogging() {
        Logger.configure(AssetTextReader.INSTANCE.readAsset(this, "logging.json"))
        Logger.enabled = true
    }

    /**
     * Prefs are set up as soon as there is a context: the host builds the manifest's receivers
     * before onCreate, and MediaButtonIntentReceiver reads prefsModule when it is built.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        prefsModule = PrefsComponent(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Setup logging
        initLogging()

        // Global exception handler
        lifecycleCallbacks = ActivityTracker()
        // Captured before replacing it, because otherwise the previous handler could not be handed
        // to CrashHandler.
        val defaultUEH = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(lifecycleCallbacks, defaultUEH))

        // Must run before the release-mode check at the end of onCreate. Without it isDebug stays
        // false and release-mode logging would always be switched on.
        detectDebugBuild()

        // ObjectBox Database
        initObjectBox()

        // Module initialization
        ModulesInitializer(this)

        // Initialize all our modules
        databaseModule = AppComponent(this)
        phoneModule = PhoneModule(this)
        // Needs databaseModule, so it must be built after AppComponent is assigned.
        dataAndMiscModule = DataAndMiscModule(databaseModule, coreModule)
        utilsModule = UtilsComponent()

        JobManager.create(this).addJobCreator(PodcastJobCreator())

        // Install assets
        AssetInstaller.install(this)

        // Playback notification
        PlaybackNotificationManager.createNotificationChannel(this)

        // Release mode logging when not a debug build
        if (!isDebug()) {
            Logger.releaseMode = true
        }

        // Lifecycle stuff
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
