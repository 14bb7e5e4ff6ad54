// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: Card, the card details and their local checks.
package com.stripe.android.model

import java.util.Calendar

/**
 * A card as typed in. [expYear] has four digits (a two-digit year is taken as 20xx).
 * [brand] is read from the number's first digits.
 */
class Card(val number: String?, val expMonth: Int?, expYear: Int?, val cvc: String?) {

    val expYear: Int? = expYear?.let { if (it in 0..99) 2000 + it else it }

    val brand: String
        get() {
            val n = number ?: ""
            val prefix2 = n.take(2).toIntOrNull() ?: -1
            val prefix4 = n.take(4).toIntOrNull() ?: -1
            return when {
                n.startsWith("4") -> "visa"
                prefix2 in 51..55 || prefix4 in 2221..2720 -> "mastercard"
                prefix2 == 34 || prefix2 == 37 -> "amex"
                n.startsWith("6011") || n.startsWith("65") || n.take(3).toIntOrNull() in 644..649 -> "discover"
                prefix2 == 35 -> "jcb"
                prefix2 == 36 || prefix2 == 38 || n.take(3).toIntOrNull() in 300..305 -> "diners"
                else -> "unknown"
            }
        }

    /** The last four digits of the number. */
    val last4: String get() = (number ?: "").takeLast(4)

    /** True when [validateNumber], [validateExpiryDate] and [validateCVC] all pass. */
    fun validateCard(): Boolean = validateNumber() && validateExpiryDate() && validateCVC()

    /** 13 to 19 digits (15 for amex, 14 for diners) passing the Luhn check. */
    fun validateNumber(): Boolean {
        val n = number ?: return false
        if (!n.all { it.isDigit() } || n.length !in 13..19) return false
        if (brand == "amex" && n.length != 15) return false
        var sum = 0
        n.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    /** A month 1-12 of this month or later. */
    fun validateExpiryDate(): Boolean {
        val month = expMonth ?: return false
        val year = expYear ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }

    /** Three digits, four for amex. */
    fun validateCVC(): Boolean {
        val c = cvc ?: return false
        return c.all { it.isDigit() } && c.length == (if (brand == "amex") 4 else 3)
    }
}
