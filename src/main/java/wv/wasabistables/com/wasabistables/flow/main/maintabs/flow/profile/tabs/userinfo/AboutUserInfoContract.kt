/*
 * Declares the user info tab's view and presenter interfaces. init takes a possibly null user, the
 * view receives all display values in one setUserInfo call, and openTwitter handles taps on the
 * Twitter field.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userinfo

import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object AboutUserInfoContract {

    interface View : BaseMvpView {
        fun setUserInfo(twitterResult: String?, firstName: String?, lastName: String?, email:String?,address1: String?, userLocation: CharSequence?)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun openTwitter()
        fun init(user: User?)

    }
}
