package com.torveno.kotlin.utils.ui

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Various View utilities, turn keyboard visiblement on and off, tint drawbale and other utility like
 * functions
 */
object ViewUtils {
    /**
     * Tints a drawable by the passed in color resource
     */
    fun tintDrawable(context: Context, inputDrawable: Drawable, color: Int): Drawable {
        // The returned drawable may be a different object from inputDrawable, so callers should
        // use the return value.
        val drawable = DrawableCompat.wrap(inputDrawable)
        // color is a color resource id, resolved through the context, not an ARGB value.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color))
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * Looks for a View of the passed in class types by looking upwards `Kotlin style`
     */
    fun findViewOfTypeUpward(view: View, type: Class<*>): View? {
        // The search starts at the siblings of view, then widens one ancestor at a time. Subtrees
        // already searched are scanned again at each higher level.
        var parent = view.parent as? ViewGroup
        while (parent != null) {
            for(index in 0 until parent.childCount) {
                val newView = parent.getChildAt(index)
                // Only an exact class match counts; subclasses of type are not found. A matching
                // ViewGroup is returned before its children are searched.
                if (newView != null && newView.javaClass == type) {
                    return newView
                } else if (newView is ViewGroup) {
                    val childView = findViewOfType(newView, type)
                    if (childView != null) {
                        return childView
                    }
                }
            }
            parent = parent.parent as? ViewGroup
        }
        return null
    }

    /**
     * Looks for a View of the passed in class types using `Java` style loop
     */
    fun findViewOfType(parent: ViewGroup, type: Class<*>): View? {
        for(index in 0 until parent.childCount) {
            val newView = parent.getChildAt(index)
            if (newView != null && newView.javaClass == type) {
                return newView
            } else if (newView is ViewGroup) {
                val childView = findViewOfType(newView, type)
                if (childView != null) {
                    return childView
                }
            }
        }
        return null
    }

    /**
     * Hide the keyboard from the window (calls into the InputMethodService)
     */
    fun hideKeyboard(activity: Activity?) {
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Use the decor view to get the window token
            val view = it.window.decorView
            // Any view's window token works here. The decor view always has one while the window
            // is attached.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Show the Keyboard for the passed in view
     */
    fun showKeyboard(activity: Activity?, view: View?) {
        activity?.let {
            // Focus is requested first so the keyboard is shown for a focused view.
            view?.requestFocus()
            it.runOnUiThread(ShowKeyboardRunnable(it, view))
        }
    }

    /**
     * Simple sets the visibility -- makes a nice extension of View as well
     */
    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Allows for an operation to be passed in for a specific views within a ViewGroup. This is done
     * by the type of the view
     */
    fun <T> forEachOfType(parent: ViewGroup, type: Class<T>, operation: (View) -> Unit) {
        for(index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            // ViewGroups are only descended into and never passed to operation, unlike in
            // findViewOfType.
            if (child is ViewGroup) {
                forEachOfType(child, type, operation)
            } else {
                if (child.javaClass == type) {
                    operation.invoke(child)
                }
            }
        }
    }

    /**
     * Determines on a viewGroup if the view is attached as a child already. This is useful for when views
     * are reused (such as in a Pager) and re-added back to the parent frequently
     */
    fun containsView(viewGroup: ViewGroup, view: View): Boolean {
        // Only direct children are checked, not deeper descendants.
        return (0 until viewGroup.childCount).any { viewGroup.getChildAt(it) == view }
    }

}
