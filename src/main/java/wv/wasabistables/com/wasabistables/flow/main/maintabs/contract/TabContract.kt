/*
 * Sets the MVP contract for the main tabs screen. The presenter builds the content and keeps a
 * toolbar listener. It tells the view to make the fragments, set up the pager with them and a
 * limit, show or clear user data, and pick a tab.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.contract

import androidx.fragment.app.Fragment
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object TabContract {

    interface View : BaseMvpView {

        /**
         * The user is nullable, so implementations must also build a fragment list when no user is
         * given.
         */
        fun getFragments(user: User?): List<Fragment>
        fun setupViewPager(fragments: List<Fragment>, limit: Int)
        fun updateUserData(user: User)
        fun clearUserData()
        fun enableViewsForUser(show: Boolean)
        fun changeValueOfCloseoutListPresenter(show: Boolean)
        fun setTabSelection(main: Int)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun setupContent()
        fun setListener(toolbarChangeListener: ToolbarChangeListener)
    }
}
