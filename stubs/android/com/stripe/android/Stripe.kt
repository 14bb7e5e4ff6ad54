// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: Stripe.createToken checks the card and makes the token
// locally.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Card
import com.stripe.android.model.Token

/** Needs no key nor network: no request leaves the device. */
class Stripe(context: Context, publishableKey: String) {

    /**
     * Checks [card] (number by Luhn, expiry, CVC) and answers [callback] on the main thread: a
     * token whose id reads "tok_<brand>_<last four>_<month>_<year>", or an error naming the
     * first field that failed.
     */
    fun createToken(card: Card, callback: TokenCallback) {
        val error = when {
            !card.validateNumber() -> "Your card's number is invalid."
            !card.validateExpiryDate() -> "Your card's expiration date is invalid."
            !card.validateCVC() -> "Your card's security code is invalid."
            else -> null
        }
        Handler(Looper.getMainLooper()).post {
            if (error != null) {
                callback.onError(IllegalArgumentException(error))
            } else {
                callback.onSuccess(Token("tok_${card.brand}_${card.last4}_${card.expMonth}_${card.expYear}"))
            }
        }
    }
}
