/*
 * Builds the club horses list for a view: it fetches horses page by page from BaseApiManager, may
 * fetch horse groups too, and turns both into HorseViewModel rows through sort. loadClubHorses and
 * loadEx either feed horses straight into sort or, for other status strings while loadHomeBread is
 * false, route them through loadGroupHorses, which requests groups before sorting. loadEx also
 * chains one request for a further page via loadExNextPage. Alongside this it keeps the
 * availability filter list that the dialog values and the request string are derived from. Every
 * view call goes through mView?, so nothing is shown once mView is null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.presenter

import android.util.Log
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.isActiveStatuses
import wv.wasabistables.com.wasabistables.common.extensions.isAvailableStatuses
import wv.wasabistables.com.wasabistables.common.extensions.isInactiveStatuses
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.contract.ClubHorsesContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class ClubHorsesPresenter : BaseMvpPresenterImpl<ClubHorsesContract.View>(),
    ClubHorsesContract.Presenter {

    /**
     * Selected availability filter values; starts with all fifteen values 1 to 15, which
     * getAvailabilityStringForRequest reports as all.
     */
    private var mAvailabilityList: ArrayList<Int> =
        arrayListOf<Int>(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)

    /**
     * When true, sort omits section headers and both load paths skip the group request, sending
     * horses straight to sort.
     */
    var loadHomeBread = false

    /**
     * Returns a shifted copy for the dialog: each value is lowered by one, so [1, 3, 15] becomes
     * [0, 2, 14]. Only the copy made by toMutableList is changed; mAvailabilityList keeps its
     * values.
     */
    override fun getAvailabilityArrayForDialog(): Array<Int> {
        val dStringValuesArr = mAvailabilityList.toMutableList()

        for (i in dStringValuesArr.indices)
            dStringValuesArr[i]--

        return dStringValuesArr.toTypedArray()
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes the presenter's filter
     * too.
     */
    override fun getAvailabilityList(): java.util.ArrayList<Int> {
        return mAvailabilityList
    }

    override fun getAvailabilityStringForRequest(): String {
        var res = ""

        // Any list of 15 entries counts as the full selection and is sent as all; otherwise the
        // values are joined with a bar after every entry but the last, so [2, 5, 9] gives 2|5|9
        // and an empty list gives an empty string.
        if (mAvailabilityList.size == 15) {
            res = "all"
        } else {
            for (i in mAvailabilityList.indices)
                res += if (i == mAvailabilityList.lastIndex) {
                    mAvailabilityList[i]
                } else {
                    "${mAvailabilityList[i]}|"
                }
        }

        return res
    }

    /**
     * Keeps the given list by reference rather than copying it, and toggles the no-filters view on
     * whether it is empty.
     */
    override fun setAvailabilityList(availabilityArray: ArrayList<Int>) {
        this.mAvailabilityList = availabilityArray
        if (mAvailabilityList.isEmpty()) {
            mView?.showNoFiltersView()
        } else {
            mView?.hideNoFiltersView()
        }
    }

    /**
     * Requests horse groups on a background thread and merges them with the given horses through
     * sort. A thrown error, an unsuccessful response, or a null or empty group list each fall back
     * to the horses alone; in every case the horses are ordered by id first.
     */
    fun loadGroupHorses(horses: List<Horse>, statuses: String) {
        mView?.showProgress()
        doAsync {
            BaseApiManager.groupHorses()
                .doOnError {
                    uiThread {
                        mView?.onDataLoaded(
                            sort(
                                horses.sortedBy { it.id },
                                statuses = statuses
                            )
                        )
                    }
                }
                .subscribe({ response ->
                    if (response.success) {
                        uiThread {
                            if (response.horseGroups != null && response.horseGroups!!.isNotEmpty()) {
                                mView?.onDataLoaded(
                                    sort(
                                        horses.sortedBy { it.id },
                                        response.horseGroups,
                                        statuses = statuses
                                    )
                                )
                            } else {
                                mView?.onDataLoaded(
                                    sort(
                                        horses.sortedBy { it.id },
                                        statuses = statuses
                                    )
                                )
                            }
                        }
                    } else {
                        mView?.onDataLoaded(
                            sort(
                                horses.sortedBy { it.id },
                                statuses = statuses
                            )
                        )
                    }
                }, GeneralErrorHandler(mView, false))
        }
    }

    /**
     * Only page 0 does anything on success. It shows or routes the first page, then always
     * requests the second one (page 2: the server counts pages from 1 and reads 0 as 1), whose
     * result goes to onExHorsesLoaded instead of onDataLoaded.
     */
    fun loadEx(page: Int, perPage: Int, statuses: String) {
        mView?.showProgress()
        BaseApiManager
            .clubHorses(page, perPage, statuses, loadHomeBread)
            .doOnError {
                mView?.showMessage(it.toString())
                mView?.stopRefreshing()
            }
            .subscribe({ response ->
                if (response.success) {
                    // This status string or home mode sends page 0 straight to the view without
                    // fetching groups; any other status goes through loadGroupHorses first.
                    if (statuses == "6|14" ||
                        loadHomeBread
                    ) {
                        // Pages other than 0 are ignored here even on success, so they neither
                        // update the list nor stop refreshing.
                        if (page == 0) {
                            if (response.horses != null) {
                                mView?.onDataLoaded(
                                    sort(
                                        response.horses!!.sortedBy { it.id },
                                        statuses = statuses
                                    )
                                )
                            }
                            // The follow-up page is requested whether or not this page returned
                            // horses.
                            loadExNextPage(2, perPage, statuses)
                        }
                    } else {
                        if (page == 0) {
                            if (response.horses != null) {
                                loadGroupHorses(response.horses!!, statuses)
                            }
                            loadExNextPage(2, perPage, statuses)
                        }
                    }
                } else {
                    // An unsuccessful response only ends the refresh and passes no rows to the
                    // view.
                    mView?.stopRefreshing()
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Fetches a single further page and hands it to onExHorsesLoaded; it does not chain onward, so
     * loadEx ends after this one extra request.
     */
    private fun loadExNextPage(page: Int, perPage: Int, statuses: String) {
        mView?.showProgress()
        BaseApiManager
            .clubHorses(page, perPage, statuses, loadHomeBread)
            .doOnError {
                mView?.showMessage(it.toString())
                mView?.stopRefreshing()
            }
            .subscribe({ response ->
                if (response.success) {
                    // An empty next page adds nothing (sort would show the no-horses view)
                    if (!response.horses.isNullOrEmpty()) {
                        // These rows are built without groups, so they hold only racing and
                        // breeding sections or the plain horse fallback.
                        mView?.onExHorsesLoaded(
                            sort(
                                response.horses!!.sortedBy { it.id },
                                statuses = statuses
                            )
                        )
                    } else {
                        mView?.stopRefreshing()
                    }
                } else {
                    mView?.stopRefreshing()
                }

            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Same branching as loadEx but for any page and without a follow-up request; the network call
     * is started from doAsync and the view is updated inside uiThread.
     */
    override fun loadClubHorses(page: Int, perPage: Int, statuses: String) {
        mView?.showProgress()
        doAsync {
            BaseApiManager
                .clubHorses(page, perPage, statuses, loadHomeBread)
                .doOnError { error ->
                    uiThread {
                        mView?.showMessage(error.toString())
                        mView?.stopRefreshing()
                    }
                }
                .subscribe({ response ->
                    if (response.success) {
                        uiThread {
                            if (statuses == "6|14" ||
                                loadHomeBread
                            ) {
                                Log.d("horsesListCLUB", "horses count:" + response.horses?.size)
                                if (response.horses != null) {
                                    mView?.onDataLoaded(
                                        sort(
                                            response.horses!!.sortedBy { it.id },
                                            statuses = statuses
                                        )
                                    )
                                }
                            } else {
                                // Group merging runs only when horses is non-null; a null list
                                // leaves the view untouched, refresh indicator included.
                                if (response.horses != null) {
                                    loadGroupHorses(response.horses!!, statuses)
                                }
                            }
                        }
                    } else {
                        mView?.stopRefreshing()
                    }
                }, GeneralErrorHandler(mView, false))
        }
    }

    /**
     * Turns horses and optional groups into rows tagged by viewType: 0 for a horse, 1 for a group,
     * 2 for a section header. Active or inactive groups come first, then the racing section with
     * its header and any available groups, then the breeding section; a horse that is both racing
     * and breeding appears in both. It also stops refreshing and sets the no-horses view, which
     * shows only when both inputs are empty.
     */
    fun sort(
        horses: List<Horse>,
        groupHorses: List<HorseGroup>? = null,
        statuses: String
    ): ArrayList<HorseViewModel> {
        val horseListViewModel = arrayListOf<HorseViewModel>()
        mView?.stopRefreshing()
        if (horses.isNotEmpty()) {
            mView?.hideNoHorsesView()
        } else {
            if (groupHorses != null && groupHorses.isNotEmpty()) {
                mView?.hideNoHorsesView()
            } else {
                mView?.showNoHorsesView()
            }
        }
        val tmpHorseListViewModel = arrayListOf<HorseViewModel>()
        horses.forEach {
            if (it.isRacingOpportunity()) {
                val item = HorseViewModel()
                item.horse = it
                item.viewType = 0
                tmpHorseListViewModel.add(item)
            }
        }
        // Headers are left out in home mode, so the sections run together.
        if (!loadHomeBread) {
            if (tmpHorseListViewModel.isNotEmpty()) {
                val header = HorseViewModel()
                header.viewType = 2
                header.titleHeader = "Racing Opportunities"
                tmpHorseListViewModel.add(0, header)
            }
        }

        // The status string decides which groups are kept: available groups join the racing
        // section, while active or inactive groups go straight into the result ahead of both
        // sections. A status string matching none of the three checks keeps no group.
        if (groupHorses != null && groupHorses.isNotEmpty()) {
            groupHorses.forEach {
                if (it != null) {
                    if (statuses.isAvailableStatuses()) {
                        if (it.isAvailable()) {
                            addElementGroup(it, tmpHorseListViewModel)
                        }
                    } else if (statuses.isActiveStatuses()) {
                        if (it.isActiveState()) {
                            addElementGroup(it, horseListViewModel)
                        }
                    } else if (statuses.isInactiveStatuses()) {
                        if (it.isInactive) {
                            addElementGroup(it, horseListViewModel)
                        }
                    }
                }
            }
        }


        val tmpBreadingHorseList = arrayListOf<HorseViewModel>()
        horses.forEach {
            if (it.isBreedingOpportunity()) {
                val item = HorseViewModel()
                item.horse = it
                item.viewType = 0
                tmpBreadingHorseList.add(item)
            }
        }
        if (!loadHomeBread) {
            if (tmpBreadingHorseList.isNotEmpty()) {
                val header = HorseViewModel()
                header.viewType = 2
                header.titleHeader = "Breeding Opportunities"
                tmpBreadingHorseList.add(0, header)
            }
        }
        if (tmpHorseListViewModel.isNotEmpty()) {
            // sortedBy puts null ids first and is stable, so the header and group rows, which have
            // no horse, stay ahead of the horses. Example: header H, racing horse 3 and available
            // group G give [H, horse 3, G], sorted to [H, G, horse 3].
            horseListViewModel.addAll(tmpHorseListViewModel.sortedBy { it.horse?.id })
        }
        if (tmpBreadingHorseList.isNotEmpty()) {
            horseListViewModel.addAll(tmpBreadingHorseList.sortedBy { it.horse?.id })
        }

        // When no horse is a racing or breeding opportunity, every horse is added as a plain row
        // with HorseViewModel's default viewType.
        if (tmpHorseListViewModel.isEmpty() && tmpBreadingHorseList.isEmpty()) {
            horses.forEach {
                val item = HorseViewModel()
                item.horse = it
                horseListViewModel.add(item)
            }
        }
        // Repeats the no-horses check from the start; the outcome is the same, since neither input
        // changes in between.
        if (horses.isNotEmpty()) {
            mView?.hideNoHorsesView()
        } else {
            if (groupHorses != null && groupHorses.isNotEmpty()) {
                mView?.hideNoHorsesView()
            } else {
                mView?.showNoHorsesView()
            }
        }
        Log.d("horsesListCLUB", "horses count:" + horseListViewModel.size)
        return horseListViewModel
    }

    /**
     * Adds one group row with viewType 1 to whichever list it is given, so the caller decides
     * which section the row lands in.
     */
    private fun addElementGroup(
        horseGroup: HorseGroup,
        tmpHorseListViewModel: ArrayList<HorseViewModel>
    ) {
        val horseViewModel = HorseViewModel()
        horseViewModel.viewType = 1
        horseViewModel.horseGroup = horseGroup
        tmpHorseListViewModel.add(horseViewModel)
    }

    /**
     * Forwards the tapped horse to the view unchanged.
     */
    fun openHorseProfile(horse: Horse) {
        mView?.openHorseProfile(horse)
    }

    fun openGroupProfile(group: HorseGroup) {
        mView?.openHorseGroupProfile(group)
    }
}
