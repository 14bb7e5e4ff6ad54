package wv.wasabistables.com.wasabistables.flow.main.maintabs.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be switched off. While [isSwipeLocked] is true, touches don't move
 * the pages: they change only when the code sets currentItem (MainTabFragment's bottom
 * navigation).
 */
class LockableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    var isSwipeLocked: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !isSwipeLocked && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !isSwipeLocked && super.onTouchEvent(ev)
}
