/*
 * Shows photos for either a single horse or a horse group in two three-column grids: a plain
 * gallery and a sectioned list whose header rows span the full width. The factory methods store
 * the subject under the key "horse" or "horse group". onViewCreated and onRefresh branch on which
 * key is present, build the adapters and hand each the shared presenter. The presenter then drives
 * the screen through the contract callbacks: progress, the empty view, and replacing or appending
 * adapter data. Tapping a photo opens a full-screen viewer that unlocks rotation, and dismissing
 * it restores portrait.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.frescoimageviewer.ImageViewer
import kotlin.jvm.JvmStatic
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.crashLog
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.adapter.RecyclerViewGalleryAdapter
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.adapter.SectionAdapterRV
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.contract.PhotosContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.presenter.PhotosPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class PhotosFragment : BaseMvpFragment<PhotosContract.View, PhotosPresenter>(),
        PhotosContract.View, ImageViewer.OnDismissListener {

    /**
     * Set only in onViewCreated when one of the two argument keys exists; any callback reaching it
     * before then throws because the lateinit property is uninitialized.
     */
    private lateinit var adapter: RecyclerViewGalleryAdapter
    /**
     * Also read by the span lookups below, so it must be assigned before the foal grid lays out
     * its rows.
     */
    private lateinit var mFoalAdapter: SectionAdapterRV
    private lateinit var manager: GridLayoutManager
    override var mPresenter: PhotosPresenter = PhotosPresenter()

    companion object {

        // Tag passed to crashLog when loading group images fails.
        var TAG: String = PhotosFragment::class.java.simpleName

        // The "horse" key is checked first in onViewCreated and onRefresh, so a fragment built
        // here always takes the single-horse path.
        @JvmStatic
        fun newInstance(horse: Horse?): PhotosFragment {
            val fragment = PhotosFragment()
            val args = Bundle()
            args.putParcelable("horse", horse)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceGroup(group: HorseGroup?): PhotosFragment {
            val fragment = PhotosFragment()
            val args = Bundle()
            args.putParcelable("horse group", group)
            fragment.arguments = args
            return fragment
        }
    }

    override fun hideEmptyView() {
        // Relies on the fragment view existing; calling it before onCreateView or after the view
        // is destroyed throws on view!!.
        view!!.findViewById<TextView>(R.id.evPhotos).visibility = View.GONE
    }

    override fun showEmptyView() {
        view!!.findViewById<TextView>(R.id.evPhotos).visibility = View.VISIBLE
    }

    /**
     * An empty result leaves the current section items in place; a non-empty one replaces them
     * entirely.
     */
    override fun onFoalPhotosLoaded(result: ArrayList<InfoKeyValue>) {
        if (result.isNotEmpty()) {
            mFoalAdapter.clearData()
            mFoalAdapter.addAll(result)
        }
    }

    /**
     * Adds rows one at a time, for use after cleanAdapter has emptied the list.
     */
    override fun addAdapterElement(item: InfoKeyValue) {
        mFoalAdapter.addElement(item)
    }

    override fun cleanAdapter() {
        mFoalAdapter.clearData()
    }

    override fun onDismiss() {
        // Undoes the orientation unlock made in openPhotoPreview.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun openPhotoPreview(data: ArrayList<String?>, adapterPosition: Int) {
        // Rotation is freed only while the viewer is shown; this fragment is registered as its
        // dismiss listener so portrait comes back afterwards.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        ImageViewer.Builder(activity, data)
                .setStartPosition(adapterPosition)
                .setOnDismissListener(this)
                .show()
    }

    override fun showProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarPhotos).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarPhotos).visibility = View.GONE
    }

    override fun onDataLoaded(images: ArrayList<String>) {
        // Clearing first makes each load replace the gallery rather than add to it.
        adapter.clearDataList()
        adapter.addNewItems(images)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments?.containsKey("horse") == true) {
                manager = GridLayoutManager(activity, 3)
                view.findViewById<RecyclerView>(R.id.recyclerPhotos).layoutManager = manager
                adapter = RecyclerViewGalleryAdapter(activity)
                // This branch only gives the presenter its horse and makes no load call; photos
                // for a single horse are fetched through loadPhotos in onRefresh.
                mPresenter.setHorse(requireArguments().getParcelable<Horse>("horse") as Horse)
                adapter.setPresenter(mPresenter)
                view.findViewById<RecyclerView>(R.id.recyclerPhotos).adapter = adapter
                val gridLayoutManager = GridLayoutManager(activity, 3)
                // Header rows take all three spans and other rows take one. For example, a header
                // at position 0 fills the first row, and positions 1 to 3 share the next row.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (mFoalAdapter.isHeader(position)) {
                            true -> gridLayoutManager.spanCount
                            false -> 1
                        }
                    }
                }
                // Safe calls let layouts without foalRv skip the sectioned grid; the adapter is
                // still created and given the presenter.
                view.findViewById<RecyclerView>(R.id.foalRv)?.layoutManager = gridLayoutManager
                mFoalAdapter = SectionAdapterRV(activity)
                view.findViewById<RecyclerView>(R.id.foalRv)?.adapter = mFoalAdapter
                mFoalAdapter.setPresenter(mPresenter)
            } else if (arguments?.containsKey("horse group") == true) {
                manager = GridLayoutManager(activity, 3)
                view.findViewById<RecyclerView>(R.id.recyclerPhotos).layoutManager = manager
                adapter = RecyclerViewGalleryAdapter(activity)
                adapter.setPresenter(mPresenter)
                view.findViewById<RecyclerView>(R.id.recyclerPhotos).adapter = adapter
                val gridLayoutManager = GridLayoutManager(activity, 3)
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (mFoalAdapter.isHeader(position)) {
                            true -> gridLayoutManager.spanCount
                            false -> 1
                        }
                    }
                }
                view.findViewById<RecyclerView>(R.id.foalRv)?.layoutManager = gridLayoutManager
                mFoalAdapter = SectionAdapterRV(activity)
                view.findViewById<RecyclerView>(R.id.foalRv)?.adapter = mFoalAdapter
                mFoalAdapter.setPresenter(mPresenter)
                val group = requireArguments().getParcelable<HorseGroup>("horse group") as HorseGroup
                // The group is loaded right away, and any exception is logged through crashLog
                // instead of ending the app.
                try {
                    mPresenter.loadGroupHorsesImages(group)
                } catch (e: Exception) {
                    e.crashLog(TAG)
                }
            }
        }
    }

    /**
     * Reloads by the same key that chose the setup branch. In the group case the call is not
     * wrapped in try, so an exception here propagates to the caller.
     */
    fun onRefresh() {
        if (arguments != null) {
            if (arguments?.containsKey("horse") == true) {
                mPresenter.loadPhotos()
            } else if (arguments?.containsKey("horse group") == true) {
                val group = requireArguments().getParcelable<HorseGroup>("horse group") as HorseGroup
                mPresenter.loadGroupHorsesImages(group)
            }
        }
    }
}
