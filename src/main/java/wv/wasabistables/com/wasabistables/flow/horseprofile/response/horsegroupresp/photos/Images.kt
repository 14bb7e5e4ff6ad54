/*
 * Binds three fixed numeric JSON keys to string lists. Gson skips keys not named here, and a
 * missing key leaves its list null.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.photos

import com.google.gson.annotations.SerializedName

data class Images(
    @SerializedName("113317")
    val jsonMember113317: List<String>? = null,
    @SerializedName("113316")
    val jsonMember113316: List<String>? = null,
    @SerializedName("113315")
    val jsonMember113315: List<String>? = null
)
