/*
 * Shows three pages: the podcast list, a show's episodes and the player. Swiping is off, so pages
 * change only from code. The prefs and event bus are injected from the app modules when the
 * controller is built. onViewCreated fills the adapter once and reports page selections to
 * mainView. It also joins the event bus, whose play-podcast events either return to the list or
 * open the player and start playback. Menu calls and onStart/onDestroy go only to the page at the
 * current index, so indexes 0, 1 and 2 must follow the adapter's order.
 */
package com.torveno.dailypodcast.mainscreen.navigation

import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.player.PlayerView
import com.torveno.dailypodcast.podcasts.views.PodcastView
import com.torveno.dailypodcast.showepisodes.ShowEpisodesFragment
import com.torveno.kotlin.utils.ui.CustomViewPager
import com.torveno.kotlin.utils.ui.LifecyclePagerAdapter
import space.traversal.kapsule.Kapsule
import app.event.Event
import app.event.AppEvent
import app.event.EventBus
import app.event.EventListener
import app.prefs.PrefsStore
import com.torveno.logging.Logger

class PagerScreen : BaseController(), EventListener {
    /**
     * Listed in the same order as the adapter positions 0, 1 and 2, though showView maps each
     * value explicitly rather than by ordinal.
     */
    enum class Page {
        PODCAST_VIEW,
        SHOW_EPISODE_VIEW,
        PLAYER_VIEW
    }

    private val viewPager:CustomViewPager by lazy {
        // Found on first use, so it must not be read before the view exists.
        this.view?.findViewById<CustomViewPager>(R.id.view_pager)!!
    }

    private val prefsComponents = Kapsule<PrefsComponent>()
    private val prefs: PrefsStore by prefsComponents.required { prefs }
    private val eventBusComponents = Kapsule<EventBusComponent>()
    val eventBus: EventBus by eventBusComponents.required { eventBus }
    /**
     * Built from the hosting activity on first access and kept for the controller's life.
     */
    private val adapter: LifecyclePagerAdapter by lazy { LifecyclePagerAdapter(activity!!)  }
    /**
     * Each page is created lazily and bound to this controller's mainView and presenter. The
     * adapter holds these same instances, so the forwarding below reaches the pages being shown.
     */
    private val podcastView by lazy { PodcastView().apply {
        this.bind(this@PagerScreen.mainView, this@PagerScreen.presenter)
    }
    }

    private val showEpisodeView by lazy { ShowEpisodesFragment().apply {
        this.bind(this@PagerScreen.mainView, this@PagerScreen.presenter)
    }
    }
    val playerView by lazy { PlayerView().apply {
        this.bind(this@PagerScreen.mainView, this@PagerScreen.presenter)
    } }

    init {
        // Injected during construction, so the prefs and eventBus delegates are ready before any
        // other method reads them.
        prefsComponents.inject(PodcastApp.prefsModule)
        eventBusComponents.inject(PodcastApp.playerModule)
    }

    val currentPageView
        get() = adapter.getItem(viewPager.currentItem)

    val currentPage: Int
        get() = viewPager.currentItem

    override fun getLayoutId(): Int {
        return R.layout.pager_layout
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Pages and the listener are added only while the adapter is empty. Adding order fixes the
        // positions: 0 podcasts, 1 episodes, 2 player.
        if(adapter.count == 0) {
            adapter.addLifecycleInterface(podcastView)
            adapter.addLifecycleInterface(showEpisodeView)
            adapter.addLifecycleInterface(playerView)
            viewPager.setEnableSwiping(false)
            viewPager.adapter = adapter
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Positions outside 0 to 2 do nothing.
                    when(position) {
                        0 -> mainView.showPodcasts()
                        1 -> mainView.showCurrentEpisodes()
                        2 -> mainView.showPlayer()
                    }
                }
            })
        }
        // Removed again at the start of onDestroy.
        eventBus.addListener(this)
    }

    override fun onEvent(event: AppEvent) {
        // Only play-podcast events with the quit or play-episodes action have an effect; every
        // other type or action is ignored.
        when(event) {
            is Event ->
                when(event.eventType) {
                    "com.torveno.dailypodcast.play_podcasts_event" ->
                        when(event.action) {
                            "com.torveno.dailypodcast.quit_action" -> {
                                viewPager.currentItem = 0
                            }
                            "com.torveno.dailypodcast.play_episodes_action" -> {
                                Logger.log("PagerView. PLAY_EPISODES_ACTION")
                                // A backstack deeper than one means another controller sits on
                                // top, so the top controller is popped first.
                                if(router.backstackSize > 1) {
                                    Logger.log("PagerView. Popping current controller")
                                    router.popCurrentController()
                                }
                                // The page change and the start of playback run later on the UI
                                // thread, not inside this event callback; the player page is
                                // selected before startPlaying receives the event.
                                viewPager.post{
                                    viewPager.currentItem = 2
                                    playerView.startPlaying(event)
                                }
                            }
                        }
                }
        }
    }

    /**
     * Example: PLAYER_VIEW sets index 2, which fires onPageSelected, and so mainView.showPlayer(),
     * when the index actually changes.
     */
    fun showView(page: Page) {
        when(page) {
            Page.PODCAST_VIEW -> viewPager.currentItem = 0
            Page.SHOW_EPISODE_VIEW -> viewPager.currentItem = 1
            Page.PLAYER_VIEW -> viewPager.currentItem = 2
        }
    }

    fun setPage(page: Int) {
        // Raw-index form of showView; the adapter holds three pages, 0 to 2.
        viewPager.currentItem = page
    }

    // Forward these to current page
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Any index other than 0 to 2 answers false, leaving the item unhandled.
        return when(viewPager.currentItem) {
            0 -> podcastView.onOptionsItemSelected(menuItem)
            1 -> showEpisodeView.onOptionsItemSelected(menuItem)
            2 -> playerView.onOptionsItemSelected(menuItem)
            else -> false
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return when(viewPager.currentItem) {
            0 -> podcastView.onMenuItemClick(menuItem)
            1 -> showEpisodeView.onMenuItemClick(menuItem)
            2 -> playerView.onMenuItemClick(menuItem)
            else -> false
        }
    }

    override fun onDestroy() {
        // The listener is removed first so no event arrives during teardown. Only the page at the
        // current index is then told to destroy; the other two are not.
        eventBus.removeListener(this)
        when(viewPager.currentItem) {
            0 -> podcastView.onDestroy()
            1 -> showEpisodeView.onDestroy()
            2 -> playerView.onDestroy()
        }
        super.onDestroy()
    }

    override fun onStart() {
        // Only the page at the current index is started.
        when(viewPager.currentItem) {
            0 -> podcastView.onStart()
            1 -> showEpisodeView.onStart()
            2 -> playerView.onStart()
        }
    }
}
