/*
 * Shows one podcast's title, description and episode list, and turns row taps, play-button events
 * and menu choices into player events or background work. setPodcast has to run before the view is
 * bound, because onViewBound reads the podcast to fill the header and to build the
 * EpisodeViewModel. The view model reports back through onEpisodesLoaded, which fills the
 * RecyclerView. Download, delete and refresh run as coroutines on the main dispatcher under job,
 * which onViewDestroyed cancels and replaces.
 */
package com.torveno.dailypodcast.episodes

import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import shared.lib.android.utils.MessageUtils
import app.event.AppEvent
import app.event.Event
import app.event.EventBus
import app.event.EventListener
import app.gesture.RecyclerTouchListener
import com.torveno.kotlin.utils.ui.ViewUtils
import space.traversal.kapsule.Injects
import space.traversal.kapsule.Kapsule
import space.traversal.kapsule.inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * View for displaying episodes for a selected podcast
 */
class EpisodesController : BaseController(), Injects<AppComponent>, RecyclerTouchListener.OnItemClickListener,
  EpisodesCallback,
  EventListener, CoroutineScope {
  /**
   * Assigned in onViewBound; onEpisodesLoaded writes its adapter, so episodes must not arrive
   * before the view is bound.
   */
  lateinit var recyclerView: RecyclerView
  /**
   * Null until setPodcast is called; while null, the header stays empty and every menu action does
   * nothing.
   */
  private var podcast: Podcast? = null
  lateinit var episodeViewModel: EpisodeViewModel
  /**
   * Null until the first onEpisodesLoaded, so row taps before then are ignored by onItemClick.
   */
  private var adapter: EpisodeAdapter? = null

  /**
   * The getter reads job on every access, so coroutines launched after onViewDestroyed swaps the
   * job attach to the new one.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main + job
  private var job = Job()

  // Component holders; the delegates below resolve their values from the held components
  private val podcastUtilsHolder = Kapsule<UtilsComponent>()

  private val eventBusHolder = Kapsule<EventBusComponent>()

  /**
   * Both values are read through holders that init fills, so they are usable from any callback
   * after construction.
   */
  private val podcastUtils: PodcastUtils by podcastUtilsHolder.required { podcastUtils }
  private val eventBus: EventBus by eventBusHolder.required { eventBus }

  /**
   * Runs at construction: the main component goes to this controller, and the utils and player
   * modules go to their holders.
   */
  init {
    inject(PodcastApp.databaseModule)
    podcastUtilsHolder.inject(PodcastApp.utilsModule)
    eventBusHolder.inject(PodcastApp.playerModule)
  }

  fun setPodcast(podcast: Podcast) {
    this.podcast = podcast
  }

  override fun onViewBound(view: View) {
    super.onViewBound(view)
    podcast?.let {
      (view.findViewById<View>(R.id.podcastTitle) as TextView).text = it.title
      (view.findViewById<View>(R.id.podcastDescription) as TextView).text = it.description
      (view.findViewById<View>(R.id.podcastDescription) as TextView).movementMethod = ScrollingMovementMethod();
    }
    toolbar().setTitle(R.string.episodes)
    recyclerView = view.findViewById(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(context())
    val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL).apply {
      activity!!.getDrawable(R.drawable.white_line)?.let { setDrawable(it) }
    }
    recyclerView.addItemDecoration(itemDecorator)
    // Row taps and long presses are routed to onItemClick and onItemLongClick on this controller.
    recyclerView.addOnItemTouchListener(RecyclerTouchListener(router.activity!!, recyclerView, this))

    // Passing this lets the view model deliver lists through onEpisodesLoaded.
    episodeViewModel = EpisodeViewModel(podcast, this)
    // This registers on baseEventBus; onStart separately registers on the injected eventBus, so
    // onEvent can be reached from either bus.
    baseEventBus.addListener(this)
  }

  /**
   * The position indexes the adapter's items, and the tapped Episode is posted as the payload of a
   * play event.
   */
  override fun onItemClick(view: View, position: Int) {
    adapter?.let {
      eventBus.postEvent(Event("com.torveno.dailypodcast.play_podcasts_event",
        "com.torveno.dailypodcast.play_episodes_action", it.items[position]))
    }
  }

  override fun onItemLongClick(view: View, position: Int) {

  }

  /**
   * Only Event instances are handled; other AppEvent types and unmatched type and action pairs
   * fall through with no effect.
   */
  override fun onEvent(event: AppEvent) {
    when (event) {
      is Event -> {
        when {
          event.eventType == "com.torveno.dailypodcast.episode_type" &&
            event.action == "com.torveno.dailypodcast.refresh_episodes_action" -> {
            episodeViewModel.loadEpisodes()
          }
          // The payload is cast to Episode, so a PLAY_BUTTON event carrying any other payload
          // throws ClassCastException.
          event.eventType == "BUTTON_CLICKED" && event.action == "PLAY_BUTTON" -> {
            val episode = event.payload as Episode
            eventBus.postEvent(Event("com.torveno.dailypodcast.play_podcasts_event",
              "com.torveno.dailypodcast.play_episodes_action", episode))

          }
        }
      }
    }
  }

  override fun onStart() {
    eventBus.addListener(this)
  }

  override fun onViewDestroyed(view: View) {
    // This stops any download, delete or refresh coroutine still running for this controller; the
    // view bound next gets a new job.
    job.cancel()
    job = Job()
    super.onViewDestroyed(view)
  }

  /**
   * Each known id starts one action and unknown ids do nothing; the result is false in every case.
   */
  override fun onMenuItemClick(menuItem: MenuItem): Boolean {
    when (menuItem.itemId) {
      R.id.downloadAll -> {
        downloadEpisodes()
      }
      R.id.deleteDownloads -> {
        deleteEpisodes()
      }
      R.id.refresh -> {
        refreshEpisodes()
      }
      R.id.checkDownload -> {
        checkDownloads()
      }
    }
    return false
  }

  fun deleteEpisodes() {
    podcast?.let { pod ->
      MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.deleting))
      // Launched in this controller's scope, so removal stops if the view is destroyed first.
      launch {
        podcastUtils.removePodcastDownloads(pod)
      }
    }
  }

  fun downloadEpisodes() {
    podcast?.let { pod ->
      if (ViewUtils.findViewOfTypeUpward(view!!, CoordinatorLayout::class.java) != null) {
        MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.downloading))
      } else {
        MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.downloading))
      }
      launch {
        podcastUtils.downloadAllEpisodes(pod)
      }
    }
  }

  fun refreshEpisodes() {
    podcast?.let { pod ->
      if (ViewUtils.findViewOfTypeUpward(view!!, CoordinatorLayout::class.java) != null) {
        MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.refreshing))
      } else {
        MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.refreshing))
      }
      launch {
        podcastUtils.refreshEpisodes(pod)
      }
    }
  }

  fun checkDownloads() {
    podcast?.let { pod ->
      MessageUtils.showSnackbar(view!!, activity!!.getString(R.string.checkDownloads))
      // Called directly on the calling thread, not inside a coroutine.
      podcastUtils.checkDownloads(pod)
    }
  }

  /**
   * The first load builds the adapter, which needs podcast set. Later loads go through submitList.
   */
  override fun onEpisodesLoaded(episodeList: List<Episode>) {
    adapter?.let {
      it.submitList(episodeList)
    } ?: let {
      // The adapter constructor takes a non-null podcast, so this throws if setPodcast was never
      // called.
      adapter = EpisodeAdapter(podcast!!)
      adapter?.setItems(ArrayList(episodeList))
      recyclerView.adapter = adapter
    }
    // Runs after either path, so the whole list is redrawn on every load.
    adapter?.notifyDataSetChanged()
  }

  override fun getLayoutId(): Int {
    return R.layout.episodes_list
  }

}
