/*
 * Reports taps and long presses on RecyclerView items to an OnItemClickListener with the item's
 * adapter position, but steps aside when the touch lands on a view inside the item that has its
 * own click listener. onInterceptTouchEvent first checks DOWN and UP events against such clickable
 * views. Only if none is hit is the event passed to the GestureDetector built in init. A completed
 * tap is reported from onInterceptTouchEvent, while long presses arrive through the detector's
 * onLongPress callback.
 */
package app.gesture

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val listener: OnItemClickListener?) :
    RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    init {
        // onSingleTapUp returns true so that gestureDetector.onTouchEvent returns true on the UP
        // of a tap, which is what triggers onItemClick in onInterceptTouchEvent.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // The item is looked up again at the press point, because the long press fires
                // from the detector's timer rather than from onInterceptTouchEvent.
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
                }
            }
        })
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        val action = e.action
        // A DOWN or UP that lands on a clickable subview returns before the detector sees it, so
        // that subview handles the click alone.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Only direct children of the item are checked, comparing raw screen coordinates with
            // each child's global visible rect; a button at (0,100)-(200,150) contains a touch at
            // rawX 50, rawY 120.
            if (child is ViewGroup) {
                val childRect = Rect()
                val childCount = child.childCount
                for (i in 0 until childCount) {
                    val grandChild = child.getChildAt(i)
                    grandChild.getGlobalVisibleRect(childRect)
                    if (childRect.contains(e.rawX.toInt(), e.rawY.toInt())) {
                        if (grandChild.hasOnClickListeners()) {
                            return false
                        }
                    }
                }
            } else if (child != null) {
                if (child.hasOnClickListeners()) {
                    return false
                }
            }
        }
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child))
        }
        // Always returning false means the RecyclerView never hands the gesture to onTouchEvent
        // and keeps handling scrolling itself.
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}
}
