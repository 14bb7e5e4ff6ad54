/*
 * Presenter for the onboarding slide, relying entirely on the base presenter implementation.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class OnBoardingFragmentPresenter : BaseMvpPresenterImpl<OnBoardingFragmentContract.View>(), OnBoardingFragmentContract.Presenter
