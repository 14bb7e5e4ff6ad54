package wv.wasabistables.com.wasabistables.common.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver

import java.util.Locale

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.Constants

/**
 * Looks up one address with android.location.Geocoder on the service's worker thread and sends it
 * to the ResultReceiver under [Constants.RECEIVER]: [Constants.SUCCESS_RESULT] with the Address
 * under [Constants.RESULT_ADDRESS], or [Constants.FAILURE_RESULT] with a message under
 * [Constants.RESULT_DATA_KEY].
 *
 * [Constants.FETCH_TYPE_EXTRA] picks the lookup: [Constants.USE_ADDRESS_NAME] by the place name in
 * [Constants.LOCATION_NAME_DATA_EXTRA], [Constants.USE_ADDRESS_LOCATION] by the point in
 * [Constants.LOCATION_LATITUDE_DATA_EXTRA] and [Constants.LOCATION_LONGITUDE_DATA_EXTRA].
 */
class GeocodeAddressIntentService : IntentService("GeocodeAddressIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val receiver = intent?.getParcelableExtra<ResultReceiver>(Constants.RECEIVER) ?: return
        val address: Address? = try {
            val geocoder = Geocoder(this, Locale.getDefault())
            when (intent.getIntExtra(Constants.FETCH_TYPE_EXTRA, 0)) {
                Constants.USE_ADDRESS_NAME -> intent.getStringExtra(Constants.LOCATION_NAME_DATA_EXTRA)
                    ?.let { geocoder.getFromLocationName(it, 1) }
                Constants.USE_ADDRESS_LOCATION -> geocoder.getFromLocation(
                    intent.getDoubleExtra(Constants.LOCATION_LATITUDE_DATA_EXTRA, 0.0),
                    intent.getDoubleExtra(Constants.LOCATION_LONGITUDE_DATA_EXTRA, 0.0), 1
                )
                else -> null
            }?.firstOrNull()
        } catch (e: Exception) {
            // No geocoding service or network (IOException), or a bad name or point
            // (IllegalArgumentException): reported as not found.
            null
        }

        if (address != null) {
            receiver.send(Constants.SUCCESS_RESULT, Bundle().apply { putParcelable(Constants.RESULT_ADDRESS, address) })
        } else {
            receiver.send(Constants.FAILURE_RESULT,
                Bundle().apply { putString(Constants.RESULT_DATA_KEY, getString(R.string.geocode_address_not_found)) })
        }
    }
}
