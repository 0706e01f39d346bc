package com.torveno.kotlin.utils.ui

import android.util.SparseArray
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder for list rows that looks views up by id once and keeps them.
 */
class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    /** Null when the row has no view with this id. */
    fun findView(id: Int): View? {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            if (view != null) views.put(id, view)
        }
        return view
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = findView(id) as T

    fun setText(id: Int, text: CharSequence?) {
        (findView(id) as TextView).text = text
    }

    fun setChecked(id: Int, checked: Boolean) {
        (findView(id) as CompoundButton).isChecked = checked
    }

    fun isChecked(id: Int): Boolean = (findView(id) as CompoundButton).isChecked

    fun setOnClick(id: Int, listener: (View) -> Unit) {
        findView(id)?.setOnClickListener(ClickAdapter(listener))
    }
}
