/*
 * Runnable posted by CreditFocusListener that gives focus to creditVE. It calls requireView, which
 * throws if the fragment has no view when the runnable runs.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view

import android.widget.EditText

import wv.wasabistables.com.wasabistables.R

internal class CreditFocusRequester(private val listener: CreditFocusListener) : Runnable {
    override fun run() {
        listener.fragment.requireView().findViewById<EditText>(R.id.creditVE).requestFocus()
    }
}
