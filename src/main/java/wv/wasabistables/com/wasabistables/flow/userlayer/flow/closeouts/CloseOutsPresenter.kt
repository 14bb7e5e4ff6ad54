/*
 * Loads the user's close-outs from BaseApiManager and turns them into the flat row list the
 * fragment shows. The request is only sent when a user token exists. A successful response is
 * split into Available and Complete sections, each with a header row in front. Failed responses
 * end in either an error message or a login prompt, depending on the error code. The small helper
 * methods at the end pass adapter actions straight on to the attached view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.Closeouts
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class CloseOutsPresenter: BaseMvpPresenterImpl<CloseOutsContract.View>(), CloseOutsContract.Presenter {


    override fun loadCloseOuts() {
        val token = getUserToken()
        // With no token nothing is requested, and no progress indicator or empty view is shown.
        if (!token.isNullOrEmpty()) {
            getMView()?.showProgress()
            BaseApiManager.userCloseOuts()
                .doOnError {
                    getMView()?.showMessage(it.toString())
                    getMView()?.hideProgress()
                }
                .subscribe({
                    if (it.success) {
                        // The empty view appears only when both the horse list and the horse-group
                        // list are null or empty.
                        if (it.closeouts?.horse.isNullOrEmpty() && it.closeouts?.horseGroup.isNullOrEmpty()) {
                            getMView()?.showEmptyView()
                        } else {
                            getMView()?.hideEmptyView()
                            generateSectionModel(it.closeouts)
                        }

                    } else if (it.errors[0] != "ExpiredAuthToken" && it.errors[0] != "BadAuthToken") {
                        getMView()?.showError(ErrorHandler.getResponseErrors(it.errors))
                    } else {
                        getMView()?.startLogin(ErrorHandler.getResponseErrors(it.errors))
                    }
                    // Progress is hidden after every delivered response, whatever its outcome.
                    getMView()?.hideProgress()
                }, GeneralErrorHandler(getMView(), false))
        }
    }

    /**
     * Group items go in first, then single horses. Each row is typed by whichever of horseGroup or
     * horse is non-null, and rows with neither keep both flags false.
     */
    private fun generateSectionModel(closeouts: Closeouts?) {
        val closeOutAll = ArrayList<SectionCloseOutModel>()
        if (closeouts != null) {
            if (closeouts.horseGroup != null) {
                for (i in closeouts.horseGroup) {
                    val closeOut = SectionCloseOutModel()
                    if (i?.horseGroup != null) {
                        closeOut.isGroupHorseType = true
                        closeOut.isHorseType = false
                    }
                    closeOut.closeOut = i
                    closeOutAll.add(closeOut)
                }
            }
        }
        if (closeouts != null) {
            if (closeouts.horse != null) {
                for (j in closeouts.horse) {
                    val closeOut = SectionCloseOutModel()
                    if (j?.horse != null) {
                        closeOut.isHorseType = true
                        closeOut.isGroupHorseType = false
                    }
                    closeOut.closeOut = j
                    closeOutAll.add(closeOut)
                }
            }
        }

        // Split into available and completed sections, each with its own header
        val availableCloseOuts = ArrayList<SectionCloseOutModel>()
        val completedCloseOuts = ArrayList<SectionCloseOutModel>()
        for (closeOut in closeOutAll) {
            // Only the exact status "available" counts as available. Every other value, null
            // included, lands in the completed section.
            when(closeOut.closeOut?.statusValue) {
                "available" -> availableCloseOuts.add(closeOut)
                    else -> completedCloseOuts.add(closeOut)
            }
        }
        // Each header goes in at index 0, so it sits above its own items.
        if (availableCloseOuts!!.isNotEmpty()) {
            val header = SectionCloseOutModel()
            header.headerTitle = "Available"
            header.isHeader = true
            availableCloseOuts.add(0, header)

        }
        if (completedCloseOuts!!.isNotEmpty()) {
            val header = SectionCloseOutModel()
            header.headerTitle = "Complete"
            header.isHeader = true
            completedCloseOuts.add(0, header)
        }

        // The list is rebuilt as the available section followed by the completed section, keeping
        // the original order inside each. For example, groups G1 (available) and G2 (complete)
        // with horse H1 (available) give [Available, G1, H1, Complete, G2].
        closeOutAll.clear()
        if (availableCloseOuts!!.isNotEmpty()) {
            closeOutAll.addAll(availableCloseOuts)
        }
        if (completedCloseOuts!!.isNotEmpty()) {
            closeOutAll.addAll(completedCloseOuts)
        }
        getMView()?.onDataLoaded(closeOutAll)
    }

    fun hideEmptyView() {
        getMView()?.hideEmptyView()
    }


    fun showEmptyView() {
        getMView()?.showEmptyView()
    }

    fun loadDetails(item: HorsesItem) {
        getMView()?.loadCloseOutDetails(item)
    }
}
