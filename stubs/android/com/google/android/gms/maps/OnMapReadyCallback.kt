// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: told when the map can be used.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
