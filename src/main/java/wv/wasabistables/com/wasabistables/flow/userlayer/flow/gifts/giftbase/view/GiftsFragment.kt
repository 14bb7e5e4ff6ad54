/*
 * Shows the gifts menu and hands each choice to the host activity: a membership gift, a co-owner
 * membership gift, or a gift card. The three row clicks are wired in onViewCreated. Each resume
 * refreshes the user and the club horses, then sets the back button and title only when the
 * back-stack check on TAG passes. The presenter has no actions, so all navigation goes through
 * FragmentListener.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.loadClubHorses
import wv.wasabistables.com.wasabistables.common.extensions.silentUserUpdate
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.contract.GiftsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.presenter.GiftsPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class GiftsFragment: BaseMvpFragment<GiftsContract.View, GiftsPresenter>(), GiftsContract.View {
    companion object {
        /**
         * Simple class name of this fragment, used as the key for the back-stack check in
         * onResume.
         */
        var TAG: String = GiftsFragment::class.java.simpleName
    }
    override var mPresenter: GiftsPresenter = GiftsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gifts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement FragmentListener, because the unchecked cast throws
        // otherwise. The flag passed to giftMemberShip is false for this row and true for the
        // co-owner row.
        view.findViewById<RelativeLayout>(R.id.clubMembershipLayout)?.setOnClickListener {
            (activity as FragmentListener).giftMemberShip(false)
        }

        view.findViewById<RelativeLayout>(R.id.clubMemberHorseCoOwnerLayout)?.setOnClickListener {
            (activity as FragmentListener).giftMemberShip(true)
        }

        view.findViewById<RelativeLayout>(R.id.giftCardLayout)?.setOnClickListener {
            (activity as FragmentListener).giftCard()
        }
    }

    override fun onResume() {
        super.onResume()
        silentUserUpdate()
        // The co-ownership gift picks its horse from the cached club horses: refreshed here, like
        // the user, so a percent just gifted is no longer offered.
        loadClubHorses()
        // When the check fails, the toolbar is left as it is.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.gifts))
        }
    }
}
