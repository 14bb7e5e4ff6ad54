/*
 * Drives the invoice details screen: it loads one invoice, shows a state that depends on its
 * status, loads the user's saved cards into a spinner, checks the billing fields, and sends
 * payment or payout requests. loadInvoice stores mInvoice, fills the fields, applies the status
 * through setIncoive and then chains into getUserCards, which fills the card arrays that
 * onCardSelected later indexes. The view sets the public mode flags, mTotalAmount and mCredit, and
 * every validation pass recomputes the displayed total from them. setCardEndingHolder must run
 * before the cards arrive, and an invoice must be loaded before either request map is built.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.presenter

import android.util.Log

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.contract.InvoiceDetailsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view.InvoiceDetailsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The fragment is used only to look up string resources for the field error messages.
 */
class InvoiceDetailsPresenter(private val mContext: InvoiceDetailsFragment) :
    BaseMvpPresenterImpl<InvoiceDetailsContract.View>(), InvoiceDetailsContract.Presenter {

    override fun fillData(invoice: Invoice) {
    }

    /**
     * Empty and non-empty names both enable the action button and clear the error, so the name
     * alone does not disable the action here.
     */
    override fun setName(name: String) {
        if (name.isNotEmpty()) {
            mView?.controlActionButtonState(true)
            mView?.hideNameError()
        } else if (name.isEmpty()) {
            mView?.controlActionButtonState(true)
            mView?.hideNameError()
        } else {
            mView?.controlActionButtonState(false)
            mView?.setNameError(mContext.resources.getString(R.string.please_enter_your_first_last_name))
        }
    }

    /**
     * A null, empty or filled-in address all enable the action button and hide the address error.
     */
    override fun setAddress(address: String?) {
        if (address != null) {
            if (address.isNotEmpty()) {
                mView?.controlActionButtonState(true)
                mView?.hideAddressError()
            } else if (address.isEmpty()) {
                mView?.controlActionButtonState(true)
                mView?.hideAddressError()
            } else {
                mView?.controlActionButtonState(false)
                mView?.setAddressError(mContext.resources.getString(R.string.please_enter_your_address))
            }
        } else {
            mView?.controlActionButtonState(true)
            mView?.hideAddressError()
        }
    }

    /**
     * A null, empty or filled-in city all enable the action button and hide the city error.
     */
    override fun setCity(city: String?) {
        if (city != null) {
            if (city.isNotEmpty()) {
                mView?.controlActionButtonState(true)
                mView?.hideCityError()
            } else if (city.isEmpty()) {
                mView?.controlActionButtonState(true)
                mView?.hideCityError()
            } else {
                mView?.controlActionButtonState(false)
                mView?.setCityError(mContext.resources.getString(R.string.please_enter_your_city_name))
            }
        } else {
            mView?.controlActionButtonState(true)
            mView?.hideCityError()
        }
    }

    /**
     * Only a non-empty zip that Validator rejects disables the button and shows an error; a null
     * or empty zip counts as acceptable.
     */
    override fun setZip(zip: String?) {
        if (!zip.isNullOrEmpty()) {
            if (Validator.getInstance().isValidZip(zip)) {
                mView?.controlActionButtonState(true)
                mView?.hideZipError()
            } else {
                mView?.controlActionButtonState(false)
                mView?.setZipError(mContext.resources.getString(R.string.please_enter_valid_zip))
            }
        } else {
            mView?.controlActionButtonState(true)
            mView?.hideZipError()
        }
    }

    /**
     * Parallel arrays with one entry per card in spinner order, so a spinner position indexes
     * both; getUserCards empties them and onCardsDataLoaded fills them.
     */
    private lateinit var mCardsTitles: Array<String>
    private lateinit var mCardsIds: Array<String?>

    /**
     * Set by loadInvoice and setIncoive; both request builders read mInvoice.id, so they throw if
     * called before an invoice is set.
     */
    lateinit var mInvoice: Invoice
    /**
     * Read once when the presenter is built; its credit is shown in setIncoive and caps the credit
     * applied in calculateCredit.
     */
    private val mUser: User? = getUser()
    /**
     * Amount fed to calculateCredit and to the payment request; it starts at 1.0 until the view
     * assigns it.
     */
    var mTotalAmount: Double? = 1.0
    /**
     * Credit the user chose to apply; null means no credit, and calculateCredit then returns the
     * amount unchanged.
     */
    var mCredit: Double? = null

    /**
     * Payment method flags; generateForPayment gives Zelle priority, then check, then card.
     */
    var isCardMode: Boolean = true

    /**
     * When both payout flags are set, credit payout wins over check payout.
     */
    var isZelleMode: Boolean = false
    var isCheckMode: Boolean = false
    var isCreditPayoutMode: Boolean = true
    var isCheckPayoutMode: Boolean = false

    /**
     * isValidInput checks these in order, so isPayment takes priority when both are true.
     */
    var isPayment: Boolean = false

    var isPayout: Boolean = false

    /**
     * Overwritten by each request builder and sent as paymentMethod; it keeps its last value if no
     * mode flag is set.
     */
    var payment: String = "card"

    /**
     * Without a token this returns without any call or message. A success response with a null
     * invoice changes nothing.
     */
    override fun loadInvoice(id: Int?) {
        if (getUserToken().isNullOrEmpty()) {
            return
        }
        // doOnError shows the raw error, and then the GeneralErrorHandler passed to subscribe also
        // receives the same error.
        BaseApiManager.getInvoice(id)
            .doOnError { error -> mView?.showMessage(error.toString()) }
            .subscribe({ response ->
                if (response.success) {
                    response.invoice?.let{
                        mInvoice = it
                        mView?.setupFieldsFromPresenter(mInvoice)
                        setIncoive(it)
                        getUserCards()
                    }
                } else {
                    mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * The user's credit is shown before the status is applied. Both status spellings for a sent
     * check lead to checkSent, and any other status leaves the view as it is.
     */
    override fun setIncoive(invoice: Invoice) {
        mUser?.credit?.let {
            mView?.setupCreditView(it)
        }
        mInvoice = invoice
        when (invoice.status) {
            "due" -> {mView?.invoiceDue(invoice.actionButtonText())}
            "paid" -> {mView?.invoicePaid()}
            "zelleSent" -> {mView?.zelleSent()}
            "checkSent" -> {mView?.checkSent()}
            "check_sent" -> {mView?.checkSent()}
            "pending" -> {mView?.pending()}
        }
    }

    // Deducts the selected credit from the amount and shows the credit actually applied.
    private fun calculateCredit(calculatedAmount: Double): Double {
        // The trims below leave a remainder between 1 and 2 whenever the credit would cover the
        // whole amount. Example: amount 50.25, credit 60, user credit 100 gives available credit
        // 49.25 and whole credit 49; the amount becomes 1.25, 49 is shown and 1.25 is returned.
        // Whenever mCredit is set, mUser and its credit must be non-null.
        var a = calculatedAmount
        mCredit?.let {
            // Chosen credit is within the user's balance.
            if (it <= mUser?.credit!!) {
                // Credit covers the amount: available credit works out to amount minus 1, so for
                // 50.0 the view shows 49 and 1.0 is returned.
                if (a <= mCredit!!) {
                    val totalValue = mCredit!! - a
                    var avaliableCredit = mCredit!! - totalValue - 1
                    val wholeCredit = avaliableCredit.toInt().toDouble()
                    a -= wholeCredit
                    if (a > 1 && a < 2) {
                        // Inside the 1-to-2 range, available credit collapses to its whole part
                        // and the amount does not change.
                        avaliableCredit -= avaliableCredit - wholeCredit
                        a += avaliableCredit - wholeCredit
                    }
                    mView?.setCreditEditTextValue(avaliableCredit.toInt())
                } else {
                    // Amount exceeds the chosen credit and has a fractional part.
                    if (a - a.toInt() > 0) {
                        if (a > 1 && a < 2) {
                            val tv = mCredit!! - a
                            var vav = mCredit!! - tv - 1
                            val ric = vav.toInt().toDouble()
                            a -= ric
                            if (a > 1 && a < 2) {
                                vav -= vav - ric
                                a += vav - ric
                            }
                            mView?.setCreditEditTextValue(vav.toInt())
                            return a
                        }
                        // Example: 30.5 minus credit 20 leaves 10.5, which is returned without
                        // touching the credit field. For 20.5 the result 0.5 is below 1, so the
                        // field shows 19 and 1.5 is returned.
                        a -= mCredit!!
                        if (!(a < 1)) {
                            return a
                        }
                        mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                        return a + 1
                    }
                    // Whole amount, same rule: 21 minus credit 20.5 leaves 0.5, so the field shows
                    // 19 and 1.5 is returned.
                    a -= mCredit!!
                    if (!(a < 1)) {
                        return a
                    }
                    mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                    return a + 1
                }
            } else {

                // Chosen credit exceeds the balance, so the balance caps it. If the balance covers
                // the amount, the same keep-1-to-2 rule as above applies.
                if (mUser!!.credit!! >= a) {
                    if (mCredit!! >= mUser.credit!!) {
                        val totalValue = mCredit!! - a
                        var avaliableCredit = mCredit!! - totalValue - 1
                        val wholeCredit = avaliableCredit.toInt().toDouble()
                        a -= wholeCredit
                        if (a > 1 && a < 2) {
                            avaliableCredit -= avaliableCredit - wholeCredit
                            a += avaliableCredit - wholeCredit
                        }
                        mView?.setCreditEditTextValue(avaliableCredit.toInt())
                        return a
                    }
                }
                // Otherwise the whole balance is applied. Example: balance 10, chosen 15, amount
                // 30 shows 10 and returns 20.
                a -= mUser.credit!!
                mView?.setCreditEditTextValue(mUser.credit!!.toInt())
            }
        }
        return a
    }

    /**
     * Runs on every isValidInput call, so each validation also refreshes the total and may rewrite
     * the credit field through calculateCredit. A null mTotalAmount passes null to
     * getCurrencyText.
     */
    fun calculateTotalAmount() {
        val totalCredit: Double? = mTotalAmount?.let {
            calculateCredit(it)
        }
        mView?.setTotalValue(
            getCurrencyText(
                totalCredit,
                '$'
            )
        )
    }

    /**
     * A format pattern with one placeholder that onCardsDataLoaded fills with each card's last4;
     * it has to be set before the cards load.
     */
    fun setCardEndingHolder(string: String) {
        mCardEndingHolder = string
    }

    private lateinit var mCardEndingHolder: String

    private var mSelectedCardId: String? = null

    /**
     * The position comes from the spinner built from mCardsTitles, which shares its order with
     * mCardsIds.
     */
    fun onCardSelected(position: Int) {
        mSelectedCardId = mCardsIds[position]
        mView?.controlActionButtonState(isValidInput())
    }

    override fun onPaymentButtonClicked() {
        paymentApiCall()
    }

    override fun onPayoutButtonClicked(
        name: String,
        address: String?,
        city: String?,
        postalCode: String?,
        state: String?
    ) {
        payoutApiCall(
            name,
            address,
            city,
            postalCode,
            state
        )
    }

    /**
     * A missing token returns before progress is shown. Progress is hidden on success, on a failed
     * response and in doOnError.
     */
    private fun paymentApiCall() {
        if (getUserToken().isNullOrEmpty()) {
            return
        }

        mView?.showProgress()

        val params = generateForPayment()

        BaseApiManager.broodmareInvoicePayment(params)
            .doOnError { error ->
                mView?.hideProgress()

                mView?.showMessage(error.toString())
            }
            .subscribe({ state ->
                if (state.success) {
                    mView?.hideProgress()
                    mView?.showSuccessView()
                } else {
                    mView?.hideProgress()
                    mView?.showError(ErrorHandler.getResponseErrors(state.errors))
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Same token check and progress handling as paymentApiCall, using the payout endpoint and
     * fields.
     */
    private fun payoutApiCall(
        name: String,
        address: String?,
        city: String?,
        zip: String?,
        state: String?
    ) {
        if (getUserToken().isNullOrEmpty()) {
            return
        }

        mView?.showProgress()

        val params =     generateForPayout(
            name,
            address,
            city,
            zip,
            state
        )

        BaseApiManager.broodmareInvoicePayout(params)
            .doOnError { error ->
                mView?.hideProgress()

                mView?.showMessage(error.toString())
            }
            .subscribe({ responseState ->
                if (responseState.success) {
                    mView?.hideProgress()
                    mView?.showSuccessView()
                } else {
                    mView?.hideProgress()
                    mView?.showError(ErrorHandler.getResponseErrors(responseState.errors))
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * All values are plain-text parts keyed by field name. Amounts are sent in cents as rounded
     * doubles, so 50.255 becomes "5026.0".
     */
    private fun generateForPayment(): MutableMap<String, RequestBody> {
        val body = HashMap<String, RequestBody>()

        mInvoice.id?.let {
           val invoiceIdBody = RequestBody.create(MediaType.parse("text/plain"), it.toString())
            body["invoiceId"] = invoiceIdBody
        }


        var total: Double? = mTotalAmount?.let { Math.round(it * 100).toDouble() }
        var credit: Double? = mCredit?.let { Math.round(it * 100).toDouble() }
        when {
            isZelleMode -> {
                payment = "zelle"
            }
            isCheckMode -> {
                payment = "check"
            }
            isCardMode -> {
                payment = "card"
                total = (mTotalAmount)?.let { Math.round(it * 100).toDouble() }
                credit = (mCredit)?.let { Math.round(it * 100).toDouble() }
                when {
                    !mSelectedCardId.isNullOrEmpty() -> {
                        val cardIdBody = RequestBody.create(MediaType.parse("text/plain"), mSelectedCardId)
                        body["cardId"] = cardIdBody
                    }
                }


                // Set to the full total first, then replaced below by total minus credit whenever
                // a credit is present. Example: 5000 cents and credit 1500 send totalAmount
                // "3500.0" and creditToUse "1500.0".
                val amountToPayBody = RequestBody.create(MediaType.parse("text/plain"), total?.toString())
                body["totalAmount"] = amountToPayBody

                // Both branches add the same fields, so a credit of 0.0 is also sent and the total
                // stays the same.
                when  {
                    ((credit != null) && credit != 0.0) -> {

                        val creditToUseBody = RequestBody.create(MediaType.parse("text/plain"), credit.toString())
                        body["creditToUse"] = creditToUseBody

                        val newAmountToPayBody = RequestBody.create(MediaType.parse("text/plain"), total?.let { (it - credit).toString() })
                        body["totalAmount"] = newAmountToPayBody
                    }
                    credit != null -> {

                        val creditToUseBody = RequestBody.create(MediaType.parse("text/plain"), credit.toString())
                        body["creditToUse"] = creditToUseBody

                        val newAmountToPayBody = RequestBody.create(MediaType.parse("text/plain"), total?.let { (it - credit).toString() })
                        body["totalAmount"] = newAmountToPayBody


                    }

                }
            }}

        when {
            payment!!.isNotEmpty() -> {
                val paymentBody = RequestBody.create(MediaType.parse("text/plain"), payment)
                body["paymentMethod"] = paymentBody
            }
        }

        // amountToPay in the log is null unless both total and credit are set.
        Log.d("requestInvoiceAction", "request = payment\n" +
                " payment:$payment" + "\n " +
                " cardId:$mSelectedCardId" + "\n " +
                " credit:$credit" + "\n " +
                "total:$total" + '\n' +
                "amountToPay:${total?.let { t -> credit?.let { c -> t - c } }}" + '\n')
        return body
    }

    /**
     * Only check payout adds the mailing fields, and each one is left out when null or empty.
     */
    private fun generateForPayout(
        name: String,
        address: String?,
        city: String?,
        zip: String?,
        state: String?
    ): MutableMap<String, RequestBody> {
        val body: HashMap<String, RequestBody> = HashMap()
        mInvoice.id?.let {
            val invoiceIdBody = RequestBody.create(MediaType.parse("text/plain"), it.toString())
            body["invoiceId"] = invoiceIdBody
        }

        // Resolves to "check" only when isCheckPayoutMode is set and isCreditPayoutMode is not;
        // every other combination gives "credit".
        payment = if (isCreditPayoutMode) {
            "credit"
        } else {
            if (isCheckPayoutMode) {
                "check"
            } else {
                "credit"
            }
        }


        if (isCheckPayoutMode) {
            when {
                 address.isNullOrEmpty().not() -> {
                    val addressBody = RequestBody.create(MediaType.parse("text/plain"), address)
                    body["address"] = addressBody
                }
            }

            when {
               name.isNullOrEmpty().not() -> {
                    val checkNameBody = RequestBody.create(MediaType.parse("text/plain"), name)
                    body["checkName"] = checkNameBody
                }
            }
            when {
                city.isNullOrEmpty().not() -> {
                    val cityBody = RequestBody.create(MediaType.parse("text/plain"), city)
                    body["city"] = cityBody
                }
            }

            when {
               zip.isNullOrEmpty().not() -> {
                    val zipBody = RequestBody.create(MediaType.parse("text/plain"), zip)
                    body["zip"] = zipBody
                }
            }
            when {
               state.isNullOrEmpty().not() -> {
                    val stateBody = RequestBody.create(MediaType.parse("text/plain"), state)
                    body["state"] = stateBody
                }
            }
        }

        when {
            payment!!.isNotEmpty() -> {
                val paymentBody = RequestBody.create(MediaType.parse("text/plain"), payment)
                body["paymentMethod"] = paymentBody
            }
        }
        Log.d("requestInvoiceAction", "request = payout\n" +
                " payment:$payment" + "\n" +
                "  zip:$zip" + "\n" +
                "  state:$state" + "\n" +
                "  city:$city" + "\n ")
        return body
    }

    /**
     * Validation runs before the token check, and it runs again once the card list is cleared and
     * after the request completes. Clearing the selection first means a card from an earlier list
     * cannot be submitted, and in card payment mode the button stays disabled until a new card is
     * chosen.
     */
    override fun getUserCards() {
        mView?.controlActionButtonState(isValidInput())


        if (getUserToken().isNullOrEmpty()) {
            return
        }

        mView?.showUpdatingCardsView()

        mCardsIds = arrayOf()

        mCardsTitles = arrayOf()

        mSelectedCardId = null

        mView?.controlActionButtonState(isValidInput())

        BaseApiManager.userCards()
            .doOnError { error ->
                mView?.hideUpdatingCardsView()

                mView?.showMessage(error.toString())

                mView?.controlActionButtonState(isValidInput())
            }
            .subscribe({ response ->
                if (response.success) {
                    mView?.hideUpdatingCardsView()

                    response.cards?.let {
                        onCardsDataLoaded(it)
                    }
                } else {
                    mView?.hideUpdatingCardsView()

                    mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                }

                mView?.controlActionButtonState(isValidInput())
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Sorting by isDefault in descending order puts default cards first. Ids and titles are then
     * built in that same order, so spinner positions line up with mCardsIds.
     */
    private fun onCardsDataLoaded(cards: ArrayList<CreditCard>) {
        if (cards.size > 1) {
            cards.sortByDescending { it?.isDefault }
        }

        mCardsIds = Array(cards.size) { index -> cards[index]?.id }

        mCardsTitles = Array(cards.size) { index -> String.format(mCardEndingHolder, cards[index]?.last4) }

        mView?.setupCardsSpinner(mCardsTitles)
    }

    /**
     * Calling this also refreshes the displayed total. It returns false only in payment mode with
     * card mode chosen and no card selected. Because card mode is checked first, it wins over
     * check or Zelle when both flags are set, and a payout is always valid.
     */
    private fun isValidInput(): Boolean {
        var isValid = true

        calculateTotalAmount()

        when {
            isPayment -> {
                when {
                    isCardMode -> {
                       when {
                           mSelectedCardId.isNullOrEmpty() -> {
                               isValid = false
                           }
                       }

                        when {
                            mSelectedCardId.isNullOrEmpty() -> {
                                isValid = false
                            }
                        }
                    }
                   isCheckMode ->                        isValid = true
                    isZelleMode -> {
                        isValid = true
                    }
                }
            }
            isPayout -> {
                when {
                    isCreditPayoutMode -> {isValid = true}
                    isCheckPayoutMode -> {
                        isValid = true
                    }
                }
            }
        }

        return isValid
    }
}
