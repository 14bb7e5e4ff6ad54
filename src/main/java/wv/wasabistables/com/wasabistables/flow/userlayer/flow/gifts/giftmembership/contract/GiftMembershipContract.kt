/*
 * Declares the gift-membership screen's contract. The presenter takes the recipient's first name,
 * last name and email, the chosen card, horse and ownership percentage, builds multipart form maps
 * and sends the gift. The view shows card loading, field errors, progress, the price breakdown and
 * success. Field setters feed the presenter, which answers through the view's error, button-state
 * and price methods.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.contract

import java.util.ArrayList

import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object GiftMembershipContract {

    interface Presenter : BaseMvpPresenter<View> {

        fun setHorseOwnership(horseOwnership: Boolean)

        fun getUserCards()

        fun onCardSelected(position: Int)

        fun setCardEndingHolder(cardEndingHolder: String)

        fun setFirstName(text: String)

        fun setLastName(text: String)

        fun setEmail(text: String)

        /**
         * Both map builders return a nullable map while makeGift takes a non-null one, so a caller
         * must handle null before sending.
         */
        fun generateMapCoOwnership(
            firstName: String,
            lastName: String,
            email: String
        ): Map<String, RequestBody>?

        fun generateMapMembership(
            firstName: String,
            lastName: String,
            email: String
        ): Map<String, RequestBody>?

        fun makeGift(map: Map<String, RequestBody>)

        fun setHorse(horse: Horse?)

        fun setPercentOfHorseToBuy(percent: String)

    }

    interface View : BaseMvpView {

        fun showUpdatingCardsView()

        fun hideUpdatingCardsView()

        fun controlActionButtonState(validInput: Boolean)

        fun setFirstNameError(error: String?)

        fun hideFirstNameError()

        fun setEmailError(error: String?)

        fun hideEmailError()

        fun showProgress()

        fun hideProgress()

        fun setupCardsSpinner(mCardsTitles: Array<String>)

        /**
         * Credit arrives here as a Double, while setCreditEditTextValue takes an Int.
         */
        fun setupCreditView(credit: Double)

        fun setupPercentSpinner(list: ArrayList<String>)

        fun setHorsePrice(price: String?)

        fun setChosenPercent(percent: String)

        fun setChosenPercentPrice(currencyText: String?)

        fun setAdminFeeValue(currencyText: String?)

        fun setAdminFeeFreeValue()

        fun setTotalValue(currencyText: String?)

        fun showPriceCalculationsLayout(state: Boolean)

        fun hidePriceCalculationsLayout()

        fun setCreditEditTextValue(value: Int)

        fun onGiftSuccess()

        fun membershipPrice(price: String?)

    }
}
