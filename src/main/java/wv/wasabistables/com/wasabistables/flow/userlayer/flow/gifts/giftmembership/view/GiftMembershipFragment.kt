/*
 * Runs a screen for gifting a club membership or a co-ownership share of a horse to a recipient
 * given by first name, last name and email. The fragment is the passive view of a presenter
 * created alongside it: text watchers, the switch and the spinners push field values, credit and
 * percent choices into the presenter, and the presenter calls back the overridden setters to fill
 * prices, fees, totals and the cards list. After nearly every input change the fragment asks the
 * presenter whether input is valid and enables or greys out the send action to match. Setup runs
 * only when the "horseOwnership" argument is present, which newInstance supplies. Sending either
 * goes straight to the presenter or first passes a biometric prompt, whose success callback builds
 * the same gift map.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.view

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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout
import com.jaredrummler.materialspinner.MaterialSpinner
import com.kyleduo.switchbutton.SwitchButton

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.getCreditDataList
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.contract.GiftMembershipContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.presenter.GiftMembershipPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * View half of the gift MVP pair. Every widget is looked up through requireView, which throws when
 * no view exists, so each override here may only be called between onViewCreated and the
 * destruction of the view.
 */
class GiftMembershipFragment: BaseMvpFragment<GiftMembershipContract.View, GiftMembershipPresenter>(), GiftMembershipContract.View{

