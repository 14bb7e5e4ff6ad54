/*
 * Shows one closeout passed in the fragment arguments: a header for either a single horse or a
 * horse group, a revenue and expense breakdown with the member's return and bonus, and a payout
 * choice between credit and check with a mailing address form. onViewCreated first hands the
 * closeout and its payout option to the presenter, then setupFields fills the views and
 * setupListeners wires the submit button, the text watchers and the payout labels. Later steps
 * read the closeout back from the presenter, not from the argument. For a closeout that is not
 * completed, the credit and check labels act like radio buttons that rewrite the bonus and total
 * rows and replace the submit handler. A completed closeout locks the chosen option and the
 * address inputs, and the presenter calls back through the contract methods for errors, progress,
 * button state and the success dialog.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import com.jaredrummler.materialspinner.MaterialSpinner

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getStateNameFromAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * MVP view for one closeout. The flag fields below hold UI state that the label click handlers,
 * the submit handlers and the bonus calculations all share.
 */
class CloseOutDetailsFragment : BaseMvpFragment<CloseOutDetailsContract.View, CloseOutDetailsPresenter>(),
    CloseOutDetailsContract.View {
    /**
     * A single shared TypeFaceManager instance, used only by setupFonts.
     */
    private val mTypeFaceManager = TypeFaceManager.getInstance()

    /**
     * The label colours and backgrounds are resolved once in onViewCreated. Until then they are 0
     * and null, so disableAllLabels and makeActiveLabel give the intended look only after that
     * step.
     */
    var orangeTextColor = 0
    var whiteTextColor = 0
    var selectedBackgroundLabel: Drawable? = null
    var defaultBackgroundLabel: Drawable? = null
    private var isActiveHorse = false
    /**
     * The presenter is built when the fragment is constructed, with this fragment as its view. The
     * closeout, the payout option and the typed address all live there once onViewCreated has run.
     */
    override var mPresenter: CloseOutDetailsPresenter = CloseOutDetailsPresenter(this)
    /**
     * These flags record which payout label was chosen last. The open-closeout click handlers set
     * one true and the other false, and a completed closeout sets only the one it shows. Both stay
     * false until then, and updateBonusViewHorse and updateBonusViewHorseGroup choose their rows
     * from them.
     */
    var isCheckChecked = false
    var isCreditChecked = false
    /**
     * isStateSelected becomes true once the user picks from the spinner. mState holds the state
     * value sent on submit and checked by isValidInput, and stays null until the user picks a
     * state or the stored profile has one.
     */
    private var isStateSelected = false
    private var mState: String? = null

    companion object {
        var TAG = CloseOutDetailsFragment::class.java.simpleName
        /**
         * The closeout is stored as a Parcelable under the key "closeout", the same key
         * onViewCreated reads. A fragment built without that key shows an empty layout.
         */
        @JvmStatic
        fun newInstance(closeout: HorsesItem) =
            CloseOutDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("closeout", closeout)
                }
            }
    }

    /**
     * Inflates the layout without attaching it; all view lookups in this class go through the
     * returned view afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_closeout_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments finish the host activity. If the arguments have no "closeout" entry,
        // or the closeout's statusValue is null, the layout stays unfilled and no listener is
        // wired.
        arguments?.let {
            if (requireArguments().containsKey("closeout")) {
                val closeOut = requireArguments().getParcelable<HorsesItem>("closeout")
                setupFonts()
                // These are resolved through the application context. Both filter labels reuse the
                // same Drawable instances through makeActiveLabel and disableAllLabels.
                selectedBackgroundLabel =
                    ContextCompat.getDrawable(App.getContext(), R.drawable.rounded_border_8dp_orange)
                defaultBackgroundLabel =
                    ContextCompat.getDrawable(App.getContext(), R.drawable.rounded_pavement)
                whiteTextColor = ContextCompat.getColor(App.getContext(), R.color.white)
                orangeTextColor = ContextCompat.getColor(App.getContext(), R.color.orange)
                closeOut?.let {
                    if (closeOut.statusValue != null) {
                        // The payout option reaches the presenter before any view is set up,
                        // because setupListeners and updatePayoutButtonListeners branch on
                        // mPresenter.payoutOption.
                        closeOut.payoutOption?.let {
                            mPresenter?.setPayoutOptions(it)
                        }

                        // A horse takes precedence when both a horse and a group are present. If
                        // neither is present, no header is filled and the presenter's horse flag
                        // is not set.
                        closeOut.horse?.let {
                            setupHeaderHorseView(closeOut)
                            mPresenter?.setHorseCloseout(true)
                        } ?: run {
                            closeOut.horseGroup?.let {
                                setupHeaderGroupView(closeOut)
                                mPresenter?.setHorseCloseout(false)
                            }
                        }
                        // setCloseOut must come before setupFields and setupListeners.
                        // controlPayoutOptionForDoneCloseout, the bonus updates and the initial
                        // label selection all read mPresenter.closeout, not the local value.
                        mPresenter.setCloseOut(closeOut)
                        setupFields(closeOut)
                        setupListeners(closeOut)
                    }
                }
            }
        } ?: let {
            activity?.finish()
        }
    }

    /**
     * Turning isErrorEnabled off hides the message that setNameError showed, without clearing any
     * text.
     */
    override fun hideNameError() {
        view?.findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.apply {
            isErrorEnabled = false
        }
    }

    /**
     * Sets the message first and then turns error display on, on the full-name input layout. The
     * address, zip and city error methods below follow the same pattern on their own layouts.
     */
    override fun setNameError(msg: String) {
        view?.findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.apply {
            error = msg
        }
        view?.findViewById<TextInputLayout>(R.id.firstNameEditProfile)?.apply {
            isErrorEnabled = true
        }
    }

    /**
     * Fills the single-horse header and hides the group header, so only one header is visible at a
     * time. The avatar falls back to the placeholder drawable whenever isNullOrEmptyOrEqualsNull
     * flags the small logo path.
     */
    private fun setupHeaderHorseView(closeout: HorsesItem) {
        view?.findViewById<RelativeLayout>(R.id.headerGroupLayout)?.visibility = View.GONE
        closeout.horse?.let { horse ->
            view?.findViewById<LinearLayout>(R.id.headerHorseItemView)?.visibility = View.VISIBLE
            val activeColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.green) }
            val unActiveColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.grey) }
            val defaultImage = context?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.horse_placeholder) }
            if (!isNullOrEmptyOrEqualsNull(horse.getLogoSmallImageResource())) {
                // view!! relies on being called from onViewCreated, where the view already exists.
                ImageHelper.load(
                    requireContext(),
                    horse.getLogoSmallImageResource(),
                    view!!.findViewById(R.id.profileImage),
                    defaultImage,
                    null
                )
            } else {
                view?.apply {
                    this.findViewById<CircleImageView>(R.id.profileImage).setImageDrawable(defaultImage)
                }
            }

            // closeoutStatus shows the closeout's status text, while statusHorse below shows the
            // horse's own availability and label background.
            view?.findViewById<TextView>(R.id.closeoutStatus)?.apply {
                text = closeout.statusViewText
            }
            view?.findViewById<TextView>(R.id.nameHorse)?.apply {
                text = horse.name
            }
            val status = getHorseAvailability(horse.available)
            view?.findViewById<TextView>(R.id.statusHorse)?.apply {
                text = status
            }
            view?.findViewById<TextView>(R.id.statusHorse)?.apply {
                background = horse.getLabelBackground()
            }
            // Only a statusValue of exactly "available" gets the green status colour; every other
            // value is grey. If the context is gone, the colour is null and the text keeps its
            // layout colour.
            if (closeout.statusValue == "available") activeColor?.let {
                view?.findViewById<TextView>(R.id.closeoutStatus)?.apply {
                    textColor = activeColor
                }
            } else unActiveColor?.let {
                view?.findViewById<TextView>(R.id.closeoutStatus)?.apply {
                    textColor = unActiveColor
                }
            }
            view?.findViewById<TextView>(R.id.ownPercent)?.apply {
                text = "You are a member of ${horse.memberPercentage}%"
            }
        }
    }

    /**
     * This is the group counterpart of setupHeaderHorseView. It hides the horse header, loads the
     * group image with the same placeholder fallback, and shows the group's state text and the
     * member's share count.
     */
    private fun setupHeaderGroupView(closeout: HorsesItem) {
        view?.findViewById<LinearLayout>(R.id.headerHorseItemView)?.visibility = View.GONE
        closeout.horseGroup?.let { horseGroup ->
            view?.findViewById<RelativeLayout>(R.id.headerGroupLayout)?.visibility = View.VISIBLE
            val activeColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.green) }
            val unActiveColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.grey) }
            val defaultImage = context?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.horse_placeholder) }
            if (!isNullOrEmptyOrEqualsNull(horseGroup.image)) {
                ImageHelper.load(
                    requireContext(),
                    horseGroup.image,
                    view!!.findViewById(R.id.profileImageHorse),
                    defaultImage,
                    null
                )
            } else {
                view?.apply {
                    this.findViewById<CircleImageView>(R.id.profileImageHorse).setImageDrawable(defaultImage)
                }
            }

            view?.findViewById<TextView>(R.id.statusGroup)?.apply {
                text = closeout.statusViewText
            }
            view?.findViewById<TextView>(R.id.nameHorseGroup)?.apply {
                text = horseGroup.name
            }

            // The state text and the label background come from the group itself, not from the
            // closeout.
            view?.findViewById<TextView>(R.id.statusHorseGroup)?.apply {
                text = horseGroup.stateText()
            }
            view?.findViewById<TextView>(R.id.statusHorseGroup)?.apply {
                background = horseGroup.getLabelBackground()
            }
            // Same colour rule as the horse header: green only for "available", grey otherwise.
            if (closeout.statusValue == "available") activeColor?.let {
                view?.findViewById<TextView>(R.id.statusGroup)?.apply {
                    textColor = activeColor
                }
            } else unActiveColor?.let {
                view?.findViewById<TextView>(R.id.statusGroup)?.apply {
                    textColor = unActiveColor
                }
            }
            val count = horseGroup.memberShares
            // A count of exactly 1 reads "You own 1 share", and 2 or more reads, for example, "You
            // own 3 shares". A count of 0 or below leaves the text as it is in the layout.
            if (count > 0) {
                if (1 <= count && 1 >= count) {
                    view?.findViewById<TextView>(R.id.ownSharesView)?.apply {
                        text = "You own ${count} share"
                    }
                } else if (count > 0 && count >= 2) {
                    view?.findViewById<TextView>(R.id.ownSharesView)?.apply {
                        text = "You own ${count} shares"
                    }
                }
            }
        }
    }

    /**
     * Applies one named font to the value column of both the horse and the group breakdowns. It
     * calls requireView, so it only works once the view has been created.
     */
    private fun setupFonts() {
        mTypeFaceManager.setTypeFaceForTextViewList(
            arrayListOf<TextView>(
                requireView().findViewById(R.id.soldPriceVFoal),
                requireView().findViewById(R.id.breedingBonusesValue),
                requireView().findViewById(R.id.prePaidVFoal),
                requireView().findViewById(R.id.breedingSalesValue),
                requireView().findViewById(R.id.prePaidV),
                requireView().findViewById(R.id.purseIncomeValue),
                requireView().findViewById(R.id.soldPriceV),
                requireView().findViewById(R.id.trainingExpensesV),
                requireView().findViewById(R.id.trainingBonusesValue),
                requireView().findViewById(R.id.jockeyExpensesValue),
                requireView().findViewById(R.id.vetExpensesValue),
                requireView().findViewById(R.id.vanningExpensesValue),
                requireView().findViewById(R.id.insuranceExpensesValue),
                requireView().findViewById(R.id.mareRentalFeeV),
                requireView().findViewById(R.id.mareRentalFeeVFoal),
                requireView().findViewById(R.id.expensesTotalV),
                requireView().findViewById(R.id.netTotalV),
                requireView().findViewById(R.id.returnOfV),
                requireView().findViewById(R.id.bonusV),
                requireView().findViewById(R.id.studFeesV),
                requireView().findViewById(R.id.studFeesV),
                requireView().findViewById(R.id.boardingV),
                requireView().findViewById(R.id.vetV),
                requireView().findViewById(R.id.vanningV),
                requireView().findViewById(R.id.insuranceV),
                requireView().findViewById(R.id.totalPaymentAmountV),
                requireView().findViewById(R.id.totalRevenuesV),
                requireView().findViewById(R.id.expensesTotalV)
            ), mTypeFaceManager.getTypeFace("Geogtq-Sb.otf")
        )
    }

    /**
     * Replaces the submit button's click handler each time a payout label is chosen, so the button
     * acts on the current option. Nothing changes unless status is "available". A credit submit
     * sends no address data; a check submit reads the form when the button is clicked.
     */
    private fun updatePayoutButtonListeners(status: String?) {
        if (status == "available") {
            if (mPresenter?.payoutOption == "credit") {
                view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mPresenter?.onSubmit(null, null, null, null, null)
                    }

                })
            } else view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // A state must be set, either from the spinner or from the stored profile,
                    // before the name is checked. Address, city and zip are passed as typed, even
                    // when empty.
                    mState?.let {
                        val firstLastName =
                            requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                        // Example: with a state chosen and an empty name field, the user sees the
                        // name message and the presenter is not called. With no state, only the
                        // state message appears, whatever the name is.
                        if (firstLastName.isEmpty()) {
                            showMessage(getString(R.string.please_enter_your_first_last_name))
                        } else {
                            mPresenter?.onSubmit(
                                requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.addressEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.cityEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.zipEditTextEditProfile)?.text?.toString(),
                                mState
                            )
                        }
                    } ?: let {
                        showMessage(getString(R.string.please_choose_your_state))
                    }
                }
            })
        }
    }

    /**
     * Runs after setupFields. For an available closeout it installs a first submit handler; for
     * any other status it disables the button and sets the bonus row. It then attaches watchers
     * that copy each edit of the four text fields into the presenter, and ends with
     * controlPayoutOptionForDoneCloseout, whose label wiring can replace the handler set here.
     */
    private fun setupListeners(closeout: HorsesItem) {
        if (closeout.statusValue == "available") {
            if (mPresenter?.payoutOption == "credit") {
                // Credit needs no address, so the button is enabled straight away without
                // validating the form.
                controlActionButtonState(true)
                view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        mPresenter?.onSubmit(null, null, null, null)
                    }

                })
            } else view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setOnClickListener(object :
                View.OnClickListener {
                // This check-mode handler follows the same rules as the one in
                // updatePayoutButtonListeners: a state is required first, then a non-empty name.
                override fun onClick(v: View?) {
                    mState?.let {
                        val firstLastName =
                            requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text.toString()
                        if (firstLastName.isEmpty()) {
                            showMessage(getString(R.string.please_enter_your_first_last_name))
                        } else {
                            mPresenter.onSubmit(
                                requireView().findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.addressEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.cityEditTextEditProfile)?.text?.toString(),
                                requireView().findViewById<EditText>(R.id.zipEditTextEditProfile)?.text?.toString(),
                                mState
                            )
                        }
                    } ?: let {
                        showMessage(getString(R.string.please_choose_your_state))
                    }
                }

            })
        } else {
            controlActionButtonState(false)
            // For a closeout that is not available and was paid by credit, the bonus row shows
            // bonusAmount divided by 100.0, so 2500 becomes 25.0. Any other option shows $0.00,
            // and a null bonusAmount leaves the row unchanged.
            if (closeout.payoutOption == "credit") {
                closeout.bonusAmount?.let {
                    view?.findViewById<TextView>(R.id.bonusV)
                        ?.apply {
                            text = getCurrencyText(closeout.bonusAmount?.div(100.0), '$')
                        }
                }
            } else view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = "$0.00"
            }
        }
        // fillUserFields has already run in setupFields before these watchers exist. Prefilled
        // profile values therefore reach the presenter only through the check-mode submit, not
        // through the watchers; each later keystroke is forwarded from onTextChanged.
        view?.findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    mPresenter.setName(s.toString())
                }

            })
        }
        view?.findViewById<EditText>(R.id.addressEditTextEditProfile)?.apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    mPresenter.setAddress(s.toString())
                }

            })
        }
        view?.findViewById<EditText>(R.id.cityEditTextEditProfile)?.apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    mPresenter.setCity(s.toString())
                }
            })
        }
        view?.findViewById<EditText>(R.id.zipEditTextEditProfile)?.apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    mPresenter.setZip(s.toString())
                }

            })
        }
        // For a closeout that is not available, this is the second call, because setupFields
        // already made the first one.
        controlPayoutOptionForDoneCloseout(closeout)
    }

    /**
     * Wires the credit and check labels for a closeout that is not completed, then clicks the
     * label matching the stored payout option so the screen opens in that state. Each click stores
     * the option in the presenter, shows or hides the address form and hints, refreshes the bonus
     * and total rows, and rewires the submit button.
     */
    private fun setupSwitchersForAvailableCloseout(closeout: HorsesItem) {
        view?.findViewById<TextView>(R.id.creditFilterLabel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                makeActiveLabel(requireView().findViewById<TextView>(R.id.creditFilterLabel))
                // Choosing credit enables the button without any form check, and it hides the
                // address form because credit needs no mailing address.
                controlActionButtonState(true)
                isCreditChecked = true
                isCheckChecked = false
                mPresenter?.setPayoutOptions("credit")
                view?.findViewById<LinearLayout>(R.id.addressLayout)?.apply {
                    visibility = View.GONE
                }
                view?.findViewById<TextView>(R.id.checkHintView)?.apply {
                    visibility = View.GONE
                }
                view?.findViewById<TextView>(R.id.bonusHintView)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.bonusHintView)?.apply {
                    text =
                        getString(R.string.bonus_amount_hint) + " " + getCurrencyText(closeout.bonusAmount?.div(100.0), '$')
                }
                // Horse closeouts compute the share from the horse's figures, while group
                // closeouts use the group's returned amount.
                if (closeout.horse != null) {
                    updateBonusViewHorse()
                } else if (closeout.horseGroup != null) {
                    updateBonusViewHorseGroup()
                }
                updatePayoutButtonListeners(closeout.statusValue)
            }
        })

        view?.findViewById<TextView>(R.id.checkFilterLabel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                makeActiveLabel(requireView().findViewById<TextView>(R.id.checkFilterLabel))
                isCreditChecked = false
                isCheckChecked = true
                mPresenter?.setPayoutOptions("check")
                view?.findViewById<LinearLayout>(R.id.addressLayout)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.checkHintView)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.bonusHintView)?.apply {
                    visibility = View.GONE
                }
                // Choosing check enables the button only if state, address, city and zip are all
                // filled at the moment of the click. The fragment's own watchers do not re-run
                // this check as the user types.
                controlActionButtonState(isValidInput())
                updatePayoutButtonListeners(closeout.statusValue)
                if (closeout.horse != null) {
                    updateBonusViewHorse()
                } else if (closeout.horseGroup != null) {
                    updateBonusViewHorseGroup()
                }
            }
        })
        // performClick runs the matching handler above right away. If the stored option is neither
        // "credit" nor "check", no label is active and the submit handler from setupListeners
        // stays in place.
        if (mPresenter?.closeout?.payoutOption == "credit") {
            view?.findViewById<TextView>(R.id.creditFilterLabel)?.performClick()
        } else if (mPresenter?.closeout?.payoutOption == "check") {
            view?.findViewById<TextView>(R.id.checkFilterLabel)?.performClick()
        }
    }

    /**
     * Resets both labels to the orange text and the unselected background.
     */
    private fun disableAllLabels() {
        view?.findViewById<TextView>(R.id.creditFilterLabel)?.apply {
            backgroundDrawable = defaultBackgroundLabel
        }
        view?.findViewById<TextView>(R.id.creditFilterLabel)?.apply {
            textColor = orangeTextColor
        }
        view?.findViewById<TextView>(R.id.checkFilterLabel)?.apply {
            backgroundDrawable = defaultBackgroundLabel
        }
        view?.findViewById<TextView>(R.id.checkFilterLabel)?.apply {
            textColor = orangeTextColor
        }
    }

    /**
     * Resets both labels and then highlights only the given one, so at most one label looks
     * selected at any time.
     */
    private fun makeActiveLabel(label: TextView?) {
        disableAllLabels()
        label?.apply {
            textColor = whiteTextColor
        }

        label?.apply {
            backgroundDrawable = selectedBackgroundLabel
        }
    }

    /**
     * Returns true only when a state is chosen and address, city and zip are all non-empty; the
     * full name is not part of this check. Example: a state and an address set but an empty city
     * returns false.
     */
    private fun isValidInput(): Boolean {
        if (mState.isNullOrEmpty()) return false
        val addressText = requireView().findViewById<EditText>(R.id.addressEditTextEditProfile)?.text?.toString()
        val cityText = requireView().findViewById<EditText>(R.id.cityEditTextEditProfile)?.text?.toString()
        val zipText = requireView().findViewById<EditText>(R.id.zipEditTextEditProfile)?.text?.toString()
        if (addressText.isNullOrEmpty()) return false
        if (cityText.isNullOrEmpty()) return false
        if (zipText.isNullOrEmpty()) return false
        return true
    }

    /**
     * Fills the spinner from the states_array resource. Picking an item converts the visible name
     * into an abbreviation with getStateAbbreviation. With a stored profile state, the hint shows
     * its full name in black, mState takes the stored value as it is, and the spinner tries to
     * select the matching name.
     */
    private fun setupStateSpinner(user: User?) {
        val arrayName = R.array.states_array
        val items = resources.getStringArray(arrayName).asList()
        view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.setItems(items)
        view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.setOnItemSelectedListener { view, position, id, item ->
            mState = getStateAbbreviation((view as TextView).text?.toString())
            isStateSelected = true
        }
        val onFocusChangedListener=object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus && !isStateSelected) {
                }
            }

        }
        view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.setOnFocusChangeListener(onFocusChangedListener)
        // The stored state is read as text only in the else branch, where it is known to be
        // non-empty.
        if ((user?.state ?: null).isNullOrEmpty()) {
            view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.apply {
                this.setHint(resources.getString(R.string.select_state))
            }
        } else {
            view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.apply {
                this.setHint(getStateNameFromAbbreviation((user?.state ?: null).toString()))
            }
            activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.black) }
                ?.let {
                    view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.apply {
                        this.setHintTextColor(it)
                    }
                }
            // The stored value goes into mState unchanged, so it must already be in the form that
            // submit and isValidInput expect, the same form getStateAbbreviation produces.
            mState = (user?.state ?: null).toString()
            // indexOf returns -1 when the converted name is not in the list. An
            // IllegalArgumentException from setSelectedIndex is caught, and the hint set above
            // stays visible.
            try {
                view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.apply {
                    this.setSelectedIndex(items.indexOf(getStateNameFromAbbreviation((user?.state ?: null).toString())))
                }
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Part of the view contract, so the presenter can call it as well as the label handlers. A
     * green background means enabled and the pale background means disabled.
     */
    override fun controlActionButtonState(isValidInput: Boolean) {
        view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.apply {
            isEnabled = isValidInput
        }
        if (isValidInput) {
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
        } else {
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
        }
    }

    /**
     * The same set-then-enable pattern as setNameError, applied to the address layout.
     */
    override fun setAddressError(msg: String) {
        view?.findViewById<TextInputLayout>(R.id.addressEditProfile)?.apply {
            error = msg
        }
        view?.findViewById<TextInputLayout>(R.id.addressEditProfile)?.apply {
            isErrorEnabled = true
        }
    }

    override fun hideAddressError() {
        view?.findViewById<TextInputLayout>(R.id.addressEditProfile)?.apply {
            isErrorEnabled = false
        }
    }

    override fun setZipError(msg: String) {
        view?.findViewById<TextInputLayout>(R.id.zipEditProfile)?.apply {
            error = msg
        }
        view?.findViewById<TextInputLayout>(R.id.zipEditProfile)?.apply {
            isErrorEnabled = true
        }
    }

    override fun hideZipError() {
        view?.findViewById<TextInputLayout>(R.id.zipEditProfile)?.apply {
            isErrorEnabled = false
        }
    }

    override fun setCityError(msg: String) {
        view?.findViewById<TextInputLayout>(R.id.cityEditProfile)?.apply {
            error = msg
        }
        view?.findViewById<TextInputLayout>(R.id.cityEditProfile)?.apply {
            isErrorEnabled = true
        }
    }

    override fun hideCityError() {
        view?.findViewById<TextInputLayout>(R.id.cityEditProfile)?.apply {
            isErrorEnabled = false
        }
    }

    /**
     * Shows and hides the single progress bar of this screen; the presenter drives both calls.
     */
    override fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.GONE
    }

    /**
     * The message follows the presenter's current payout option: credit gets the credit text and
     * anything else gets the check text. Tapping OK finishes the host activity, which closes the
     * screen.
     */
    override fun showSuccessView() {
        val message: String = if (mPresenter?.payoutOption == "credit") {
            "Thank you! You have chosen WV Stables credit for the return of your proceeds. That amount is now in your WVS account."
        } else {
            "Thank you! You have chosen a check for the return of your proceeds. We will send you a check to the address listed in your account."
        }
        MaterialDialog.Builder(activity as Context)
            .title(R.string.success)
            .titleColor(resources.getColor(R.color.green))
            .content(message)
            .contentColor(resources.getColor(R.color.black))
            .positiveText("OK")
            .positiveColor(resources.getColor(R.color.orange))
            .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                activity?.finish()
            })
            .show()
    }

    /**
     * Recomputes the member's share for a single horse from the presenter's closeout and writes
     * the bonus and total rows. Example: a sold price of 10000, revenues of 2000, expenses of 3000
     * and a member share of 10 give a purse of 9000 and a profit share of 900. With credit and a
     * bonusAmount of 2500, the rows show 25.0 and 925.0; with check, they show 0.00 and 900.0.
     */
    private fun updateBonusViewHorse() {
        var purse: Double? = null
        var profitShare: Double? = null
        mPresenter.closeout?.horse?.let {
            val totalExpenses = it.getTotalExpenses()
            val soldPrice = mPresenter?.closeout?.horse?.soldPrice?.toDouble()
            // soldPrice is stored as a string and parsed to Double. When it is null, the purse
            // stays null and so does the profit share.
            purse = soldPrice?.plus(mPresenter?.closeout?.horse?.getTotalRevenues()!!)?.minus(totalExpenses)
        }
        mPresenter.closeout?.horse?.memberPercentage?.let {
            // The percentage divides by 100, so a value of 10 means ten percent of the purse.
            profitShare = purse?.times(mPresenter?.closeout?.horse?.memberPercentage!!)?.div(100)
        }
        if (isCreditChecked) {
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = getCurrencyText(mPresenter?.closeout?.bonusAmount?.div(100.0), '$')
            }
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(mPresenter?.closeout?.bonusAmount?.div(100.0)?.let { profitShare?.plus(it) }, '$')
            }
        } else if (isCheckChecked) {
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = "$0.00"
            }
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
        }
        // This block overrides the branches above whenever the presenter's option is not credit.
        // The bonus row therefore shows $0.00 outside credit even if isCreditChecked is still
        // true.
        if (mPresenter?.payoutOption != "credit") {
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = "$0.00"
            }
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
        }
    }

    /**
     * The group version uses getAmountReturned as the share. A credit total adds the bonus divided
     * by 100.0, so 800.0 plus a bonusAmount of 2500 gives 825.0; the final block again forces
     * $0.00 and the bare share for any option other than credit.
     */
    private fun updateBonusViewHorseGroup() {
        val profitShare = mPresenter?.closeout?.horseGroup?.getAmountReturned()

        if (isCreditChecked) {
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = getCurrencyText(mPresenter?.closeout?.bonusAmount?.div(100.0), '$')
            }
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(mPresenter?.closeout?.bonusAmount?.div(100.0)?.let { profitShare?.plus(it) }, '$')
            }
        } else if (isCheckChecked) {
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = "$0.00"
            }
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
        }
        if (mPresenter?.payoutOption != "credit") {
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = "$0.00"
            }
        }
    }

    /**
     * Fills the spinner and the form from the stored user, then shapes the submit button: hidden
     * for any status other than "available", and otherwise green, labelled "Submit" and enabled.
     * The financial breakdown comes last, and only for a horse with a non-null soldPrice or, if
     * there is no horse, for a group.
     */
    private fun setupFields(closeout: HorsesItem) {
        setupStateSpinner(getUser())
        fillUserFields(getUser())
        if (closeout.statusValue != "available") {
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.visibility = View.GONE
            // Sets the presenter's payout option again; onViewCreated has already set it from the
            // same field.
            closeout.payoutOption?.let {
                mPresenter?.setPayoutOptions(closeout.payoutOption!!)
            }
            controlPayoutOptionForDoneCloseout(closeout)

        } else {
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.text = "Submit"
            view?.findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled = true
        }
        val horse = closeout.horse
        val horseGroup = closeout.horseGroup
        if (horse != null) {
            // A horse without a soldPrice gets no breakdown at all, so its rows keep their layout
            // defaults.
            horse.soldPrice?.let { soldPrice ->
                setupHorseView(horse, soldPrice, closeout)
            }
        } else if (horseGroup != null) {
            setupHorseGroupView(horseGroup, closeout)
        }
    }

    /**
     * For a completed closeout the payout becomes read-only. The credit side applies when the
     * stored option is credit or the status is still "available"; otherwise the check side
     * applies, with the address shown and disabled. Both sides make the labels ignore clicks, and
     * a closeout that is not completed is handed to setupSwitchersForAvailableCloseout instead.
     */
    private fun controlPayoutOptionForDoneCloseout(closeout: HorsesItem) {
        if (closeout.isCompleted) {
            if (mPresenter?.closeout?.payoutOption == "credit" || mPresenter?.closeout?.statusValue == "available") {
                view?.findViewById<TextView>(R.id.returnOfT)?.text = getString(R.string.you_received_a_return_of_dots)
                view?.findViewById<TextView>(R.id.bonusHintView)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.bonusHintView)?.apply {
                    text = getString(R.string.bonus_amount_hint_completed) + " " + getCurrencyText(
                        closeout.bonusAmount?.div(
                            100.0
                        ), '$'
                    )
                }
                // isCreditChecked is set here without clearing isCheckChecked; the labels are
                // locked, so no click handler changes either flag afterwards.
                makeActiveLabel(requireView().findViewById<TextView>(R.id.creditFilterLabel))
                isCreditChecked = true
                // A completed closeout keeps its payout option, so the labels no longer react to clicks
                view?.findViewById<TextView>(R.id.checkFilterLabel)?.setOnClickListener { }
                view?.findViewById<TextView>(R.id.creditFilterLabel)?.setOnClickListener { }
                // The early return keeps the totals already written by setupHorseView or
                // setupHorseGroupView, which include the bonus. The check side below overwrites
                // them without the bonus.
                return
            } else {
                makeActiveLabel(requireView().findViewById<TextView>(R.id.checkFilterLabel))
                isCheckChecked = true
                view?.findViewById<LinearLayout>(R.id.addressLayout)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.checkHintView)?.apply {
                    visibility = View.VISIBLE
                }
                // Only the "checkSent" status swaps in the completed address hint; other statuses
                // keep the hint from the layout.
                if (mPresenter.closeout?.statusValue == "checkSent") {
                    view?.findViewById<TextView>(R.id.checkHintView)?.text =
                        getString(R.string.address_hint_view_completed)
                }
                // The form keeps the prefilled profile values but can no longer be edited.
                disableAddressViews()
                view?.findViewById<TextView>(R.id.checkFilterLabel)?.setOnClickListener { }
                view?.findViewById<TextView>(R.id.creditFilterLabel)?.setOnClickListener { }
            }
            closeout.horse?.let {
                // The same sum as in updateBonusViewHorse: sold price plus revenues minus
                // expenses. If soldPrice is null, the purse and the share are null.
                val purse =
                    mPresenter.closeout?.horse?.getTotalExpenses()?.let {
                        mPresenter.closeout?.horse?.soldPrice?.toDouble()
                            ?.plus(mPresenter?.closeout?.horse?.getTotalRevenues()!!)?.minus(
                            it
                        )
                    }
                // The share is the purse times memberPercentage divided by 100, so a purse of 9000
                // at 10 gives 900.0, shown with a bonus of $0.00.
                val profitShare =
                    mPresenter.closeout?.horse?.memberPercentage?.let { purse?.times(mPresenter?.closeout?.horse?.memberPercentage!!)?.div(100) }
                view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                    text = getCurrencyText(profitShare, '$')
                }
                view?.findViewById<TextView>(R.id.bonusV)?.apply {
                    text = "$0.00"
                }
            }
            // A group shows its returned amount as the total, with no bonus, because this branch
            // is the check payout.
            closeout.horseGroup?.let {
                val profitShare =
                    mPresenter.closeout?.horseGroup?.getAmountReturned()
                view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                    text = getCurrencyText(profitShare, '$')
                }
                view?.findViewById<TextView>(R.id.bonusV)?.apply {
                    text = "$0.00"
                }
            }
        } else {
            setupSwitchersForAvailableCloseout(closeout)
        }
    }

    /**
     * Locks the four text inputs and the state spinner, so a completed check payout can no longer
     * be edited.
     */
    private fun disableAddressViews() {
        view?.findViewById<EditText>(R.id.addressEditTextEditProfile)?.isEnabled = false
        view?.findViewById<EditText>(R.id.cityEditTextEditProfile)?.isEnabled = false
        view?.findViewById<EditText>(R.id.zipEditTextEditProfile)?.isEnabled = false
        view?.findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.isEnabled = false
        view?.findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.isEnabled = false
    }

    /**
     * Shows the default revenue and expense sections and fills them from the group's aggregate
     * methods. The sold price is added to both the total revenues and the net total. The return
     * row shows getAmountReturned, and the total adds the bonus, so a returned amount of 800.0 and
     * a bonusAmount of 2500 give 825.0.
     */
    private fun setupHorseGroupView(horseGroup: HorseGroup, closeout: HorsesItem) {
        view?.findViewById<LinearLayout>(R.id.foalsRevenueLayout)?.visibility =
            View.GONE
        view?.findViewById<LinearLayout>(R.id.defaultRevenuesLayout)?.visibility =
            View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.foalsExpensesLayout)?.visibility =
            View.GONE
        view?.findViewById<LinearLayout>(R.id.defaultExpensesLayout)?.visibility =
            View.VISIBLE
        horseGroup.soldPrices()
        val soldPrice = horseGroup.soldPrices()
        view?.findViewById<TextView>(R.id.prePaidV)?.apply {
            text =
                getCurrencyText(horseGroup.groupPrepaidTraining(), '$')
        }
        view?.findViewById<TextView>(R.id.purseIncomeValue)?.apply {
            text =
                getCurrencyText(horseGroup.groupPurseIncome(), '$')
        }
        view?.findViewById<TextView>(R.id.soldPriceV)?.apply {
            text = getCurrencyText(soldPrice, '$')
        }
        view?.findViewById<TextView>(R.id.totalRevenuesV)?.apply {
            // Example: totalRevenues of 4000.0 and sold prices of 6000.0 show 10000.0.
            text = getCurrencyText(horseGroup.totalRevenues() + soldPrice, '$')
        }
        view?.findViewById<TextView>(R.id.trainingExpensesV)?.apply {
            text = getCurrencyText(horseGroup.trainingExpenses(), '$')
        }
        view?.findViewById<TextView>(R.id.trainingBonusesValue)?.apply {
            text = getCurrencyText(horseGroup.trainingBonuses(), '$')
        }
        view?.findViewById<TextView>(R.id.jockeyExpensesValue)?.apply {
            text = getCurrencyText(horseGroup.jockeyBonuses(), '$')
        }
        view?.findViewById<TextView>(R.id.vetExpensesValue)?.apply {
            text = getCurrencyText(horseGroup.vetExpenses(), '$')
        }
        view?.findViewById<TextView>(R.id.vanningExpensesValue)?.apply {
            text = getCurrencyText(horseGroup.vanningExpenses(), '$')
        }
        view?.findViewById<TextView>(R.id.insuranceExpensesValue)?.apply {
            text = getCurrencyText(horseGroup.insuranceExpenses(), '$')
        }
        view?.findViewById<TextView>(R.id.expensesTotalV)?.apply {
            text = getCurrencyText(horseGroup.totalExpenses(), '$')
        }
        view?.findViewById<TextView>(R.id.netTotalV)?.apply {
            text = getCurrencyText(horseGroup.netProceedsFromRacing() + soldPrice, '$')
        }
        val purse = horseGroup.getAmountReturned()
        view?.findViewById<TextView>(R.id.returnOfV)?.apply {
            text = getCurrencyText(purse, '$')
        }
        view?.findViewById<TextView>(R.id.bonusV)?.apply {
            text =
                getCurrencyText(closeout.bonusAmount?.div(100.0), '$')
        }
        view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
            text = getCurrencyText(
                closeout.bonusAmount?.div(100.0)?.let { purse?.plus(it) },
                '$'
            )
        }
    }

    private fun setupHorseView(horse: Horse, soldPrice: String, closeout: HorsesItem) {
        if (horse.isBreeding()) {
            view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                View.VISIBLE
            view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.mareRentalFeeVFoal)?.apply {
                text = getCurrencyText(horse.mareRentalFee, '$')
            }
            view?.findViewById<TextView>(R.id.mareRentalFeeV)?.apply {
                text = getCurrencyText(horse.mareRentalFee, '$')
            }

        } else {
            view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                View.GONE
            view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.GONE
        }
        // Inactive foals use the breeding sales, breeding bonuses, stud fee, boarding, vet,
        // vanning and insurance rows instead of the racing rows.
        if (horse.isInactiveFoal()) {
            view?.findViewById<LinearLayout>(R.id.foalsRevenueLayout)?.visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.defaultRevenuesLayout)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout>(R.id.foalsExpensesLayout)?.visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.defaultExpensesLayout)?.visibility =
                View.GONE
            view?.findViewById<TextView>(R.id.breedingSalesValue)?.apply {
                text =
                    getCurrencyText(horse.breedingSales, '$')
            }
            view?.findViewById<TextView>(R.id.breedingBonusesValue)?.apply {
                text = getCurrencyText(horse.breedingBonuses, '$')
            }
            view?.findViewById<TextView>(R.id.prePaidVFoal)?.apply {
                text = getCurrencyText(horse.prepaidTrainingAmount(), '$')
            }
            horse.soldPrice?.let {
                val soldPriceD = soldPrice.toDouble()
                view?.findViewById<TextView>(R.id.soldPriceVFoal)?.apply {
                    text = getCurrencyText(soldPriceD, '$')
                }
            }
            // The total revenues row is the sold price plus getTotalRevenues, and the net row
            // below is the sold price plus getNetProceeds.
            view?.findViewById<TextView>(R.id.totalRevenuesV)?.apply {
                text = getCurrencyText(horse.soldPrice?.toDouble()?.plus(horse.getTotalRevenues()), '$')
            }
            view?.findViewById<TextView>(R.id.studFeesV)?.apply {
                text = getCurrencyText(horse.studFee, '$')
            }
            view?.findViewById<TextView>(R.id.boardingV)?.apply {
                text = getCurrencyText(horse.boardingExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.vetV)?.apply {
                text = getCurrencyText(horse.vetExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.vanningV)?.apply {
                text = getCurrencyText(horse.vanningExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.insuranceV)?.apply {
                text = getCurrencyText(horse.insuranceExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.expensesTotalV)?.apply {
                text = getCurrencyText(horse.getTotalExpenses(), '$')
            }
            view?.findViewById<TextView>(R.id.netTotalV)?.apply {
                text = getCurrencyText(horse.soldPrice?.toDouble()?.plus(horse.getNetProceeds()), '$')
            }
            // The member's return is (sold + revenues - expenses) times memberPercentage divided
            // by 100, so (10000 + 2000 - 3000) times 10 divided by 100 gives 900.0.
            var profitShare: Double? =
                horse.soldPrice?.toDouble()?.plus(horse.getTotalRevenues())
                    ?.minus(horse.getTotalExpenses())?.times(horse.memberPercentage)
                    ?.div(100)
            view?.findViewById<TextView>(R.id.returnOfV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = getCurrencyText(closeout.bonusAmount?.div(100.0), '$')
            }

            if (horse.isBreeding()) {
                view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                    View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.mareRentalFeeVFoal)?.apply {
                    text = getCurrencyText(horse.mareRentalFee, '$')
                }
                view?.findViewById<TextView>(R.id.mareRentalFeeV)?.apply {
                    text = getCurrencyText(horse.mareRentalFee, '$')
                }

            } else {
                view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                    View.GONE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.GONE
            }
            // The total adds the bonus divided by 100.0 to the return, so 900.0 and 2500 give
            // 925.0. With a null bonusAmount, the value passed for formatting is null.
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(closeout.bonusAmount?.div(100.0)?.let { profitShare?.plus(it) }, '$')
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.foalsRevenueLayout)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout>(R.id.defaultRevenuesLayout)?.visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.foalsExpensesLayout)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout>(R.id.defaultExpensesLayout)?.visibility =
                View.VISIBLE
            // A missing soldPrice shows as 0.0 in the sold row, while the totals below that depend
            // on soldPrice become null instead.
            val salePrice = if (horse.soldPrice == null) "0.0".toDouble() else horse.soldPrice?.toDouble()
            view?.findViewById<TextView>(R.id.prePaidV)?.apply {
                text = getCurrencyText(horse.prepaidTrainingAmount(), '$')
            }
            view?.findViewById<TextView>(R.id.purseIncomeValue)?.apply {
                text = getCurrencyText(horse.purseMoneyEarned, '$')
            }
            view?.findViewById<TextView>(R.id.soldPriceV)?.apply {
                text = getCurrencyText(salePrice, '$')
            }
            view?.findViewById<TextView>(R.id.totalRevenuesV)?.apply {
                text = getCurrencyText(horse.soldPrice?.toDouble()?.plus(horse.getTotalRevenues()), '$')
            }
            view?.findViewById<TextView>(R.id.trainingExpensesV)?.apply {
                text = getCurrencyText(horse.trainingExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.trainingBonusesValue)?.apply {
                text = getCurrencyText(horse.trainingBonuses, '$')
            }
            view?.findViewById<TextView>(R.id.jockeyExpensesValue)?.apply {
                text = getCurrencyText(horse.jockeyBonuses, '$')
            }
            view?.findViewById<TextView>(R.id.vetExpensesValue)?.apply {
                text = getCurrencyText(horse.vetExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.vanningExpensesValue)?.apply {
                text = getCurrencyText(horse.vanningExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.insuranceExpensesValue)?.apply {
                text = getCurrencyText(horse.insuranceExpenses, '$')
            }
            view?.findViewById<TextView>(R.id.expensesTotalV)?.apply {
                text = getCurrencyText(horse.getTotalExpenses(), '$')
            }
            view?.findViewById<TextView>(R.id.netTotalV)?.apply {
                text = getCurrencyText(horse.soldPrice?.toDouble()?.plus(horse.getNetProceeds()), '$')
            }
            // The same return formula as in the foal branch, for example 900.0 for a 10 percent
            // member of a 9000 purse.
            var profitShare: Double? =
                horse.soldPrice?.toDouble()?.plus(horse.getTotalRevenues())
                    ?.minus(horse.getTotalExpenses())?.times(horse.memberPercentage)
                    ?.div(100)
            view?.findViewById<TextView>(R.id.returnOfV)?.apply {
                text = getCurrencyText(profitShare, '$')
            }
            view?.findViewById<TextView>(R.id.bonusV)?.apply {
                text = getCurrencyText(closeout.bonusAmount?.div(100.0), '$')
            }

            if (horse.isBreeding()) {
                view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                    View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.mareRentalFeeVFoal)?.apply {
                    text = getCurrencyText(horse.mareRentalFee, '$')
                }
                view?.findViewById<TextView>(R.id.mareRentalFeeV)?.apply {
                    text = getCurrencyText(horse.mareRentalFee, '$')
                }

            } else {
                view?.findViewById<View>(R.id.mareRentalFeeView)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                    View.GONE
                view?.findViewById<RelativeLayout>(R.id.mareRentalFeeLayoutFoal)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.mareRentalFeeViewFoal)?.visibility = View.GONE
            }
            // The total payment is the member's return plus the bonus divided by 100.0, the same
            // figure a credit payout shows in updateBonusViewHorse.
            view?.findViewById<TextView>(R.id.totalPaymentAmountV)?.apply {
                text = getCurrencyText(closeout.bonusAmount?.div(100.0)?.let { profitShare?.plus(it) }, '$')
            }
        }
    }

    /**
     * Prefills address, city and zip from the stored profile only when each one is non-empty, so
     * an empty profile value leaves the field as laid out. The name field always gets the first
     * and last name joined by a space, read from getUser() again rather than from the user
     * argument.
     */
    private fun fillUserFields(user: User?) {
        if (!(user?.address1 ?: null).isNullOrEmpty()) view?.findViewById<EditText>(R.id.addressEditTextEditProfile)
            ?.apply {
                setText(user?.address1)
            }
        if (!(user?.city ?: null).isNullOrEmpty()) view?.findViewById<EditText>(R.id.cityEditTextEditProfile)
            ?.apply {
                setText(user?.city)
            }
        if (!(user?.postalIndex ?: null).isNullOrEmpty()) view?.findViewById<EditText>(R.id.zipEditTextEditProfile)
            ?.apply {
                setText(user?.postalIndex)
            }
        view?.findViewById<EditText>(R.id.firstNameEditTextEditProfile)?.apply {
            setText(getUser().firstName + " " + getUser().lastName)
        }
    }

    /**
     * The back button and the title are set only when this fragment's TAG is last on the back
     * stack, so a fragment covered by another one does not change the toolbar.
     */
    override fun onResume() {
        super.onResume()
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            val viewTitle = getString(R.string.closeut_details)
            setToolbarTitle(viewTitle)
        }
    }
}
