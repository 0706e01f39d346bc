/*
 * Runs a podcast search screen. It tints the toolbar's search item white and wires its SearchView
 * so that submitted text, and any change of two or more characters, calls search. Results are
 * shown in a RecyclerView. search fetches from AppleSearchRepository on an IO coroutine and posts
 * the results to the main thread, building the adapter on the first response and updating it on
 * later ones. The isSearching, queuedQuery and lastQuery fields let one request run at a time. A
 * query that arrives meanwhile replaces any earlier queued one and runs when the current request
 * ends.
 */
package com.torveno.dailypodcast.search

import android.graphics.PorterDuff
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.SearchView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torveno.logging.Logger

import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.data.models.AppleSearchItem
import com.torveno.dailypodcast.searchscreen.api.AppleSearchRepository
import com.torveno.kotlin.utils.ui.ViewUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchController : BaseController() {

    val searchApi = AppleSearchRepository()
    var isSearching = false
    var queuedQuery: String? = null
    var lastQuery: String? = null
    var resultsAdapter: SearchAdapter? = null

    override fun getLayoutId(): Int
        = R.layout.recycler_view

    /**
     * Resolved on first read and then cached, so it must first be read after the view exists, or
     * the !! throws.
     */
    val recyclerView: RecyclerView by lazy {
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        getMainView().setTitleRes(R.string.search)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        val searchItem = getMainView().getToolbarMenu().findItem(R.id.search)
        if (searchItem != null) {
            searchItem.icon?.let { icon ->
                icon.mutate()
                icon.setColorFilter(activity!!.resources.getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP)
            }

            if (searchItem.actionView is SearchView) {
                val searchView: SearchView = searchItem.actionView as SearchView

                // Treats the SearchView's first child as the bar holding its icons and tints each
                // AppCompatImageView inside it.
                val searchBar = searchView.getChildAt(0) as ViewGroup
                ViewUtils.forEachOfType(searchBar, AppCompatImageView::class.java) {view ->
                    if (view is ImageView) {
                        view.setColorFilter(activity!!.resources.getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                // Keeps the text field expanded instead of collapsing it to an icon.
                searchView.setIconifiedByDefault(false)
                searchView.setOnCloseListener(SearchCloseListener(searchView, this, searchItem, view))
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Skips a submit that repeats the query that last started a request;
                        // returning false lets the SearchView also handle the submit itself.
                        if (query != lastQuery) {
                            search(query)
                        }
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // For example, "a" is ignored and "ab" starts a search; returning true
                        // marks the change as handled.
                        if (newText.length > 1) {
                            search(newText)
                        }
                        return true
                    }

                })

                view.viewTreeObserver.addOnGlobalLayoutListener(FocusOnLayoutListener(view, this, searchItem, view))
                searchView.requestFocus()
            }
        }

    }

    // Only one search runs at a time; a query arriving meanwhile is queued and run afterwards.
    fun search(query: String) {
        Logger.debug("Searching for " + query)
        // For example, with "ab" in flight, "abc" then "abcd" arrive: queuedQuery ends as "abcd",
        // and "abc" never runs.
        if (isSearching) {
            queuedQuery = query
            Logger.debug("Already Searching. Queuing $queuedQuery")
        } else {
            lastQuery = query
            isSearching = true
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val results = searchApi.searchPodcasts(query).await()
                    var items = results.results
                    // A null result list becomes an empty list, so the adapter always receives a
                    // list.
                    if (items == null) {
                        items = ArrayList()
                    }
                   // The first response creates the adapter and attaches it on the main thread;
                   // later responses swap its items there.
                   if (resultsAdapter == null) {
                       resultsAdapter = SearchAdapter(items as ArrayList<AppleSearchItem>)
                       GlobalScope.launch(Dispatchers.Main) {
                          recyclerView.setAdapter(resultsAdapter)

                       }
                   } else {
                       GlobalScope.launch(Dispatchers.Main) {
                           resultsAdapter?.updateItems(items as ArrayList<AppleSearchItem>)
                       }
                   }
                    // Cleared before runQueuedQuery so the queued search starts at once instead of
                    // being queued again.
                    isSearching = false
                    runQueuedQuery()
                } catch (e: Exception) {
                    isSearching = false
                    Logger.error("Problems Searching Apple", e)
                    runQueuedQuery()
                }

            }
        }
    }

    private fun runQueuedQuery() {
        queuedQuery?.let {
            Logger.debug("Starting Queued search")
            // A queued query equal to the last one started is dropped; either way the queue is
            // emptied.
            if (it != lastQuery) {
                search(it)
            }
            queuedQuery = null
        }
    }

    class SearchCloseListener(
        private val searchView: SearchView,
        private val controller: SearchController,
        item: MenuItem,
        rootView: View): SearchView.OnCloseListener {
        override fun onClose(): Boolean {
            // Collapses the view to its icon and hides the keyboard; returning false lets the
            // SearchView run its default close handling.
            searchView.isIconified = true
            ViewUtils.hideKeyboard(controller.activity!!)
            return false
        }
    }

    // Shows the keyboard once the view has been measured.
    class FocusOnLayoutListener(
        private val view: View,
        private val controller: SearchController,
        item: MenuItem,
        rootView: View):  ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Waits for a nonzero size, then removes itself so the keyboard is shown only once.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                ViewUtils.showKeyboard(controller.router.activity!!, controller.activity!!.getCurrentFocus())
            }
        }
    }

}
