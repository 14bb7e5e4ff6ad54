/*
 * Gives the dashboard screen's view its two tab titles and then its tab pages. It reads the title
 * strings through the fragment it was built with and passes both to the view held in mView.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.presenter

import androidx.fragment.app.Fragment

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.contract.DashboardMainContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.view.DashboardMainFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class DashboardMainPresenter(private val dashboardMainFragment: DashboardMainFragment) :
    BaseMvpPresenterImpl<DashboardMainContract.View>(), DashboardMainContract.Presenter {

    private fun getToolbarTitles(): ArrayList<String> {
        return arrayListOf(
            dashboardMainFragment.resources.getString(R.string.title_dashboard),
            dashboardMainFragment.resources.getString(R.string.title_leaderboard)
        )
    }

    /**
     * user is ignored. Tabs are set up before the pager, because the pager takes its page count
     * from the tabs already added. fragments is read once here, so it yields one fresh pair, and 0
     * is passed as the offscreen limit.
     */
    override fun init(user: User?) {
        mView?.setupTabs(getToolbarTitles())
        mView?.fragments.let {
            if (it != null) {
                mView?.setupViewPager(it, 0)
            }
        }
    }
}
