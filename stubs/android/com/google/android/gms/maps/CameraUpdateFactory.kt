// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: camera moves, handed to GoogleMap.moveCamera and
// animateCamera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

/** A camera move: a new centre, a new zoom level, or both (null leaves that part as it is). */
class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {

    /** Centres the camera on [latLng]. */
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    /** Zooms to level [zoom] (0 shows the whole earth, each level doubles the scale). */
    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)
}
