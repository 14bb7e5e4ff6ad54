/*
 * Holds one payment card as Gson maps it from JSON; every field is nullable with a null default,
 * so absent keys stay null.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.buy.model

import com.google.gson.annotations.SerializedName

data class CardsItem(

        @field:SerializedName("last4")
        val last4: String? = null,

        @field:SerializedName("id")
        val id: String? = null,

        @field:SerializedName("brand")
        val brand: String? = null,

        @field:SerializedName("isDefault")
        val isDefault: Boolean? = null
)
