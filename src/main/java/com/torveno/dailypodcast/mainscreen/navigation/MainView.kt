/*
 * Builds the main screen's chrome around a three-page pager and a router back stack: toolbar, side
 * drawer, bottom navigation and play bar. The constructor fills the prefs, playing-state and
 * event-bus holders in that order and registers listeners for the drawer, bottom tabs, toolbar
 * menu and navigation button. It may then schedule a delayed switch to the player. Drawer items
 * and bus events bind new screens to this view and pass them to presenter.showView. After back
 * presses and page switches, the navigation icon, title, toolbar menu and player tab are
 * recomputed from router.backstackSize and contentController.currentPage.
 */
package com.torveno.dailypodcast.mainscreen.navigation

import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.bluelinelabs.conductor.Router
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.di.ServiceModule
import com.torveno.dailypodcast.episodes.EpisodesController
import com.torveno.dailypodcast.jobs.ScheduleFragment
import com.torveno.dailypodcast.mainscreen2.PodcastScreenHost
import com.torveno.dailypodcast.player.PlayBar
import com.torveno.dailypodcast.podcasts.views.PodcastView
import com.torveno.dailypodcast.search.SearchController
import com.torveno.dailypodcast.settings.SettingsFragment
import app.event.AppEvent
import app.event.Event
import app.event.EventBus
import app.event.EventListener
import app.prefs.PrefsStore
import app.callback.ObservableState
import app.callback.ValueChangeListener
import com.torveno.kotlin.utils.ui.ViewUtils
import com.torveno.logging.Logger
import com.torveno.stateservice.PlayingState
import com.torveno.stateservice.StateCallback
import com.torveno.stateservice.StateService
import space.traversal.kapsule.Kapsule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainView(val mainLayout: ViewGroup, private val router: Router,
               private val presenter: PodcastScreenHost) : View.OnClickListener, Toolbar.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Copied from the saved playing flag at the end of init, then overwritten by each
     * playing-state change. showPlayBar reads it to decide play bar visibility, and
     * restorePlayerIfPlaying reads it to decide whether to jump to the player.
     */
    private var playerRestorePending = false
    /**
     * Each of these flags is set for the length of its show method, so a call made while the same
     * method is still running returns at once.
     */
    private var podcastsSelecting = false
    private var episodesSelecting = false
    private var playerSelecting = false

    /**
     * The required delegates below read their value from a holder through a getter object, so each
     * holder must be injected before its property is first read.
     */
    private val stateComponentHolder: Kapsule<ServiceModule> = Kapsule()

    val playingStateListener: ObservableState<Boolean> by stateComponentHolder.required(PlayingStateListenerGetter)

    val playingStateService: StateService<Boolean> by stateComponentHolder.required(
        PlayingStateServiceGetter
    )

    /**
     * Only the new value is used: it becomes playerRestorePending, and the play bar visibility is
     * recomputed from it.
     */
    private val playingStateChangeListener = object : ValueChangeListener<Boolean> {
        override fun onValueChanged(oldValue: Boolean, newValue: Boolean) {
            playerRestorePending = newValue
            showPlayBar()
        }
    }

    private val eventBusComponentHolder: Kapsule<EventBusComponent> = Kapsule()

    val eventBus: EventBus by eventBusComponentHolder.required(EventBusGetter)

    private val prefsComponentHolder: Kapsule<PrefsComponent> = Kapsule()

    val prefs: PrefsStore by prefsComponentHolder.required(PrefsGetter)

    /**
     * The views are looked up in mainLayout on first use, which happens in init, so mainLayout
     * must already hold these ids when the constructor runs.
     */
    protected val drawerLayout by lazy {
        mainLayout.findViewById<DrawerLayout>(R.id.drawer_layout)
    }
    protected val navigationView by lazy {
        mainLayout.findViewById<NavigationView>(R.id.nav_view)
    }

    protected val bottomNavigationView by lazy {
        mainLayout.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
    }

    val bottomPlayerView by lazy {
        mainLayout.findViewById<ConstraintLayout>(R.id.player_bar)
    }

    /**
     * playBar needs contentController.playerView. contentController's initializer runs before init
     * because it is declared earlier, so it is ready by the time playBar is first read.
     */
    val playBar by lazy {
        PlayBar(bottomPlayerView, contentController.playerView)
    }

    val appToolbar by lazy {
        mainLayout.findViewById<Toolbar>(R.id.toolbar)
    }

    val contentController = PagerScreen()

    private var drawerArrow: DrawerArrowDrawable

    init {
        // prefs is filled first because the saved flags read at the end of init come from it.
        prefsComponentHolder.inject(PodcastApp.prefsModule)

        // The listener returns true only for the three known tab ids, which lets the tab show as
        // selected. Any other id returns false and leaves the selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                val consumed: Boolean
                when (menuItem.itemId) {
                    R.id.current_episodes -> {
                        consumed = true
                        showCurrentEpisodes()
                    }
                    R.id.player -> {
                        consumed = true
                        showPlayer()
                    }
                    R.id.podcasts -> {
                        consumed = true
                        showPodcasts()
                    }
                    else -> consumed = false
                }
                return consumed
            }
        })

        navigationView.inflateMenu(R.menu.nav_main)
        navigationView.setNavigationItemSelectedListener(this)
        navigationView.setBackgroundResource(R.drawable.nav_background)

        val menu = navigationView.menu
        // This requires nav_main to have at least two items, and the second one must have an icon,
        // or the !! throws. The icon is replaced by a white-tinted copy.
        val icon = menu.getItem(1).getIcon()!!
        val tintedIcon = ViewUtils.tintDrawable(presenter.activity, icon, android.R.color.white)
        menu.getItem(1).setIcon(tintedIcon)
        // Toolbar menu clicks go to onMenuItemClick, and the navigation button goes to onClick.
        appToolbar.setOnMenuItemClickListener(this)

        appToolbar.setNavigationOnClickListener(this)
        appToolbar.setNavigationIcon(R.drawable.ic_mainnav_button)
        appToolbar.setTitleTextAppearance(mainLayout.context, R.style.toolbarTitleText)
        appToolbar.setOverflowIcon(mainLayout.context.getDrawable(R.drawable.ic_more))
        // Toolbar.inflateMenu adds to the current menu, so later menu swaps call clearMenu before
        // inflating.
        appToolbar.inflateMenu(R.menu.menu_main)
        drawerArrow = DrawerArrowDrawable(drawerLayout.context)
        drawerArrow.setColor(Color.WHITE)
        drawerArrow.setSpinEnabled(true)
        contentController.bind(this, presenter)
        drawerLayout.addDrawerListener(DrawerMenuListener())

        // The initial title is the player's. updateTitle replaces it once a page is shown from the
        // root.
        setTitleRes(R.string.player)

        // Observables
        stateComponentHolder.inject(PodcastApp.serviceModule)
        // playingStateListener is first read here, after stateComponentHolder.inject(...) on the line
        // above. Reading it before that call would go through an unfilled holder.
        playingStateListener.addObserver(playingStateChangeListener)
        // This callback only logs the values it receives.
        playingStateService.addListener(PlayingState::class, StateCallback(PlayingStateLogger))

        // EventBus
        eventBusComponentHolder.inject(PodcastApp.playerModule)
        // eventBus is first read here, after eventBusComponentHolder.inject(...) on the line above.
        // From this point onEvent can be called.
        eventBus.addListener(this)

        // The player tab starts disabled unless the player view already has an episode loaded.
        updatePlayerMenuItem()
        // No playing change has arrived yet, so the saved playing flag stands for it until one does
        playerRestorePending = prefs.getFlag("com.torveno.dailypodcast.is_playing")
        // Must stay last in init. It needs prefs, and playerRestorePending set just above.
        restorePlayerIfPlaying()
    }


    /**
     * The player tab is enabled exactly when contentController.playerView.isEpisodeLoaded is true.
     * It is re-checked after page switches, back presses and start_podcast_action events.
     */
    private fun updatePlayerMenuItem() {
        val menu = bottomNavigationView.getMenu()
        val playerItem = menu.findItem(R.id.player)
        playerItem.setEnabled(contentController.playerView.isEpisodeLoaded)
    }

    /**
     * The jump happens only if the pending flag is true, the saved is_playing flag is still true,
     * and an "EpisodeParams" entry exists. Handler() posts to the looper of the thread that built
     * this view, and the switch to the player page runs 1000 ms later.
     */
    private fun restorePlayerIfPlaying() {
        // If something is playing, switch to the player view after a short delay
        if (playerRestorePending && prefs.getFlag("com.torveno.dailypodcast.is_playing") && prefs.contains("EpisodeParams")) {
            Logger.debug("setupPlaying")
            val handler = Handler()
            handler.postDelayed({
                showView(PagerScreen.Page.PLAYER_VIEW)
                showPlayer()
            }, 1000)
        }
    }
    /**
     * The page is read inside the launched block on the main dispatcher, not at call time. For
     * example, on page 1 with playerRestorePending true the bar is shown, and on page 2 it is
     * hidden whatever the playing state.
     */
    private fun showPlayBar() {
        // If we are on page 0 or 1, see if we should show the play bar
        // otherwise don't show it.
        GlobalScope.launch(Dispatchers.Main) {
            var visible = false
            val currentPage = contentController.currentPage
            if (currentPage == 0 || currentPage == 1) {
                visible = playerRestorePending
            }
            playBar.setVisible(visible)
        }
    }

    /**
     * clearMenu runs before inflating so the player menu replaces the current items instead of
     * adding to them.
     */
    private fun showPlayerMenu() {
        clearMenu()
        appToolbar.inflateMenu(R.menu.player_menu)
    }

    /**
     * The callback logs old and new values and changes no state.
     */
    private object PlayingStateLogger : (Boolean?, Boolean?) -> Unit {
        override fun invoke(old: Boolean?, new: Boolean?) {
            Logger.debug("MainView: Received oldvalue $old and new Value: $new")
        }

    }

    /**
     * This getter and the ones below each return a single field of the injected component for its
     * required delegate.
     */
    private object EventBusGetter : (EventBusComponent) -> EventBus {
        override fun invoke(component: EventBusComponent): EventBus {
            return component.eventBus
        }
    }

    /**
     * The menu is emptied without being replaced. The show*Menu methods call this first so that
     * inflated menus do not stack.
     */
    fun clearMenu() {
        appToolbar.getMenu()?.clear()
    }

    fun setTitleRes(resId: Int) {
        appToolbar.setTitle(resId)
    }

    /**
     * Only Event instances are handled, matched first by eventType and then by action. Unknown
     * types and actions, and a null action, do nothing.
     */
    override fun onEvent(event: AppEvent) {
        when (event) {
            is Event -> {
                when (event.eventType) {
                    "com.torveno.dailypodcast.podcast_event" -> {
                        event.action?.let {
                            when (it) {
                                "com.torveno.dailypodcast.start_podcast_action" -> {
                                    updatePlayerMenuItem()
                                }
                                "com.torveno.dailypodcast.episode_action" -> {
                                        // A new EpisodesController is built for each event. The
                                        // "as Podcast" cast throws if the stored value is missing
                                        // or is not a Podcast.
                                        val episodesView = EpisodesController()
                                        val podcast = event.getValue("com.torveno.dailypodcast.podcast") as Podcast
                                        episodesView.setPodcast(podcast)
                                        episodesView.bind(this@MainView, presenter)
                                        presenter.showView(episodesView)
                                        showEpisodeMenu()
                                }
                            }
                        }
                    }
                    "com.torveno.dailypodcast.search_type" -> {
                        // updateNavigationIcon runs after presenter.showView, so the icon, drawer
                        // lock and bottom nav follow the back stack size that showView leaves.
                        if (event.action == "com.torveno.dailypodcast.start_search_action") {
                            val search = SearchController()
                            search.bind(this, presenter)
                            showSearchMenu()
                            presenter.showView(search)
                            updateNavigationIcon()
                            setPlayBarVisible(false)
                        }
                    }
                    "com.torveno.dailypodcast.error_event" -> {
                        // The event's "ERROR_RESOURCE_ID" int is used as a string resource id for
                        // a long snackbar.
                        Snackbar.make(this.mainLayout, event.getInt("ERROR_RESOURCE_ID"), Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    protected object PlayingStateListenerGetter : (ServiceModule) -> ObservableState<Boolean> {
        override fun invoke(component: ServiceModule): ObservableState<Boolean> {
            return component.playingState
        }
    }

    object PlayingStateServiceGetter : (ServiceModule) -> StateService<Boolean> {
        override fun invoke(component: ServiceModule): StateService<Boolean> {
            return component.stateService
        }

    }

    object PrefsGetter : (PrefsComponent) -> PrefsStore {
        override fun invoke(component: PrefsComponent): PrefsStore {
            return component.prefs
        }
    }

    /**
     * Pages are switched by delegating to the pager; no title, menu or icon update happens here.
     */
    fun showView(page: PagerScreen.Page) {
        contentController.showView(page)
    }

    fun setTitle(title: String) {
        appToolbar.setTitle(title)
    }

    fun setPlayBarVisible(visible: Boolean) {
        playBar.setVisible(visible)
    }

    /**
     * The drawers close first. Schedule, search and settings each hide the bottom nav, set a
     * title, bind a new screen and show it, then refresh the navigation icon. updateNavigationIcon
     * shows the bottom nav again if the back stack is still 1. Any other item goes to the
     * presenter, and every item is reported as handled.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        drawerLayout.closeDrawers()
        when (menuItem.itemId) {
            R.id.schedule -> {
                setBottomNavVisible(false)

                setTitleRes(R.string.schedule)
                val fragment = ScheduleFragment()
                fragment.bind(this@MainView, presenter)
                presenter.showView(fragment)
                updateNavigationIcon()
                clearMenu()
                setPlayBarVisible(false)

            }
            R.id.search -> {
                setBottomNavVisible(false)
                setTitleRes(R.string.search_title)

                val search = SearchController()
                search.bind(this@MainView, presenter)
                showSearchMenu()
                presenter.showView(search)
                updateNavigationIcon()
                setPlayBarVisible(false)

            }
            R.id.settings -> {
                setBottomNavVisible(false)

                setTitleRes(R.string.settings)
                val fragment = SettingsFragment()
                fragment.bind(this@MainView, presenter)
                presenter.showView(fragment)
                updateNavigationIcon()
                clearMenu()
                setPlayBarVisible(false)

            }
            else -> presenter.handleNavigationItem(menuItem)
        }
        return true
    }

    /**
     * GONE also removes the bar from layout, so the content can use its space.
     */
    fun setBottomNavVisible(visible: Boolean) {
        bottomNavigationView.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun getToolbarMenu(): Menu {
        return appToolbar.getMenu()
    }


    /**
     * After router.handleBack, the menu is rebuilt only at the root: the main menu on page 0 and
     * the player menu on page 2. Page 1 keeps an empty menu, the same as showCurrentEpisodes
     * leaves it. The !! throws if the router has no activity.
     */
    fun handleBack(): Boolean {
        // The toolbar menu is cleared first. It is rebuilt at the root on page 0 and on the player
        // page, so other screens are left with an empty menu.
        clearMenu()
        val result = router.handleBack()
        ensureMainMenu()
        if (router.backstackSize == 1 && contentController.currentPage == 2) showPlayerMenu()
        updateNavigationIcon()
        updateTitle()
        updatePlayerMenuItem()
        ViewUtils.hideKeyboard(router.activity!!)
        return result
    }

    override fun onClick(v: View?) {
        // Only ImageButton clicks are acted on. With more than one screen stacked, the click goes
        // back; otherwise it toggles the left drawer.
        if (v is ImageButton) {
            // Back navigation
            if (router.backstackSize > 1) {
                handleBack()
            } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT)
            } else {
                drawerLayout.openDrawer(Gravity.LEFT)
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The presenter decides which toolbar items it handles and returns whether the click was
        // consumed.
        return presenter.onMenuItemClick(item)
    }

    /**
     * Shows page 1 with an empty toolbar menu, then recomputes the icon, play bar, title and
     * player tab.
     */
    fun showCurrentEpisodes() {
        if (episodesSelecting) return
        episodesSelecting = true

        if (contentController.currentPage != 1) {
            contentController.setPage(1)
        }
        updateNavigationIcon()
        showPlayBar()
        updateTitle()
        clearMenu()
        updatePlayerMenuItem()
        episodesSelecting = false
    }

    /**
     * Shows page 2 with the player menu. Because showPlayBar hides the bar on page 2, the bar
     * stays hidden here.
     */
    fun showPlayer() {
        if (playerSelecting) return
        playerSelecting = true

        clearMenu()
        if (contentController.currentPage != 2) {
            contentController.setPage(2)

        }
        updateNavigationIcon()
        showPlayBar()
        updateTitle()
        updatePlayerMenuItem()
        showPlayerMenu()
        playerSelecting = false
    }

    /**
     * Shows page 0 with the main menu, set before the page switch, then recomputes the icon, play
     * bar, title and player tab.
     */
    fun showPodcasts() {
        if (podcastsSelecting) return
        podcastsSelecting = true

        showMainMenu()
        if (contentController.currentPage != 0) {
            contentController.setPage(0)
        }

        updateNavigationIcon()
        showPlayBar()
        updateTitle()
        updatePlayerMenuItem()

        podcastsSelecting = false

    }

    /**
     * Recomputes the menu, icon and title from the current back stack and page without changing
     * either.
     */
    fun refresh() {
        ensureMainMenu()
        updateNavigationIcon()
        updateTitle()
    }

    /**
     * The main menu is restored only at the root on page 0. Other states keep whatever menu is in
     * place.
     */
    fun ensureMainMenu() {
        if (router.backstackSize == 1 && contentController.currentPage == 0) {
            showMainMenu()
        }
    }

    /**
     * The title changes only at the root, and only for pages 0 to 2; otherwise the title set by
     * the shown screen is left alone.
     */
    fun updateTitle() {
        if (router.backstackSize == 1) {
            val currentPage = contentController.currentPage
            when (currentPage) {
                0 -> setTitleRes(R.string.podcasts)
                1 -> setTitleRes(R.string.current_episodes)
                2 -> setTitleRes(R.string.player)
            }
        }
    }

    /**
     * For example, with backstackSize 3 the toolbar shows the back icon, the drawer is locked
     * closed and the bottom nav is gone. With backstackSize 1 the toolbar shows the menu icon, the
     * drawer is unlocked and the bottom nav is visible. The drawer is closed in both cases.
     */
    fun updateNavigationIcon() {
        if (router.backstackSize > 1) {
            appToolbar.setNavigationIcon(R.drawable.ic_back_button)
            drawerLayout.closeDrawer(Gravity.LEFT)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            setBottomNavVisible(false)
        } else {
            appToolbar.setNavigationIcon(R.drawable.ic_mainnav_button)
            drawerLayout.closeDrawer(Gravity.LEFT)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            setBottomNavVisible(true)
        }
    }

    /**
     * Shows the import and export drawer items only while the podcast list is shown
     */
    inner class DrawerMenuListener : DrawerLayout.SimpleDrawerListener() {
        /**
         * This runs on every opening. On the podcast page every item is shown again. On other
         * pages only import and export are hidden, so they stay hidden until the drawer next opens
         * on the podcast page.
         */
        override fun onDrawerOpened(drawerView: View) {
            val menu = navigationView.getMenu()

            if (contentController.currentPageView is PodcastView) {
                // Show every item
                for (index in 0 until menu.size()) {
                    val menuItem = menu.getItem(index)
                    menuItem.setVisible(true)
                }
            } else {
                menu.findItem(R.id.importPodcasts).setVisible(false)
                menu.findItem(R.id.exportPodcasts).setVisible(false)
            }
        }
    }

    /**
     * Shows the toolbar menu for a chosen podcast's episodes
     */
    fun showEpisodeMenu() {
        // clearMenu runs first so the episode menu replaces the current items.
        clearMenu()
        appToolbar.inflateMenu(R.menu.episode_menu)
    }

    /**
     * This is the same menu that init inflates, restored after other screens have replaced it.
     */
    fun showMainMenu() {
        clearMenu()
        appToolbar.inflateMenu(R.menu.menu_main)
    }

    /**
     * Used both by the drawer's search item and by the start_search_action event.
     */
    fun showSearchMenu() {
        clearMenu()
        appToolbar.inflateMenu(R.menu.search_menu)
    }
}
