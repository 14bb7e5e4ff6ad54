/*
 * Loads a horse's recent races from BaseApiManager by its id and passes the result to the view.
 * Progress is shown before the request. Each response branch hides it and shows either the race
 * list or the empty view, then fills the header from the Horse itself.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.presenter

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.contract.HorseRacesProfileContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class HorseRacesProfilePresenter : BaseMvpPresenterImpl<HorseRacesProfileContract.View>(),
    HorseRacesProfileContract.Presenter {
    override fun loadData(horse: Horse?) {

        mView?.showProgress()
        // A null horse or a null id passes a null id string.
        BaseApiManager.horseRecentRaces(horse?.id?.toString())
                .doOnError { e ->
                    mView?.showMessage(e.toString())
                    // The view shows the exception text and hides progress here, before the error
                    // also reaches GeneralErrorHandler in subscribe.
                    mView?.hideProgress()
                }
                .subscribe({ response ->

                    if (response.success) {

                        // A null races list gets the same empty-view handling as an empty one.
                        response.races?.let {

                            if (it.isNotEmpty()) {
                                mView?.hideProgress()
                                mView?.hideEmptyView()
                                mView?.onDataLoaded(it)
                            } else{
                                mView?.hideProgress()
                                mView?.showEmptyView()
                            }
                        } ?: run {
                            mView?.hideProgress()
                            mView?.showEmptyView()
                        }
                    }else{
                        mView?.hideProgress()
                        mView?.showEmptyView()
                    }

                    // The header is set on every response, including one whose success is false.
                    // For example, a nextRace that is null or "" becomes "n/a".
                    val nr = if (horse?.nextRace.isNullOrEmpty()) "n/a" else horse?.nextRace.toString()
                    val nt = if (horse?.nextTrack.isNullOrEmpty()) "n/a" else horse?.nextTrack.toString()
                    mView?.setupHeaderView(nr, nt, horse?.linkForLiveFeedOfNextRace, horse?.available, horse?.name, horse?.logo)

                }, GeneralErrorHandler(mView, false))
    }

    fun showMessage(message: String?) {
        mView?.showMessage(message)
    }

    override fun init() {
    }
}
