// Stand-in for Stripe's Android SDK (com.stripe.android), whose card tokenising needs Stripe's
// server, which can't be reached here: CardInputWidget, a row of three fields (number, expiry
// MM/YY, CVC) that gives the card typed in.
package com.stripe.android.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.Card

/**
 * Builds three weighted EditTexts and reads a Card from their text each time card is read; each
 * field's text watcher tests its own part with a throwaway Card and fires the matching listener
 * call. Here card is non-null once all three fields hold text and the expiry is MM/YY, even if the
 * number, date or CVC fails its check, unlike Stripe's widget, which gives null unless every field
 * is valid.
 */
class CardInputWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val numberField = field("Card number", 19, FOCUS_CARD, 2f) { onNumberChanged() }
    private val expiryField = field("MM/YY", 5, FOCUS_EXPIRY, 1f) { onExpiryChanged() }
    private val cvcField = field("CVC", 4, FOCUS_CVC, 1f) { onCvcChanged() }

    private var listener: CardInputListener? = null

    /** The card typed in; null while a field is empty or the expiry isn't a MM/YY date. */
    val card: Card?
        get() {
            val number = numberField.text.toString()
            val cvc = cvcField.text.toString()
            val (month, year) = expiry() ?: return null
            if (number.isEmpty() || cvc.isEmpty()) return null
            return Card(number, month, year, cvc)
        }

    fun setCardInputListener(listener: CardInputListener?) {
        this.listener = listener
    }

    fun setCardNumber(cardNumber: String?) = numberField.setText(cardNumber)

    /** [year] with two or four digits. */
    fun setExpiryDate(month: Int, year: Int) = expiryField.setText(String.format("%02d/%02d", month, year % 100))

    fun setCvcCode(cvcCode: String?) = cvcField.setText(cvcCode)

    /** Empties the three fields. */
    fun clear() {
        numberField.text = null
        expiryField.text = null
        cvcField.text = null
    }

    private fun expiry(): Pair<Int, Int>? {
        val parts = expiryField.text.toString().split("/")
        if (parts.size != 2 || parts[0].length != 2 || parts[1].length != 2) return null
        val month = parts[0].toIntOrNull() ?: return null
        val year = parts[1].toIntOrNull() ?: return null
        return month to year
    }

    private fun onNumberChanged() {
        val checked = Card(numberField.text.toString(), null, null, null)
        val fullLength = when (checked.brand) {
            "amex" -> 15
            "diners" -> 14
            else -> 16
        }
        if (numberField.length() == fullLength && checked.validateNumber()) listener?.onCardComplete()
    }

    private fun onExpiryChanged() {
        val (month, year) = expiry() ?: return
        if (Card(null, month, year, null).validateExpiryDate()) listener?.onExpirationComplete()
    }

    private fun onCvcChanged() {
        val cvc = cvcField.text.toString()
        val amex = Card(numberField.text.toString(), null, null, null).brand == "amex"
        if (cvc.length == (if (amex) 4 else 3)) listener?.onCvcComplete()
    }

    private fun field(hint: String, maxLength: Int, focusName: String, weight: Float, onChange: () -> Unit): EditText {
        val field = EditText(context)
        field.hint = hint
        field.inputType = if (focusName == FOCUS_EXPIRY) InputType.TYPE_CLASS_DATETIME else InputType.TYPE_CLASS_NUMBER
        field.filters = arrayOf(android.text.InputFilter.LengthFilter(maxLength))
        field.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) listener?.onFocusChange(focusName) }
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onChange()
        })
        addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, weight))
        return field
    }

    companion object {
        const val FOCUS_CARD = "focus_card"
        const val FOCUS_EXPIRY = "focus_expiry"
        const val FOCUS_CVC = "focus_cvc"
    }
}
