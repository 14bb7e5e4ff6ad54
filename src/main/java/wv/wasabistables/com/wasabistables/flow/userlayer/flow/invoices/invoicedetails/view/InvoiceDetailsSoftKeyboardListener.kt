/*
 * Implements SoftKeyboard.SoftKeyboardChanged with empty callbacks, so keyboard show and hide
 * events cause no action. Only code in the same module can construct it.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view

import wv.wasabistables.com.wasabistables.common.custom.SoftKeyboard

class InvoiceDetailsSoftKeyboardListener internal constructor() : SoftKeyboard.SoftKeyboardChanged {
    override fun onSoftKeyboardShow() {
    }

    override fun onSoftKeyboardHide() {
    }
}
