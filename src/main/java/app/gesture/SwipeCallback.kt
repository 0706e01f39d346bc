package app.gesture

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j
import com.torveno.kotlin.utils.ui.ItemHolder

/**
 * Swipe callback for RecyclerViews that draws and clears only the given foreground view of each holder
 *
 */
class SwipeCallback(dragDirs: Int, swipeDirs: Int, private val viewId: Int, private val listener: OnSwipeListener) : j.i(dragDirs, swipeDirs) {

    /**
     * OnSwipeListener that will be called on swiping
     */
    interface OnSwipeListener {
        fun onSwiped(viewHolder: RecyclerView.c0?, swipeDir: Int, adapterPosition: Int)
    }

    override fun b(recyclerView: RecyclerView, viewHolder: RecyclerView.c0, target: RecyclerView.c0): Boolean {
        return true
    }

    override fun b(viewHolder: RecyclerView.c0, direction: Int) {
        // The listener receives the holder, the direction and f() read from the holder at swipe
        // time.
        listener.onSwiped(viewHolder, direction, viewHolder.f())
    }

    override fun a(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.c0, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Every holder must be an ItemHolder containing a view with viewId; otherwise the casts
        // throw.
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        // Only the foreground view is passed on, not the whole item view, matching the class
        // description.
        j.f.d().b(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
    }

    override fun b(canvas: Canvas, recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.c0, dX: Float, dY: Float,
                                      actionState: Int, isCurrentlyActive: Boolean) {
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        j.f.d().a(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
    }

    override fun a(viewHolder: RecyclerView.c0?, actionState: Int) {
        // The holder can be null here, so no view is looked up in that case.
        if(viewHolder != null) {
            val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
            j.f.d().b(foregroundView)
        }
    }

    override fun a(recyclerView: RecyclerView, viewHolder: RecyclerView.c0) {
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        j.f.d().a(foregroundView)
    }
}
