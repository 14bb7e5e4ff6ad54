/*
 * Drives the sign-up screen. It collects name, email, password, address, country or state, card
 * and consent inputs, forwards each edit to SignUpPresenter, and shows the errors, progress and
 * button state that arrive through SignUpContract.View. init runs from onViewCreated and wires the
 * text watchers, focus listeners, spinners, switches and clickable spans; each text watcher passes
 * its text to the presenter and swaps the field's icon between blue and green drawables. Form
 * values survive a pause through a key-value map: onPause reads the widgets into it and hands it
 * to the presenter, and onResume reads it back, refills the widgets and asks the presenter to
 * validate. When a referral code was supplied, init asks the presenter for that member and
 * onRCDataLoaded shows them; onSignUpSuccess and the skip menu item end the flow through
 * MainActivity.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.stripe.android.model.Card
import com.stripe.android.view.CardInputListener

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_sign_up.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.setFirstLaunch
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.auth.interfaces.LoginListener
import wv.wasabistables.com.wasabistables.flow.auth.signup.contract.SignUpContract
import wv.wasabistables.com.wasabistables.flow.auth.signup.presenter.SignUpPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Every SignUpContract.View override reaches its widgets through requireView(), which throws
 * IllegalStateException when the fragment has no view, so these callbacks must arrive between
 * onCreateView and the view's destruction.
 */
class SignUpFragment : BaseMvpFragment<SignUpContract.View, SignUpPresenter>(), SignUpContract.View {
    /**
     * Callback for the member lookup that init starts with the referral code. It joins first and
     * last name with one space, so firstName "Ann" and lastName "Lee" give "Ann Lee" and the row
     * reads the ref_is string, a space, then "Ann Lee". The rc argument is not read here.
     */
    override fun onRCDataLoaded(refUser: User, rc: String?) {
        val refName = "${refUser.firstName} ${refUser.lastName}"
        val urlRefPhoto = refUser.avatar.toString()
        // The referrer row stays hidden unless the joined name passes isNullOrEmptyOrEqualsNull;
        // the avatar is then loaded only if its string passes the same check.
        if (!refName.isNullOrEmptyOrEqualsNull()) {
            requireView().refView?.visibility = View.VISIBLE
            requireView().itemContactValue?.text = getString(R.string.ref_is) + " " + refName
            if (!urlRefPhoto.isNullOrEmptyOrEqualsNull()) {
                // When the fragment is detached, activity is null and the image load is skipped;
                // the name row has already been shown.
                activity?.let {
                    ImageHelper.load(it, urlRefPhoto, requireView().contactImage, ContextCompat.getDrawable(it, R.drawable.user_avatar_placeholder), null)
                }
            }
        }
    }

    private var isCountrySelected: Boolean = false
    /**
     * Set only by the country spinner's selection listener; onPause writes it under COUNTRY only
     * when it is non-null, so a screen where no country was picked saves no country.
     */
    private var countryIndexInArray: Int? = null

    /**
     * Read by stateFocusListener so the state icon stays green after the spinner loses focus. It
     * is only ever set to true, so after one pick it stays true for this fragment instance.
     */
    private var isStateSelected: Boolean = false
    /**
     * Spinner position of the chosen state, saved under STATE by onPause. The country listener
     * sets it back to null for any country other than "US", so no state is then saved.
     */
    private var stateIndexInArray: Int? = null

    companion object {
        /**
         * Used in onResume with isLastOnBackStack to decide whether this fragment owns the
         * toolbar.
         */
        var TAG: String = SignUpFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(showSkip: Boolean, rcCode: String?) = SignUpFragment().apply {
            arguments = Bundle().apply {
                putBoolean("Show skip", showSkip)
                // The code is stored only when non-null, so init's containsKey check skips the
                // lookup for a null code.
                rcCode?.let { putString(Constants.RC, it) }
            }
        }
    }

