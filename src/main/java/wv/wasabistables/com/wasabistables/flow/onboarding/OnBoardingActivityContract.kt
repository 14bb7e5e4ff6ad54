/*
 * Declares empty view and presenter contracts for onboarding, typed to the base MVP interfaces.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object OnBoardingActivityContract {
    interface View : BaseMvpView {

    }

    interface Presenter : BaseMvpPresenter<View> {

    }
}
