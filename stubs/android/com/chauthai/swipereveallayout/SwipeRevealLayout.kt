// Stand-in for the com.chauthai.swipereveallayout library, which no registry serves: a row whose
// main view (its last child) slides left under the finger to reveal the view behind it (its first
// child, kept at the right edge).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Reads nothing from attrs, and only slides the last child left over a first child pinned to the
 * right edge. It has no open(). The library's SwipeRevealLayout takes its drag edge and mode from
 * XML attributes and offers open(animation) besides close.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false

    private val mainView: View? get() = if (childCount > 1) getChildAt(childCount - 1) else null
    private val revealWidth: Int get() = if (childCount > 1) getChildAt(0).width else 0

    /** True while the view behind is shown (fully or partly). */
    val isOpened: Boolean get() = (mainView?.translationX ?: 0f) != 0f

    /** Slides the main view back over the view behind. */
    fun close(animation: Boolean) = settle(0f, animation)

    private fun settle(translation: Float, animate: Boolean) {
        val main = mainView ?: return
        main.animate().cancel()
        if (animate) main.animate().translationX(translation).setDuration(200L).start() else main.translationX = translation
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            val behind = getChildAt(0)
            behind.layout(width - behind.measuredWidth, behind.top, width, behind.top + behind.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                startTranslation = mainView?.translationX ?: 0f
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(event.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val main = mainView ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startTranslation = main.translationX
            }
            MotionEvent.ACTION_MOVE -> {
                main.translationX = (startTranslation + event.x - downX).coerceIn(-revealWidth.toFloat(), 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                settle(if (-main.translationX > revealWidth / 2f) -revealWidth.toFloat() else 0f, true)
            }
        }
        return true
    }
}
