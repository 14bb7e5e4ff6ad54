// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: what a marker to add looks like.
package com.google.android.gms.maps.model

/** Set up in a chain: MarkerOptions().position(point).title(text). */
class MarkerOptions {

    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }
}
