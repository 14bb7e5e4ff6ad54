/*
 * Fetches member locations from the API and routes the result to the attached view: a non-empty
 * list goes to setupMarkers, and anything else becomes a message. calcMarkers separately filters a
 * list and posts each usable coordinate to addMarker on the UI thread.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.presenter

import com.google.android.gms.maps.model.LatLng

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.contract.MemberLocationsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model.LocationsItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * Presenter for Member Locations on that Club Map
 */
class MemberLocationsPresenter : BaseMvpPresenterImpl<MemberLocationsContract.View>(), MemberLocationsContract.Presenter {
    override fun getMembersLocations() {
        // doOnError shows the throwable's text before the same error reaches GeneralErrorHandler.
        BaseApiManager.memberLocations().doOnError { throwable -> mView?.showMessage(throwable.toString()) }.subscribe({ locationResponse ->
            if (locationResponse.success) {
                // A successful response with a null or empty list counts as having no locations,
                // not as an error.
                if (locationResponse.locations != null && !locationResponse.locations.isEmpty()) {
                    mView?.setupMarkers(locationResponse.locations)
                } else {
                    mView?.showMessage(App.getContext().getString(R.string.seems_there_are_no_available_locations_yet))
                }
            } else {
                mView?.showMessage(App.getContext().getString(R.string.unexpected_error))
            }
        }, GeneralErrorHandler(mView, false))
    }

    /**
     * Adds a marker for every location with non-null, non-zero coordinates,
     * computed in the background and posted on the UI thread.
     */
    fun calcMarkers(locations: List<LocationsItem>) {
        for (i in locations.indices) {
            // Each index gets its own background task, so markers may arrive in any order.
            doAsync {
                // A coordinate of exactly 0.0 on either axis is skipped; for example, lat 51.5
                // with lng 0.0 adds no marker.
                if (locations[i] != null && locations[i]?.lat != null && locations[i]?.lng != null
                        && locations[i]?.lat != 0.0 && locations[i]?.lng != 0.0) {
                    var place: LatLng = LatLng(locations[i]?.lat!!, locations[i]?.lng!!)
                    uiThread { mView?.addMarker(place) }
                }
            }
        }
    }
}
