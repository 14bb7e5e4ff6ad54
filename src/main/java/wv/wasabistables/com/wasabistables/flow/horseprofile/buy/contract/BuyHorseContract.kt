/*
 * Declares the two halves of a model-view-presenter pair for buying a percentage of a horse. The
 * Presenter is bound to this View through BaseMvpPresenter<View> and takes user input: the chosen
 * percent, checkbox states, sign-in and sign-up taps, and a card index. The View exposes setters,
 * show/hide pairs and screen launches for the Presenter to call.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.buy.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object BuyHorseContract {

    interface View : BaseMvpView{

        fun updateBroodmareInfoPercentView(percent: String?)

        fun onUserDataUpdated()

        fun onTitleChanged(title: String)

        fun setHorseName(name: String?)

        fun setHorsePrice(price: String?)

        fun loadHorseProfileImage(logo: String?)

        fun setTotalValue(price: String?)

        fun showNoBuyingView()

        fun hideNoBuyingView()

        fun hideContentLayout()

        fun showContentLayout()

        fun hidePriceCalculationsLayout()

        fun showPriceCalculationsLayout()

        /**
         * Takes the credit ceiling as a Double, while setCreditEditTextValue below takes a whole
         * Int, so a caller moving a computed credit into the field must convert it first.
         */
        fun updateMaxValCredit(calcCredit: Double)

        fun setCreditEditTextValue(value:Int)

        /**
         * Receives the percent already formatted as text, whereas disablePurchase takes the raw
         * Double maximum; showLimitPercent follows the same formatted-string pattern.
         */
        fun changeTextOfDisabledPurchase(formattedPercentString: String, name: String?)

        fun hideSignedOutLayout()

        fun showSignedOutLayout()

        fun hideSignInLayout()

        fun showSignInLayout()

        fun hideSignUpLayout()

        fun showSignUpLayout()

        fun hideSignedInLayout()

        fun showSignedInLayout()

        fun updateDonationViewTextStat(checked: Boolean, fee: String?)

        fun setChosenPercent(percent: String?)

        fun setChosenPercentPrice(price: String?)

        fun setAdminFeeValue(adminFeeValue: String?)

        fun setAdminFeeFreeValue()

        /**
         * Percent choices arrive as strings here but as Int values in
         * setupPercentForAvailableBroodmare, so the two spinners are fed by different list types.
         */
        fun setupPercentSpinner(list: ArrayList<String>)

        fun disablePurchase(maxPercent: Double)

        fun showSoldView()

        fun hideSoldView()

        fun showUserOwnPercentageLayout()

        fun hideUserOwnPercentageLayout()

        fun setUserOwnPercentageValue(value: String?, horseName: String?)

        fun loadMyCardsFragment()

        fun showUpdatingCardsView()

        fun hideUpdatingCardsView()

        fun setupCardsSpinner(cardsTitlesArray: Array<String>)

        fun hideCardSelectionLayout()

        fun showCardSelectionLayout()

        fun setupCreditView(credit: Double)

        fun showSuccessView()

        fun loadSignIn()

        fun loadSignUp()

        fun hideProgress()

        fun showProgress()

        fun price(currencyText: String?)

        /**
         * One Boolean both enables and disables the action button, unlike the paired show/hide
         * methods around it.
         */
        fun controlActionButtonState(state:Boolean)

        fun showYearlingInfoView()
        fun hideYearlingInfoView()

        fun setupPercentForAvailableBroodmare(percents: ArrayList<Int>)

        fun hideLimitPercent()
        fun showLimitPercent(formattedPercentString: String, maxPercent: String)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun setUser(user: User?)

        fun getHorseDetails()

        fun onPurchaseButtonClicked()

        fun setPercentOfHorseToBuy(percent: String?)

        fun setTermsChecked(checked: Boolean)

        fun setCardEndingHolder(holder: String)

        fun setAgreementChecked(checked: Boolean)

        fun setDonationChecked(checked: Boolean)

        fun onSignUpButtonClicked()

        fun onSignInButtonClicked()

        fun getUserCards()

        fun onCardsSettingsButtonClicked()

        /**
         * Accepts a null Horse, so implementations have to handle the case where no horse is
         * passed.
         */
        fun init(horse: Horse?)

        fun setYearlingChecked(checked: Boolean)

        fun onCardSelected(index:Int)

        fun getPercentForActiveBroodmare()
    }

}
