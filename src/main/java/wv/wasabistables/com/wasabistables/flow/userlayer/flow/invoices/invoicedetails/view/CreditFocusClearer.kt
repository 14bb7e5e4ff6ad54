/*
 * Runnable posted by CreditFocusListener that removes focus from creditVE, and does nothing if the
 * fragment has no view or the field is missing.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view

import android.widget.EditText

import wv.wasabistables.com.wasabistables.R

internal class CreditFocusClearer (private val listener: CreditFocusListener) : Runnable {
    override fun run() {
        listener.fragment.view?.findViewById<EditText>(R.id.creditVE)?.clearFocus()
    }
}
