/*
 * Shows one broodmare statement invoice. When the net total is negative it offers a payment by
 * card, check or Zelle, with optional store credit; otherwise it offers a payout as credit or as a
 * mailed check. The invoice comes from the fragment arguments and is rendered with setupFields,
 * then setupListeners, then handed to the presenter. If it has no status, the presenter loads it
 * by id and calls back setupFieldsFromPresenter, which runs the same two steps. Listeners write
 * flags on the presenter (isPayment/isPayout, the mode flags, mCredit, payment), and the
 * presenter's status callbacks lock the payment views once an invoice is settled.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_invoices_details.*

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.custom.SoftKeyboard
import wv.wasabistables.com.wasabistables.common.extensions.getCheckData
import wv.wasabistables.com.wasabistables.common.extensions.getCreditDataList
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getStateNameFromAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getZelleData
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.contract.InvoiceDetailsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.presenter.InvoiceDetailsPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * MVP view for the invoice details screen; all business state (mode flags, credit, totals, the
 * loaded invoice) lives on mPresenter, and this class only reads and writes it.
 */
class InvoiceDetailsFragment :
    BaseMvpFragment<InvoiceDetailsContract.View, InvoiceDetailsPresenter>(),
    InvoiceDetailsContract.View {
    /**
     * Created eagerly with this fragment as its view, so presenter calls can arrive as soon as the
     * fragment exists.
     */
    override var mPresenter: InvoiceDetailsPresenter = InvoiceDetailsPresenter(this)

    companion object {
        // Used by onResume with isLastOnBackStack, so toolbar setup and card loading only happen
        // while this fragment is on top.
        var TAG: String = InvoiceDetailsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(invoice: Invoice) = InvoiceDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("invoice", invoice)
            }
        }
    }

    private val mTypeFaceManager = TypeFaceManager.getInstance()



    /**
     * Abbreviation of the chosen state, filled from the user profile or from a spinner pick, and
     * passed to onPayoutButtonClicked; stays null if neither happens.
     */
    private var mState: String? = null
    private var isActiveHorse = false
    /**
     * Becomes true only when the user picks an item in the state spinner.
     */
    private var isStateSelected = false


    fun onRefresh() {
    }

    /**
     * Writes the same amount to the field and to the presenter, e.g. 25 becomes the text "25" and
     * mCredit 25.0; the total is not recalculated here.
     */
    override fun setCreditEditTextValue(value: Int) {
        creditVE?.setText(value.toString())
        mPresenter.mCredit = value.toDouble()
    }

    /**
     * Does nothing when the credit is exactly 0.0, so the credit section keeps whatever visibility
     * it already had. Otherwise it shows the section with the balance in the hint and wires three
     * inputs that feed mPresenter.mCredit: the editor action, focus loss and the preset-amount
     * dropdown.
     */
    override fun setupCreditView(credit: Double) {

        if (credit != 0.0) {

            creditValueLayout?.visibility = View.VISIBLE
            val creditHint =
                "Use your credit (you have <font color='#ef5800'>${getCurrencyText(credit, '$')}</font> in credit):"
            // Html.fromHtml turns the font tag into a coloured span, so the balance is drawn in
            // orange inside the sentence.
            creditT.setText(Html.fromHtml(creditHint), TextView.BufferType.SPANNABLE)

            creditVE?.let {
                it.setOnEditorActionListener { v: TextView, actionId: Int, keyEvent: KeyEvent? ->
                    v.text?.let {
                        // Non-numeric text parses to null and falls back to 0.0, so "abc" is
                        // treated like zero and ends in clearCreditData.
                        if (it.isNotEmpty() && (it.toString()
                                .toDoubleOrNull() ?: 0.0) > 0
                        ) {
                            // Only a positive parsed amount is kept, e.g. "40" stores 40.0 and the
                            // total is recalculated from it.
                            mPresenter.mCredit = (
                                it.toString().toDouble()
                            )
                            mPresenter.calculateTotalAmount()
                            // The event is consumed only for an Enter key-down event; IME actions
                            // such as Done arrive with a null KeyEvent, return false and keep
                            // their default handling.
                            return@setOnEditorActionListener keyEvent != null && (keyEvent.action == KeyEvent.ACTION_DOWN) && (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)
                        }

                        // Reached for empty, zero, negative or non-numeric input, e.g. "-5", which
                        // resets the credit to null and the field to "0".
                        clearCreditData()
                    }


                    false
                }
            }

            // Losing focus only recalculates with the last mCredit stored; text typed without an
            // editor action is not parsed here.
            creditVE.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    mPresenter.calculateTotalAmount()
                }
            }

            // Preset amounts for the dropdown; when the list is empty the dropdown gets no items
            // or listener. Exceptions thrown while setting it up are swallowed.
            val creditDataList = getCreditDataList()
            try {
                if (creditDataList.isNotEmpty()) {
                    creditV?.setItems(creditDataList)
                    creditV?.setOnItemSelectedListener { view, position, id, item ->
                        creditVE?.setText(view.text?.toString())
                        mPresenter.mCredit = view.text?.toString()?.toDouble()
                        hideKeyboard()
                        mPresenter.calculateTotalAmount()

                    }
                }
            } catch (e: Exception) {
            }
        }


    }

    /**
     * Resets credit in three places (presenter, field, total). Each payment label click calls
     * this, so switching method always drops credit already entered, and it runs for rejected
     * editor input too.
     */
    private fun clearCreditData() {
        mPresenter.mCredit = null
        creditVE?.setText("0")
        mPresenter.calculateTotalAmount()
    }


    /**
     * Presenter callback after it loads an invoice by id; keeps the onViewCreated order, since
     * setupFields sets isPayment/isPayout and the label drawables that the default performClick in
     * setupListeners relies on.
     */
    override fun setupFieldsFromPresenter(invoice: Invoice) {
        setupFields(invoice)
        setupListeners(invoice)
    }

    /**
     * Only restyles and relabels the button; its enabled state is left to controlActionButtonState
     * and the updating-cards views.
     */
    override fun invoiceDue(actionButtonText: String) {
        purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
        purchaseButtonBuyHorse?.text = actionButtonText
    }

    /**
     * Hides every payment option first, then shows a single highlighted label for how the invoice
     * was settled: the card label for payments. For payouts it highlights the credit label and
     * hides the check label.
     */
    override fun invoicePaid() {
        disablePayment()

        purchaseButtonBuyHorse?.isEnabled = false
        purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
        purchaseButtonBuyHorse?.text = "Paid"
        useCardLabel?.visibility = View.VISIBLE
        if (mPresenter.isPayment) {
            makeActiveLabel(useCardLabel)
        } else if (mPresenter.isPayout) {
            bonusDataLayout?.visibility = View.GONE
            checkFilterLabel?.isEnabled = false
            checkFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            creditFilterLabel?.isEnabled = false
            creditFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            checkFilterLabel?.visibility = View.GONE
            makeActiveLabel(creditFilterLabel)
        }
    }

    /**
     * Hides and disables the three payment labels, the card container, the total and the price
     * layout, resetting the labels to the default background. The status callbacks then re-show
     * only the label that applies.
     */
    private fun disablePayment() {
        useCardLabel?.visibility = View.GONE
        cardContainer?.visibility = View.GONE
        sendCheckLabel?.visibility = View.GONE
        zelleMoneyLabel?.visibility = View.GONE
        totalPaymentLayout?.visibility = View.GONE
        useCardLabel?.isEnabled = false
        useCardLabel?.backgroundDrawable = defaultBackgroundLabel

        sendCheckLabel?.isEnabled = false
        sendCheckLabel?.backgroundDrawable = defaultBackgroundLabel

        zelleMoneyLabel?.isEnabled = false
        zelleMoneyLabel?.backgroundDrawable = defaultBackgroundLabel

        paymentInfoPriceLayout?.visibility = View.GONE
    }

    /**
     * Same locking as the other settled states, with an orange "Pending" button and no option left
     * visible.
     */
    override fun pending() {
        disablePayment()
        purchaseButtonBuyHorse?.isEnabled = false
        purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        purchaseButtonBuyHorse?.text = "Pending"

    }

    /**
     * Locks payment and leaves only the Zelle label visible and highlighted.
     */
    override fun zelleSent() {
        disablePayment()
        purchaseButtonBuyHorse?.isEnabled = false
        purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        purchaseButtonBuyHorse?.text = "Zelle Money Sent"

        zelleMoneyLabel?.visibility = View.VISIBLE
        makeActiveLabel(zelleMoneyLabel)
    }

    /**
     * Locks payment and highlights the check label. For payouts it also shows the check payout
     * option as chosen and hides the credit option.
     */
    override fun checkSent() {
        disablePayment()
        purchaseButtonBuyHorse?.isEnabled = false
        purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        purchaseButtonBuyHorse?.text = "Check Sent"

        sendCheckLabel?.visibility = View.VISIBLE
        makeActiveLabel(sendCheckLabel)
        if (mPresenter.isPayout) {
            bonusDataLayout?.visibility = View.GONE
            checkFilterLabel?.isEnabled = false
            checkFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            creditFilterLabel?.isEnabled = false
            creditFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            creditFilterLabel?.visibility = View.GONE
            makeActiveLabel(checkFilterLabel)


        }

    }

    /**
     * The progress bar is shared by every presenter request that calls these two methods.
     */
    override fun showProgress() {
        progressBarBuyHorse?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBarBuyHorse?.visibility = View.GONE
    }

    /**
     * The message depends on the mode; if neither flag is set, no message is shown but the screen
     * still goes back.
     */
    override fun showSuccessView() {
        if (mPresenter.isPayment) {
            showMessage("Your payment has been successfully processed.")
        } else if (mPresenter.isPayout) {
            showMessage("Your payout has been successfully processed.")
        }
        activity?.onBackPressed()
    }

    override fun setTotalValue(currencyText: String?) {
        totalPaymentAmountV?.text = currencyText
    }

    /**
     * Disables card selection and the action button while the card list is refreshed;
     * hideUpdatingCardsView re-enables both unconditionally.
     */
    override fun showUpdatingCardsView() {
        cardsSpinnerBuyHorse?.isEnabled = false
        purchaseButtonBuyHorse?.isEnabled = false
        updatingCardsLayoutBuyHorse?.visibility = View.VISIBLE
    }

    override fun hideUpdatingCardsView() {
        cardsSpinnerBuyHorse?.isEnabled = true
        purchaseButtonBuyHorse?.isEnabled = true
        updatingCardsLayoutBuyHorse?.visibility = View.GONE
    }

    /**
     * Settled statuses always force a disabled button with a fixed label, whatever validInput is.
     * Both "check_sent" and "checkSent" map to the same look. Any other status enables the button
     * only for valid input, recalculates the total on every call, and uses green for valid and
     * alice blue for invalid.
     */
    override fun controlActionButtonState(validInput: Boolean) {

        when (mPresenter.mInvoice.status) {
            "paid" -> {
                purchaseButtonBuyHorse?.isEnabled = false
                purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
                purchaseButtonBuyHorse?.text = "Paid"
            }
            "pending" -> {
                purchaseButtonBuyHorse?.isEnabled = false
                purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
                purchaseButtonBuyHorse?.text = "Pending"
            }
            "zelleSent" -> {
                purchaseButtonBuyHorse?.isEnabled = false
                purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
                purchaseButtonBuyHorse?.text = "Zelle Money Sent"
            }
            "check_sent" -> {
                purchaseButtonBuyHorse?.isEnabled = false
                purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
                purchaseButtonBuyHorse?.text = "Check Sent"
            }
            "checkSent" -> {
                purchaseButtonBuyHorse?.isEnabled = false
                purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
                purchaseButtonBuyHorse?.text = "Check Sent"
            }
            else -> {
                purchaseButtonBuyHorse?.isEnabled = validInput

                mPresenter.calculateTotalAmount()
                if (validInput) {
                    purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
                } else {
                    purchaseButtonBuyHorse?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
                }
            }
        }

    }

    /**
     * The field errors below are raised and cleared only through these presenter calls; the
     * fragment never validates the fields itself.
     */
    override fun hideNameError() {
        firstNameEditProfile?.isErrorEnabled = false

    }

    override fun setNameError(string: String) {
        firstNameEditProfile?.error = string
        firstNameEditProfile?.isErrorEnabled = true

    }

    override fun setAddressError(string: String?) {
        addressEditProfile?.error = string
        addressEditProfile?.isErrorEnabled = true

    }

    override fun hideAddressError() {
        addressEditProfile?.isErrorEnabled = false

    }

    override fun setZipError(string: String?) {
        zipEditProfile?.error = string
        zipEditProfile?.isErrorEnabled = true

    }

    override fun hideZipError() {
        zipEditProfile?.isErrorEnabled = false

    }

    override fun setCityError(string: String?) {
        cityEditProfile?.error = string
        cityEditProfile?.isErrorEnabled = true

    }

    override fun hideCityError() {
        cityEditProfile?.isErrorEnabled = false

    }


    /**
     * Filled in setupFields; until then they are null and 0, so makeActiveLabel used before
     * setupFields would apply a null background and colour 0.
     */
    var defaultBackgroundLabel: Drawable? = null
    var selectedBackgroundLabel: Drawable? = null
    var orangeTextColor = 0
    var whiteTextColor = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invoices_details, container, false)
    }

    /**
     * Without arguments the host activity is finished. An invoice with a status is rendered right
     * away and given to the presenter. One without a status, e.g. only an id, is loaded by the
     * presenter, which then calls setupFieldsFromPresenter. Fonts are applied in both cases.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            if (requireArguments().containsKey("invoice")) {
                val invoice = requireArguments().getParcelable<Invoice>("invoice")
                setupFonts()
                if (invoice?.status != null) {
                    setupFields(invoice)
                    setupListeners(invoice)
                    mPresenter.setIncoive(invoice)
                } else {
                    mPresenter.loadInvoice(invoice?.id)
                }
            }

        } else {
            activity?.finish()
        }



    }

    /**
     * Assigned at the start of setupListeners and used later in that method; reading it before the
     * first setupListeners call throws UninitializedPropertyAccessException.
     */
    private lateinit var softKeyboard: SoftKeyboard
    /**
     * Wires every click and text listener and then preselects the default option with
     * performClick, so the call must follow setupFields, which decides payment or payout.
     */
    private fun setupListeners(invoice:Invoice?) {

        val mainLayout = activity?.findViewById<LinearLayout>(R.id.mainContent)
        softKeyboard =
            SoftKeyboard(mainLayout, activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        // Opens the profile activity with loadFragment set to "userCards" so the user can manage
        // saved cards; onResume reloads the cards on return.
        cardsSettingsButtonBuyHorse?.setOnClickListener {
            val intent = Intent(activity, EditProfileActivity::class.java)
            intent.putExtra("loadFragment", "userCards")
            startActivity(intent)
        }

        // Copies the text from getCheckData to the clipboard under the label "check wvs".
        iconCopyCheck?.let {
            it.setOnClickListener {
                val clipboard: ClipboardManager =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("check wvs", getCheckData())
                clipboard.setPrimaryClip(clip)
                showMessage("Copied!")
            }
        }

        // Same as the check copy, with the text from getZelleData.
        iconCopyZelle?.let {
            it.setOnClickListener {
                val clipboard: ClipboardManager =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("zelle money", getZelleData())
                clipboard.setPrimaryClip(clip)
                showMessage("Copied!")
            }
        }

        // For payments, one of the card, check or Zelle modes must be set. For payouts, a payout
        // mode and a non-empty name are required. Address, city, zip and state can still be null
        // or empty here and are passed on for the presenter to handle.
        purchaseButtonBuyHorse?.setOnClickListener {
            if (mPresenter.isPayment) {
                if (!mPresenter.isCheckMode && !mPresenter.isCardMode && !mPresenter.isZelleMode) {
                    showMessage(getString(R.string.please_select_payment_option))
                } else {
                    mPresenter.onPaymentButtonClicked()

                }
            } else if (mPresenter.isPayout) {
                if (!mPresenter.isCheckPayoutMode && !mPresenter.isCreditPayoutMode) {
                    showMessage(getString(R.string.please_select_payout_option))
                } else if (firstNameEditTextEditProfile.text.toString().isEmpty()) {
                    showMessage(getString(R.string.please_enter_your_first_last_name))
                } else {
                    val firstLastName = firstNameEditTextEditProfile?.text.toString()
                    val address = addressEditTextEditProfile?.text?.toString()
                    val city = cityEditTextEditProfile?.text?.toString()
                    val zip = zipEditTextEditProfile?.text?.toString()
                    val state = mState
                    mPresenter.onPayoutButtonClicked(firstLastName , address , city, zip,state)
                }
            }
        }


        softKeyboard.setSoftKeyboardCallback(object : SoftKeyboard.SoftKeyboardChanged {
            override fun onSoftKeyboardHide() {
            }

            override fun onSoftKeyboardShow() {
            }
        })
        // The three payment labels keep the card, check and Zelle modes mutually exclusive. Each
        // clears credit before enableCard, so only the card path shows the credit section again.
        useCardLabel?.setOnClickListener {
            makeActiveLabel(useCardLabel)
            cardContainer?.visibility = View.VISIBLE
            mPresenter.isCardMode = true
            mPresenter.isCheckMode = false
            mPresenter.isZelleMode = false
            clearCreditData()
            enableCard(true)

        }

        // Sets check mode before enableCard(false), which relies on it to set payment to "check"
        // and show the check details.
        sendCheckLabel?.setOnClickListener {
            makeActiveLabel(sendCheckLabel)
            cardContainer?.visibility = View.GONE
            mPresenter.isCardMode = false
            mPresenter.isCheckMode = true
            mPresenter.isZelleMode = false
            clearCreditData()
            enableCard(false)

        }

        // Sets Zelle mode before enableCard(false), which relies on it to set payment to "zelle"
        // and show the Zelle details.
        zelleMoneyLabel?.setOnClickListener {
            makeActiveLabel(zelleMoneyLabel)
            cardContainer?.visibility = View.GONE
            mPresenter.isCardMode = false
            mPresenter.isCheckMode = false
            mPresenter.isZelleMode = true
            clearCreditData()
            enableCard(false)

        }

        // A credit payout needs no mailing address, so the address block is hidden; the hint shows
        // the invoice's amount to pay.
        creditFilterLabel?.setOnClickListener {
            makeActiveLabel(creditFilterLabel)
            mPresenter.isCreditPayoutMode = true
            mPresenter.isCheckPayoutMode = false
            addressLayout?.visibility = View.GONE
            bonusDataLayout?.visibility = View.VISIBLE

            bonusHintView?.let {
                it.text =
                    "${getString(R.string.you_will_receive_the_payout_of)} ${getCurrencyText(
                        invoice?.getAmountToPay(),
                        '$'
                    )} ${getString(R.string.to_your_wvs_credit_immediately)}"
            }
        }

        // A check payout shows the address block, since the presenter receives name, address,
        // city, zip and state on payout.
        checkFilterLabel?.setOnClickListener {
            makeActiveLabel(checkFilterLabel)
            mPresenter.isCreditPayoutMode = false
            addressLayout?.visibility = View.VISIBLE
            mPresenter.isCheckPayoutMode = true
            bonusDataLayout?.visibility = View.VISIBLE
            bonusHintView?.let {
                it.text =
                    "${getString(R.string.you_will_receive_a_check_of)} ${getCurrencyText(
                        invoice?.getAmountToPay(),
                        '$'
                    )} ${getString(R.string.to_provided_mailing_address)}"
            }

        }

        // Runs the listeners attached above to select a default: credit for payouts, card for
        // payments. For payments this also clears credit and recalculates the total.
        if (mPresenter.isPayout) {
            creditFilterLabel?.performClick()
        } else if (mPresenter.isPayment) {
            useCardLabel?.performClick()
        }

        // Each keystroke sends the full text to the presenter. fillUserFields runs in setupFields
        // before these watchers exist, so the prefilled values do not reach the presenter through
        // them.
        firstNameEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setName(text.toString())
            }

        })

        addressEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setAddress(text.toString())
            }

        })

        cityEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setCity(text.toString())
            }

        })

        zipEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setZip(text.toString())
            }

        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val hardKeyboardHidden = newConfig.hardKeyboardHidden
    }

    /**
     * With true, it sets payment to "card", shows the card container and the credit section, and
     * hides the check and Zelle details. With false, it drops credit, hides card and credit, and
     * picks "check" or "zelle" from the mode flags; with neither flag set, payment stays
     * unchanged. Returns its argument.
     */
    private fun enableCard(state: Boolean): Boolean {

        if (state) {
            mPresenter.payment = "card"
            cardContainer?.visibility = View.VISIBLE
            checkDataLayout?.visibility = View.GONE
            zelleDataLayout?.visibility = View.GONE
            showCreditLayout()

        } else {
            mPresenter.mCredit = null
            hideCreditLayout()
            cardContainer?.visibility = View.GONE
            if (mPresenter.isCheckMode) {
                mPresenter.payment = "check"
                zelleDataLayout?.visibility = View.GONE
                checkDataLayout?.visibility = View.VISIBLE
            } else if (mPresenter.isZelleMode) {
                mPresenter.payment = "zelle"
                checkDataLayout?.visibility = View.GONE
                zelleDataLayout?.visibility = View.VISIBLE

            }
        }
        return state
    }

    private fun hideCreditLayout() {
        creditValueLayout?.visibility = View.GONE
    }

    /**
     * Uses the stored user's credit; a null credit skips setup, and a zero credit makes
     * setupCreditView do nothing.
     */
    private fun showCreditLayout() {
        val user = getUser()
        user.credit?.toDouble()?.let { setupCreditView(it) }


    }

    /**
     * For a non-empty list it fills the spinner, selects the first card and tells the presenter
     * about index 0 directly, so a card is always chosen. An empty array leaves the spinner
     * untouched, and exceptions are swallowed.
     */
    override fun setupCardsSpinner(cardsTitlesArray: Array<String>) {
        try {
            if (cardsTitlesArray.isNotEmpty()) {
                cardsSpinnerBuyHorse?.setItems(cardsTitlesArray.asList())
                cardsSpinnerBuyHorse?.isEnabled = true
                cardsSpinnerBuyHorse?.setOnItemSelectedListener { view, position, id, item ->
                    mPresenter.onCardSelected(position)
                }
                cardsSpinnerBuyHorse?.selectedIndex = 0
                mPresenter.onCardSelected(0)
            }


        } catch (e: Exception) {
        }
    }

    /**
     * Shows the statement horse's logo, name and availability; nothing changes when the invoice or
     * its horse is null. The placeholder doubles as the loading image and the fallback when the
     * logo is empty or "null".
     */
    private fun setupHeaderHorseView(invoice: Invoice?) {
        invoice?.let {
            val horse = it.broodmareStatement?.horse
            horse?.let {
                val ph = context?.applicationContext?.let { context ->
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.horse_placeholder
                    )
                }
                if (!horse.getLogoSmallImageResource().isNullOrEmptyOrEqualsNull()) {
                    ImageHelper.load(
                        requireContext(),
                        horse.getLogoSmallImageResource(),
                        profileImage,
                        ph,
                        null
                    )
                } else {
                    profileImage.setImageDrawable(ph)
                }

                horseName?.let {
                    it.text = horse.name
                }

                val availabilityText =
                    getHorseAvailability(horse.available)
                statusHorse?.text = availabilityText
                statusHorse?.background = horse.getLabelBackground()


            }
        }

    }

    /**
     * Loads the label drawables and colours first, since makeActiveLabel uses them. It then fills
     * every amount row from the broodmare statement, picks payment or payout mode from the net
     * total, and seeds the presenter's total from the amount to pay.
     */
    private fun setupFields(invoice: Invoice?) {

        invoice?.let {
            setupHeaderHorseView(it)
            mPresenter.setCardEndingHolder(getString(R.string.card_ending_last_four))
            selectedBackgroundLabel = ContextCompat.getDrawable(
                App.context,
                R.drawable.rounded_border_8dp_orange
            )
            defaultBackgroundLabel = ContextCompat.getDrawable(
                App.context,
                R.drawable.rounded_border_8dp_white
            )
            whiteTextColor = ContextCompat.getColor(App.context, R.color.white)
            orangeTextColor = ContextCompat.getColor(App.context, R.color.orange)

            quarterV?.text = it.broodmareStatement?.dateValue()
            horseName?.text = it.broodmareStatement?.horse?.name.toString()
            salesV?.text = getCurrencyText(it.broodmareStatement?.breedingSales, '$')
            breedingBonusesV?.text =
                getCurrencyText(it.broodmareStatement?.breedingBonuses, '$')
            totalRevenuesV?.text =
                getCurrencyText(it.broodmareStatement?.getTotalRevenues(), '$')
            studFeesV?.text = getCurrencyText(it.broodmareStatement?.studFees, '$')
            boardingV?.text =
                getCurrencyText(it.broodmareStatement?.boardingExpenses, '$')
            vetV?.text = getCurrencyText(it.broodmareStatement?.vetExpenses, '$')
            vanningV?.text =
                getCurrencyText(it.broodmareStatement?.vanningExpenses, '$')
            insuranceV?.text =
                getCurrencyText(it.broodmareStatement?.insuranceExpenses, '$')
            mareRentalFeeV?.text =
                getCurrencyText(it.broodmareStatement?.mareRentalFee, '$')
            expensesTotalV?.text =
                getCurrencyText(it.broodmareStatement?.getTotalExpenses(), '$')
            // The mode decision below reads this formatted text, so it relies on getCurrencyText
            // starting negative amounts with "-".
            netTotalV?.text = getCurrencyText(it.broodmareStatement?.getTotalNet(), '$')
            netTotalV?.text = getCurrencyText(it.broodmareStatement?.getTotalNet(), '$')

            // A negative net total means the user owes a payment, otherwise a payout is due
            if (netTotalV.text.toString().startsWith("-")) {
                mPresenter.isPayout = false
                mPresenter.isPayment = true
                payoutViewLayout?.visibility = View.GONE
                paymentViewLayout?.visibility = View.VISIBLE
            } else {
                mPresenter.isPayout = true
                mPresenter.isPayment = false
                payoutViewLayout?.visibility = View.VISIBLE
                paymentViewLayout?.visibility = View.GONE
                // Only payouts need the mailing address form, so the state spinner and profile
                // fields are filled only in this branch.
                setupStateSpinner(getUser())
                fillUserFields(getUser())

            }

            monthAmountT?.text = it.amountForPercentDatePlus15daysText()
            monthAmountV?.text = getCurrencyText(it.getAmount(), '$')
            totalPaymentAmountV?.text = getCurrencyText(it.getAmountToPay(), '$')
            // Starting total before any credit; the presenter recalculates from here.
            mPresenter.mTotalAmount = it.getAmountToPay()

            // Nothing is owed or paid out when the amount is 0.0 or null, so the whole action
            // button area is hidden.
            if (it.getAmountToPay() == 0.0 || it.getAmountToPay() == null) {
                purchaseButtonContainerBuyHorse.visibility = View.GONE
            }

        }

    }

    /**
     * Only non-empty profile values overwrite the fields. The name field is always set from
     * getUser as "first last", even when the passed user is null.
     */
    private fun fillUserFields(user: User?) {
        user?.let {
            if (!it.address1.isNullOrEmpty())
                addressEditTextEditProfile?.setText(it.address1)
            if (!it.city.isNullOrEmpty())
                cityEditTextEditProfile?.setText(it.city)
            if (!it.postalIndex.isNullOrEmpty())
                zipEditTextEditProfile?.setText(it.postalIndex)
        }
        firstNameEditTextEditProfile?.setText("${getUser().firstName} ${getUser().lastName}")

    }
    /**
     * A spinner pick stores the abbreviation of the displayed name in mState. A profile state
     * becomes the black hint and the preselected item; without one, the hint asks the user to
     * select a state.
     */
    private fun setupStateSpinner(user: User?) {

        val statesList = resources.getStringArray(R.array.states_array).asList()
        stateSpinnerEditProfile?.setItems(statesList)
        stateSpinnerEditProfile?.setOnItemSelectedListener { view, position, id, item ->
            mState = stateSpinnerEditProfile?.text?.toString().getStateAbbreviation()
            isStateSelected = true
        }

        stateSpinnerEditProfile?.setOnFocusChangeListener { _, _ ->
        }
        user?.state.let { state ->
            if (state != null && !state.isNullOrEmpty()) {
                stateSpinnerEditProfile?.hint = state.toString().getStateNameFromAbbreviation()
                activity?.applicationContext?.let {
                    val contextThemeWrapper: Context = it
                    stateSpinnerEditProfile?.setHintTextColor(
                        ContextCompat.getColor(
                            contextThemeWrapper,
                            R.color.black
                        )
                    )
                }
                // The profile value is stored as read, without conversion.
                mState = state.toString()
                try {
                    // indexOf returns -1 when the converted name is not in states_array; an
                    // IllegalArgumentException from this assignment is caught and ignored.
                    stateSpinnerEditProfile?.selectedIndex =
                        statesList.indexOf(state.toString().getStateNameFromAbbreviation())
                } catch (e: IllegalArgumentException) {

                }
            } else {
                stateSpinnerEditProfile?.hint = resources.getString(R.string.select_state)

            }
        }

    }


    /**
     * Resets only the labels of the current mode to the orange-on-white look: the two payout
     * labels, or the three payment labels.
     */
    private fun disableAllLabels() {
        if (mPresenter.isPayout) {
            creditFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            creditFilterLabel?.textColor = orangeTextColor

            checkFilterLabel?.backgroundDrawable = defaultBackgroundLabel
            checkFilterLabel?.textColor = orangeTextColor
        } else {
            zelleMoneyLabel?.backgroundDrawable = defaultBackgroundLabel
            zelleMoneyLabel?.textColor = orangeTextColor

            useCardLabel?.backgroundDrawable = defaultBackgroundLabel
            useCardLabel?.textColor = orangeTextColor

            sendCheckLabel?.backgroundDrawable = defaultBackgroundLabel
            sendCheckLabel?.textColor = orangeTextColor
        }

    }

    /**
     * Keeps a single highlighted label per mode by resetting the group before styling this one
     * white on orange.
     */
    private fun makeActiveLabel(label: TextView?) {
        disableAllLabels()
        label?.textColor = whiteTextColor
        label?.backgroundDrawable = selectedBackgroundLabel

    }

    /**
     * Applies the one font to the amount views only.
     */
    private fun setupFonts() {
        mTypeFaceManager.setTypeFaceForTextViewList(
            arrayListOf(
                salesV,
                breedingBonusesV,
                studFeesV,
                boardingV,
                vetV,
                vanningV,
                insuranceV,
                mareRentalFeeV,
                totalRevenuesV,
                expensesTotalV,
                netTotalV,
                monthAmountV,
                totalPaymentAmountV
            ),
            mTypeFaceManager.getTypeFace("Geogtq-Sb.otf")
        )
    }


    /**
     * Runs only while this fragment is on top of the back stack. Cards are requested only when the
     * argument invoice already has a status; an invoice loaded by id does not trigger this call
     * here.
     */
    override fun onResume() {
        super.onResume()
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.invoice_details))


            if (requireArguments().containsKey("invoice")) {
                val invoice = requireArguments().getParcelable<Invoice>("invoice")
                invoice?.status?.let {
                    mPresenter.getUserCards()
                }

            }

        }

    }
}
