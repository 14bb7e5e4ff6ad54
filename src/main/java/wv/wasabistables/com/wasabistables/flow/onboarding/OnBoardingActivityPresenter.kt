/*
 * Onboarding presenter that adds nothing to the base MVP implementation beyond holding the
 * activity.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class OnBoardingActivityPresenter (
    private val context: OnBoardingActivity
) : BaseMvpPresenterImpl<OnBoardingActivityContract.View>(),
    OnBoardingActivityContract.Presenter {
}
