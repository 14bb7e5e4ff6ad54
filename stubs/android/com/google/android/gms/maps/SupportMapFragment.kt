// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: SupportMapFragment, a fragment that shows a GoogleMap
// and hands it to the callbacks given to getMapAsync once its view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = GoogleMap(inflater.context)
        this.map = map
        return map.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val map = map ?: return
        waiting.forEach { it.onMapReady(map) }
        waiting.clear()
    }

    override fun onDestroyView() {
        map = null
        super.onDestroyView()
    }

    /** Calls [callback] on the main thread with the map: soon when shown, else once it is. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val map = map
        if (map != null) Handler(Looper.getMainLooper()).post { callback.onMapReady(map) } else waiting.add(callback)
    }
}
