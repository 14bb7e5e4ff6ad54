/*
 * A fragment that collects a gift card's recipient first name, last name, email and amount, plus
 * an optional store credit and a payment card, and sends the gift through GiftCardPresenter. Each
 * watcher on the four input fields pushes its value into the presenter and then sets the make-gift
 * button from mPresenter.isValidInput(). The presenter calls back through the contract methods to
 * fill the cards spinner and credit view, show totals, field errors and progress, and report
 * success. Views are always reached through view!!, so these methods may only run while the
 * fragment's view exists. Submitting calls generateMap then makeGift, either directly or after a
 * successful biometric prompt.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_gift_card.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getCreditDataList
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.contract.GiftCardContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.presenter.GiftCardPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class GiftCardFragment : BaseMvpFragment<GiftCardContract.View, GiftCardPresenter>(), GiftCardContract.View {
    /**
     * The presenter is built when the fragment is constructed and keeps this fragment as its view,
     * so it exists before onViewCreated calls init().
     */
    override var mPresenter: GiftCardPresenter = GiftCardPresenter(this)

    override fun updateTotal(currencyText: String) {
        view!!.totalPaymentAmountV?.text = currencyText
    }

    /**
     * Keeps three places in step: the minus-prefixed credit label, the credit edit text, and the
     * presenter's mCredit. For value 5 the label shows "-" followed by getCurrencyText(5.0, '$'),
     * the field shows "5", and mCredit becomes 5.0. The total is not recalculated here.
     */
    override fun setCreditEditTextValue(value: Int) {
        view!!.creditValueTextViewBuyHorse?.text = "-${getCurrencyText(value.toDouble(), '$')}"
        view!!.creditVE?.setText(value.toString())
        mPresenter.mCredit = value.toDouble()
    }

    /**
     * A credit of exactly 0.0 leaves the credit layouts untouched. Any other value shows them,
     * with the amount in orange inside the HTML prompt, and resets the applied credit label to
     * "-$0.00".
     */
    override fun setupCreditView(credit: Double) {
        if (credit != 0.0) {
            view!!.creditValueLayout?.visibility = View.VISIBLE
            view!!.creditT.setText(
                    Html.fromHtml("Use your credit (you have <font color='#ef5800'>${getCurrencyText(credit, '$')}</font> in credit):"),
                    TextView.BufferType.SPANNABLE
            )
            view!!.creditStatusLayout?.visibility = View.VISIBLE
            view!!.creditValueTextViewBuyHorse?.text = "-$0.00"

            // Empty or non-numeric text clears the presenter's credit and shows 0. Any other text
            // is parsed as the credit and the total is recalculated. Returning true only for an
            // Enter key-down consumes that event; every other action returns false so the default
            // editor handling still runs.
            view!!.creditVE?.setOnEditorActionListener { v, _, event ->
                if (v.text != null) {
                    if (v.text?.toString().isNullOrEmpty() || v.text?.toString()?.toDoubleOrNull() == null) {
                        mPresenter.mCredit = null
                        view!!.creditValueTextViewBuyHorse?.text = "-${getCurrencyText(0.0, '$')}"
                        view!!.creditVE?.setText("0")
                        mPresenter.calculateTotalAmount()
                    } else {
                        mPresenter.mCredit = v.text?.toString()?.toDouble()
                        mPresenter.calculateTotalAmount()

                        // When event is null, as for a soft-keyboard action, the label is still
                        // updated but the listener falls through to false.
                        if (event != null && event.action == KeyEvent.ACTION_DOWN &&
                                event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            view!!.creditValueTextViewBuyHorse?.text = "-${getCurrencyText(v.text?.toString()?.toDouble(), '$')}"
                            return@setOnEditorActionListener true
                        } else {
                            view!!.creditValueTextViewBuyHorse?.text = "-${getCurrencyText(v.text?.toString()?.toDouble(), '$')}"
                        }
                    }
                }
                false
            }

            // Both branches post the focus change to run after the current focus dispatch
            // finishes. The deferred clear uses view?, so it does nothing if the fragment's view
            // is gone by then.
            view!!.creditVE.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.creditVE.post {
                        view!!.creditVE.requestFocus()
                    }
                } else {
                    view!!.creditVE.post {
                        view?.creditVE?.clearFocus()
                    }
                }
            }

            // If the list is empty the credit spinner gets no items and no listener, and credit
            // can then only be typed.
            val creditDataList = getCreditDataList()

            // This catch only covers setItems and the listener registration. Exceptions thrown
            // later inside the selection listener are not caught here.
            try {
                if (creditDataList.isNotEmpty()) {
                    view!!.creditV?.setItems(creditDataList)
                    view!!.creditV?.setOnItemSelectedListener { spinner, position, id, item ->
                        view!!.creditVE?.setText((spinner as TextView).text?.toString())
                        mPresenter.mCredit = (spinner as TextView).text?.toString()?.toDouble()
                        view!!.creditValueTextViewBuyHorse?.text = "-${getCurrencyText(spinner.text?.toString()?.toDouble(), '$')}"

                        hideKeyboard()

                        // The total is recalculated last, after mCredit has been set from the
                        // chosen item.
                        mPresenter.calculateTotalAmount()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun showProgress() {
        // The progress bar is shown with VISIBLE and hidden with GONE, so it takes no layout space
        // while hidden.
        if (view!!.progressBar != null) view!!.progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        if (view!!.progressBar != null) view!!.progressBar.visibility = View.GONE
    }

    /**
     * Each error setter and hider toggles the error on its TextInputLayout, then recomputes the
     * button state, because validity may have changed along with the error.
     */
    override fun setFirstNameError(message: String) {
        if (view!!.firstNameEditProfile != null) view!!.firstNameEditProfile.error = message
        if (view!!.firstNameEditProfile != null) view!!.firstNameEditProfile.isErrorEnabled = true
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideFirstNameError() {
        if (view!!.firstNameEditProfile != null) view!!.firstNameEditProfile.isErrorEnabled = false
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideEmailError() {
        if (view!!.emailEditProfile != null) view!!.emailEditProfile.isErrorEnabled = false
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun setEmailError(message: String) {
        if (view!!.emailEditProfile != null) view!!.emailEditProfile.error = message
        if (view!!.emailEditProfile != null) view!!.emailEditProfile.isErrorEnabled = true
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideAmountError() {
        if (view!!.giftCardTextInput != null) view!!.giftCardTextInput.isErrorEnabled = false
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun setAmountError(message: String) {
        if (view!!.giftCardTextInput != null) view!!.giftCardTextInput.error = message
        if (view!!.giftCardTextInput != null) view!!.giftCardTextInput.isErrorEnabled = true
        controlActionButtonState(mPresenter.isValidInput())
    }

    /**
     * Locks the card spinner and the make-gift button while cards load. setupCardsSpinner later
     * undoes this through hideUpdatingCardsView.
     */
    override fun showUpdatingCardsView() {
        if (view!!.cardsSpinnerBuyHorse != null) view!!.cardsSpinnerBuyHorse.isEnabled = false
        if (view!!.actionMakeGift != null) view!!.actionMakeGift.isEnabled = false
        if (view!!.updatingCardsLayoutBuyHorse != null) view!!.updatingCardsLayoutBuyHorse.visibility = View.VISIBLE
    }

    /**
     * The button's enabled state and the sendInvites background change together: green when valid,
     * alice blue when not.
     */
    override fun controlActionButtonState(validInput: Boolean) {
        if (view!!.actionMakeGift != null) view!!.actionMakeGift.isEnabled = validInput
        if (validInput) {
            if (view!!.sendInvites != null) view!!.sendInvites.setBackgroundResource(R.drawable.rounded_border_8dp_green)
        } else {
            if (view!!.sendInvites != null) view!!.sendInvites.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
        }
    }

    /**
     * This enables the button without checking the input. setupCardsSpinner calls
     * controlActionButtonState right after it to bring the button back in line with
     * isValidInput().
     */
    override fun hideUpdatingCardsView() {
        if (view!!.cardsSpinnerBuyHorse != null) view!!.cardsSpinnerBuyHorse.isEnabled = true
        if (view!!.actionMakeGift != null) view!!.actionMakeGift.isEnabled = true
        if (view!!.updatingCardsLayoutBuyHorse != null) view!!.updatingCardsLayoutBuyHorse.visibility = View.GONE
    }

    /**
     * An empty array skips filling the spinner but still unlocks the updating view and
     * re-evaluates the button. With titles, index 0 is selected and onCardSelected(0) is called
     * directly, so the presenter has a card even if the user never opens the spinner.
     */
    override fun setupCardsSpinner(mCardsTitles: Array<String>) {
        try {
            if (mCardsTitles.isNotEmpty()) {
                view!!.cardsSpinnerBuyHorse?.setItems(mCardsTitles.asList())
                view!!.cardsSpinnerBuyHorse?.isEnabled = true
                view!!.cardsSpinnerBuyHorse?.setOnItemSelectedListener { spinner, position, id, item ->
                    mPresenter.onCardSelected(position)
                }
                view!!.cardsSpinnerBuyHorse?.selectedIndex = 0
                mPresenter.onCardSelected(0)
            }
            hideUpdatingCardsView()
            controlActionButtonState(mPresenter.isValidInput())
        } catch (e: Exception) {
            // Any exception while setting up the spinner closes the whole activity instead of
            // leaving a half-configured screen.
            activity?.finish()
        }
    }

    override fun onGiftSuccess() {
        showMessage(getString(R.string.gift_success))
        // The success message is shown first, then the back press leaves this screen.
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init() runs only after super.onViewCreated, because every step in it dereferences
        // view!!.
        init()
    }

    /**
     * Sets the user on the presenter before any listener can call isValidInput(). The cards
     * spinner starts disabled with an empty adapter until setupCardsSpinner fills it.
     */
    private fun init() {
        mPresenter.setUser(getUser())

        // These drawables come from the application context and are null if the fragment has no
        // activity. setImageDrawable(null) would then clear the icon.
        val profileGreenImage: Drawable? = activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_profile_green) }
        val profileBlueImage: Drawable? = activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_profile_blue) }

        val envelopeGreenImage: Drawable? = activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_envelope_green) }
        val envelopeBlueImage: Drawable? = activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_envelope_blue) }

        view!!.cardsSpinnerBuyHorse?.isEnabled = false
        view!!.cardsSpinnerBuyHorse?.setAdapter(ArrayAdapter<String>(requireContext(), R.layout.spinner_item_buy_horse))

        // The focus listeners turn their icon green while the field has focus and blue when it
        // loses focus, and re-evaluate the button each time. The text watchers detach a listener
        // once its field has text and re-attach it when the field is emptied.
        val firstNameFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.firstNameImageEditProfile?.setImageDrawable(profileGreenImage)
            } else {
                view!!.firstNameImageEditProfile?.setImageDrawable(profileBlueImage)
            }

            controlActionButtonState(mPresenter.isValidInput())
        }

        val lastNameFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.lastNameImageEditProfile?.setImageDrawable(profileGreenImage)
            } else {
                view!!.lastNameImageEditProfile?.setImageDrawable(profileBlueImage)
            }

            controlActionButtonState(mPresenter.isValidInput())
        }

        val emailFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.emailImageEditProfile?.setImageDrawable(envelopeGreenImage)
            } else {
                view!!.emailImageEditProfile?.setImageDrawable(envelopeBlueImage)
            }

            controlActionButtonState(mPresenter.isValidInput())
        }

        // The amount icon is tinted with a color filter rather than swapped, using App.context to
        // resolve the colors.
        val amountFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view!!.giftCardAmountImg?.setColorFilter(ContextCompat.getColor(App.context, R.color.green))
            } else {
                view!!.giftCardAmountImg?.setColorFilter(ContextCompat.getColor(App.context, R.color.aliceBlue))
            }

            controlActionButtonState(mPresenter.isValidInput())
        }

        // A biometric prompt is used only when isBioLogin() and BiometricUtils.checkBiometric()
        // are both true; the callback then submits. Otherwise the fields are read now. When
        // generateMap returns null, makeGift is not called.
        view!!.actionMakeGift?.setOnClickListener {
            if (isBioLogin() && BiometricUtils.checkBiometric())
                activity?.let { it1 -> BiometricUtils.authBiometric(it1, callback, getUser().email) }
            else mPresenter.generateMap(
                    view!!.firstNameEditTextEditProfile?.text.toString(),
                    view!!.lastNameEditTextEditProfile?.text.toString(),
                    view!!.emailEditTextEditProfile?.text.toString(),
                    view!!.giftCardEditText?.text.toString()
            )?.let { map -> mPresenter.makeGift(map) }
        }

        // onTextChanged stores the value in the presenter before isValidInput() runs, and
        // afterTextChanged checks again once the edit is applied. Trace: typing "A" turns the icon
        // green and removes the focus listener, so the icon stays green on blur. Deleting it
        // restores the listener, but the icon stays green until the next focus change.
        view!!.firstNameEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setFirstName(s.toString())

                if (s.isNotEmpty()) {
                    view!!.firstNameImageEditProfile?.setImageDrawable(profileGreenImage)
                    view!!.firstNameEditTextEditProfile?.onFocusChangeListener = null
                } else view!!.firstNameEditTextEditProfile?.onFocusChangeListener = firstNameFocusListener

                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        // The last name watcher follows the same pattern as the first name watcher: it stores the
        // value in the presenter and detaches the focus listener while the field has text.
        view!!.lastNameEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setLastName(s.toString())

                if (s.isNotEmpty()) {
                    view!!.lastNameImageEditProfile?.setImageDrawable(profileGreenImage)
                    view!!.lastNameEditTextEditProfile?.onFocusChangeListener = null
                } else view!!.lastNameEditTextEditProfile?.onFocusChangeListener = lastNameFocusListener

                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        // The email watcher works the same way, using the envelope icons.
        view!!.emailEditTextEditProfile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setEmail(s.toString())

                if (s.isNotEmpty()) {
                    view!!.emailImageEditProfile?.setImageDrawable(envelopeGreenImage)
                    view!!.emailEditTextEditProfile?.onFocusChangeListener = null
                } else view!!.emailEditTextEditProfile?.onFocusChangeListener = emailFocusListener

                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        // The amount watcher sets a green tint instead of an icon. Emptying the field re-attaches
        // amountFocusListener but does not reset the tint right away.
        view!!.giftCardEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setAmount(s.toString())

                if (s.isNotEmpty()) {
                    view!!.giftCardAmountImg?.setColorFilter(ContextCompat.getColor(App.context, R.color.green))
                    view!!.giftCardEditText?.onFocusChangeListener = null
                } else view!!.giftCardEditText?.onFocusChangeListener = amountFocusListener

                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        // The initial focus listeners are attached after the watchers are registered. The watchers
        // later swap them in and out depending on whether the field is empty.
        view!!.firstNameEditTextEditProfile?.onFocusChangeListener = firstNameFocusListener
        view!!.lastNameEditTextEditProfile?.onFocusChangeListener = lastNameFocusListener
        view!!.emailEditTextEditProfile?.onFocusChangeListener = emailFocusListener
        view!!.giftCardEditText?.onFocusChangeListener = amountFocusListener

        // If the hosting activity does not implement FragmentListener, the safe cast yields null
        // and the click does nothing.
        view!!.cardsSettingsButtonBuyHorse?.setOnClickListener {
            val listener = activity as? FragmentListener
            listener?.openCardsListFragment()
        }

        val cardEndingTxt = getString(R.string.card_ending_last_four)

        // The localized card-ending string is passed to the presenter, which holds it for its own
        // use.
        mPresenter.setCardEndingHolder(cardEndingTxt)
    }

    override fun onResume() {
        super.onResume()

        // Cards are refetched and the toolbar is set only when isLastOnBackStack(TAG) holds, so a
        // resume while another fragment is on top of the stack changes nothing.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.gift_card))

            mPresenter.getUserCards()
        }
    }

    /**
     * The biometric callback is created when the fragment is constructed and is handed to
     * BiometricUtils.authBiometric from the make-gift click.
     */
    private val callback = object : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // Only the negative-button error shows a message, and only when
            // BiometricUtils.biometricPrompt is set. All other error codes are ignored.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                if (BiometricUtils.biometricPrompt != null){
                    showMessage(errString as String)
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            // The fields are read at the moment authentication succeeds, not when the button was
            // pressed, so edits made while the prompt was open are submitted.
            mPresenter.generateMap(
                    view!!.firstNameEditTextEditProfile?.text.toString(),
                    view!!.lastNameEditTextEditProfile?.text.toString(),
                    view!!.emailEditTextEditProfile?.text.toString(),
                    view!!.giftCardEditText?.text.toString()
            )?.let { map -> mPresenter.makeGift(map) }
        }

        override fun onAuthenticationFailed() {
            // Only a message is shown here; nothing is submitted.
            showMessage("The FingerPrint was not recognized.Please Try Again!")
        }
    }

    companion object{
        /**
         * This class name is the tag that onResume passes to isLastOnBackStack.
         */
        var TAG: String = GiftCardFragment::class.java.simpleName
    }
}
