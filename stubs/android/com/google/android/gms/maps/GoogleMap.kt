// Stand-in for Google Play services Maps (com.google.android.gms.maps), whose map needs Google
// Play services, which Robolectric lacks: GoogleMap keeps the markers and camera it is given and
// shows them in a plain view (a grid with a dot and title per marker, no map tiles).
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class GoogleMap internal constructor(context: Context) {

    /** The view that draws this map. */
    internal val view: View = MapView(context)

    /** The markers added, oldest first. */
    val markers: List<MarkerOptions> get() = markerList
    private val markerList = ArrayList<MarkerOptions>()

    /** Where the camera looks, and its zoom level. */
    var cameraTarget = LatLng(0.0, 0.0)
        private set
    var cameraZoom = 2f
        private set

    fun addMarker(options: MarkerOptions) {
        markerList.add(options)
        view.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        update.target?.let { cameraTarget = it }
        update.zoom?.let { cameraZoom = it }
        view.invalidate()
    }

    /** Moves the camera as [moveCamera] does, without the animation. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /** Web Mercator: x and y in pixels at zoom level 0 (the earth is 256 pixels wide). */
    private fun project(p: LatLng): Pair<Double, Double> {
        val x = (p.longitude + 180.0) / 360.0 * 256.0
        val lat = p.latitude.coerceIn(-85.0, 85.0) * PI / 180.0
        val y = (1.0 - ln(tan(lat) + 1.0 / cos(lat)) / PI) / 2.0 * 256.0
        return x to y
    }

    private inner class MapView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4))
            val density = resources.displayMetrics.density
            val scale = 2.0.pow(cameraZoom.toDouble()) * density
            val (cx, cy) = project(cameraTarget)
            paint.color = Color.rgb(0xC8, 0xD0, 0xC4)
            val step = 64 * density
            var x = 0f
            while (x < width) { canvas.drawLine(x, 0f, x, height.toFloat(), paint); x += step }
            var y = 0f
            while (y < height) { canvas.drawLine(0f, y, width.toFloat(), y, paint); y += step }
            paint.textSize = 12 * density
            for (marker in markerList) {
                val position = marker.position ?: continue
                val (px, py) = project(position)
                val sx = (width / 2.0 + (px - cx) * scale).toFloat()
                val sy = (height / 2.0 + (py - cy) * scale).toFloat()
                paint.color = Color.rgb(0xD3, 0x2F, 0x2F)
                canvas.drawCircle(sx, sy, 6 * density, paint)
                marker.title?.takeIf { it.isNotEmpty() }?.let {
                    paint.color = Color.BLACK
                    canvas.drawText(it, sx + 8 * density, sy, paint)
                }
            }
        }
    }
}
