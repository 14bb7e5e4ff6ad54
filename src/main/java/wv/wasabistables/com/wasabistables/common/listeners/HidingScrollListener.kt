package wv.wasabistables.com.wasabistables.common.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Watches a list's scrolling, for bars that hide while the user reads down and for paging:
 * [onHide] after scrolling down more than [HIDE_THRESHOLD] px, [onShow] after scrolling back up as
 * far or reaching the top, [onMoved] with the distance scrolled since the direction last changed,
 * and [onLoadMore] once the last item comes within [VISIBLE_THRESHOLD] items while scrolling down.
 * [onLoadMore] is not called again until the list has grown (or was emptied and refilled).
 */
abstract class HidingScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    companion object {
        const val HIDE_THRESHOLD = 20
        const val VISIBLE_THRESHOLD = 3
    }

    private var mScrolledDistance = 0
    private var mControlsVisible = true
    private var mLoading = false
    private var mPreviousTotal = 0

    abstract fun onLoadMore()
    abstract fun onShow()
    abstract fun onHide()
    abstract fun onMoved(distance: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy != 0 && (dy > 0) != (mScrolledDistance > 0)) mScrolledDistance = 0
        mScrolledDistance += dy
        onMoved(mScrolledDistance)
        if (mControlsVisible && mScrolledDistance > HIDE_THRESHOLD) {
            mControlsVisible = false
            onHide()
        } else if (!mControlsVisible &&
            (mScrolledDistance < -HIDE_THRESHOLD || layoutManager.findFirstVisibleItemPosition() == 0)
        ) {
            mControlsVisible = true
            onShow()
        }

        val total = layoutManager.itemCount
        if (total < mPreviousTotal || (mLoading && total > mPreviousTotal)) {
            mLoading = false
            mPreviousTotal = total
        }
        if (!mLoading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= total - VISIBLE_THRESHOLD) {
            mLoading = true
            onLoadMore()
        }
    }
}
