/*
 * Loads one horse group's details and drives the view with them. setGroup seeds mGroup, and
 * getDetails requests the group by that id. On a successful response with a group, it replaces
 * mGroup, fills the header and purchase button through init, then builds tabs and pager through
 * setupContent. An unsuccessful response shows the errors it carries, and stream errors go to
 * GeneralErrorHandler.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.presenter

import rx.functions.Action1

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.emptyString
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.contract.GroupHorsesProfileContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class GroupHorsesProfilePresenter : BaseMvpPresenterImpl<GroupHorsesProfileContract.View>(),
        GroupHorsesProfileContract.Presenter {

    /**
     * Current group; set by setGroup, replaced by each successful getDetails, and read by
     * setupContent and loadBuyGroupHorseActivity.
     */
    var mGroup: HorseGroup? = null

    fun setGroup(group: HorseGroup?) {
        mGroup = group
    }


    fun getDetails() {

        var id: Int? = 0

        if (mGroup != null) {

            id = mGroup?.id
        }


        BaseApiManager.groupDetails(mGroup?.id.toString())
                .doOnError { e ->
                    mView?.showMessage(e.toString())
                }
                .subscribe({ response ->
                    if (response.success) {
                        if (response.group != null) {

                            // mGroup must be updated before setupContent, which reads the state
                            // from mGroup rather than from the response.
                            mGroup = response.group

                            init(response.group)

                            setupContent()
                        }
                    } else {
                        mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    }

                    // Runs for successful and unsuccessful responses alike, but not when the
                    // stream errors, which goes to GeneralErrorHandler instead.
                    mView?.stopRefresh()
                }, GeneralErrorHandler(mView, false))


    }

    private fun init(group: HorseGroup) {

        mView?.setupHeaderView(group.name, group.image, emptyString(),
                group.stateText(), group.priceShare(), group.availableShares, group.memberShares)

        // Each check runs on its own. A group that is both available and active has the button set
        // up and then hidden.
        if (group.isAvailable()) {
            mView?.setupPurchaseButton(true)
        }

        if (group.isActiveState()) {
            mView?.hidePurchaseButton()
        }

        if (group.isInactive()) {
            mView?.hidePurchaseButton()
        }
    }

    /**
     * Makes tabs and pager get built once per presenter, so later refreshes update only the
     * header.
     */
    private var isFirstTime = true

    fun checkStatus(): String? {
        return mGroup?.stateText()
    }

    override fun setupContent() {

        if (mGroup != null) {
            val status = checkStatus()

            // For example, state text "Active" picks the active tab titles and fragments, and the
            // pager is given the fragment list's size.
            if (isFirstTime) {
                when (status) {
                    "Available" -> {
                        mView?.let { view ->
                            view.tabTitlesAvailable(mGroup!!)?.let {
                                mView?.setupTabs(it)
                            }
                        }
                        mView?.let { view ->
                            view.fragmentsForAvailable(mGroup!!)?.let {
                                mView?.setupViewPager(it, it.size)
                            }
                        }
                    }
                    "Active" -> {

                        mView?.let { view ->
                            view.tabTitlesActive(mGroup!!)?.let {
                                mView?.setupTabs(it)
                            }
                        }

                        // Setup View Pager.

                        mView?.let { view ->
                            view.fragmentsForActive(mGroup!!)?.let {
                                mView?.setupViewPager(it, it.size)
                            }
                        }
                    }
                    "Inactive" -> {

                        // Setup Tabs.

                        mView?.let { view ->
                            view.tabTitlesInactive(mGroup!!)?.let {
                                mView?.setupTabs(it)
                            }
                        }

                        // Setup View Pager.

                        mView?.let { view ->
                            view.fragmentsForInactive(mGroup!!)?.let {
                                mView?.setupViewPager(it, it.size)
                            }
                        }
                    }
                }
            }

            // Cleared even when the state matched none of the three strings, so such a group never
            // gets tabs from a later call.
            isFirstTime = false

        }

    }


    fun loadBuyGroupHorseActivity() {
        // Passes mGroup as it stands, which may still be null if no group was set or loaded.
        mView?.launchBuyGrouActivity(mGroup)
    }

}
