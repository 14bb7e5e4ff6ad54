// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: a point on the earth, in degrees.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
