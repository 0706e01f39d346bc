/*
 * ViewPager whose paging can be switched off; when swiping is enabled, both touch callbacks defer
 * to ViewPager. When swiping is disabled, onInterceptTouchEvent claims a gesture once its
 * horizontal travel within the current event's history exceeds the touch slop, and onTouchEvent
 * then consumes moves, ups and cancels without paging. isDragging links the two methods and resets
 * on up or cancel.
 */
package com.torveno.kotlin.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that can support enabling/disabling of swipe.
 */
class CustomViewPager : ViewPager {
    private var enableSwiping: Boolean = false
    private var isDragging: Boolean = false
    /**
     * Touch slop in pixels from ViewConfiguration, the threshold for claiming a drag.
     */
    protected var mTouchSlop: Int = 0

    constructor(context: Context) : super(context) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Swiping starts enabled, overriding the field's false default.
     */
    init {
        enableSwiping = true
    }

    fun setEnableSwiping(enableSwiping: Boolean) {
        this.enableSwiping = enableSwiping
    }

    /**
     * Get the horizontal distance in pixels between the oldest historical
     * point of the event and its current position.
     */
    protected fun getHistoricalDeltaX(event: MotionEvent): Int {
        val historySize = event.historySize
        if (historySize < 1) {
            return 0
        }

        val firstX = event.getHistoricalX(0)
        val lastX = event.x
        // Only the oldest batched point is compared, so a history starting at x=100 with current
        // x=130 gives 30, and travel from earlier events is not counted.
        return Math.abs(Math.round(lastX - firstX))
    }

    /**
     * Proxy the interceptTouchEvent and swallow it instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (enableSwiping) {
            return super.onInterceptTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isDragging = false
                return false
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_SCROLL -> {
                if (isDragging) {
                    return true
                }

                val historicalDelta = getHistoricalDeltaX(ev)
                // The comparison is strict: with a slop of 16, a delta of 16 does not start a
                // drag.
                if (mTouchSlop < historicalDelta) {
                    isDragging = true
                    return true
                }

                return false
            }
            else ->
                // do nothing this way
                return false
        }
    }

    /**
     * Proxy the onTouchEvent and swallow it instead.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (enableSwiping) {
            return super.onTouchEvent(ev)
        }

        val action = ev.action
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isDragging = false
            return true
        }
        // ACTION_MASK strips the pointer index bits, so any move reports consumed, while other
        // actions such as DOWN return false.
        return action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_MOVE
    }

    protected fun setScrolling(scrolling: Boolean) {
        isDragging = scrolling
    }
}
