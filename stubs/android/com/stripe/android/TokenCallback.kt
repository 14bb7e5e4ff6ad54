// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: the answer of Stripe.createToken.
package com.stripe.android

import com.stripe.android.model.Token

interface TokenCallback {
    fun onSuccess(token: Token)
    fun onError(error: Exception)
}
