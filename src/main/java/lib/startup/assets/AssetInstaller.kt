package lib.startup.assets

import android.app.Application
import app.assets.AssetLoadTask
import org.threeten.bp.zone.ZoneRulesInitializer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Makes ThreeTen read its time-zone rules from the TZDB.dat asset; only the first call has an
 * effect.
 */
object AssetInstaller {
    private val installed = AtomicBoolean()

    @JvmStatic
    fun install(application: Application) {
        if (installed.getAndSet(true)) return
        ZoneRulesInitializer.setInitializer(AssetLoadTask(application, "org/threeten/bp/TZDB.dat"))
    }
}
