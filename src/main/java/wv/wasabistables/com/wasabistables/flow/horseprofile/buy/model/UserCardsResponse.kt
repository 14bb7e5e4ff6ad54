/*
 * Models a card-list reply read by Gson, with a success flag that defaults to false; errors is
 * mutable and, unlike the other fields, has no default.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.buy.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard

data class UserCardsResponse(

	@field:SerializedName("cards")
	val cards: ArrayList<CreditCard>? = null,

	@field:SerializedName("success")
	val success: Boolean = false,

	@field:SerializedName("errors")
	var errors: Array<String>
)
