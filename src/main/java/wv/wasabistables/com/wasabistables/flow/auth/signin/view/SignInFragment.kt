/*
 * Drives a sign-in screen as the view half of an MVP pair with SignInPresenter. Text typed into
 * the email and password fields is passed to the presenter's checks, and the contract methods
 * below show field errors, switch the login button, toggle progress and handle a successful login.
 * On pause the field text is saved into the presenter's content map, and on resume it is restored
 * and re-checked so the button state matches. The "mode" argument is read again in several
 * lifecycle methods to choose dark or light styling, the menu and the sign-up flags.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signin.view

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.util.HashMap

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_sign_in.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.getLastEmail
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.setFirstLaunch
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.extensions.setViewMargins
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.interfaces.LoginListener
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.auth.signin.contract.SignInContract
import wv.wasabistables.com.wasabistables.flow.auth.signin.presenter.SignInPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Sign-in screen styled by the "mode" argument: DARK_THEME gets a dark look with a looping video
 * and a skip menu, and any other value gets the light look. If "mode" is absent, neither theme is
 * applied and no menu is inflated.
 */
class SignInFragment : BaseMvpFragment<SignInContract.View, SignInPresenter>(), SignInContract.View,
    MediaPlayer.OnErrorListener {

    /**
     * Created with the fragment, so the content map saved in onPause lives only as long as this
     * fragment instance.
     */
    override var mPresenter: SignInPresenter = SignInPresenter()

    companion object {
        // onResume passes this to isLastOnBackStack, so toolbar styling is applied only while this
        // fragment is on top.
        var TAG: String = SignInFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(mode: Int): SignInFragment {
            // The mode goes into the arguments bundle rather than a field because the framework
            // restores arguments when it recreates the fragment.
            val fragment = SignInFragment()
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Keys shared by onPause, which writes the content map, and onResume, which reads it back.
     */
    private val EMAIL = "email"
    private val PASSWORD = "password"

    override fun showGeneralError() {
        showError(getString(R.string.please_enter_valid_credentials))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true)
        if (arguments != null) {
            if (arguments!!.containsKey("mode")) {
                if (arguments!!.getInt("mode") == Constants.DARK_THEME) {
                    setupDarkTheme()
                } else {
                    setupLightTheme()
                }
            }
        }
        // Runs after the theme setup, so init's listeners and its disabling of the login button
        // apply in every mode.
        init()
    }

    /**
     * Dark mode gets the skip item, any other mode gets the empty menu, and with no "mode" nothing
     * is inflated here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (arguments != null) {
            if (arguments!!.containsKey("mode")) {
                if (arguments!!.getInt("mode") == Constants.DARK_THEME) {
                    inflater.inflate(R.menu.menu_skip, menu)
                } else {
                    inflater.inflate(R.menu.menu_empty, menu)
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.skip) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front
            // instead of stacking a new one; the host is then finished and the first-launch flag
            // cleared so skipping is remembered.
            val intent = Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            activity?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            activity?.finish()
            setFirstLaunch(false)
        }
        // Returns the superclass result even after handling skip.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Restores both fields before calling validateInput, so the combined button state reflects
        // both restored values and not only the last one checked.
        mPresenter.getContentMap()?.let { map ->
            if (map.containsKey(EMAIL)) {
                emailEditTextSignIn?.text = SpannableStringBuilder(map[EMAIL] as? String)
                mPresenter.checkEmail(map[EMAIL] as? String)
            }
            if (map.containsKey(PASSWORD)) {
                passwordEditTextSignIn?.text = SpannableStringBuilder(map[PASSWORD] as? String)
                mPresenter.checkPassword(map[PASSWORD] as? String)
            }
            mPresenter.validateInput()
        }

        // If another fragment is on top, the toolbar and status bar are left alone; the light
        // branch also shows the back button, the dark one does not.
        if (isLastOnBackStack(TAG)) {
            if (arguments != null) {
                if (arguments!!.containsKey("mode")) {
                    if (arguments!!.getInt("mode") == Constants.DARK_THEME) {
                        (activity as Activity).setStatusBarColor(R.color.dark_blue_background, R.color.dark_blue_background)
                        setToolbarColor(R.color.dark_blue_background)
                    } else {
                        showBackButton(true)
                        (activity as Activity).setStatusBarColor(R.color.orange, R.color.orange)
                        setToolbarColor(R.color.orange)
                    }
                }
            }
            setToolbarTitle(getString(R.string.sign_in))
        }
    }

    override fun onPause() {
        super.onPause()
        // Fields that are gone at this point are stored as null values, not left out of the map.
        val contentMap = HashMap<String, Any?>()
        contentMap[EMAIL] = emailEditTextSignIn?.text?.toString()
        contentMap[PASSWORD] = passwordEditTextSignIn?.text?.toString()

        mPresenter.setContentMap(contentMap as HashMap<String, Any>)
    }

    /**
     * The host must implement ToolbarChangeListener; any other activity makes this cast throw
     * ClassCastException.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as ToolbarChangeListener).hideActionBar(false)
    }

    // Falls back to another intro video when playback fails
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        try {
            val path = "android.resource://" + activity?.packageName + "/" + R.raw.intro_test8
            activity?.runOnUiThread {
                videoView.setVideoURI(Uri.parse(path))
                // Unlike the dark-theme listener, this one does not turn on looping, so the
                // fallback video plays once; the error listener stays set, so if it also fails
                // onError loads the same path again.
                videoView.setOnPreparedListener { player ->
                    try {
                        videoView.requestFocus()
                        videoView.start()
                    } catch (ignored: Exception) {

                    }
                }
            }
        } catch (ignored: Exception) {
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true
    }

    /**
     * Clears the first-launch flag so later launches skip the intro path, the same as the skip
     * menu item does.
     */
    override fun onLoginSuccess(user: User?) {
        setFirstLaunch(false)
        val intent = Intent()
        intent.putExtra("user", user)
        activity?.setResult(Activity.RESULT_OK, intent)
        // When MainActivity is alive, the result set above goes back to the caller; otherwise a
        // new MainActivity is started with the user as an extra. The host finishes in both cases.
        if (MainActivity.alive) {
            activity?.setResult(Activity.RESULT_OK, intent)
        } else {
            val i = Intent(activity, MainActivity::class.java).putExtra("user", user).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            activity?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
        activity?.finish()
    }

    /**
     * Sets the message before enabling the error so the field shows the email hint at once.
     */
    override fun setErrorForEmailInput() {
        emailSignIn?.error = getString(R.string.please_enter_valid_email)
        emailSignIn?.isErrorEnabled = true
    }

    override fun hideEmailErrorMsg() {
        emailSignIn?.isErrorEnabled = false
    }

    /**
     * Same pattern as the email field, with the password-length message.
     */
    override fun setErrorForPasswordInput() {
        passwordSignIn?.error = getString(R.string.password_require_min)
        passwordSignIn?.isErrorEnabled = true
    }

    override fun hidePasswordErrorMsg() {
        passwordSignIn?.isErrorEnabled = false
    }

    /**
     * The button and its container are switched together: enabled shows an orange border, disabled
     * an alice-blue border.
     */
    override fun controlLoginButtonState(state: Boolean) {
        if (state) {
            buttonSignIn?.isEnabled = true
            buttonContainerSignIn?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        } else {
            buttonSignIn?.isEnabled = false
            buttonContainerSignIn?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
        }
    }

    override fun showProgress() {
        progressSignIn?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressSignIn?.visibility = View.GONE
    }

    /**
     * The light look keeps the logo and rounded header and hides the video view, so no video is
     * loaded in this mode.
     */
    private fun setupLightTheme() {
        activity?.let {
            val color = ContextCompat.getColor(it, R.color.background_grey)
            mainLayout.setBackgroundColor(color)
        }
        halfRoundedView?.visibility = View.VISIBLE
        wvstablesLogoSignIn?.visibility = View.VISIBLE
        videoView?.visibility = View.GONE
        enterTheMembersAreaTextViewSignIn?.setTextColor(resources.getColor(R.color.black))
        forgotPasswordSignIn?.setTextColor(resources.getColor(R.color.black))
    }

    /**
     * The status bar is set here as well as in onResume, so it is dark even before onResume checks
     * the back stack.
     */
    private fun setupDarkTheme() {
        (activity as Activity).setStatusBarColor(R.color.dark_blue_background, R.color.dark_blue_background)
        activity?.let {
            val color = ContextCompat.getColor(it, R.color.dark_blue_background)
            mainLayout.setBackgroundColor(color)
        }
        wvstablesLogoSignIn?.visibility = View.GONE
        halfRoundedView?.visibility = View.GONE
        enterTheMembersAreaTextViewSignIn?.text = ""
        forgotPasswordSignIn?.setTextColor(resources.getColor(R.color.white))
        // A new params object used only for the members-area text margin below; the video's own
        // params are edited in place.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        videoView?.visibility = View.VISIBLE
        val displayMetrics = DisplayMetrics()
        // If any link in this chain is null, the metrics stay unfilled and the video gets a width
        // and height of 0.
        context?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        val parms = videoView.layoutParams as RelativeLayout.LayoutParams
        parms.width = width
        parms.height = height
        parms.setMargins(0, 0, 0, 0)

        activity?.let {
            // Places the members-area text 250 units from the top, over the full-screen video.
            it.setViewMargins(params, 0, 250, 0, 0, enterTheMembersAreaTextViewSignIn)
        }

        try {
            val path = "android.resource://" + activity?.packageName + "/" + R.raw.intro_test12
            activity?.runOnUiThread {
                videoView.setVideoURI(Uri.parse(path))
                // Registers onError so a playback failure switches to the fallback video.
                videoView.setOnErrorListener(this)
                videoView.setOnPreparedListener { mp ->
                    mp?.isLooping = true
                    try {
                        videoView.requestFocus()
                        videoView.start()
                    } catch (ignored: Exception) {

                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Icons follow a simple rule: green while a field has focus or holds text, blue when it is
     * empty and unfocused. The text watchers enforce this by removing the focus listener as soon
     * as a field has text and putting it back when the field empties.
     */
    private fun init() {
        val envelopeGreenImage = resources.getDrawable(R.drawable.ic_envelope_green)
        val envelopeBlueImage = resources.getDrawable(R.drawable.ic_envelope_blue)
        val lockGreenImage = resources.getDrawable(R.drawable.ic_lock_green)
        val lockBlueImage = resources.getDrawable(R.drawable.ic_lock_blue)
        
        val emailFocusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                emailImageSignIn.setImageDrawable(envelopeGreenImage)
            } else {
                emailImageSignIn.setImageDrawable(envelopeBlueImage)
            }
        }
        
        val passwordFocusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                passwordImageSignIn.setImageDrawable(lockGreenImage)
            } else {
                passwordImageSignIn.setImageDrawable(lockBlueImage)
            }
        }
        
        // The watchers are not added yet, so this setText does not trigger them; that is why
        // checkEmail and the green icon are applied by hand.
        getLastEmail()?.let {
            if (!it.isNullOrEmptyOrEqualsNull()) {
                emailEditTextSignIn?.setText(it)
                mPresenter.checkEmail(it)
                emailImageSignIn.setImageDrawable(envelopeGreenImage)
            }
        }

        emailEditTextSignIn?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPresenter.checkEmail(s.toString())

                // Example: typing "a" sets the green envelope and drops the focus listener, so
                // leaving the field keeps it green; deleting the "a" restores the listener.
                if (s.isEmpty()) {
                    emailEditTextSignIn?.onFocusChangeListener = emailFocusListener
                } else {
                    emailImageSignIn.setImageDrawable(envelopeGreenImage)
                    emailEditTextSignIn?.onFocusChangeListener = null
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        passwordEditTextSignIn?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke sends the whole current password to the presenter, which decides
                // whether to show the length error.
                mPresenter.checkPassword(s.toString())

                if (s.isEmpty()) {
                    passwordEditTextSignIn?.onFocusChangeListener = passwordFocusListener
                } else {
                    passwordImageSignIn.setImageDrawable(lockGreenImage)
                    passwordEditTextSignIn?.onFocusChangeListener = null
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Only an empty email field gets the focus listener, because a prefilled one must keep its
        // green icon after losing focus.
        if (emailEditTextSignIn?.text.isNullOrEmpty()) {
            emailEditTextSignIn?.onFocusChangeListener = emailFocusListener
        }
        // The password field is never prefilled here, so it always starts with the focus listener.
        passwordEditTextSignIn?.onFocusChangeListener = passwordFocusListener

        // The button stays disabled until controlLoginButtonState enables it.
        buttonSignIn.isEnabled = false

        // A long press calls login with true and a normal tap with false; returning true consumes
        // the long press so no click follows.
        buttonSignIn?.setOnLongClickListener {
            mPresenter.login(true)
            true
        }

        buttonSignIn.setOnClickListener { mPresenter.login(false) }

        forgotPasswordSignIn.setOnClickListener { showForgotPasswordView() }

        notYetAMemberTextViewSignIn.setOnClickListener { showSignUpView() }
    }

    /**
     * The host must implement LoginListener, or this cast throws ClassCastException.
     */
    private fun showForgotPasswordView() {
        (activity as LoginListener).loadForgotPasswordFragment()
    }

    /**
     * The second argument is true only in DARK_THEME. Without a "mode" argument, tapping does
     * nothing.
     */
    private fun showSignUpView() {
        if (arguments != null) {
            if (arguments!!.containsKey("mode")) {
                if (arguments!!.getInt("mode") == Constants.DARK_THEME) {
                    (activity as LoginListener).loadSignUpFragment(true, true, null)
                } else {
                    (activity as LoginListener).loadSignUpFragment(true, false, null)
                }
            }
        }
    }
}
