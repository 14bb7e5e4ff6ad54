/*
 * Defines the MVP contract for the profile screen: the view shows the user header and credit, sets
 * up tabs and pager, and stops the refresh indicator, while the presenter builds the tab content,
 * loads the user and opens the edit screens.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.contract

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object UserProfileMainContract {
    interface View : BaseMvpView {
        fun setupUserInfo(fullName: CharSequence?, email: String?, userLocation: CharSequence?, userAvatar:String?, userCover:String?, swagBadges:Int?)

        fun setupTabs(titles: ArrayList<String>, icons: ArrayList<Drawable?>)

        /**
         * length is the number of fragments passed in, which is 5 or 4 in the presenter.
         */
        fun setupViewPager(fragments: List<Fragment>, length: Int)

        fun onActionStart()

        fun updateUserCredit(newCredit: Double?)

        fun onProfileDataLoaded(user: User)

        fun stopRefreshing()
    }


    interface Presenter : BaseMvpPresenter<View> {
        fun setupContent()

        fun loadUserData()

        fun showEditUserProfile()

        fun showEditUserSettings()
    }
}