    /**
     * Ends the flow after a successful sign-up. The user travels under the "user" extra both as
     * the activity result and, when a new MainActivity is started, in that intent. A null user
     * passes the Parcelable? cast and is stored as a null extra; a non-null user that is not
     * Parcelable would throw ClassCastException.
     */
    override fun onSignUpSuccess(user: wv.wasabistables.com.wasabistables.flow.auth.model.User?) {
        showMessage(R.string.sign_up_success)
        val ifMainActivityAlive = MainActivity.alive
        val intent = Intent()
        intent.putExtra("user", user as Parcelable?)
        activity?.setResult(Activity.RESULT_OK, intent)
        // MainActivity.alive chooses the branch: with it true only the result is set, otherwise a
        // fresh MainActivity is launched before this activity finishes.
        if (ifMainActivityAlive) {
            activity?.setResult(Activity.RESULT_OK, intent)
        } else {
            val intentSignIn = Intent(activity, MainActivity::class.java)
            intentSignIn.putExtra("user", user as Parcelable?)
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come to the top,
            // with the activities above it cleared, rather than being stacked again.
            intentSignIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intentSignIn)
            activity?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
        // Runs on both branches, so the host activity always closes after a successful sign-up.
        activity?.finish()
    }

    /**
     * Created with the fragment; every watcher, spinner, switch and the submit button in init feed
     * this one instance, and onPause and onResume store and read the form map through it.
     */
    public override var mPresenter: SignUpPresenter = SignUpPresenter()

    /**
     * Each set...Error method writes the message first and then turns error display on; the
     * matching hide...Error only turns display off and leaves the message text in place.
     */
    override fun setPasswordError() {
        requireView().passwordSignUp?.error = getString(R.string.password_require_min)
        requireView().passwordSignUp?.isErrorEnabled = true
    }

    /**
     * Disabling the error is enough to hide it; the next setPasswordError writes the message again
     * anyway.
     */
    override fun hidePasswordError() {
        requireView().passwordSignUp?.isErrorEnabled = false
    }

    override fun setFirstNameError() {
        requireView().firstNameSignUp?.error = getString(R.string.please_enter_your_first_name)
        requireView().firstNameSignUp?.isErrorEnabled = true
    }

    override fun hideFirstNameError() {
        requireView().firstNameSignUp?.isErrorEnabled = false
    }

    override fun setLastNameError() {
        requireView().lastNameSignUp?.error = getString(R.string.please_enter_your_last_name)
        requireView().lastNameSignUp?.isErrorEnabled = true
    }

    override fun hideLastNameError() {
        requireView().lastNameSignUp?.isErrorEnabled = false
    }

    override fun setEmailError() {
        requireView().emailSignUp?.error = getString(R.string.please_enter_valid_email)
        requireView().emailSignUp?.isErrorEnabled = true
    }

    override fun hideEmailError() {
        requireView().emailSignUp?.isErrorEnabled = false
    }

    /**
     * Reads the card straight from the card widget at call time, so it returns null whenever the
     * widget holds no complete card.
     */
    override fun getCard(): Card? {
        return requireView().cardInputWidgetSignUp.card
    }

    override fun setAddressError() {
        requireView().addressSignUp?.error = getString(R.string.please_enter_your_address)
        requireView().addressSignUp?.isErrorEnabled = true
    }

    override fun hideAddressError() {
        requireView().addressSignUp?.isErrorEnabled = false
    }

    override fun setProvinceError() {
        requireView().provinceSignUp?.error = getString(R.string.please_enter_your_province)
        requireView().provinceSignUp?.isErrorEnabled = true
    }

    override fun hideProvinceError() {
        requireView().provinceSignUp?.isErrorEnabled = false
    }

    override fun setZipError() {
        requireView().zipSignUp?.error = getString(R.string.please_enter_valid_zip)
        requireView().zipSignUp?.isErrorEnabled = true
    }

    override fun hideZipError() {
        requireView().zipSignUp?.isErrorEnabled = false
    }

    override fun setCityError() {
        requireView().citySignUp?.error = getString(R.string.please_enter_your_city_name)
        requireView().citySignUp?.isErrorEnabled = true
    }

    override fun hideCityError() {
        requireView().citySignUp?.isErrorEnabled = false
    }

