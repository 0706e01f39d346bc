/*
 * Shows the saved podcasts in a swipeable list and turns taps, swipes, menu picks and dialog
 * buttons into repository writes, event bus posts and helper calls. Repositories, podcast helpers
 * and the event bus come from module holders filled in the init block, so they are ready before
 * any view callback runs. Loading is handed to the view model, which answers through
 * onPodcastsLoaded, and that callback creates or refills the adapter. Database, network and file
 * work runs in IO coroutines that hop back to Main for adapter and snackbar updates, while the
 * adapter is changed first for swipes and undo.
 */
package com.torveno.dailypodcast.podcasts.views

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import shared.lib.android.utils.MessageUtils
import app.event.AppEvent
import app.event.Event
import app.event.EventListener
import app.files.DocumentPathResolver
import app.gesture.RecyclerTouchListener
import app.gesture.SwipeCallback
import com.torveno.logging.Logger
import com.google.android.material.snackbar.Snackbar
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.PodcastConstants
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseView
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.podcasts.adapter.PodcastListAdapter
import com.torveno.dailypodcast.podcastparser.PodcastParser
import com.torveno.dailypodcast.podcastparser.RssParser
import com.torveno.dailypodcast.podcasts.PodcastViewModel
import com.torveno.dailypodcast.podcasts.PodcastsCallback
import com.torveno.kotlin.utils.ui.ItemHolder
import space.traversal.kapsule.Kapsule
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Screen class that takes part in four flows at once: row touches, row swipes, view model load
 * results and event bus messages, plus coroutine launching through its own scope.
 */
