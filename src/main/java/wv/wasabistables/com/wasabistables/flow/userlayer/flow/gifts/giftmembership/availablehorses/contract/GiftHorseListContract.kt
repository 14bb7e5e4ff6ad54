/*
 * Declares the contract for picking a horse to gift. The view reports a choice to the presenter's
 * selectedHorse, and the presenter passes it back through the view's onHorseSelected.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object GiftHorseListContract {

    interface Presenter : BaseMvpPresenter<View> {

        fun selectedHorse(horse: Horse)

    }

    interface View : BaseMvpView {

        fun onHorseSelected(horse: Horse)

    }
}
