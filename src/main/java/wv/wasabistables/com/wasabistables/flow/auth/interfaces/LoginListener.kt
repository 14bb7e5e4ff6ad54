/*
 * Declares navigation callbacks for loading the sign-in, sign-up, forgot-password and web view
 * screens.
 */
package wv.wasabistables.com.wasabistables.flow.auth.interfaces

interface LoginListener {
    fun loadSignInFragment(mode: Int )
    fun loadSignUpFragment(addToBackStack:Boolean, showSkip: Boolean, rcCode: String?)
    fun loadForgotPasswordFragment()
    fun loadWebViewLoader(url: String)
}
