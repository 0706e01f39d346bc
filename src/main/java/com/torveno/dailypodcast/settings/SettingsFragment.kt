/*
 * Shows two switches backed by integer preferences. onViewCreated reads each stored value to set
 * its switch, then attaches listeners that write 1 or 0 back on every toggle. PrefsStore comes
 * from a Kapsule holder injected in init, before any view callback reads it.
 */
package com.torveno.dailypodcast.settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.di.PrefsComponent
import app.prefs.PrefsStore
import space.traversal.kapsule.Kapsule

class SettingsFragment() : BaseController() {

    private val componentHolder = Kapsule<PrefsComponent>()
    private val prefsDelegate = componentHolder.required { prefs }

    /**
     * Both switches are looked up on first use and cached, so touching either one before the view
     * exists throws through the !! assertion.
     */
    private val forwardButton:SwitchCompat by lazy { view?.findViewById<SwitchCompat>(R.id.forwardButton)!! }
    private val backButton:SwitchCompat by lazy { view?.findViewById<SwitchCompat>(R.id.backButton)!! }
    val prefs:PrefsStore by prefsDelegate

    init {
        componentHolder.inject(PodcastApp.prefsModule)
    }

    override fun getLayoutId(): Int {
        return R.layout.settings
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        mainView.setTitleRes(R.string.settings)

        val fastForward = prefs.getIntOrDefault("FORWARD_BUTTON_KEY")
        // A stored -1 or 0 shows as off; any other value, such as 1, shows as on.
        if (fastForward == -1 || fastForward == 0) {
            forwardButton.isChecked = false
        } else {
            forwardButton.isChecked = true
        }
        val back = prefs.getIntOrDefault("BACK_BUTTON_KEY")
        if (back == -1 || back == 0) {
            backButton.isChecked = false
        } else {
            backButton.isChecked = true
        }

        // Writes 1 or 0, which the checks above read back as on and off.
        forwardButton.setOnCheckedChangeListener { view, isChecked ->
            prefs.putInt("FORWARD_BUTTON_KEY", if (isChecked) 1 else 0)
        }

        backButton.setOnCheckedChangeListener { view, isChecked ->
            prefs.putInt("BACK_BUTTON_KEY", if (isChecked) 1 else 0)
        }
    }
}
