/*
 * Presenter for the gift horse list that only relays a selected horse back to the attached view,
 * with no state beyond its base class.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.presenter

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.contract.GiftHorseListContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class GiftHorseListPresenter : BaseMvpPresenterImpl<GiftHorseListContract.View>(), GiftHorseListContract.Presenter {

    override fun selectedHorse(horse: Horse) {
        // When no view is attached, mView is null and the selection is dropped without error.
        mView?.onHorseSelected(horse)
    }
}
