/*
 * Hosts the streams list. Once the view is created, it sets up a vertical RecyclerView, gives the
 * adapter the presenter and the presenter's stream list, and turns on the options menu. A
 * selection that reaches openStreamDetails is handed to the host activity, so the host must
 * implement FragmentListener. The toolbar title is set each time the tab becomes visible.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.adapter.StreamsAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.contract.StreamTabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.presenter.StreamTabPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class StreamTabFragment : BaseMvpFragment<StreamTabContract.View, StreamTabPresenter>(), StreamTabContract.View {

    companion object {
        var TAG: String = StreamTabFragment::class.java.simpleName
    }

    // Init presenter for MVP
    override var mPresenter: StreamTabPresenter
                = StreamTabPresenter()


    // Contract implementation
    override fun openStreamDetails(stream: Stream) {
        // Streams with a null url are ignored. Otherwise the cast throws if the host activity does
        // not implement FragmentListener, or if the fragment is no longer attached.
        stream.url?.let {
            (activity as FragmentListener).loadStreamDetails(stream)
        }
    }


    // View methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_streams_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true)

        // Recycler View init
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // requireView() returns the layout inflated in onCreateView, since this runs after that
        // method has returned it.
        requireView().findViewById<RecyclerView>(R.id.streamsRV).layoutManager = linearLayoutManager

        // Set adapter
        val streamsAdapter = StreamsAdapter(activity)
        streamsAdapter.setPresenter(mPresenter)
        // The adapter gets the list from a single getData call, so later calls to getData do not
        // change what it holds.
        streamsAdapter.setData(mPresenter.getData())
        requireView().findViewById<RecyclerView>(R.id.streamsRV).adapter = streamsAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dashboard, menu)
        // The dashboard menu is inflated before super, so anything super adds comes after its
        // items.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Toolbar title
        if (isVisibleToUser) {
            // Only a true hint changes the title; hiding the tab leaves the last title in place.
            setToolbarTitle("Races")
        }
    }
}
