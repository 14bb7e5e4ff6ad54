/*
 * Shows a Google map in one of two modes chosen from the launching intent. With extras holding a
 * latitude and longitude, it places one marker there and zooms in. Without extras, it asks the
 * presenter for club member locations, and setupMarkers is the View entry point that takes such a
 * list. The map exists only after getMapAsync calls onMapReady, so every map call goes through a
 * safe call on mMap. The toolbar title follows the same extras check, and the
 * ToolbarChangeListener methods let other code recolor, retitle or hide that toolbar.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.contract.MemberLocationsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model.LocationsItem
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.presenter.MemberLocationsPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

class MapsActivity : BaseMvpActivity<MemberLocationsContract.View, MemberLocationsPresenter>(), MemberLocationsContract.View, OnMapReadyCallback, ToolbarChangeListener {

    override var mPresenter: MemberLocationsPresenter = MemberLocationsPresenter()
    /**
     * Null until onMapReady runs, so addMarker and setupMarkers leave the map untouched before
     * then.
     */
    private var mMap: GoogleMap? = null
    private var orangeColor: Int? = null
    private var greenColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // init must follow setContentView because setupToolbar looks up R.id.toolbar in the
        // inflated layout.
        init()
        // The cast requires R.id.map in activity_maps to be a SupportMapFragment; the map itself
        // arrives later in onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * With a location in the intent extras, a marker is placed there and the camera zooms in;
     * without extras, the club members' locations are requested.
     */

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        intent?.let {
            // Non-null extras mean a single-location view; if either coordinate key is missing,
            // nothing is drawn and no member request is made.
            if (it.extras != null) {
                if (it.hasExtra(Constants.lat) && it.hasExtra(Constants.long)) {
                    // Both keys were checked above, so the 0.0 default applies only when a stored
                    // value is not a double.
                    val lat: Double? = intent?.getDoubleExtra(Constants.lat, 0.0)
                    val long: Double? = intent?.getDoubleExtra(Constants.long, 0.0)

                    val latLng = long?.let { longi ->
                        lat?.let { latL ->
                            LatLng(latL, longi)
                        }
                    }

                    latLng?.let { ltlng ->

                        addMarker(ltlng)
                        // moveCamera centers on the point instantly, and the animated zoomTo(17f)
                        // then keeps that center.
                        mMap?.moveCamera(CameraUpdateFactory.newLatLng(ltlng))
                        mMap?.animateCamera(CameraUpdateFactory.zoomTo(17f))
                    }


                }
            } else {
                // With no extras, the presenter is asked for every member's location instead of
                // showing a single point.
                mPresenter.getMembersLocations()
            }


        }
    }


    override fun addMarker(latlng: LatLng) {
        // The marker gets an empty title, and the safe call skips it if the map is not ready yet.
        mMap?.addMarker(MarkerOptions().position(latlng).title(""))
    }

    override fun setupMarkers(locations: List<LocationsItem>) {
        // An empty list leaves both the markers and the camera unchanged.
        if (locations.isNotEmpty()) {
            val lng = LatLng(41.850033, -87.6500523)
            // The whole list goes to the presenter, then the camera moves to the fixed coordinate
            // in lng without changing the zoom.
            mPresenter.calcMarkers(locations)
            mMap?.moveCamera(CameraUpdateFactory.newLatLng(lng))
        }
    }

    private fun init() {
        // Both colors are resolved once, from the application context, when the activity is
        // created.
        orangeColor = ContextCompat.getColor(applicationContext, R.color.orange)
        greenColor = ContextCompat.getColor(applicationContext, R.color.green)

        setupToolbar()
        setStatusBarColor(this, R.color.orange, R.color.orange)


    }

    private fun setupToolbar() {

        // This lookup has no safe call, so the layout must contain R.id.toolbar or this line
        // throws.
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        intent?.let {
            if (it.extras != null) {
                // An extras bundle that exists but is empty keeps the layout's title, while
                // onMapReady still treats it as single-location mode.
                if (!it.extras!!.isEmpty) {
                    findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.event_location)
                }
            } else {
                findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.club_member_location)
            }
        }


        // Registering the toolbar as the action bar makes supportActionBar non-null for the two
        // assertions below.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * The safe calls make showing or hiding a no-op when there is no action bar.
     */
    override fun hideActionBar(hide: Boolean) {
        if (hide) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    /**
     * This and the next two listener methods write straight to the toolbar and are skipped if it
     * is absent.
     */
    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(color)
    }

    override fun changeTitleColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(color)
    }

    override fun onTitleChanged(title: String) {
        findViewById<Toolbar>(R.id.toolbar)?.title = title


    }

    override fun setBackButtonEnabled(state: Boolean) {
        if (state) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun changeSubtitle(subTitle: String?, tag: String?) {
        // The subtitle is set only when an action bar exists and isLastOnBackStack accepts the
        // tag.
        if (supportActionBar != null && isLastOnBackStack(tag)) {
            supportActionBar!!.subtitle = subTitle
        }
    }

    override fun isLastOnBackStack(tag: String?): Boolean {
        return false
    }


}
