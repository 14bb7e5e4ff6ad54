// Stand-in for the net.cachapa.expandablelayout library, which no registry serves: a layout that
// expands to show its content and collapses to nothing, animated, and reports each step.
package net.cachapa.expandablelayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Its height is its content's height times the expansion fraction (0 collapsed, 1 expanded).
 * Starts collapsed.
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The states passed to [OnExpansionUpdateListener]. */
    object State {
        const val COLLAPSED = 0
        const val COLLAPSING = 1
        const val EXPANDING = 2
        const val EXPANDED = 3
    }

    interface OnExpansionUpdateListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }

    /** Shapes the expand and collapse animations. */
    @set:JvmName("assignInterpolator")
    var interpolator: Interpolator = AccelerateDecelerateInterpolator()

    private var fraction = 0f
    private var state = State.COLLAPSED
    private var animator: ValueAnimator? = null
    private var listener: OnExpansionUpdateListener? = null

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener?) {
        this.listener = listener
    }

    fun expand() = setExpanded(true, true)

    fun collapse() = setExpanded(false, true)

    /** Opens or closes, animated or at once; a running animation stops where it is. */
    fun setExpanded(expand: Boolean, animate: Boolean) {
        val target = if (expand) 1f else 0f
        animator?.cancel()
        animator = null
        if (!animate) {
            update(target, if (expand) State.EXPANDED else State.COLLAPSED)
            return
        }
        animator = ValueAnimator.ofFloat(fraction, target).apply {
            duration = 300L
            interpolator = this@ExpandableLayout.interpolator
            addUpdateListener { update(it.animatedValue as Float, if (expand) State.EXPANDING else State.COLLAPSING) }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false
                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled) update(target, if (expand) State.EXPANDED else State.COLLAPSED)
                }
            })
            start()
        }
    }

    private fun update(newFraction: Float, newState: Int) {
        fraction = newFraction
        state = newState
        requestLayout()
        listener?.onExpansionUpdate(fraction, state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredHeight * fraction).roundToInt())
    }
}