    /**
     * Both the enabled flag and the container background change together, orange for enabled and
     * alice blue for disabled, so the look always matches whether taps reach onSubmitButtonClick.
     */
    override fun controlActionButtonState(state: Boolean) {
        if (state) {
            requireView().buttonSubmit?.isEnabled = true
            requireView().buttonContainerSignUp?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        } else {
            requireView().buttonSubmit?.isEnabled = false
            requireView().buttonContainerSignUp?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment; init must
     * run here, after inflation, because it reaches every widget through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        init()
    }

    /**
     * Shows the progress widget; hideProgress uses GONE, so the widget also gives up its layout
     * space while hidden.
     */
    override fun showProgress() {
        requireView().progressSignUp?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().progressSignUp?.visibility = View.GONE
    }

    /**
     * Picks the menu from the "Show skip" argument. No arguments gives menu_empty; "Show skip"
     * false gives menu_empty; "Show skip" true, or arguments that lack the key, give menu_skip. So
     * newInstance(false, null) shows no skip item and newInstance(true, null) does.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (arguments == null) {
            inflater.inflate(R.menu.menu_empty, menu)
        } else if (arguments != null) {
            if (arguments?.containsKey("Show skip")!!) {
                if (arguments != null && !(arguments?.getBoolean("Show skip") as Boolean)) {
                    inflater.inflate(R.menu.menu_empty, menu)
                } else {
                    inflater.inflate(R.menu.menu_skip, menu)
                }
            } else {
                inflater.inflate(R.menu.menu_skip, menu)
            }
        } else {
            inflater.inflate(R.menu.menu_skip, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The skip item opens MainActivity the same way as a sign-up with no live MainActivity, but
     * carries no user extra and sets no result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.skip -> {
                val intent = Intent(activity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                activity?.finish()
                // finish() only schedules the close, so this call still runs and records that the
                // first launch is over.
                setFirstLaunch(false)
            }
        }
        // The skip case does not return true; the result comes from the superclass for every item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keys of the form map that onPause writes and onResume reads; a key renamed on one side only
     * would make that field silently stop being restored.
     */
    private val FIRST_NAME = "firstName"
    private val LAST_NAME = "lastName"
    private val EMAIL = "email"
    private val PASSWORD = "password"
    private val ADDRESS = "address"
    private val ADDRESS2 = "address2"
    private val PROVINCE = "province"
    private val COUNTRY = "country"
    private val CITY = "city"
    private val STATE = "state"
    private val ZIP = "zip"
    private val CARD_NUMBER = "cardNumber"
    private val CARD_EXP_MONTH = "cardExpMonth"
    private val CARD_EXP_YEAR = "cardExpYear"
    private val CARD_CVC = "cardCVC"
    private val TERMS = "terms"
    private val AGREEMENT = "agreement"

    /**
     * Sets up every widget once per view. Drawables are loaded first because the focus listeners
     * and text watchers below capture them, and the listeners are built before the watchers
     * because each watcher puts its field's listener back when the text empties.
     */
    private fun init() {
        // Each drawable instance is shared by all listeners that use it, for example
        // geoTagGreenImage by the address, address2 and province fields.
        val profileGreenImage = resources.getDrawable(R.drawable.ic_profile_green)
        val profileBlueImage = resources.getDrawable(R.drawable.ic_profile_blue)
        val envelopeGreenImage = resources.getDrawable(R.drawable.ic_envelope_green)
        val envelopeBlueImage = resources.getDrawable(R.drawable.ic_envelope_blue)
        val geoTagGreenImage = resources.getDrawable(R.drawable.ic_geo_tag_green)
        val geoTagBlueImage = resources.getDrawable(R.drawable.ic_geo_tag_blue)
        val globeGreenImage = resources.getDrawable(R.drawable.ic_globe_green)
        val globeBlueImage = resources.getDrawable(R.drawable.ic_globe_blue)
        val zipGreenImage = resources.getDrawable(R.drawable.ic_zip_green)
        val zipBlueImage = resources.getDrawable(R.drawable.ic_zip_blue)
        val lockBlueIcon = resources.getDrawable(R.drawable.ic_lock_blue)
        val lockGreenIcon = resources.getDrawable(R.drawable.ic_lock_green)
        val sexGreyIcon = resources.getDrawable(R.drawable.ic_sex_grey)
        val sexGreenIcon = resources.getDrawable(R.drawable.ic_sex_green)
        val tShirtGreyIcon = resources.getDrawable(R.drawable.ic_tshirt_grey)
        val tShirtGreenIcon = resources.getDrawable(R.drawable.ic_tshirt_green)

        // Starts the member lookup only when a referral code was put into the arguments; its
        // answer arrives in onRCDataLoaded.
        if (arguments != null) {
            if (arguments?.containsKey(Constants.RC)!!)
                mPresenter.getMemberInfoByRc(arguments?.getString(Constants.RC))
        }

        // Each focus listener shows the green icon while its field has focus and the blue icon
        // after it loses focus. It stays attached only while the field is empty, because the
        // field's text watcher removes it once text is typed.
        val firstNameFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().firstNameImageSignUp?.setImageDrawable(profileGreenImage)
                } else {
                    requireView().firstNameImageSignUp?.setImageDrawable(profileBlueImage)
                }
            }
        }

        val passwordFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().passwordImageSignUp?.setImageDrawable(lockGreenIcon)
                } else {
                    requireView().passwordImageSignUp?.setImageDrawable(lockBlueIcon)
                }
            }
        }

        val lastNameFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().lastNameImageSignUp?.setImageDrawable(profileGreenImage)
                } else {
                    requireView().lastNameImageSignUp?.setImageDrawable(profileBlueImage)
                }
            }
        }

        val emailFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().emailImageSignUp?.setImageDrawable(envelopeGreenImage)
                } else {
                    requireView().emailImageSignUp?.setImageDrawable(envelopeBlueImage)
                }
            }
        }

        val addressFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().addressImageSignUp?.setImageDrawable(geoTagGreenImage)
                } else {
                    requireView().addressImageSignUp?.setImageDrawable(geoTagBlueImage)
                }
            }
        }
        val address2FocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().address2ImageSignUp?.setImageDrawable(geoTagGreenImage)
                } else {
                    requireView().address2ImageSignUp?.setImageDrawable(geoTagBlueImage)
                }
            }
        }
        val provinceFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().provinceImageSignUp?.setImageDrawable(geoTagGreenImage)
                } else {
                    requireView().provinceImageSignUp?.setImageDrawable(geoTagBlueImage)
                }
            }
        }
        val cityFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().cityImageSignUp?.setImageDrawable(globeGreenImage)
                } else {
                    requireView().cityImageSignUp?.setImageDrawable(globeBlueImage)
                }
            }
        }

        // Unlike the text fields, the state spinner keeps its green icon on losing focus once a
        // state has been picked, since isStateSelected is then true.
        val stateFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().stateImageSignUp?.setImageDrawable(globeGreenImage)
                } else {
                    if (!isStateSelected)
                        requireView().stateImageSignUp?.setImageDrawable(globeBlueImage)
                }
            }
        }

        val zipFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().zipImageSignUp?.setImageDrawable(zipGreenImage)
                } else {
                    requireView().zipImageSignUp?.setImageDrawable(zipBlueImage)
                }
            }
        }


        // On every focus move and each completed part of the card, the widget's current card is
        // pushed to the presenter; a card that is not yet complete is pushed as null.
        val cardInputListener = object: CardInputListener {
            override fun onFocusChange(focusField: String?) {
                mPresenter.setCard(requireView().cardInputWidgetSignUp?.card)
            }

            override fun onCardComplete() {
                mPresenter.setCard(requireView().cardInputWidgetSignUp?.card)
            }

            override fun onExpirationComplete() {
                mPresenter.setCard(requireView().cardInputWidgetSignUp?.card)
            }

            override fun onCvcComplete() {
                mPresenter.setCard(requireView().cardInputWidgetSignUp?.card)
            }

            override fun onPostalCodeComplete() {

            }
        }

        // Each text watcher sends the full text to the presenter on every change and controls the
        // field's icon. Example: typing "A" turns the icon green and removes the focus listener;
        // deleting back to "" puts the listener back, and the icon stays green until the field
        // next loses focus, when it turns blue.
        requireView().firstNameEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setFirstName(s.toString())
                if (s.isNotEmpty()) {
                    requireView().firstNameImageSignUp?.setImageDrawable(profileGreenImage)
                    // Without this the focus listener would turn the icon blue whenever a filled
                    // field lost focus.
                    requireView().firstNameEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().firstNameEditTextSignUp?.onFocusChangeListener = firstNameFocusListener
                }
            }
        })
        // The password field gets its focus listener only from this watcher, after its text
        // becomes empty; init attaches none to it directly.
        requireView().passwordEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setPassword(s.toString())
                if (s.isNotEmpty()) {
                    requireView().passwordImageSignUp?.setImageDrawable(lockGreenIcon)
                    requireView().passwordEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().passwordEditTextSignUp?.onFocusChangeListener = passwordFocusListener
                }
            }
        })

        requireView().lastNameEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setLastName(s.toString())
                if (s.isNotEmpty()) {
                    requireView().lastNameImageSignUp?.setImageDrawable(profileGreenImage)
                    requireView().lastNameEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().lastNameEditTextSignUp?.onFocusChangeListener = lastNameFocusListener
                }
            }
        })

        requireView().emailEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setEmail(s.toString())
                if (s.isNotEmpty()) {
                    requireView().emailImageSignUp?.setImageDrawable(envelopeGreenImage)
                    requireView().emailEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().emailEditTextSignUp?.onFocusChangeListener = emailFocusListener
                }
            }
        })

        requireView().addressEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setAddress(s.toString())
                if (s.isNotEmpty()) {
                    requireView().addressImageSignUp.setImageDrawable(geoTagGreenImage)
                    requireView().addressEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().addressEditTextSignUp?.onFocusChangeListener = addressFocusListener
                }
            }
        })

        requireView().address2EditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setAddress2(s.toString())
                if (s.isNotEmpty()) {
                    requireView().address2ImageSignUp.setImageDrawable(geoTagGreenImage)
                    requireView().address2EditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().address2EditTextSignUp?.onFocusChangeListener = address2FocusListener
                }
            }
        })

        requireView().provinceEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setProvince(s.toString())
                if (s.isNotEmpty()) {
                    requireView().provinceImageSignUp.setImageDrawable(geoTagGreenImage)
                    requireView().provinceEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().provinceEditTextSignUp?.onFocusChangeListener = provinceFocusListener
                }
            }
        })

        requireView().cityEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setCity(s.toString())
                if (s.isNotEmpty()) {
                    requireView().cityImageSignUp.setImageDrawable(globeGreenImage)
                    requireView().cityEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().cityEditTextSignUp?.onFocusChangeListener = cityFocusListener
                }
            }
        })

        requireView().zipEditTextSignUp?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.setZip(s.toString())
                if (s.isNotEmpty()) {
                    requireView().zipImageSignUp.setImageDrawable(zipGreenImage)
                    requireView().zipEditTextSignUp?.onFocusChangeListener = null
                } else {
                    requireView().zipEditTextSignUp?.onFocusChangeListener = zipFocusListener
                }
            }
        })

        // Fills the state spinner from the states_array resource; the index saved under STATE is a
        // position in this list.
        requireView().stateSpinnerSignUp?.setItems(resources.getStringArray(R.array.states_array).asList())
        // The selected row's text goes through getStateAbbreviation before reaching the presenter,
        // while the spinner position is kept for saving in onPause.
        requireView().stateSpinnerSignUp?.setOnItemSelectedListener { view, position, id, item ->
            mPresenter.setState((view as TextView).text?.toString().getStateAbbreviation())
            isStateSelected = true
            stateIndexInArray = position
            requireView().stateImageSignUp?.setImageDrawable(globeGreenImage)
        }

        // Country choice switches the form between the US state spinner and the free-text province
        // field.
        requireView().countrySpinnerSignUp?.setItems(resources.getStringArray(R.array.countries_array).asList())
        requireView().countrySpinnerSignUp?.setOnItemSelectedListener { view, position, id, item ->
            val selectedCountry = (view as TextView).text?.toString()
            mPresenter.setCountry(selectedCountry)
            isCountrySelected = true
            countryIndexInArray = position
            requireView().countryImageSignUp?.setImageDrawable(globeGreenImage)
            // Only the exact text "US" selects the state spinner; any other entry, in any other
            // spelling or case, shows the province field.
            if (selectedCountry == "US") {
                requireView().provinceContentLayoutSignUp?.visibility = View.GONE
                requireView().stateSpinnerSignUpLayout?.visibility = View.VISIBLE
                // The presenter gets "AL" as the state straight away, before the user picks from
                // the state spinner.
                mPresenter.setState("AL")
                // Clearing the province text fires its watcher, which calls setProvince with an
                // empty string; the setProvince(null) after it leaves the presenter holding null.
                requireView().provinceEditTextSignUp?.text = null
                mPresenter.setProvince(null)
            } else {
                // For other countries the state is cleared in the presenter and stateIndexInArray
                // is reset, so onPause stores no STATE key.
                requireView().provinceContentLayoutSignUp?.visibility = View.VISIBLE
                requireView().stateSpinnerSignUpLayout?.visibility = View.GONE
                mPresenter.setState(null)
                stateIndexInArray = null
            }
        }

        // Attaches the starting focus listeners; the password field is left out here, see its text
        // watcher.
        requireView().firstNameEditTextSignUp?.onFocusChangeListener = firstNameFocusListener
        requireView().lastNameEditTextSignUp?.onFocusChangeListener = lastNameFocusListener
        requireView().emailEditTextSignUp?.onFocusChangeListener = emailFocusListener
        requireView().addressEditTextSignUp?.onFocusChangeListener = addressFocusListener
        requireView().address2EditTextSignUp?.onFocusChangeListener = address2FocusListener
        requireView().provinceEditTextSignUp?.onFocusChangeListener = provinceFocusListener
        requireView().cityEditTextSignUp?.onFocusChangeListener = cityFocusListener
        requireView().stateSpinnerSignUp?.onFocusChangeListener = stateFocusListener
        requireView().zipEditTextSignUp?.onFocusChangeListener = zipFocusListener
        // Gives the card widget the listener built above, so card edits reach the presenter as
        // they happen.
        requireView().cardInputWidgetSignUp?.setCardInputListener(cardInputListener)

        // Uses a click listener rather than a checked-change listener, so setting isChecked in
        // code, as onResume does, does not reach setTermsChecked.
        requireView().termsSwitchSignUp?.setOnClickListener {
            mPresenter.setTermsChecked(requireView().termsSwitchSignUp.isChecked)
        }

        // The clickable span covers characters 17 to 36 of the string; the end offset 37 is
        // exclusive. The string must be at least 37 characters long in every locale or setSpan
        // throws IndexOutOfBoundsException. A click opens a bundled asset page through the host
        // activity, which must implement LoginListener or the cast throws.
        val termsAndConditions = SpannableString(resources.getString(R.string.i_understand_the_terms_and_conditions))
        termsAndConditions.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (activity as LoginListener).loadWebViewLoader("file:///android_asset/web_site_terms_and_conditions_of_use.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 17, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().termsTextViewSignUp.text = termsAndConditions
        // A ClickableSpan receives clicks only when the TextView uses LinkMovementMethod.
        requireView().termsTextViewSignUp.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight colour hides the tint that would otherwise flash over the link
        // text when it is pressed.
        requireView().termsTextViewSignUp.highlightColor = Color.TRANSPARENT

        requireView().agreementSwitchSignUp?.setOnClickListener {
            mPresenter.setAgreementChecked(requireView().agreementSwitchSignUp.isChecked)
        }

        val agreement = SpannableString(resources.getString(R.string.i_agree_to_the_thoroughbred))
        // Same pattern as the terms text, covering characters 15 to 57; the string resource must
        // be at least 58 characters long.
        agreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (activity as LoginListener).loadWebViewLoader("https://documents.example/ClubMember_Agreement.pdf")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 15, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().agreementTextViewSignUp.text = agreement
        requireView().agreementTextViewSignUp.movementMethod = LinkMovementMethod.getInstance()
        requireView().agreementTextViewSignUp.highlightColor = Color.TRANSPARENT

        // Submit starts disabled; controlActionButtonState is the only method in this class that
        // enables it.
        requireView().buttonSubmit.isEnabled = false

        // The submit tap only notifies the presenter; success returns through onSignUpSuccess, and
        // field problems return through the set...Error methods.
        requireView().buttonSubmit.setOnClickListener {
            mPresenter.onSubmitButtonClick()
        }

        // Taking focus with dummyViewSignUp pulls it off any field, so a field with its focus
        // listener still attached runs it with hasFocus false and shows its blue icon.
        requireView().dummyViewSignUp?.requestFocus()

        // Tapping the row opens the informational dialog defined below.
        requireView().isMyInfoSafeLayoutSignUp?.setOnClickListener {
            showSafeInfoDialog()

        }

        // Opens the bundled privacy policy page through the host activity's LoginListener.
        requireView().privacyPolicyTextViewSignUp?.setOnClickListener {
            (activity as LoginListener).loadWebViewLoader("file:///android_asset/privacy_policy.html")
        }

    }

    /**
     * Shows a one-button dialog with a black title, message and close button. It needs a non-null
     * activity to build the dialog.
     */
    private fun showSafeInfoDialog() {
        (activity as Context).let {
            MaterialDialog.Builder(it)
                    .title(R.string.is_my_info_safe)
                    .titleColor(resources.getColor(R.color.black))
                    .content(R.string.is_my_info_safe_message)
                    .contentColor(resources.getColor(R.color.black))
                    .positiveText(R.string.close)
                    .positiveColor(resources.getColor(R.color.black))
                    .show()
        }
    }

    /**
     * Restores the form from the presenter's map, if there is one. init has already run in
     * onViewCreated, so setting text here also fires each field's text watcher, which updates the
     * presenter and the icon.
     */
    override fun onResume() {
        super.onResume()
        val contentMap = mPresenter.getContentMap()
        if (contentMap != null) {
            // A restored value that is not a String becomes null through as?, and
            // SpannableStringBuilder then gets null.
            if (contentMap.containsKey(FIRST_NAME)) {
                requireView().firstNameEditTextSignUp?.text = SpannableStringBuilder(contentMap[FIRST_NAME] as? String)
                mPresenter.setFirstName(contentMap[FIRST_NAME] as? String)
            }
            if (contentMap.containsKey(LAST_NAME)) {
                requireView().lastNameEditTextSignUp?.text = SpannableStringBuilder(contentMap[LAST_NAME] as? String)
                mPresenter.setLastName(contentMap[LAST_NAME] as? String)
            }
            if (contentMap.containsKey(EMAIL)) {
                requireView().emailEditTextSignUp?.text = SpannableStringBuilder(contentMap[EMAIL] as? String)
                mPresenter.setEmail(contentMap[EMAIL] as? String)
            }
            if (contentMap.containsKey(PASSWORD)) {
                requireView().passwordEditTextSignUp?.text = SpannableStringBuilder(contentMap[PASSWORD] as? String)
                mPresenter.setPassword(contentMap[PASSWORD] as? String)
            }
            if (contentMap.containsKey(ADDRESS)) {
                requireView().addressEditTextSignUp?.text = SpannableStringBuilder(contentMap[ADDRESS] as? String)
                mPresenter.setAddress(contentMap[ADDRESS] as? String)
            }
            // There is no explicit presenter call for address2 or province; the text watcher from
            // init passes the restored text on.
            if (contentMap.containsKey(ADDRESS2)) {
                requireView().address2EditTextSignUp?.text = SpannableStringBuilder(contentMap[ADDRESS2] as? String)
            }
            if (contentMap.containsKey(PROVINCE)) {
                requireView().provinceEditTextSignUp?.text = SpannableStringBuilder(contentMap[PROVINCE] as? String)
            }
            if (contentMap.containsKey(COUNTRY)) {
                // COUNTRY holds the spinner position, as STATE does.
                requireView().countrySpinnerSignUp?.selectedIndex = contentMap[COUNTRY] as Int
                // The country is sent to the presenter as the spinner's text after the index is
                // set. countryIndexInArray is not set here.
                mPresenter.setCountry(requireView().countrySpinnerSignUp?.text?.toString())
            }
            if (contentMap.containsKey(CITY)) {
                requireView().cityEditTextSignUp?.text = SpannableStringBuilder(contentMap[CITY] as? String)
                mPresenter.setCity(contentMap[CITY] as? String)
            }
            if (contentMap.containsKey(STATE)) {
                // The saved Int is a position in the spinner's items. Position 0, for example,
                // restores the first entry of states_array, shows it, and sends its abbreviation
                // to the presenter.
                val spinnetText = requireView().stateSpinnerSignUp?.getItems<String>()?.get(contentMap[STATE] as Int)
                requireView().stateSpinnerSignUp?.text = spinnetText
                mPresenter.setState(spinnetText.getStateAbbreviation())
                requireView().stateImageSignUp?.setImageDrawable(resources.getDrawable(R.drawable.ic_globe_green))
            }
            if (contentMap.containsKey(ZIP)) {
                requireView().zipEditTextSignUp?.text = SpannableStringBuilder(contentMap[ZIP] as? String)
                mPresenter.setZip(contentMap[ZIP] as? String)
            }
            // Card keys exist only if onPause found a complete card, so a partly typed card is
            // left as it is in the widget.
            if (contentMap.containsKey(CARD_NUMBER)) {
                requireView().cardInputWidgetSignUp?.setCardNumber(contentMap[CARD_NUMBER] as? String)
            }
            // Expiry is restored only when both month and year are present and non-null; a month
            // of 4 and a year of 2027 give setExpiryDate(4, 2027).
            if (contentMap.containsKey(CARD_EXP_MONTH) && contentMap.containsKey(CARD_EXP_YEAR)) {
                if (contentMap[CARD_EXP_MONTH] != null && contentMap[CARD_EXP_YEAR] != null) {
                    requireView().cardInputWidgetSignUp?.setExpiryDate(contentMap[CARD_EXP_MONTH] as Int, contentMap[CARD_EXP_YEAR] as Int)
                }
            }
            if (contentMap.containsKey(CARD_CVC)) {
                requireView().cardInputWidgetSignUp?.setCvcCode(contentMap[CARD_CVC] as? String)
            }

            // The switch is set in code here, so the presenter is not told through the click
            // listener set up in init.
            if (contentMap.containsKey(TERMS) && contentMap[TERMS] != null) {
                requireView().termsSwitchSignUp?.isChecked = contentMap[TERMS] as Boolean
            }

            if (contentMap.containsKey(AGREEMENT) && contentMap[AGREEMENT] != null) {
                requireView().agreementSwitchSignUp?.isChecked = contentMap[AGREEMENT] as Boolean
            }
            // Runs after every field is restored, so validation sees the whole restored form.
            mPresenter.validateInput()
        }
        // Moves focus off the fields on every resume, whether or not a map was restored.
        requireView().dummyViewSignUp?.requestFocus()
        // The toolbar, status bar and title are changed only when isLastOnBackStack reports this
        // fragment's TAG as the last entry; the host activity must implement
        // ToolbarChangeListener.
        if (isLastOnBackStack(TAG)) {
            (activity as ToolbarChangeListener).hideActionBar(false)
            (activity as Activity).setStatusBarColor(R.color.persian_green, R.color.orange)
            setToolbarColor(R.color.orange)
            setToolbarTitle(getString(R.string.sign_up))
        }
    }


    /**
     * Saves the form before the fragment leaves the screen. Text fields store a string each, or
     * null when the widget is missing; state and country store spinner positions and only when
     * chosen; card values are stored only when the widget has a card.
     */
    override fun onPause() {
        super.onPause()
        val contentMap = HashMap<String, Any?>()
        contentMap[FIRST_NAME] = requireView().firstNameEditTextSignUp?.text?.toString()
        contentMap[LAST_NAME] = requireView().lastNameEditTextSignUp?.text?.toString()
        contentMap[EMAIL] = requireView().emailEditTextSignUp?.text?.toString()
        contentMap[PASSWORD] = requireView().passwordEditTextSignUp?.text?.toString()
        contentMap[ADDRESS] = requireView().addressEditTextSignUp?.text?.toString()
        contentMap[ADDRESS2] = requireView().address2EditTextSignUp?.text?.toString()
        contentMap[PROVINCE] = requireView().provinceEditTextSignUp?.text?.toString()
        contentMap[CITY] = requireView().cityEditTextSignUp?.text?.toString()
        // Absent keys, not null values, mark an unpicked state or country, so onResume can read
        // these keys with a plain Int cast.
        stateIndexInArray?.let { contentMap[STATE] = it }
        countryIndexInArray?.let { contentMap[COUNTRY] = it }
        contentMap[ZIP] = requireView().zipEditTextSignUp?.text?.toString()
        // The card is null while it is only partly typed. Its values are written only when
        // present, so onResume leaves a partly typed card as it is.
        val card = requireView().cardInputWidgetSignUp?.card
        card?.number?.let { contentMap[CARD_NUMBER] = it }
        card?.expMonth?.let { contentMap[CARD_EXP_MONTH] = it }
        card?.expYear?.let { contentMap[CARD_EXP_YEAR] = it }
        card?.cvc?.let { contentMap[CARD_CVC] = it }
        requireView().termsSwitchSignUp?.let { contentMap[TERMS] = it.isChecked }
        requireView().agreementSwitchSignUp?.let { contentMap[AGREEMENT] = it.isChecked }
        // The cast changes only the static type; entries that hold null stay in the map, which is
        // why onResume reads values with as? and null checks.
        mPresenter.setContentMap(contentMap as HashMap<String, Any>)
    }

}
