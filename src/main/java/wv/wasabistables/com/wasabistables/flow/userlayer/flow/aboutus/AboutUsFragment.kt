/*
 * Shows the About Us feed in a RecyclerView with pull-to-refresh. onViewCreated sets up the list,
 * creates the adapter, gives it the presenter so item actions can reach it, and asks the presenter
 * to load posts. Results come back through the AboutUsContract.View callbacks below. Photo
 * previews unlock screen rotation while open and restore portrait on dismiss. seeOurHorses hands a
 * result back to whoever started the host activity.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.stfalcon.frescoimageviewer.ImageViewer

import kotlinx.android.synthetic.main.fragment_about_us.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class AboutUsFragment : BaseMvpFragment<AboutUsContract.View, AboutUsPresenter>(), AboutUsContract.View, SwipeRefreshLayout.OnRefreshListener, ImageViewer.OnDismissListener {

    /**
     * Constructed with this fragment, so the presenter holds a reference to the view from the
     * start.
     */
    override var mPresenter: AboutUsPresenter = AboutUsPresenter(this)

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var manager: LinearLayoutManager
    private var adapter: AboutUsAdapter? = null

    companion object {
        var TAG: String = AboutUsFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeToRefresh?.setOnRefreshListener(this)
        manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        newsFeedRecyclerView.layoutManager = manager
        // Hides the keyboard on any touch and returns false, so the list still scrolls and its
        // items still get the event.
        newsFeedRecyclerView.setOnTouchListener { _, _ ->
            hideKeyboard()
            return@setOnTouchListener false
        }

        setupGeneralFeed()
    }

    private fun setupGeneralFeed() {
        setHasOptionsMenu(false)
        adapter = AboutUsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        newsFeedRecyclerView.adapter = adapter
        mPresenter.loadAboutUsPosts()
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
        val title = getString(R.string.about_us)
        setToolbarTitle(title)
    }

    /**
     * Pull-to-refresh only clears the spinners here; no new load is requested from the presenter.
     */
    override fun onRefresh() {
        stopRefreshing()
    }

    /**
     * Clears first so a repeated load replaces the list rather than appending to it; a null list
     * leaves it empty.
     */
    override fun onNewsListLoaded(data: ArrayList<AboutUsItem>?) {
        clearList()
        if (data != null) {
            adapter?.addAll(data)
        } else {
            adapter?.clearData()
        }
    }

    override fun clearList() {
        adapter?.clearData()
    }

    override fun openPhotoPreview(list: List<String>, position: Int) {
        // Lets the image viewer rotate freely; onDismiss locks the activity back to portrait.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        ImageViewer.Builder(activity, list)
            .setStartPosition(position)
            .setOnDismissListener(this)
            .show()

    }

    override fun openUrl(sourceUrl: String?) {
        (activity as UrlActionListener).openBrowser(sourceUrl)
    }

    override fun seeOurHorses() {
        val intent = Intent()
        intent.putExtra(Constants.SHOW_OUR_HORSES, true)
        // Result code 2, with SHOW_OUR_HORSES set to true, is delivered to the activity that
        // started the host for a result.
        activity?.setResult(2, intent)
        activity?.finish()
    }

    override fun onDismiss() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun stopRefreshing() {
        newsProgressBar.visibility = View.GONE
        swipeToRefresh?.isRefreshing = false
    }

    override fun showEmptyView() {
        emptyNewsView?.visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        emptyNewsView?.visibility = View.GONE
    }

    override fun showProgress() {
        newsProgressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        newsProgressBar.visibility = View.GONE
    }

}
