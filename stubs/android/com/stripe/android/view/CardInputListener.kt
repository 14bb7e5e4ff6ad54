// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: told what happens in a CardInputWidget.
package com.stripe.android.view

interface CardInputListener {
    /** A field took the focus: "focus_card", "focus_expiry" or "focus_cvc". */
    fun onFocusChange(focusField: String?)
    /** A full, valid card number was entered. */
    fun onCardComplete()
    /** A full, valid expiry date was entered. */
    fun onExpirationComplete()
    /** A full CVC was entered. */
    fun onCvcComplete()
    /** This widget has no postal code field, so this is never called. */
    fun onPostalCodeComplete()
}