class PodcastView : BaseView(), RecyclerTouchListener.OnItemClickListener, SwipeCallback.OnSwipeListener,
    PodcastsCallback, EventListener, CoroutineScope {
    lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first onPodcastsLoaded, so every use before that goes through a safe
     * call and quietly does nothing.
     */
    private var podcastAdapter: PodcastListAdapter? = null
    lateinit var podcastViewModel: PodcastViewModel
    /**
     * Two-digit month, day and year joined by hyphens, with a fixed locale so digits do not depend
     * on device settings; used as the export folder name, so all exports made on the same day
     * share one folder.
     */
    private val dateFormat = SimpleDateFormat("MM-dd-yy", Locale.US)
    /**
     * Each holder is filled from its module in init; the delegated properties below only resolve
     * when first read.
     */
    private val appComponent = Kapsule<AppComponent>()
    private val utilsComponentHolder = Kapsule<UtilsComponent>()
    val localPodcastRepository by appComponent.required { podcastRepository }
    val localEpisodeRepository by appComponent.required { episodeRepository }
    val podcastUtils by utilsComponentHolder.required { podcastUtils }
    private val eventBusComponent = Kapsule<EventBusComponent>()
    val eventBus by eventBusComponent.required { eventBus }

    /**
     * Runs at construction, before onViewCreated, so the repositories, helpers and event bus
     * delegates can resolve on first use.
     */
    init {
        appComponent.inject(PodcastApp.databaseModule)
        utilsComponentHolder.inject(PodcastApp.utilsModule)
        eventBusComponent.inject(PodcastApp.playerModule)
    }

    override fun getLayoutId(): Int {
        return R.layout.recycler_view
    }

    /**
     * Order matters: the list and its touch handlers must exist before the view model is created
     * and the presenter attached, because both can lead to onPodcastsLoaded, which sets the
     * adapter on recyclerView.
     */
    public override fun onViewCreated(createdView: View) {
        super.onViewCreated(createdView)
        recyclerView = createdView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val groupDividerItemDecoration =
            DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        groupDividerItemDecoration.setDrawable(activity.getDrawable(R.drawable.white_line))
        recyclerView.addItemDecoration(groupDividerItemDecoration)
        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, recyclerView, this))
        // No drag directions and only left swipes; swipes reach onSwiped, and R.id.foreground_view
        // is the part of the row passed to SwipeCallback.
        val swipeCallback = SwipeCallback(0, ItemTouchHelper.LEFT, R.id.foreground_view, this)
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        podcastViewModel = PodcastViewModel(this)
        presenter.attach(this)
    }

    /**
     * Tapping a row posts an episode request for that podcast on the bus for whoever shows
     * episodes.
     */
    override fun onItemClick(view: View, position: Int) {
        val appEvent = Event(
            "com.torveno.dailypodcast.podcast_event",
            "com.torveno.dailypodcast.episode_action"
        )
        // Identify so we don't hear our own events
        appEvent.setTag(PodcastView::class.java.name)
        // With no adapter yet the event is still posted, just without a podcast value.
        podcastAdapter?.let { appEvent.putValue("com.torveno.dailypodcast.podcast", it.items[position]) }
        eventBus.postEvent(appEvent)
    }

    override fun onItemLongClick(view: View, position: Int) {

    }

    /**
     * Removes the podcast from the list right away, deletes it from the database in the background
     * and offers a long snackbar that can put it back at the same index.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        Logger.log("onSwiped: position=$position")
        // Rows from other adapters are ignored, so only this list's holders are handled.
        if (viewHolder is ItemHolder) { // Handle only self adapter
            val adapter = podcastAdapter
            if (adapter != null) {
                val name = adapter.items[position].title
                Logger.log("name=" + name + " position=" + position)
                // backup of removed item for undo purpose
                val deletedItem = adapter.items[position]
                Logger.log("deletedItem=" + deletedItem + " deletedIndex=" + position)
                // show snackbar with Undo option
                podcastAdapter?.removeItem(position)
                Logger.log("removing view at $position")
                // The delete is not tied to this view's job, so it still finishes if the screen
                // goes away.
                GlobalScope.launch(Dispatchers.IO) {
                    localPodcastRepository.deleteItem(deletedItem)
                }
                val snackbar =
                    Snackbar.make(recyclerView, name + " " + activity.getString(com.torveno.dailypodcast.R.string.removed), Snackbar.LENGTH_LONG)
                snackbar.setAction(
                    activity.getString(com.torveno.dailypodcast.R.string.undo),
                    UndoDeleteClickListener(deletedItem, position)
                )
                snackbar.setActionTextColor(Color.YELLOW)
                snackbar.show()
            }
        }
    }

    public override fun onStart() {
        job.cancel()
        super.onStart()
    }

    /**
     * Main plus the supervisor job, so a failure in one child launched on this scope does not
     * cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Event Bus
     */
    override fun onEvent(event: AppEvent) {
        // Only concrete Event objects carry the tag, type and action read below.
        if (event !is Event) {
            return
        }
        // If it was us that posted it, we don't care
        if (PodcastView::class.java.name == event.getTag()) {
            return
        }
        // Position updates are left out of the log, while every other event handled here is
        // logged.
        if (event.getAction() != "com.torveno.dailypodcast.podcast_position_action") {
            Logger.log("onEvent $event")
        }
        // Only a podcast-added action of the podcast event type causes a reload; all other types
        // and actions are ignored.
        when (event.getEventType()) {
            "com.torveno.dailypodcast.podcast_event" -> when (event.getAction()) {
                "com.torveno.dailypodcast.podcast_added_action" ->                     // Podcast added
                    podcastViewModel.loadPodcasts()
            }
            else -> {}
        }
    }

    /**
     * Event Bus Cont
     */
    override fun activate() {
        eventBus.addListener(this)
    }

    override fun deactivate() {
        eventBus.removeListener(this)
    }

    /**
     * The first call builds the adapter and binds it to the list; later calls reuse it and only
     * swap the items, keeping the same adapter instance.
     */
    override fun onPodcastsLoaded(podcasts: ArrayList<Podcast>) {
        if (podcastAdapter == null) {
            podcastAdapter = PodcastListAdapter(podcasts)
            recyclerView.adapter = podcastAdapter
        } else {
            Logger.log("updatePodcasts " + podcasts.size)
            podcastAdapter?.setItems(podcasts)
        }
    }

    /**
     * Returns false for every item, including handled ones.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            R.id.search -> startSearch()
            R.id.add -> showAddPodcastDialog()
            // The play item is disabled after one tap, while the separate latest-podcasts item
            // stays usable.
            R.id.play -> {
                menuItem.setEnabled(false)
                playLatestPodcasts()
            }
            R.id.playLastestPodcasts -> playLatestPodcasts()
            R.id.refreshEpisodes -> refreshEpisodes()
        }
        return false
    }

    fun startSearch() {
        val appEvent = Event(
            "com.torveno.dailypodcast.search_type",
            "com.torveno.dailypodcast.start_search_action"
        )
        eventBus.postEvent(appEvent)
    }

    /**
     * Handled items return true; anything else returns false.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.importPodcasts -> {
                pickImportFile()
                return true
            }
            R.id.deleteDatabase -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(com.torveno.dailypodcast.R.string.deleteQuestion)
                    .setPositiveButton(com.torveno.dailypodcast.R.string.ok) { dialog, which ->
                        GlobalScope.launch(Dispatchers.IO) {
                            localPodcastRepository.deleteAll()
                            localEpisodeRepository.deleteAll()
                            launch(Dispatchers.Main) {
                                podcastAdapter?.setItems(ArrayList<Podcast>())
                                MessageUtils.showSnackbar(
                                    recyclerView,
                                    activity.getString(com.torveno.dailypodcast.R.string.podcastsDeleted),
                                    "",
                                    null
                                )
                            }
                        }
                    }.setNegativeButton(com.torveno.dailypodcast.R.string.cancel, NoopDialogClickListener)
                builder.show()
                return true
            }
            R.id.refreshEpisodes -> {
                podcastUtils.refreshAllEpisodes()
                return true
            }
            R.id.exportPodcasts -> {
                exportPodcasts()
                return true
            }
            else -> return false
        }
    }

    /**
     * Takes either the file picked for import or a folder holding one, adds each parsed podcast to
     * the database, then reloads the list on Main and refreshes episodes.
     */
    private fun importPodcasts(file: File) {
        // Shadowing parameter so a folder can be swapped for the file inside it.
        var file = file
        if (!file.exists()) {
            Logger.error("Could not import because director $file does not exist")
            MessageUtils.showSnackbar(
                recyclerView,
                activity.getString(com.torveno.dailypodcast.R.string.podcast_import_error),
                "",
                null
            )
            return
        }
        if (file.isDirectory) {
            // Same file name that exportPodcasts writes, so a chosen export folder can be imported
            // directly.
            file = File(file, "podcasts.xml")
        }
        GlobalScope.launch(Dispatchers.IO) {
            val podcasts = PodcastParser.readPodcastList(file)
            // The try covers adding, reloading and refreshing; a null list from the parser skips
            // all three.
            try {
                podcasts?.let {
                    for (podcast in podcasts) {
                        Logger.log("Adding Podcast " + podcast.title + " with " + podcast.episodes.size + " episodes")
                        // The id returned by the repository is written back onto each podcast, and
                        // a null result fails the non-null assertion, which the catch below logs.
                        podcast.id = localPodcastRepository.addItem(podcast)!!
                    }
                    launch(Dispatchers.Main) {
                        podcastViewModel.loadPodcasts()
                    }
                    // Called after the reload is queued, from the IO coroutine.
                    podcastUtils.refreshAllEpisodes()
                }
            } catch (e: Exception) {
                Logger.log("Problems loading podcasts", e)
            }
        }
    }

    private fun showAddPodcastDialog() {
        val addView = LayoutInflater.from(activity)
            .inflate(com.torveno.dailypodcast.R.layout.newpodcast, null)
        val podcastUrl = addView.findViewById<TextView>(com.torveno.dailypodcast.R.id.PodcastURL)
        podcastUrl.movementMethod = ScrollingMovementMethod()
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(com.torveno.dailypodcast.R.string.addPodcastTitle)
            .setView(addView)
            .setPositiveButton(com.torveno.dailypodcast.R.string.add, AddPodcastClickListener(addView))
            .setNegativeButton(com.torveno.dailypodcast.R.string.cancel, EmptyDialogClickListener)
        builder.show()
    }

    /**
     * Checks both dialog fields, then fetches the feed and saves the podcast and its episodes off
     * the main thread before appending it to the list.
     */
    inner class AddPodcastClickListener(private val addView: View) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val podcastName = addView.findViewById<TextView>(com.torveno.dailypodcast.R.id.podcastName)
            // An empty name stops here with a snackbar, before the URL is read.
            if (podcastName.text == null || podcastName.text.isEmpty()) {
                val error = activity.getString(com.torveno.dailypodcast.R.string.podcastnameError)
                MessageUtils.showSnackbar(view!!, error, activity.getString(com.torveno.dailypodcast.R.string.podcastnameError), null)
                return
            }
            val urlView = addView.findViewById<TextView>(com.torveno.dailypodcast.R.id.PodcastURL)
            if (urlView.text != null && urlView.text.isNotEmpty()) {
                val text = urlView.text.toString()
                var path: String
                path = if (!text.startsWith("http://") && !text.startsWith("https://")) {
                    "http://$text"
                } else text
                // A null result from fetchPodcast skips saving and the list update, with no
                // message shown.
                GlobalScope.launch(Dispatchers.IO) {
                    val podcast = PodcastParser.fetchPodcast(URL(path))
                    podcast?.let {
                        val podcastId = localPodcastRepository.addItem(it)
                        for (episode in podcast.episodes) {
                            Logger.log("addPodcast episode " + episode.title + " ")
                            // Each episode is linked to the id returned for the new podcast before
                            // it is saved.
                            episode.podcastId = podcastId
                            localEpisodeRepository.addItem(episode)
                        }
                        launch(Dispatchers.Main) {
                            podcastAdapter?.addItem(it)
                        }
                    }

                }
            } else {
                val error = activity.getString(com.torveno.dailypodcast.R.string.podcastURLError)
                MessageUtils.showSnackbar(view!!, error, activity.getString(com.torveno.dailypodcast.R.string.podcastURLError), null)
            }
        }
    }

    /**
     * Holds the removed podcast and its former index; a click puts it back in the adapter and adds
     * it to the repository again.
     */
    inner class UndoDeleteClickListener(private val podcast: Podcast, private val position: Int) :
        View.OnClickListener {
        override fun onClick(view: View) {
            podcastAdapter?.insertPodcast(podcast, position)
            GlobalScope.launch(Dispatchers.IO) {
                Logger.log("onSwiped adding back in deleted podcast " + podcast.title + " ")
                localPodcastRepository.addItem(podcast)
            }
        }
    }

    /**
     * Close the dialog without doing anything; one serves the add-podcast dialog, the other the
     * delete confirmation.
     */
    object EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    object NoopDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    /**
     * Writes every podcast with its episodes as XML to podcasts.xml in a dated folder under the
     * podcast path, showing an error snackbar if the path cannot be created.
     */
    private fun exportPodcasts() {
        val exportPath = PodcastConstants.PODCAST_PATH+ "export/" + dateFormat.format(Date())
        if (MessageUtils.canCreate(exportPath)) {
            val exportDiretory = File(exportPath)
            // mkdirs creates the export folder and the podcasts root too, as a new user has neither.
            if (exportDiretory.exists() || exportDiretory.mkdirs()) {
                GlobalScope.launch(Dispatchers.IO) {
                    val podcasts = localPodcastRepository.getItems()
                    for (podcast in podcasts) {
                        // Episodes are loaded per podcast id and appended to each podcast's list
                        // before conversion, so the XML includes them.
                        podcast.episodes.addAll(localEpisodeRepository.getEpisodesByPodcast(podcast.id))
                    }
                    val xml = RssParser.instance.toXml(podcasts)
                    val exportFile = File(exportPath, "podcasts.xml")
                    // An existing file from an earlier export the same day is kept, and the writer
                    // then overwrites its contents.
                    exportFile.createNewFile()
                    exportFile.bufferedWriter().use { out -> out.write(xml) }
                    launch(Dispatchers.Main) {
                        // The success snackbar runs on Main, after the file write has returned.
                        MessageUtils.showSnackbar(view!!, activity.getString(com.torveno.dailypodcast.R.string.exported), null, null)
                    }
                }
            } else {
                MessageUtils.showSnackbar(
                    view!!,
                    activity.getString(com.torveno.dailypodcast.R.string.podcast_export_error),
                    null,
                    null
                )
            }
        } else {
            MessageUtils.showSnackbar(
                view!!,
                activity.getString(com.torveno.dailypodcast.R.string.podcast_export_error),
                null,
                null
            )
        }
    }

    private fun playLatestPodcasts() {
        podcastUtils.playLatestPodcasts(activity)
    }

    /**
     * The snackbar is shown first, then the refresh starts.
     */
    private fun refreshEpisodes() {
        MessageUtils.showSnackbar(view!!, activity.getString(com.torveno.dailypodcast.R.string.refreshing))
        podcastUtils.refreshAllEpisodes()
    }

    companion object {
        /**
         * Request code sent with the picker intent and checked again in onActivityResult.
         */
        private var importRequestCode = 100
    }

    /**
     * Opens the system content picker limited to openable XML documents; the picked URI comes back
     * through onActivityResult.
     */
    private fun pickImportFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/xml"
        activity.startActivityForResult(intent, importRequestCode)
    }

    /**
     * Results with other request codes are ignored, and a missing intent or URI does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == importRequestCode) {
            val resultUri = intent?.data
            resultUri?.let {
                // The content URI is turned into a file path so importPodcasts can treat it as a
                // File.
                val path = DocumentPathResolver.resolvePath(activity, resultUri)
                importPodcasts(File(path))
            }
        }
    }

    /**
     * Supervisor job that the coroutineContext of this scope is built on.
     */
    private val job = SupervisorJob()
}
