package wv.wasabistables.com.wasabistables.common.helpers

import android.util.Patterns

/**
 * Checks the text typed into the sign-in, sign-up, profile, card, invoice and gift forms. One
 * shared instance, reached as [instance] or [getInstance]. A null text is never valid.
 */
class Validator private constructor() {

    companion object {
        /**
         * The shared instance.
         */
        @get:JvmName("sharedInstance")
        val instance = Validator()

        /**
         * Returns the shared instance.
         */
        @JvmStatic
        fun getInstance(): Validator = instance

        /**
         * The shortest password accepted. The text of R.string.password_require_min names it.
         */
        const val PASSWORD_MIN_LENGTH = 6

        /**
         * A postal code: 3 to 10 letters or digits, with inner spaces or hyphens. A US ZIP (12345)
         * and ZIP+4 (12345-6789) match, and so do the codes of the other countries on the forms.
         */
        private val ZIP_PATTERN = Regex("^[A-Za-z0-9][A-Za-z0-9 -]{1,8}[A-Za-z0-9]$")
    }

    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    fun isValidPassword(password: String?): Boolean =
        password != null && password.length >= PASSWORD_MIN_LENGTH

    fun isValidZip(zip: String?): Boolean = zip != null && ZIP_PATTERN.matches(zip.trim())

    /**
     * True when both passwords are given and equal.
     */
    fun isMatchingPasswords(password: String?, rePassword: String?): Boolean =
        !password.isNullOrEmpty() && password == rePassword
}
