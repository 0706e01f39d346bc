package com.torveno.kotlin.utils.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Interface that allows for more clear creation of a view from an object. Creation is split
 * into the base object creation and the View specific creation.
 *
 * The state is also used to determine if the view is active or not (using the view attached)
 */
interface LifecycleInterface {
    /**
     * Called when first attached to activity, allow caching to occur (such as setting up the data objects)
     */
    fun onAttach(activity: Activity) {

    }

    /**
     * Actually created the View for this
     */
    fun createView(inflater: LayoutInflater, container: ViewGroup): View

    /**
     * Called after the view is created. Allows for a binding to the view, special settings, etc
     */
    fun onViewCreated(createdView: View) {
        // Overriding onViewCreated skips bindView unless the override calls it itself.
        bindView(createdView)
    }

    /**
     * Called when the View is added to a container. This can happen after the view is created so apps will
     * be hitting this.
     */
    fun onAttachToContainer(container: ViewGroup) {

    }

    /**
     * Allow a binding to the view for items that are not stored with lazyLoad
     */
    fun bindView(view: View)

    /**
     * Default show/hide hooks, empty by default
     */
    fun defaultOnShow() {

    }

    fun defaultOnHide() {

    }

    fun show() {}

    /**
     * Maanged states, allow for multiple simple calls to be made without attention to order. These normally
     * check for null at their end,a nd handle any extra initialization and cascading
     */
    fun deactivate() {}
    /**
     * The pager adapter calls activate when an item becomes the primary page. It does not call it
     * again while that item stays primary.
     */
    fun activate()

    /**
     * Access to the View if needed
     */
    val rootView: View?
}
