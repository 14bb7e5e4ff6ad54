/*
 * Declares the two sides of the buy-group-shares screen. View only displays state and opens other
 * screens, while Presenter takes the user's input and drives the View. Presenter extends
 * BaseMvpPresenter typed with this View, so any implementation works against exactly these display
 * methods. Neither interface holds logic; the implementing classes decide which show and hide
 * pairs are called together and in what order.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.buygroup

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Groups the view and presenter of the buy-group-shares screen, the group twin of
 * BuyHorseContract.
 */
object BuyGroupContract {

    /**
     * Every display change the presenter makes goes through these methods, most of them as show
     * and hide pairs for one part of the layout.
     */
    interface View : BaseMvpView {

        fun updateMaxValCredit(calcCredit: Double)

        fun showYearlingInfoView()
        fun hideYearlingInfoView()

        fun updateDonationViewTextStat(checked: Boolean, fee: String?)

        fun onUserDataUpdated()

        /**
         * Takes an Int, so the credit field is given a whole number even though credit is handled
         * as a Double elsewhere in this contract.
         */
        fun setCreditEditTextValue(value: Int)

        fun setupCreditView(credit: Double)

        /**
         * The list's element type allows null entries.
         */
        fun setupPercentForAvailableBroodmare(percents: ArrayList<Int?>)

        fun changeTextOfDisabledPurchase(formattedPercentString: String, name: String?)

        fun updateBroodmareInfoPercentView(percent: String?)

        fun price(currencyText: String?)

        fun hideLimitPercent()

        /**
         * Shows how many shares are still allowed ([formattedPercentString]) out of [maxShare].
         */
        fun showSharesLimitPercent(formattedPercentString: String, maxShare: String)

        fun disablePurchase(maxShare: Int?)

        fun setAdminFeeFreeValue()
        fun setAdminFeeValue(adminFeeValue: String?)

        fun onTitleChanged(title: String)

        fun showProgress()
        fun hideProgress()

        fun showSuccessView()

        fun showSoldView()
        fun hideSoldView()

        fun showNoBuyingView()
        fun hideNoBuyingView()

        fun showContentLayout()
        fun hideContentLayout()

        fun showSignedInLayout()
        fun hideSignedInLayout()

        fun showSignedOutLayout()
        fun hideSignedOutLayout()

        fun showSignInLayout()
        fun hideSignInLayout()

        fun showSignUpLayout()
        fun hideSignUpLayout()

        fun setGroupPrice(price: String?)

        fun setGroupName(name: String?)

        fun showPriceCalculationsLayout()
        fun hidePriceCalculationsLayout()

        fun showUserOwnPercentageLayout()
        fun hideUserOwnPercentageLayout()

        fun setUserOwnShares(value: String?, horseName: String?)

        fun showCardSelectionLayout()
        fun hideCardSelectionLayout()

        fun setChosenShare(percent: String?)

        fun setChosenSharePrice(price: String?)

        fun setTotalValue(price: String?)

        fun showUpdatingCardsView()
        fun hideUpdatingCardsView()

        fun controlActionButtonState(state: Boolean)

        fun setupCardsSpinner(cardsTitlesArray: Array<String>)

        /**
         * Share counts as strings, "1" up to the group's maximum.
         */
        fun setupPercentSpinner(list: ArrayList<String>)

        fun loadGroupProfileImage(logo: String?)

        fun loadSignIn()

        fun loadSignUp()

        fun loadMyCardsFragment()
    }

    /**
     * The screen's inputs arrive through the set and on methods: checkbox states, the chosen card,
     * the chosen share and the user.
     */
    interface Presenter : BaseMvpPresenter<View> {

        fun setDonationChecked(checked: Boolean)

        fun setTermsChecked(checked: Boolean)

        fun setYearlingChecked(checked: Boolean)

        fun setAgreementChecked(checked: Boolean)

        fun getUserCards()

        fun setCardEndingHolder(holder: String)

        fun getGroupDetails()

        /**
         * Receives the group whose shares this screen sells; the parameter allows null.
         */
        fun init(group: HorseGroup?)

        /**
         * Receives a position in the titles given to setupCardsSpinner.
         */
        fun onCardSelected(index: Int)

        fun onSignInButtonClicked()

        fun onSignUpButtonClicked()

        fun onPurchaseButtonClicked()

        fun onCardsSettingsButtonClicked()

        /**
         * Takes the chosen share as a nullable string, the same form as the entries
         * setupPercentSpinner lists.
         */
        fun setShareOfGroupToBuy(share: String?)

        fun setUser(user: User?)
    }
}
