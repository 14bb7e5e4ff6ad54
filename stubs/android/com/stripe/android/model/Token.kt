// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: Token, made locally by Stripe.createToken.
package com.stripe.android.model

/**
 * A card token. Its [id] spells out the card's brand, last four digits and expiry, e.g.
 * "tok_visa_4242_12_2030", so that the app's (stub) server can read them back.
 */
class Token(val id: String)
