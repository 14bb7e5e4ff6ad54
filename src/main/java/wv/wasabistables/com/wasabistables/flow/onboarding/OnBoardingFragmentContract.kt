/*
 * Pairs an onboarding presenter and view that add nothing to the base MVP contracts.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object OnBoardingFragmentContract {

    interface Presenter : BaseMvpPresenter<View>

    interface View : BaseMvpView

}
