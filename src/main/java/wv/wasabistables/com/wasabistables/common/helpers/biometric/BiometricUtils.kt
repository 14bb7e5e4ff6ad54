package wv.wasabistables.com.wasabistables.common.helpers.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App

/**
 * Fingerprint (biometric) confirmation of purchases and gifts, over androidx.biometric.
 */
object BiometricUtils {

    /**
     * The prompt last shown by [authBiometric]; null until one was shown.
     */
    @get:JvmName("biometricPromptOrNull")
    var biometricPrompt: BiometricPrompt? = null
        private set

    /**
     * Same as [biometricPrompt].
     */
    fun getBiometricPrompt(): BiometricPrompt? = biometricPrompt

    /**
     * True when the device has biometric hardware with at least one enrolled print.
     */
    fun checkBiometric(): Boolean =
        BiometricManager.from(App.context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Shows the prompt for the signed-in user's [email]. The result goes to [callback] on the
     * main thread; the prompt's cancel button gives it ERROR_NEGATIVE_BUTTON with the button text.
     */
    fun authBiometric(activity: FragmentActivity, callback: BiometricPrompt.AuthenticationCallback, email: String?) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setSubtitle(email)
            .setDescription(activity.getString(R.string.biometric_prompt_description))
            .setNegativeButtonText(activity.getString(R.string.biometric_prompt_cancel))
            .build()
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
        biometricPrompt = prompt
        prompt.authenticate(promptInfo)
    }
}
