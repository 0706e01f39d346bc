/*
 * Shows a mutable list in a RecyclerView, inflating one layout per row and letting subclasses bind
 * rows through View.bind or bindItem. Whole-list changes go through the items setter, which
 * redraws everything, or submitList, which diffs old against new and dispatches finer updates
 * before storing a copy. addItem and removeItem change one position and notify only it.
 */
package com.torveno.kotlin.utils.ui.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torveno.kotlin.utils.ui.ItemHolder
import app.crash.ViewUtilsKt

abstract class DiffListAdapter<ITEM>(private val layoutResId: Int) : RecyclerView.Adapter<ItemHolder>() {

    var items: ArrayList<ITEM> = ArrayList()
        /**
         * The JVM name keeps this setter from clashing with setItems, which would otherwise
         * compile to the same signature.
         */
        @JvmName("replaceItems") set(values) {
            field = values
            notifyDataSetChanged()
        }

    fun setItems(values: ArrayList<ITEM>) {
        items = values
    }

    override fun getItemCount() = items.size

    protected open fun View.bind(item: ITEM, holder: ItemHolder) = bindItem(item, holder)

    protected open fun View.bindItem(item: ITEM, holder: ItemHolder) {}

    protected open fun onItemViewCreated(itemView: View) {
    }

    final override fun onViewRecycled(holder: ItemHolder) {
        super.onViewRecycled(holder)
        // Recycled views get the same setup hook as newly created ones.
        onItemViewCreated(holder.itemView)
    }

    protected open fun onItemClick(itemView: View, position: Int) {
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.itemView.bind(items[position], holder)
    }

    fun addItem(item: ITEM) {
        items.add(item).also {
            // The new item is last, so with three items after the add, position 2 is reported.
            notifyItemInserted(items.size - 1)
        }
    }

    @SuppressWarnings("unchecked")
    fun submitList(values: List<ITEM>) {

        val diffUtilCallback = ItemDiffCallback(items, values)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        diffResult.dispatchUpdatesTo(this)

        // The list is copied, so any List may be passed.
        items = ArrayList(values)
    }

    open fun onViewHolderCreated(view: View, viewHolder: ItemHolder) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = ViewUtilsKt.inflate(parent, layoutResId)
        val holder = ItemHolder(view)

        view.setOnClickListener {
            // The position is read at click time so that moves are reflected; NO_POSITION means
            // the holder has no current place, and the click is dropped.
            val position = holder.adapterPosition

            if (position != RecyclerView.NO_POSITION) {
                onItemClick(view, position)
            }
        }

        onItemViewCreated(view)
        onViewHolderCreated(view, holder)

        return holder
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }
}
