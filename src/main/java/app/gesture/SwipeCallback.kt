/*
 * Lets ItemTouchHelper move and draw only one child view of each item, the one found by viewId,
 * instead of the whole item view. Drawing, selection and clearing each look up that view and pass
 * it to the default UI util. The rest of the item view therefore stays in place while the
 * foreground view slides. When a swipe completes, the holder, the direction and its adapter
 * position go to OnSwipeListener. Every holder must be an ItemHolder whose findView(viewId) gives
 * a non-null View, or the casts throw.
 */
package app.gesture

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.torveno.kotlin.utils.ui.ItemHolder

/**
 * Swipe callback for RecyclerViews that draws and clears only the given foreground view of each holder
 *
 */
class SwipeCallback(dragDirs: Int, swipeDirs: Int, private val viewId: Int, private val listener: OnSwipeListener) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * OnSwipeListener that will be called on swiping
     */
    interface OnSwipeListener {
        /**
         * adapterPosition can be RecyclerView.NO_POSITION (-1) if the holder's data changed before
         * the swipe ended.
         */
        fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int, adapterPosition: Int)
    }

    /**
     * Returning true tells ItemTouchHelper the move was accepted; no adapter change is made here.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The listener receives the holder, the direction and the adapter position read from the holder at swipe
        // time.
        listener.onSwiped(viewHolder, direction, viewHolder.adapterPosition)
    }

    /**
     * The default util applies dX and dY as a translation of the foreground view only, so dX =
     * -120 shifts it 120 px left.
     */
    override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onChildDrawOver(canvas: Canvas, recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                                      actionState: Int, isCurrentlyActive: Boolean) {
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * viewHolder is null when the selection ends, so nothing is selected in that case.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if(viewHolder != null) {
            val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView)
        }
    }

    /**
     * Resets the foreground view after a swipe or drag ends, so a recycled holder does not keep
     * the old offset.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val foregroundView = (viewHolder as ItemHolder).findView(viewId) as View
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView)
    }
}
