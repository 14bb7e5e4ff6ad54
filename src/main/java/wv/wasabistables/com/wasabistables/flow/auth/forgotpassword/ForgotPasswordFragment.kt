/*
 * Shows the forgot-password screen, passes user input to ForgotPasswordPresenter, and implements
 * the View callbacks the presenter calls back through. onViewCreated styles the toolbar and status
 * bar, creates the progress dialog and then runs init, so mProgress exists before the button can
 * lead to showProgress. Each text change goes to checkEmail, which enables or disables the button
 * through controlActionButtonState. A button click starts forgotPasswordRequest. On success the
 * fragment shows a message and goes back to the previous screen.
 */
package wv.wasabistables.com.wasabistables.flow.auth.forgotpassword

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.textfield.TextInputLayout

import kotlinx.android.synthetic.main.fragment_forgot_password.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class ForgotPasswordFragment : BaseMvpFragment<ForgotPasswordContract.View,ForgotPasswordPresenter>(),ForgotPasswordContract.View {

    /**
     * Receives every text change and button click wired up in init.
     */
    override var mPresenter: ForgotPasswordPresenter = ForgotPasswordPresenter()


    companion object {
        var TAG : String = ForgotPasswordFragment ::class.java.simpleName
        @JvmStatic
        fun newInstance(): ForgotPasswordFragment {
            // Starts with an empty arguments Bundle, since the screen needs no input values.
            return ForgotPasswordFragment().apply { arguments = Bundle() }
        }
    }

    override fun setErrorForEmailInput() {
        // Sets both the error text and isErrorEnabled; hideEmailErrorMsg only switches
        // isErrorEnabled off.
        view?.findViewById<TextInputLayout>(R.id.emailForgotPassword)?.error = getString(R.string.please_enter_valid_email)
        view?.findViewById<TextInputLayout>(R.id.emailForgotPassword)?.isErrorEnabled = true
    }

    override fun hideEmailErrorMsg() {
        view?.findViewById<TextInputLayout>(R.id.emailForgotPassword)?.isErrorEnabled = false
    }
    override fun onForgotPasswordDone() {
        // Any exception thrown while showing the message or going back is caught and ignored.
        try{
            showMessage(getString(R.string.forgot_password_success))
            activity?.onBackPressed()
        }catch (e:Exception){}
    }

    override fun showErrorForgotAction() {
        showError(getString(R.string.error_email_forgot_password))
    }

    override fun controlActionButtonState(state: Boolean) {
        // True means the email passed validation, so the button is enabled on an orange
        // background; false disables it on an alice-blue background.
        if(state){
            view?.buttonForgotPassword?.isEnabled = true
            view?.buttonContainerForgotPassword?.setBackgroundResource(R.drawable.rounded_border_8dp_orange)
        }else{
            view?.buttonForgotPassword?.isEnabled = false
            view?.buttonContainerForgotPassword?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
        }
    }


    /**
     * Assigned in onViewCreated; calling showProgress or hideProgress before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProgress:ProgressDialog

    override fun showProgress() {
        mProgress.dismiss()
        mProgress.setMessage(activity?.resources?.getString(R.string.please_wait))
        // The same dialog is reused for every request, and setCancelable(false) keeps the user
        // from closing it before hideProgress runs.
        mProgress.setCancelable(false)
        mProgress.show()
    }

    override fun hideProgress() {
        mProgress.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After the base call, the next lines cast the activity, so the host activity must
        // implement ToolbarChangeListener or a ClassCastException is thrown.
        super.onViewCreated(view, savedInstanceState)

        (activity as ToolbarChangeListener).hideActionBar(false)
        (activity as Activity).setStatusBarColor(R.color.persian_green,R.color.orange)
        setToolbarColor(R.color.orange)
        setToolbarTitle("")

        // Created here because it needs the activity context, and before init wires the button
        // that can trigger showProgress.
        mProgress = ProgressDialog(activity)
        init()
    }

    private fun init() {

        // Both drawables are loaded once and shared by the focus listener and the text watcher.
        val envelopeGreenImage = resources.getDrawable(R.drawable.ic_envelope_green)
        val envelopeBlueImage = resources.getDrawable(R.drawable.ic_envelope_blue)

        // While the field is empty, focus decides the icon: green when focused, blue otherwise.
        val  emailFocusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, focused: Boolean) {
                if (focused) {
                    view!!.emailImageForgotPassword.setImageDrawable(envelopeGreenImage)
                } else {
                    view!!.emailImageForgotPassword.setImageDrawable(envelopeBlueImage)
                }
            }
        }

        view?.emailEditTextForgotPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // Every change revalidates the whole text, so the button state always follows the
                // current input.
                mPresenter.checkEmail(text.toString())
                // Once the field has text, the icon stays green and the focus listener is removed
                // so that losing focus no longer turns it blue; clearing the field reattaches the
                // listener.
                if (text.isNotEmpty()) {
                    view!!.emailImageForgotPassword.setImageDrawable(envelopeGreenImage)
                    view?.emailEditTextForgotPassword?.onFocusChangeListener = null
                } else {
                    view?.emailEditTextForgotPassword?.onFocusChangeListener =
                        emailFocusListener
                }
            }
        })

        // Initial state: focus drives the icon, and the button stays disabled until checkEmail
        // reports a valid address.
        view?.emailEditTextForgotPassword?.onFocusChangeListener = emailFocusListener
        view?.buttonForgotPassword?.isEnabled = false

        view?.buttonForgotPassword?.setOnClickListener {
            // The presenter sends its own stored email, not the current field text.
            mPresenter.forgotPasswordRequest()
        }
    }

}
