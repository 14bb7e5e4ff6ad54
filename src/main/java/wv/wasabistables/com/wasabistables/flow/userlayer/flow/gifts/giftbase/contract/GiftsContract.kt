package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.contract

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Contract for the gifts screen; neither side declares any member beyond the base MVP types.
 */
object GiftsContract {
    /**
     * User actions perform on View and passing to Presenter
     */
    interface Presenter : BaseMvpPresenter<View> {
        // no actions for this presenter
    }

    interface View : BaseMvpView {
        // no actions for this view
    }
}
