/*
 * Defines the contract between the races screen and its presenter: the view supplies its
 * fragments, sets up the pager and tab titles, and is told when data loads or the page changes.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.contract

import androidx.fragment.app.Fragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object RacesContract {

    interface View : BaseMvpView {

        fun getFragments(): List<Fragment>

        fun onDataLoaded()

        fun setupViewPager(
            fragments: List<Fragment>,
            loadCount: Int
        )

        /*
        * This interface method sets the titles in the tab layout
        * */
        fun setupTabs(toolbarTitles: ArrayList<String>)

        fun updatePage(page: Int)
    }

    interface Presenter : BaseMvpPresenter<View> {

        /**
         * This is the only method the presenter adds; the rest comes from BaseMvpPresenter.
         */
        fun init()
    }
}
