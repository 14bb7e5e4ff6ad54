/*
 * Declares the view and presenter pair for an invoice detail and payment screen. Each presenter
 * setter for name, city, address and zip has a matching set and hide error method on the view. The
 * view can be told whether the action button is enabled, which invoice state to show (pending, due
 * or paid), and whether work on the user's cards is in progress.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.contract

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object InvoiceDetailsContract {

    interface View : BaseMvpView {

        fun setTotalValue(currencyText: String?)

        fun setNameError(string: String)
        fun setCityError(string: String?)
        fun setAddressError(string: String?)
        fun setZipError(string: String?)

        fun controlActionButtonState(validInput: Boolean)

        fun showSuccessView()
        fun checkSent()
        fun showUpdatingCardsView()
        fun hideUpdatingCardsView()
        fun zelleSent()

        fun showProgress()
        fun hideProgress()

        fun setupFieldsFromPresenter(invoice: Invoice)

        fun setCreditEditTextValue(value: Int)

        fun setupCreditView(credit: Double)

        fun setupCardsSpinner(mCardsTitles: Array<String>)

        fun hideNameError()

        fun hideCityError()

        fun hideAddressError()

        fun hideZipError()

        fun pending()

        /**
         * Takes the text for the action button, while pending and invoicePaid take no arguments.
         */
        fun invoiceDue(actionButtonText: String)

        fun invoicePaid()
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The id is nullable, so implementations have to handle a call with no id.
         */
        fun loadInvoice(id: Int?)
        fun fillData(invoice: Invoice)
        fun onPaymentButtonClicked()
        /**
         * Only name is non-null; the address, city, postal code and state may be null.
         */
        fun onPayoutButtonClicked(name: String, address: String?, city: String?, postalCode: String?, state: String?)

        fun getUserCards()

        fun setIncoive(invoice: Invoice)
        fun setName(name: String)
        fun setCity(city: String?)
        fun setAddress(address: String?)
        fun setZip(zip: String?)
    }
}
