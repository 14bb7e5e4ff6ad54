/*
 * Pairs a map view that draws member markers with a presenter that fetches member locations and
 * passes them to that view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.contract

import com.google.android.gms.maps.model.LatLng

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model.LocationsItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Contract for Member Locations on the Club Map
 */
object MemberLocationsContract {
    interface View: BaseMvpView{
        fun setupMarkers(locations: List<LocationsItem>)
        /**
         * Takes one already-checked coordinate; the presenter's calcMarkers calls it once per
         * usable location.
         */
        fun addMarker(latlng: LatLng)
    }

    interface Presenter: BaseMvpPresenter<View>{
        fun getMembersLocations()
    }
}