    /**
     * Built eagerly with this fragment as its view, so one presenter instance serves the fragment
     * for its whole life, across any re-creation of its view.
     */
    override var mPresenter: GiftMembershipPresenter =
        GiftMembershipPresenter(this)
    /**
     * Read once from the arguments and used to give the switch its first state. Later switch
     * clicks update only the presenter's mode (mPresenter.mHorseOwnership), not this field.
     */
    private var horseOwnership: Boolean = false //true - co-ownership, false - membership
    /**
     * Passed to BiometricUtils.authBiometric by the send action. It reacts to success, to a single
     * failed attempt and to the negative-button error.
     */
    private val callback =
        object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(
            errorCode: Int,
            errString: CharSequence
        ) {
            // Only the negative-button error code is handled; every other error code is ignored,
            // so the user stays on the screen with no message.
            when (errorCode) {
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    // NEGATIVE BUTTON OF THE PROMPT WAS PRESSED
                    BiometricUtils.biometricPrompt?.let {
                        showMessage(errString as String)
                    }
                }
            }
        }

        override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult
        ) {
            // The three fields are read again at the moment of success, not cached from when the
            // prompt opened. The presenter's mode picks the membership map or the co-ownership
            // map, and when the chosen generator returns null, makeGift is never called.
            if(!mPresenter.mHorseOwnership){
                val firstName = requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                val lastName = requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.text.toString()
                val email = requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.text.toString()
                val gift = mPresenter.generateMapMembership(firstName, lastName, email)
                gift?.let { mPresenter.makeGift(it) }
            } else{
                val firstName = requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                val lastName = requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.text.toString()
                val email = requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.text.toString()
                val gift = mPresenter.generateMapCoOwnership(firstName, lastName, email)
                gift?.let { mPresenter.makeGift(it) }
            }

        }

        // Called for one unrecognised attempt. The prompt itself stays open, so the user can retry
        // without pressing send again.
        override fun onAuthenticationFailed() {
            showMessage("The FingerPrint was not recognized.Please Try Again!")
        }
    }
    override fun membershipPrice(price: String?) {
        requireView().findViewById<TextView>(R.id.clubMemberPriceValue)?.text = price
    }

    override fun setAdminFeeValue(currencyText: String?) {
        requireView().findViewById<TextView>(R.id.adminFeeValueTextViewBuyHorse)?.text = currencyText

    }

    override fun setAdminFeeFreeValue() {

    }

    override fun setTotalValue(currencyText: String?) {
        requireView().findViewById<TextView>(R.id.totalPriceValueTextViewBuyHorse)?.text = currencyText
    }

    /**
     * Shows a credit chosen by the presenter in three places. For example, a value of 15 puts "-"
     * plus 15.0 formatted as currency in the status line, "15" in creditVE and 15.0 in
     * mPresenter.mCredit. setText does not fire the editor-action listener, so the presenter's
     * credit is assigned directly here.
     */
    override fun setCreditEditTextValue(value: Int) {
        requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-" + value.toDouble().getCurrencyText('$')
        requireView().findViewById<EditText>(R.id.creditVE)?.setText(value.toString())
        mPresenter.mCredit = value.toDouble()
    }

    /**
     * The credit section is shown and wired only for a non-zero credit. For 0.0 nothing is touched
     * and the views keep the visibility the layout gives them. Calling this again replaces the
     * editor-action and focus listeners on creditVE.
     */
    override fun setupCreditView(credit: Double) {
        if (credit != 0.0 ) {
            requireView().findViewById<LinearLayout>(R.id.creditValueLayout)?.visibility = View.VISIBLE
            // Built as HTML so that Html.fromHtml can turn the font tag into a coloured span
            // around the available amount.
            val creditText = "Use your credit (you have <font color='#ef5800'>${credit.getCurrencyText('$')}</font> in credit):"
            requireView().findViewById<TextView>(R.id.creditT).setText(Html.fromHtml(creditText), TextView.BufferType.SPANNABLE)
            requireView().findViewById<RelativeLayout>(R.id.creditStatusLayout)?.visibility = View.VISIBLE
            // The status line starts at zero until the user types or picks an amount.
            requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-$0.00"

            requireView().findViewById<EditText>(R.id.creditVE)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Runs when the user presses an IME action or Enter in creditVE. Numeric text such
                // as "12.5" sets mCredit to 12.5, recalculates the total and shows "-" plus 12.5
                // as currency. Empty or non-numeric text such as "abc" takes the else branch.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    v as TextView
                    var handled = false
                    if (v.text != null) {
                        if (v.text?.toString() != null && v.text?.toString()!!.isNotEmpty() && v.text?.toString()?.toDoubleOrNull() != null) {
                            //setCreditValue
                            mPresenter.mCredit = v.text?.toString()?.toDouble()
                            mPresenter.calculateTotalAmount()
                            //Set credit status value
                            if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                                requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-" + v.text?.toString()?.toDouble().getCurrencyText('$')
                                handled = true
                            } else {
                                requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-" + v.text?.toString()?.toDouble().getCurrencyText('$')
                            }
                        } else {
                            //setCreditValue
                            mPresenter.mCredit = null
                            // Credit is cleared first, then the field is reset to "0" and the
                            // total is recalculated. setText does not re-enter this listener, so
                            // the reset cannot loop.
                            requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-" + 0.00.getCurrencyText('$')
                            requireView().findViewById<EditText>(R.id.creditVE)?.setText("0")
                            mPresenter.calculateTotalAmount()
                        }
                    }
                    return handled
                }
            })
            // Each focus change is applied once more after the current event, by posting it to the
            // field's message queue. The loss branch looks the field up through the nullable view
            // property, so it does nothing if the view is gone by the time the post runs.
            requireView().findViewById<EditText>(R.id.creditVE).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<EditText>(R.id.creditVE).post { requireView().findViewById<EditText>(R.id.creditVE).requestFocus() }
                    } else {
                        requireView().findViewById<EditText>(R.id.creditVE).post { view?.findViewById<EditText>(R.id.creditVE)?.clearFocus() }
                    }
                }
            }
            // Preset credit amounts come from getCreditDataList. The spinner is filled only when
            // that list is non-empty, and an exception while setting it up is swallowed, leaving
            // the rest of the credit section configured.
            val list = getCreditDataList()
            try {
                if (list.isNotEmpty()) {
                    requireView().findViewById<MaterialSpinner>(R.id.creditV)?.setItems(list)
                    requireView().findViewById<MaterialSpinner>(R.id.creditV)?.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any> {
                        // Uses the spinner's displayed text, not the item argument. Picking "20",
                        // for example, puts "20" in creditVE, sets mCredit to 20.0 and shows "-"
                        // plus 20.0 as currency. The keyboard is then hidden and the total
                        // recalculated.
                        override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                            requireView().findViewById<EditText>(R.id.creditVE)?.setText((view as TextView).text?.toString())
                            mPresenter.mCredit = (view as TextView).text?.toString()?.toDouble()
                            requireView().findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-" + view.text?.toString()?.toDouble().getCurrencyText('$')
                            hideKeyboard()
                            mPresenter.calculateTotalAmount()
                        }
                    })
                }
            } catch (e: Exception) {

            }
        }
    }
    /**
     * Hides and then shows the container, so the block is always visible after this call. Here
     * state only chooses the rows: true hides the co-owner fee, general and membership rows, and
     * false shows them. init and switching the mode off both pass true.
     */
    override fun showPriceCalculationsLayout(state: Boolean) {
        hidePriceCalculationsLayout()
        requireView().findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.VISIBLE
        if (state){
            requireView().findViewById<RelativeLayout>(R.id.coownerClubFee)?.visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.generalCalcLayout)?.visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.membershipLayout)?.visibility=View.GONE
        } else{
            requireView().findViewById<RelativeLayout>(R.id.coownerClubFee)?.visibility=View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.membershipLayout)?.visibility=View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.generalCalcLayout)?.visibility=View.VISIBLE
        }
    }

    /**
     * Hides the whole price block. showPriceCalculationsLayout also calls it before it reveals the
     * block.
     */
    override fun hidePriceCalculationsLayout() {
        requireView().findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.GONE
    }

    override fun setChosenPercentPrice(currencyText: String?) {
        requireView().findViewById<TextView>(R.id.percentValuePriceTextViewBuyHorse)?.text = currencyText
    }

    override fun setChosenPercent(percent: String) {
        requireView().findViewById<TextView>(R.id.percentValueTextViewBuyHorse)?.text = percent
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * Shows the success text and then leaves the screen through the activity's back handling. If
     * no activity is attached, only the message appears.
     */
    override fun onGiftSuccess() {
        showMessage(getString(R.string.gift_success))
        activity?.onBackPressed()
    }

    /**
     * Fills the card spinner and selects index 0. The presenter is told about card 0 directly
     * rather than through the listener, so a card is chosen even if the user never touches the
     * spinner. An empty array skips this step, but the refresh view is still hidden. Any exception
     * finishes the activity.
     */
    override fun setupCardsSpinner(mCardsTitles: Array<String>) {
        try {
            if (mCardsTitles.isNotEmpty()) {
                requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setItems(mCardsTitles.asList())
                requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setEnabled(true)
                requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any> {
                    override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                        mPresenter.onCardSelected(position)
                    }
                })

                requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setSelectedIndex(0)

                mPresenter.onCardSelected(0)
            }

            // This order matters. hideUpdatingCardsView enables the send action unconditionally,
            // and the next call disables it again when the presenter reports invalid input.
            hideUpdatingCardsView()
            controlActionButtonState(mPresenter.isValidInput())
        } catch (e: Exception) {
            activity?.finish()
        }
    }

    /**
     * Sets the message and then turns error display on. The send state is refreshed afterwards,
     * because an error can change the presenter's validity result.
     */
    override fun setEmailError(string: String?) {
        requireView().findViewById<TextInputLayout>(R.id.emailEditProfile)?.error = string
        requireView().findViewById<TextInputLayout>(R.id.emailEditProfile)?.isErrorEnabled = true
        controlActionButtonState(mPresenter.isValidInput())

    }

    /**
     * Turning error display off also hides the earlier message. The send state is re-checked
     * afterwards.
     */
    override fun hideEmailError() {
        requireView().findViewById<TextInputLayout>(R.id.emailEditProfile)?.isErrorEnabled = false
        controlActionButtonState(mPresenter.isValidInput())

    }

    override fun setFirstNameError(string: String?) {
        requireView().findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.error = string
        requireView().findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.isErrorEnabled = true
        controlActionButtonState(mPresenter.isValidInput())

    }

    override fun hideFirstNameError() {
        requireView().findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.isErrorEnabled = false
        controlActionButtonState(mPresenter.isValidInput())

    }

    /**
     * Inflated without attaching to the container, which supplies only layout parameters; the
     * fragment machinery attaches the view itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_giftmembership, container, false)
    }

    /**
     * The current user goes to the presenter before anything else. Mode and init depend on the
     * "horseOwnership" key, so without it no listeners are attached and the switch keeps its
     * layout default.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.setUser(getUser())
        arguments?.let {
            if (it.containsKey("horseOwnership")) {
                horseOwnership = it.getBoolean("horseOwnership")
                mPresenter.setHorseOwnership(horseOwnership)
                init()
            }
        }
    }

    /**
     * Wires the whole form once per view. The four drawables are resolved up front: green marks a
     * focused or filled field and blue marks an empty, unfocused one. A null activity leaves them
     * null, which clears the icons when they are applied.
     */
    private fun init() {
        val profileGreenImage = activity?.applicationContext?.let {
            ContextCompat.getDrawable(
                    it, R.drawable.ic_profile_green)
        }
        val profileBlueImage = activity?.applicationContext?.let {
            ContextCompat.getDrawable(
                    it, R.drawable.ic_profile_blue)
        }
        val envelopeGreenImage = activity?.applicationContext?.let {
            ContextCompat.getDrawable(
                    it, R.drawable.ic_envelope_green)
        }
        val envelopeBlueImage = activity?.applicationContext?.let {
            ContextCompat.getDrawable(
                    it, R.drawable.ic_envelope_blue)
        }
        //Спинер
        requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setEnabled(false)
        // The card spinner starts disabled with an empty adapter. setupCardsSpinner fills and
        // enables it once the presenter has cards.
        requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setAdapter(ArrayAdapter<Any>(requireContext(),R.layout.spinner_item_buy_horse))
        //Свитч
        requireView().findViewById<SwitchButton>(R.id.horseSwitch).isChecked = horseOwnership
        setupOwnershipPart(requireView().findViewById<SwitchButton>(R.id.horseSwitch).isChecked)
        // Called after setupOwnershipPart, so in both modes the price block starts visible with
        // its three detail rows hidden.
        showPriceCalculationsLayout(true)
        // Turning the switch on resets the ownership part and sets the presenter's mode. It then
        // takes the first item of the percent spinner as the share. Turning it off hides the part
        // and keeps the detail rows hidden. The final validity check runs after the mode change,
        // because setupOwnershipPart checked validity before the presenter knew the new mode.
        requireView().findViewById<SwitchButton>(R.id.horseSwitch)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (requireView().findViewById<SwitchButton>(R.id.horseSwitch).isChecked){
                    setupOwnershipPart(true)
                    mPresenter.setHorseOwnership(true)
                    mPresenter.setPercentOfHorseToBuy((requireView().findViewById<MaterialSpinner>(R.id.percentSpinner)?.getItems<Any>()?.get(0) as String?).toString())
                } else {
                    setupOwnershipPart(false)
                    mPresenter.setHorseOwnership(false)
                    showPriceCalculationsLayout(true)
                }
                controlActionButtonState(mPresenter.isValidInput())
            }

        })
        //Инициализация focus listeners
        val firstNameFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().findViewById<ImageView>(R.id.firstNameImageEditProfile)?.setImageDrawable(profileGreenImage)
                } else {
                    requireView().findViewById<ImageView>(R.id.firstNameImageEditProfile)?.setImageDrawable(profileBlueImage)
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        }
        val lastNameFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().findViewById<ImageView>(R.id.lastNameImageEditProfile)?.setImageDrawable(profileGreenImage)
                } else {
                    requireView().findViewById<ImageView>(R.id.lastNameImageEditProfile)?.setImageDrawable(profileBlueImage)
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        }
        val emailFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().findViewById<ImageView>(R.id.emailImageEditProfile)?.setImageDrawable(envelopeGreenImage)
                } else {
                    requireView().findViewById<ImageView>(R.id.emailImageEditProfile)?.setImageDrawable(envelopeBlueImage)
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        }
        // Initializing Click listeners
        requireView().findViewById<RelativeLayout>(R.id.actionMakeGift)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The prompt is skipped when biometric login is off or
                // BiometricUtils.checkBiometric fails, and the gift map is then built immediately
                // from the three fields. Otherwise the prompt opens and the same map is built in
                // callback.onAuthenticationSucceeded.
                if (!isBioLogin() || !BiometricUtils.checkBiometric()) {
                    if (!mPresenter.mHorseOwnership){
                        val firstName = requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                        val lastName = requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.text.toString()
                        val email = requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.text.toString()
                        val gift = mPresenter.generateMapMembership(firstName, lastName, email)
                        gift?.let { mPresenter.makeGift(it) }
                    } else{
                        val firstName = requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                        val lastName = requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.text.toString()
                        val email = requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.text.toString()
                        val gift = mPresenter.generateMapCoOwnership(firstName, lastName, email)
                        gift?.let { mPresenter.makeGift(it) }
                    }
                } else {
                    // Nothing happens when no activity is attached. The prompt receives the
                    // signed-in user's email together with callback.
                    activity?.let { BiometricUtils.authBiometric(it, callback, getUser().email) }
                }
            }
        })

        requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The presenter is updated before the validity check, so isValidInput already sees the
            // new text. afterTextChanged repeats the check once the edit is complete.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setFirstName(s.toString())
                if (s.isNotEmpty()) {

                    requireView().findViewById<ImageView>(R.id.firstNameImageEditProfile)?.setImageDrawable(profileGreenImage)
                    // Removing the focus listener stops a later blur from turning the icon of a
                    // filled field back to blue.
                    requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.onFocusChangeListener = null
                } else {
                    // When the field is cleared, the icon stays as it is until the next focus
                    // change, which the restored listener then handles.
                    requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.onFocusChangeListener = firstNameFocusListener
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same scheme as the first-name watcher: push the text to the presenter, keep the
                // icon green while filled, and re-check validity.
                mPresenter.setLastName(s.toString())
                if (s.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.lastNameImageEditProfile)?.setImageDrawable(profileGreenImage)
                    requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.onFocusChangeListener = null
                } else {
                    requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.onFocusChangeListener = lastNameFocusListener
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same scheme for email. isValidInput reflects the new address before the send
                // action is updated.
                mPresenter.setEmail(s.toString())
                if (s.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.emailImageEditProfile)?.setImageDrawable(envelopeGreenImage)
                    requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.onFocusChangeListener = null
                } else {
                    requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.onFocusChangeListener = emailFocusListener
                }
                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        // Attached up front because the fields start empty. The text watchers take over adding and
        // removing these listeners from here on.
        requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.onFocusChangeListener = firstNameFocusListener
        requireView().findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.onFocusChangeListener = lastNameFocusListener
        requireView().findViewById<EditText>(R.id.emailEditTextEditProfile)?.onFocusChangeListener = emailFocusListener
        //Настройки платежей
        requireView().findViewById<Button>(R.id.cardsSettingsButtonBuyHorse)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? FragmentListener)?.openCardsListFragment()
            }
        })
        // Passed to the presenter during view setup, which happens before onResume asks the
        // presenter for the user's cards.
        mPresenter.setCardEndingHolder(getString(R.string.card_ending_last_four))
    }

    /**
     * Switches the form between co-ownership and membership. When active, it shows the ownership
     * section, zeroes every price and percent display, and clears the chosen horse in both the
     * view and the presenter. When inactive, it hides the section and shows a fixed 25.0 formatted
     * as currency as the total. The send state is refreshed in both cases.
     */
    private fun setupOwnershipPart(isActive: Boolean) {
        if (isActive) {
            requireView().findViewById<LinearLayout>(R.id.ownershipPartLayout)?.visibility = View.VISIBLE
            setTotalValue((0.0).getCurrencyText('$'))
            setChosenPercentPrice((0.0).getCurrencyText('$'))
            setHorsePrice((0.0).getCurrencyText('$'))
            membershipPrice((0.0).toString())
            setChosenPercent("0")
            // The null branch of updateSelectedHorseView only resets the widgets, so the
            // presenter's horse is cleared on the next line.
            updateSelectedHorseView(null)
            mPresenter.setHorse(null)
            // Both the selectHorse row and the empty picker open horse selection. The cast here is
            // unconditional, so the host activity must implement FragmentListener.
            requireView().findViewById<RelativeLayout>(R.id.selectHorse)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (activity as FragmentListener).openHorseSelectFragment()
                }
            })
            requireView().findViewById<RelativeLayout>(R.id.horsePickLayout)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    (activity as FragmentListener).openHorseSelectFragment()
                }
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.ownershipPartLayout)?.visibility = View.GONE
            setTotalValue((25.0).getCurrencyText('$'))
        }
        controlActionButtonState(mPresenter.isValidInput())
    }

    /**
     * Used while cards are being refreshed. It locks both the card spinner and the send action and
     * shows the updating layout.
     */
    override fun showUpdatingCardsView() {
        requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setEnabled(false)
        requireView().findViewById<RelativeLayout>(R.id.actionMakeGift)?.setEnabled(false)
        requireView().findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility = View.VISIBLE
    }

    /**
     * Undoes showUpdatingCardsView, but it enables the send action without checking validity.
     * Callers such as setupCardsSpinner follow it with controlActionButtonState.
     */
    override fun hideUpdatingCardsView() {
        requireView().findViewById<MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setEnabled(true)
        requireView().findViewById<RelativeLayout>(R.id.actionMakeGift)?.setEnabled(true)
        requireView().findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility = View.GONE
    }

    /**
     * Single place that sets the send state. It enables or disables actionMakeGift and gives
     * sendInvites a green background when input is valid, or an alice-blue one when it is not.
     */
    override fun controlActionButtonState(validInput: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.actionMakeGift)?.setEnabled(validInput)
        if (validInput) requireView().findViewById<TextView>(R.id.sendInvites)?.setBackgroundResource(R.drawable.rounded_border_8dp_green) else requireView().findViewById<TextView>(R.id.sendInvites)?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
    }

    // Resolved on each use, since no activity is attached while the fragment is being constructed
    private val greenColor: Drawable?
        get() = activity?.applicationContext?.let {
            // Returns null when no activity is attached, and applying that clears the statusHorse
            // background.
            ContextCompat.getDrawable(
                    it, R.drawable.rounded_border_4dp_green)
        }

    override fun onResume() {
        super.onResume()
        // The title, the card refresh and the validity check run only when this fragment is last
        // on the back stack under TAG. Cards are fetched again on every such resume, including
        // when the user returns to this screen.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.gift_membership))
            //get every time
            mPresenter.getUserCards()
            controlActionButtonState(mPresenter.isValidInput())
        }
    }

    /**
     * Public so that code outside this class can pass in the chosen horse; setupOwnershipPart also
     * calls it with null. A horse is stored in the presenter, the picker is hidden and the percent
     * content is shown. Logo, name, availability and available share are filled in, so an
     * availablePercent of 40, for example, shows "40% available".
     */
    fun updateSelectedHorseView(horse: Horse?) {
        horse?.let {
            mPresenter.setHorse(horse)
            requireView().findViewById<RelativeLayout>(R.id.horsePickLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.percentContentLayout)?.visibility = View.VISIBLE
            // A logo is loaded only when the horse has a non-empty medium logo, with the
            // placeholder passed as the fallback; otherwise the placeholder is set directly.
            if (!horse.getLogoMediumImageResource().isNullOrEmpty()) {
                activity?.applicationContext?.let { context ->
                    ImageHelper.load(context,
                            horse.getLogoMediumImageResource(),
                            requireView().findViewById<CircleImageView>(R.id.profileImageHorse),
                            ContextCompat.getDrawable(context, R.drawable.horse_placeholder), null)
                }
            } else requireView().findViewById<CircleImageView>(R.id.profileImageHorse)?.setImageResource(R.drawable.horse_placeholder)
            requireView().findViewById<TextView>(R.id.nameHorse)?.text = horse.name
            val availabilityMessage = getHorseAvailability(horse.available)
            requireView().findViewById<TextView>(R.id.statusHorse)?.text = availabilityMessage
            requireView().findViewById<TextView>(R.id.statusHorse)?.background = greenColor
            requireView().findViewById<TextView>(R.id.availablePercentValue)?.text = "${horse.availablePercent}% available"
        } ?: run {
            requireView().findViewById<RelativeLayout>(R.id.horsePickLayout)?.visibility = View.VISIBLE
            requireView().findViewById<CircleImageView>(R.id.profileImageHorse)?.setImageResource(R.drawable.horse_placeholder)
            requireView().findViewById<TextView>(R.id.availablePercentValue)?.text = "0% available"
            requireView().findViewById<TextView>(R.id.nameHorse)?.text = ""
            requireView().findViewById<RelativeLayout>(R.id.percentContentLayout)?.visibility = View.GONE
        }
    }

    /**
     * The presenter's price is inserted into the of_price_value_colon resource string with
     * String.format.
     */
    override fun setHorsePrice(price: String?) {
        requireView().findViewById<TextView>(R.id.ofPriceValueTextViewBuyHorse)?.text = String.format(resources.getString(R.string.of_price_value_colon), price)
    }

    /**
     * Fills the percent spinner and immediately gives the presenter the first item as the default
     * share, so a share is set before any pick. Later picks pass the spinner's displayed text. An
     * empty list changes nothing, and an exception finishes the activity.
     */
    override fun setupPercentSpinner(list: ArrayList<String>) {
        try {
            if (list.isNotEmpty()) {
                requireView().findViewById<MaterialSpinner>(R.id.percentSpinner)?.setItems(list)
                mPresenter.setPercentOfHorseToBuy((requireView().findViewById<MaterialSpinner>(R.id.percentSpinner)?.getItems<Any>()?.get(0) as String?).toString())
                requireView().findViewById<MaterialSpinner>(R.id.percentSpinner)?.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any?> {
                    override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                        (view as TextView).text?.let { mPresenter.setPercentOfHorseToBuy(it.toString()) }
                    }
                })
            }
        } catch (e: Exception) {
            activity?.finish()
        }
    }

    companion object {
        /**
         * The back-stack name checked in onResume.
         */
        var TAG: String = GiftMembershipFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(ownership: Boolean): GiftMembershipFragment {
            val fragment = GiftMembershipFragment()
            val args = Bundle()
            args.putBoolean("horseOwnership", ownership)
            fragment.arguments = args
            return fragment
        }
    }
}
