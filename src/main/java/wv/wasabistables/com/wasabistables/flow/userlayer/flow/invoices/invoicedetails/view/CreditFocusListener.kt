/*
 * Watches focus changes and posts a runnable to the creditVE field's queue: CreditFocusRequester
 * when focus is gained, CreditFocusClearer when it is lost. The focus change therefore happens
 * after the current event is handled. The view argument is ignored, and the field is always found
 * again through the fragment.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view

import android.view.View
import android.widget.EditText

import wv.wasabistables.com.wasabistables.R

internal class CreditFocusListener(val fragment: InvoiceDetailsFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                if (fragment.requireView().findViewById<EditText>(R.id.creditVE) != null) {
                    fragment.requireView().findViewById<EditText>(R.id.creditVE).post(CreditFocusRequester(this))
                }
            } else {
                if (fragment.requireView().findViewById<EditText>(R.id.creditVE) != null) {
                    fragment.requireView().findViewById<EditText>(R.id.creditVE).post(CreditFocusClearer(this))
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
