/*
 * Loads the club leaderboard and turns each of its six leader lists into display-ready lists.
 * getLeaders sends the request, then routes token errors to login and other errors to the view. On
 * success, onLeaderboardDataLoaded runs on a background thread: it first sets the title fields
 * from string resources, then calls prepareListOfLeaders. That method uses each title both as the
 * header text and as the key that sortList matches to pick the sort field, so the titles must be
 * set before any list is prepared.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.presenter

import java.util.ArrayList

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.contract.LeaderboardTabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.responses.LeaderboardResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.view.LeaderboardTabFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class LeaderboardTabPresenter(val leaderboardTabFragment: LeaderboardTabFragment)
    : BaseMvpPresenterImpl<LeaderboardTabContract.View>(), LeaderboardTabContract.Presenter {
    /**
     * These are placeholders until onLeaderboardDataLoaded overwrites them with resource strings.
     * sortList compares against whatever values these fields hold at call time.
     */
    var horseNumberLeadersTitle = "horseNumberLeadersTitle"
    var horsePercentageLeadersTitle = "horsePercentageLeadersTitle"
    var winningLeadersTitle = "winningLeadersTitle"
    var purseMoneyLeadersTitle = "purseMoneyLeadersTitle"
    var memberEffTitle = "effeciencyLeaders"
    var racesMoneyTitle = "racesInMoneyLeaders"

    override fun getLeaders(isCurrentYear: Boolean) {
        // Without a token, no request is made and no view callback fires.
        if (!getUserToken().isNullOrEmpty()) {
            mView?.showProgress()
            BaseApiManager.clubLeaderboard(if (isCurrentYear) 1 else 0)
                    .doOnError {
                        mView?.stopRefreshing()
                        mView?.hideProgress()
                        mView?.showMessage(it.toString()) }
                    .subscribe({
                        if (it.success) {
                            onLeaderboardDataLoaded(it)
                        } else {
                            // Only the first error code is checked. An expired or bad token sends
                            // the user to login, and any other failure is shown as an error.
                            if (it.errors?.get(0) == "ExpiredAuthToken" ||
                                    it.errors?.get(0) == "BadAuthToken") {
                                mView?.stopRefreshing()
                                mView?.hideProgress()
                                mView?.startLogin(ErrorHandler.getResponseErrors(it.errors))
                            } else {
                                mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                            }
                        }

                        // This runs for every response. On success, the progress indicator is
                        // cleared here before the async sorting finishes, and then cleared again
                        // in uiThread.
                        mView?.stopRefreshing()
                        mView?.hideProgress()
                    }, GeneralErrorHandler(
                            mView, false))
        }
    }

    private fun onLeaderboardDataLoaded(leaderboardResponse: LeaderboardResponse?) {
        if (leaderboardResponse != null) {
            // Resource lookup and sorting happen off the main thread. The title assignments come
            // before the prepare calls because sortList keys on these fields.
            doAsync {
                horseNumberLeadersTitle = leaderboardTabFragment.resources.getString(R.string.horse_number_leaders_colon)
                horsePercentageLeadersTitle = leaderboardTabFragment.resources.getString(R.string.horse_percentage_leaders_colon)
                winningLeadersTitle = leaderboardTabFragment.resources.getString(R.string.winning_leaders_colon)
                purseMoneyLeadersTitle = leaderboardTabFragment.resources.getString(R.string.purse_money_leaders_colon)
                memberEffTitle = leaderboardTabFragment.resources.getString(R.string.member_eff)
                racesMoneyTitle = leaderboardTabFragment.resources.getString(R.string.races_in_money)

                // Each call gets its title as a header, so each list is sorted by its own metric.
                val horseNumberLeaders = prepareListOfLeaders(leaderboardResponse.horseNumberLeaders, horseNumberLeadersTitle)

                val horsePercentageLeaders = prepareListOfLeaders(leaderboardResponse.horsePercentageLeaders, horsePercentageLeadersTitle)

                val winningLeaders = prepareListOfLeaders(leaderboardResponse.winningLeaders, winningLeadersTitle)

                val purseMoneyLeaders = prepareListOfLeaders(leaderboardResponse.purseMoneyLeaders, purseMoneyLeadersTitle)

                val memberEffLeaders = prepareListOfLeaders(leaderboardResponse.effeciencyLeaders, memberEffTitle)

                val racesMoneyLeaders = prepareListOfLeaders(leaderboardResponse.racesInMoneyLeaders, racesMoneyTitle)

                // View updates are posted back to the main thread.
                uiThread {
                    mView?.onLeaderboardDataSorted(
                            horseNumberLeaders, horsePercentageLeaders, winningLeaders, purseMoneyLeaders,
                            memberEffLeaders, racesMoneyLeaders)
                    mView?.stopRefreshing()
                    mView?.hideProgress()
                }
            }
        } else {
            // A null response leaves the view's lists untouched and only resets the loading state.
            mView?.stopRefreshing()
            mView?.hideProgress()
        }
    }

    /**
     * Returns an empty list when the input is null or empty; otherwise it returns a sorted list
     * with one added header item. The input list itself is not reordered, but its User objects are
     * shared and get their metadata overwritten.
     */
    fun prepareListOfLeaders(inputList: ArrayList<User>?, headerTitle: String): ArrayList<User> {
        val outputList = arrayListOf<User>()

        if (inputList != null && inputList.isNotEmpty()) {

            outputList.addAll(inputList)

            // sort users
            sortList(headerTitle, outputList)

            // and add a first dummy item with header title
            outputList.add(0, outputList[0].copy(isHeaderItem = true))

            // put some meta data into each item
            for (i in 0 until outputList.size) {
                outputList[i].headerTitle = headerTitle
                // Example: with 3 users sorted A, B, C, the result holds header, A, B and C at
                // positions 0 to 3. The header is a copy of A, so the top leader sits at position
                // 1.
                outputList[i].positionInLeaderboard = i
            }
        }
        return outputList
    }

    /**
     * When the title matches none of the six fields, the list stays in server order. If two titles
     * hold the same string, the first matching branch wins. The Kotlin sort is stable, so ties
     * keep their input order.
     */
    private fun sortList(headerTitle: String, outputList: ArrayList<User>) {
        when {
            headerTitle == horseNumberLeadersTitle -> if (outputList.size > 1) outputList.sortByDescending { it.numberOfHorses_2 }
            headerTitle == horsePercentageLeadersTitle -> if (outputList.size > 1) outputList.sortByDescending { it.percentage_2 }
            headerTitle == winningLeadersTitle -> if (outputList.size > 1) outputList.sortByDescending { it.numberOfWins }
            headerTitle == purseMoneyLeadersTitle -> if (outputList.size > 1) outputList.sortByDescending { it.money }
            headerTitle == memberEffTitle -> if (outputList.size > 1) outputList.sortByDescending { it.efficiency }
            headerTitle == racesMoneyTitle -> if (outputList.size > 1) outputList.sortByDescending { it.racesInTheMoney }
        }
    }
}
