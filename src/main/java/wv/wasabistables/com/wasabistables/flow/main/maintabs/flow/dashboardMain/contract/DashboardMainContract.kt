/*
 * Declares how the dashboard screen and its presenter talk: the presenter is initialised with a
 * possibly null user and asks the view to build its pager and label its tabs.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.contract

import androidx.fragment.app.Fragment
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object DashboardMainContract {
    interface View : BaseMvpView {

        fun setupViewPager(fragments: List<Fragment>, loadCount : Int)

        val fragments: List<Fragment>?

        fun setupTabs(toolbarTitles : ArrayList<String>)

    }

    interface Presenter : BaseMvpPresenter<View>{

        fun init(user: User?)

    }

}
