/*
 * Shows a vertical list of horses available to gift and returns the one the user picks to the
 * calling activity. On view creation it builds the adapter, gives it the presenter and loads the
 * list. A tap goes from the adapter through the presenter's selectedHorse back to onHorseSelected,
 * which sets the activity result and finishes the activity.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.view

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_list_gift_horses.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableHorses
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.adapter.GiftHorseAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.contract.GiftHorseListContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.presenter.GiftHorseListPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class GiftHorseListFragment : BaseMvpFragment<GiftHorseListContract.View, GiftHorseListPresenter>(),
    GiftHorseListContract.View {

    private var adapter: GiftHorseAdapter? = null
    override var mPresenter: GiftHorseListPresenter = GiftHorseListPresenter()

    companion object {

        var TAG: String = GiftHorseListFragment::class.java.simpleName

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_gift_horses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().giftHorseListRV.layoutManager = linearLayoutManager

        if (activity != null) {
            // The adapter is built only when an activity is attached; otherwise it stays null and
            // the later adapter calls do nothing.
            adapter = GiftHorseAdapter(activity)
        }

        // The adapter needs the presenter so that a tapped row can reach selectedHorse.
        adapter?.setPresenter(mPresenter)

        requireView().giftHorseListRV.adapter = adapter

        val list = getAvailableHorses()
        // A null list leaves the empty view as the layout defines it. An empty list shows it. A
        // non-empty list hides it and fills the adapter.
        if (list != null) {
            if (!list.isEmpty()) {
                requireView().emptyView?.visibility = View.GONE
                adapter?.addAll(list)
            } else {
                requireView().emptyView?.visibility = View.VISIBLE
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The toolbar is changed only when this fragment is the top back-stack entry under TAG.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.select_horse))
        }
    }

    override fun onHorseSelected(horse: Horse) {
        val intent = Intent()
        // The horse is sent as a Parcelable extra under "horse", so Horse must implement
        // Parcelable or the cast throws.
        intent.putExtra("horse", horse as Parcelable)
        // Constants.SELECT_HORSES is passed as the result code, which the calling activity
        // receives once this one finishes.
        activity?.setResult(Constants.SELECT_HORSES, intent)
        activity?.finish()
    }

}
