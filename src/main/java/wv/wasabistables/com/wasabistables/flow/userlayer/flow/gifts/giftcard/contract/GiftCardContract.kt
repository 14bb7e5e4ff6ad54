/*
 * Declares the presenter and view pair for gifting an amount to a recipient by name and email,
 * paid with one of the user's cards. The view passes the amount, name, email and card choice
 * through the presenter's setters. The presenter can answer with field errors, an updated total,
 * the action button state, the card spinner entries, progress and, finally, onGiftSuccess.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.contract

import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object GiftCardContract {
    /**
     * User actions perform on View and passing to Presenter
     */
    interface Presenter : BaseMvpPresenter<View> {

        fun onCardSelected(selectedCardIndex: Int)

        fun getUserCards()

        fun setAmount(amount: String)

        fun setFirstName(firstName: String)
        fun setLastName(lastName: String)
        fun setEmail(email: String)

        fun setCardEndingHolder(cardEndingHolder: String)

        fun makeGift(signupRequest: Map<String, @JvmSuppressWildcards RequestBody>)

        /**
         * The result is nullable, so a caller must check it for null before passing it to
         * makeGift.
         */
        fun generateMap(firstName: String, lastName: String, email: String, amount: String): Map<String, RequestBody>?

    }

    interface View : BaseMvpView {
        fun setAmountError(message: String)
        fun updateTotal(currencyText: String)


        fun setCreditEditTextValue(creditValue: Int)

        fun setEmailError(message: String)
        fun setFirstNameError(message: String)

        fun hideFirstNameError()
        fun hideEmailError()
        fun hideAmountError()

        fun setupCreditView(creditValue: Double)

        fun controlActionButtonState(isValidInput: Boolean)

        fun setupCardsSpinner(cardsList: Array<String>)

        fun showUpdatingCardsView()
        fun hideUpdatingCardsView()
        fun showProgress()
        fun hideProgress()

        fun onGiftSuccess()
    }
}
