/*
 * Loads the signed-in user's dashboard from the API, passes its stats to the view and merges its
 * horse groups and horses into one list of row models, groups first. That list, mFinalList, is the
 * unfiltered source for availability filtering. filterHorsesByAvailability builds a new list from
 * it using the selected ids in mAvailabilityList, which the view reads and replaces through the
 * getter and setter. Filtering and the filters dialog only have rows after a successful init
 * response has filled mFinalList.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.presenter

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.contract.DashboardTabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.response.DashboardResponse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class DashboardTabPresenter : BaseMvpPresenterImpl<DashboardTabContract.View>(), DashboardTabContract.Presenter {

    /**
     * Selected availability ids; starting with every id from 1 to 15 means nothing is filtered
     * out.
     */
    private var mAvailabilityList = arrayListOf(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15)
    /**
     * Holds every row from the last successful load and is rebuilt by sort each time data arrives.
     */
    val mFinalList = ArrayList<HorseViewModel>()

    override fun init() {

        // Without a token no request is made and the view is left unchanged.
        if (!getUserToken().isNullOrEmpty()) {

            mView?.showProgress()

            // clear() empties the list object itself, so any reference the view took from
            // getAvailabilityList becomes empty before a fresh full list replaces the field; a
            // reload therefore drops any earlier filter.
            mAvailabilityList.clear()
            mAvailabilityList = arrayListOf(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15)

            BaseApiManager.userDashboard()
                    .doOnError { throwable: Throwable? ->
                        mView?.stopRefreshing()
                        mView?.hideProgress()
                        mView?.showMessage(throwable.toString())
                    }
                    .subscribe( { response ->
                        when {
                            response.success -> {
                                mView?.stopRefreshing()
                                mView?.hideProgress()
                                onDashboardDataLoaded(response)
                            }
                            // Only the first error code is checked; an expired or bad token sends
                            // the user to login, and any other failure is shown as an error.
                            response.errors?.get(0) == "ExpiredAuthToken"
                                    || response.errors?.get(0) == "BadAuthToken" -> {
                                mView?.stopRefreshing()
                                mView?.hideProgress()
                                mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                            }
                            else -> mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }

                        // Runs after every branch, so refresh and progress indicators stop
                        // whatever the response was.
                        mView?.stopRefreshing()
                        mView?.hideProgress()

                    }, GeneralErrorHandler(mView, false))
        }
    }

    override fun showFiltersDialog() {
        if (mFinalList.isEmpty()) {
            mView?.showNoHorsesMessage()
        } else {
            mView?.showFiltersDialog()
        }
    }

    /**
     * Returns a copy with each id lowered by one, for example [1, 2, 11] becomes [0, 1, 10];
     * mAvailabilityList itself stays unchanged.
     */
    override fun getAvailabilityArrayForDialog(): Array<Int> {
        val modifiedArray = mAvailabilityList.toMutableList()

        for (i in 0 until modifiedArray.size) {
            modifiedArray[i] = modifiedArray[i].minus(1)
        }

        return modifiedArray.toTypedArray()
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the filter.
     */
    override fun getAvailabilityList(): ArrayList<Int> {
        return mAvailabilityList
    }

    /**
     * Keeps the caller's list as is; an empty selection shows the no-filters view.
     */
    override fun setAvailabilityList(availabilityArray: ArrayList<Int>) {
        mAvailabilityList = availabilityArray

        if (mAvailabilityList.isEmpty()) {
            mView?.showNoFiltersView()
        } else {
            mView?.hideNoFiltersView()
        }
    }

    override fun filterHorsesByAvailability() {
        mView?.showProgress()
        mView?.clearHorsesList()
        val tempHorses = ArrayList(mFinalList)
        val finalList = ArrayList<HorseViewModel>()

        // Rows come out grouped by selected id in selection order, then in mFinalList order.
        for (availabilityId in mAvailabilityList)
            for (horse in tempHorses) {
                // Groups are matched by the whole selected filter set, horses by their availability id
                if (horse.horseGroup != null) {
                    when {
                        // Matching uses whole-list equality, so order counts: [2, 1, 11, 12]
                        // matches no case, and then no group row is added. With [1, 2, 11, 12], a
                        // group is kept if it is either available or active. The contains checks
                        // stop a group from being added again on each pass of the outer loop.
                        getAvailabilityList() == arrayListOf(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15) -> if (finalList.contains(horse).not()) { finalList.add(horse) }
                        getAvailabilityList() == arrayListOf(1,2,11,12) && horse.horseGroup?.isAvailable()!! -> if (finalList.contains(horse).not()) { finalList.add(horse) }
                        getAvailabilityList() == arrayListOf(1,2,11,12) && horse.horseGroup?.isActiveState()!! -> if (finalList.contains(horse).not()) { finalList.add(horse) }
                        getAvailabilityList() == arrayListOf(3,4,5,7,9,10,15) && horse.horseGroup?.isInactive!! -> {
                            if (finalList.contains(horse).not()) { finalList.add(horse) }
                        }
                    }
                }

                // Rows without a horse give null here and never match; a horse row matches only
                // the one id equal to its available value.
                if (horse.horse?.available == availabilityId)
                    finalList.add(horse)
            }

        mView?.hideProgress()

        // The view's list was cleared at the start, so an empty result shows the no-horses view.
        if (finalList.isNotEmpty()) {
            mView?.hideNoHorsesView()
            mView?.onHorsesDataLoaded(finalList)
        } else {
            mView?.showNoHorsesView()
        }
    }

    private fun onDashboardDataLoaded(dashboardResponse: DashboardResponse) {

        // Stats are sent whenever present, even if there are no horses or groups.
        dashboardResponse.stats?.let {
            mView?.onStatsDataLoaded(it)
        }

        if (dashboardResponse.horses != null && dashboardResponse.horses.isNotEmpty()) {
            mView?.clearHorsesList()
            mView?.hideNoHorsesView()
            // Horses are ordered by ascending id before they are turned into rows.
            val horses = dashboardResponse.horses.sortedBy { it.id }
            sort(horses, (dashboardResponse.horseGroups ?: arrayListOf()) as ArrayList<HorseGroup>)
            mView?.onHorsesDataLoaded(mFinalList)

        } else if (dashboardResponse.horseGroups != null && dashboardResponse.horseGroups.isNotEmpty()) {
            mView?.clearHorsesList()
            mView?.hideNoHorsesView()
            (dashboardResponse.horses?.sortedBy { it.id } ?: listOf()).run { sort(this, dashboardResponse.horseGroups as ArrayList<HorseGroup>) }
            mView?.onHorsesDataLoaded(mFinalList)

        } else {
            mView?.showNoHorsesView()
        }
    }

    // Fills mFinalList with the groups (view type 1) followed by the horses (view type 0)
    private fun sort(horses: List<Horse>, groups: ArrayList<HorseGroup>) : ArrayList<Horse> {
        mView?.clearHorsesList()
        // Cleared first so each load replaces the rows instead of appending to them.
        mFinalList.clear()

        val finalHorseList = ArrayList<Horse>()

        if (groups.isNotEmpty()) {
            for (group in groups) {
                val finalGroup = HorseViewModel()
                finalGroup.viewType = 1
                finalGroup.horseGroup = group
                mFinalList.add(finalGroup)
            }
        }

        if (horses.isNotEmpty()) {
            finalHorseList.addAll(horses)

            for (finalHorse in finalHorseList) {
                val finalHorseModel = HorseViewModel()
                finalHorseModel.horse = finalHorse
                finalHorseModel.viewType = 0
                mFinalList.add(finalHorseModel)
            }
        }
        // Returns the horses exactly as passed in, in the same order.
        return finalHorseList
    }
}
