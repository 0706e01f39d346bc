package com.torveno.kotlin.utils.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * View Pager Adapter that takes LifeCycleInterface instances and creates the
 * view lifecycle based on that
 */
class LifecyclePagerAdapter(private val activity: Activity): PagerAdapter() {
    /**
     * Order matches pager positions. Only additions are supported, each followed by
     * notifyDataSetChanged.
     */
    private val items = ArrayList<LifecycleInterface>()
    private var currentItem: LifecycleInterface? = null
    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val newItem = items[position]
        // A non-null rootView marks an already-built item, so onAttach, createView and onViewCreated
        // are skipped and its view is only re-added.
        var view = newItem.rootView
        // Notify the item of its container before the view is created
        newItem.onAttachToContainer(container)
        // If rootView stays null after createView, this branch rebuilds the view on every
        // instantiate.
        if (view == null) {
            newItem.onAttach(activity)
            view = newItem.createView(inflater, container)
            newItem.onViewCreated(view)
        }
        container.addView(view)
        return newItem
    }

    override fun destroyItem(container: ViewGroup, position: Int, data: Any) {
        if (data is LifecycleInterface) {
            val view = data.rootView
            if (view != null) {
                // Only detaches the view. The item keeps it in rootView so a later instantiateItem
                // reuses it without recreating it.
                container.removeView(view)
            }
        }
    }

    fun addLifecycleInterface(lifecycleInterface: LifecycleInterface) {
        items.add(lifecycleInterface)
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, data: Any): Boolean {
        val lifecycle = data as? LifecycleInterface
        return lifecycle?.rootView == view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, data: Any) {
        // setPrimaryItem is called repeatedly for the same page. Returning early keeps
        // deactivate/activate from firing again.
        if (currentItem == data) {
            return
        }
        // The previous item is always deactivated before the next one is activated.
        currentItem?.deactivate()

        // Data that is not a LifecycleInterface leaves currentItem null, so nothing gets
        // activated.
        currentItem = data as? LifecycleInterface
        var next = currentItem
        if (next != null) {
            // If we pull from at leat 2 away, need to re-add the view
            val view = next.rootView
            if (view != null) {
                if (!ViewUtils.containsView(container, view)) {
                    container.addView(view)
                }
            }
            next.activate()
        }
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 until getCount().
     */
    fun getItem(position: Int): LifecycleInterface {
        return items.get(position)
    }
}
