/*
 * Drives a screen for buying a percentage share of a horse. It fills the view from a Horse, keeps
 * the buyer's choices (percent, card, checkboxes, donation, credit) in fields, and after each
 * change recomputes the amount to charge and whether the action button is enabled. init builds the
 * percent choices and picks layouts from the horse's available code. setPercentOfHorseToBuy and
 * setDonationChecked feed calculateTotalAmount, which passes the amount through calculateCredit
 * and stores mTotalAmount. Card titles need setCardEndingHolder called before getUserCards, and
 * onCardSelected indexes the ids getUserCards stored; purchaseHorse later sends generateMap built
 * from this same state.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.buy.presenter

import android.os.Handler

import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getPercentText
import wv.wasabistables.com.wasabistables.common.extensions.getPercentageChar
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.contract.BuyHorseContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * All view calls go through mView?., so while no view is set they do nothing, but the fields still
 * change.
 */
class BuyHorsePresenter : BaseMvpPresenterImpl<BuyHorseContract.View>(),
        BuyHorseContract.Presenter {

    /**
     * Set by init and replaced by getHorseDetails; the price, percent and fee logic all read from
     * it.
     */
    var mHorse: Horse? = null
    /**
     * Credit the buyer asks to apply. It is public and set from outside, checked against mUser's
     * credit in calculateCredit, and sent as creditToUse when non-null.
     */
    var mCredit: Double? = null

    private var mPercentToBuy: String? = null
    /**
     * Matches mCardsTitles index by index. It is assigned only in getUserCards and
     * onCardsDataLoaded, so onCardSelected needs one of them to have run first.
     */
    private lateinit var mCardsIds: Array<String?>
    private lateinit var mCardsTitles: Array<String>
    private var mSelectedCardId: String? = null
    private var isTermsChecked = false
    private var isAgreementChecked = false
    /**
     * Format string with one placeholder for a card's last four digits; lateinit, so
     * setCardEndingHolder must run before cards load.
     */
    private lateinit var mCardEndingHolder: String
    /**
     * Int flag sent as isFirstHorse and compared with 0 for the admin fee and the total.
     */
    private var isFirstHorse = 0
    private var mUser: User? = null
    private var isDonation = true
    /**
     * Amount to charge. It starts at 1.0, and calculateTotalAmount replaces it with 1.0 whenever
     * the credited amount is under 1, which suits the >= 1 check in isValidInput.
     */
    private var mTotalAmount = 1.0
    private var isYearling = false
    /**
     * Character class matching anything that is not a digit or '+'; replaceAll removes those, so
     * "10%" becomes "10".
     */
    private val pattern: Pattern = Pattern.compile("[^\\d+]")

    /**
     * Loads percent choices for availability 8. A network error, an unsuccessful response, or a
     * null or empty list all fall back to 1 and 10. doOnError does the fallback on errors, and
     * GeneralErrorHandler also receives the error afterwards.
     */
    override fun getPercentForActiveBroodmare() {
        mView?.showProgress()
        BaseApiManager.purchasePercent(mHorse?.id.toString()).doOnError {
            mView?.hideProgress()
            val percents = getDefaultValsForBroodmarePercent()
            mView?.setupPercentForAvailableBroodmare(percents)
        }.subscribe(
                { response ->
                    mView?.hideProgress()
                    if (response.success) {
                        if (response.percents != null) {
                            if (response.percents!!.isNotEmpty())
                                mView?.setupPercentForAvailableBroodmare(response.percents!!)
                            else {
                                val percents: ArrayList<Int> = getDefaultValsForBroodmarePercent()
                                mView?.setupPercentForAvailableBroodmare(percents)
                            }
                        } else {
                            val percents: ArrayList<Int> = getDefaultValsForBroodmarePercent()
                            mView?.setupPercentForAvailableBroodmare(percents)
                        }
                    } else {
                        val percents: ArrayList<Int> = getDefaultValsForBroodmarePercent()
                        mView?.setupPercentForAvailableBroodmare(percents)
                    }

                },
                GeneralErrorHandler(mView, false)
        )
    }

    /**
     * Fallback percent choices used whenever the server provides none.
     */
    private fun getDefaultValsForBroodmarePercent(): ArrayList<Int> {
        val percents = arrayListOf<Int>()
        percents.add(1)
        percents.add(10)
        return percents
    }

    /**
     * Updates the button state first. With a token it clears the card arrays and the selection, so
     * the button stays off until a new card is chosen. Without a token nothing loads, and
     * mCardsIds keeps its earlier value or stays unassigned.
     */
    override fun getUserCards() {
        mView?.controlActionButtonState(isValidInput())

        if (!getUserToken().isNullOrEmpty()) {
            mView?.showUpdatingCardsView()
            mCardsIds = arrayOfNulls<String>(0)
            mCardsTitles = arrayOf()
            mSelectedCardId = null

            mView?.controlActionButtonState(isValidInput())

            // On a failed request, doOnError hides the loader and shows the error text, and
            // GeneralErrorHandler also gets it.
            BaseApiManager.userCards().doOnError { t ->
                mView?.hideUpdatingCardsView()
                mView?.showMessage(t.toString())
                mView?.controlActionButtonState(isValidInput())
            }.subscribe(
                    { response ->
                        if (response.success) {
                            mView?.hideUpdatingCardsView()
                            // A success with null cards leaves both arrays empty, so no card can
                            // be selected.
                            if (response.cards != null)
                                onCardsDataLoaded(response.cards!!)
                        } else {
                            mView?.hideUpdatingCardsView()
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                        mView?.controlActionButtonState(isValidInput())
                    },
                    GeneralErrorHandler(mView, false)
            )
        }
    }

    override fun setCardEndingHolder(holder: String) {
        mCardEndingHolder = holder
    }

    /**
     * Sorts the response list in place so cards with isDefault true come first; the sort is stable
     * and a null isDefault sorts last. Ids and titles are then filled at the same index, which
     * lets onCardSelected map a title position to its id.
     */
    private fun onCardsDataLoaded(cards: ArrayList<CreditCard>) {
        // Default card first
        if (cards.size > 1) {
            cards.sortByDescending { it?.isDefault }
        }
        mCardsIds = arrayOfNulls(cards.size)
        for (i in cards.indices) {
            mCardsIds[i] = cards[i]?.id
        }
        // Throws an uninitialized-property error if setCardEndingHolder was never called. For
        // example, holder "Card ending %s" with last4 "4242" gives "Card ending 4242".
        mCardsTitles = Array<String>(cards.size) { i -> String.format(mCardEndingHolder, cards[i]?.last4) }
        mView?.setupCardsSpinner(mCardsTitles)
    }

    /**
     * Refetches the horse by id and reruns init, which redraws every view; a success without a
     * horse only hides the progress.
     */
    override fun getHorseDetails() {
        mView?.showProgress()
        BaseApiManager.horseDetails(mHorse?.id.toString()).doOnError { t ->
            mView?.hideProgress()
            mView?.showMessage(t.toString())
        }.subscribe(
                { response ->
                    if (response.success) {
                        if (response.horse != null) {
                            mHorse = response.horse
                            init(mHorse!!)
                        }
                        mView?.hideProgress()
                    } else {
                        mView?.hideProgress()
                        mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    }
                },
                GeneralErrorHandler(mView, false)
        )
    }

    /**
     * Runs only with a token. On failure the first error code decides: ExpiredAuthToken or
     * BadAuthToken sends the user to login, and anything else shows the errors.
     */
    fun updateUserData() {
        if (!getUserToken().isNullOrEmpty()) {
            BaseApiManager.userDetails().doOnError { t ->
                mView?.showMessage(t.toString())
            }.subscribe(
                    { response ->
                        when {
                            response.success -> {
                                // mUser is set even when the response user is null, but only a
                                // non-null user is saved.
                                mUser = response.user
                                if (response.user != null)
                                    saveUser(response.user!!)
                                mView?.onUserDataUpdated()
                            }
                            response.errors[0] == "ExpiredAuthToken" || response.errors[0] == "BadAuthToken" -> {
                                mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                            }
                            else -> {
                                mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                            }
                        }
                    },
                    GeneralErrorHandler(mView, false)
            )
        }
    }

    /**
     * Rereads the cached user, then draws the horse. The !! on max_percent means the horse must
     * have max_percent set. Each percent string has a decimal and a trailing "%", e.g. "1.0%",
     * which setPercentOfHorseToBuy strips back to "1.0".
     */
    override fun init(horse: Horse?) {
        mHorse = horse
        mUser = getUser()

        if (mHorse != null) {
            mView?.loadHorseProfileImage(mHorse!!.getLogoMediumImageResource())
            mView?.setHorseName(mHorse!!.name)
            setAdminFee()

            val percents = arrayListOf<String>()
            if (mHorse!!.ownershipStepIsHalfOfPercent) {
                // Half steps list 0.5% up to max_percent. max_percent is doubled before truncating,
                // so 2.5 gives 0.5% to 2.5% in five entries.
                for (i in 0 until ((mHorse!!.max_percent!! * 2).toInt() + 1)) {
                    if (i > 0) {
                        percents.add("${(i / 2.toDouble())}%")
                    }
                }
            } else {
                // Whole steps from 1.0% up to the truncated max_percent, e.g. 3.7 gives 1.0%, 2.0%
                // and 3.0%.
                for (i in 1 until (mHorse!!.max_percent!!.toInt() + 1)) {
                    percents.add("${i.toDouble()}%")
                }
            }
            // Availability 8 loads its percent choices from the server
            if (mHorse!!.available != 8) {
                mView?.setupPercentSpinner(percents)
            } else {
                // The local list is dropped, and the spinner is filled later through
                // setupPercentForAvailableBroodmare.
                percents.clear()
                getPercentForActiveBroodmare()
            }
            mView?.setHorsePrice(getCurrencyText(mHorse!!.price, '$'))

            // Codes 1, 11, 13 and 8 can be bought, 2 is sold out, and every other code gets the
            // not-available layout.
            when (mHorse!!.available) {
                1, 11, 13, 8 -> {
                    setupViewsForAvailableHorse()
                }
                2 -> {
                    setupViewsForSoldOutHorse()
                }
                else -> {
                    setupViewsForNotAvailableHorse()
                }
            }

            // When the user already owns a share, it is shown. Owning max_percent or more disables
            // buying, and availability 8 replaces the disabled text whenever any share is owned.
            if (mHorse!!.memberPercentage > 0) {
                setAdminFee()
                mView?.setUserOwnPercentageValue(getPercentText(mHorse!!.memberPercentage, '$'), mHorse!!.name)
                if (mHorse!!.memberPercentage >= mHorse!!.max_percent!!) {
                    mView?.disablePurchase(mHorse!!.max_percent!!)
                    if (mHorse!!.available == 8)
                        mView?.changeTextOfDisabledPurchase(getPercentText(mHorse!!.memberPercentage, '$'), mHorse!!.name)
                }
                if (mHorse!!.available == 8) {
                    mView?.changeTextOfDisabledPurchase(getPercentText(mHorse!!.memberPercentage, '$'), mHorse!!.name)
                }
            }

            // The credit view appears only when the cached user has a credit value.
            if (mUser?.credit != null) {
                mView?.setupCreditView(mUser?.credit!!)
            }
            mView?.price(getCurrencyText(mHorse?.price, '$'))
        }
    }

    /**
     * index is a position in mCardsTitles. This throws if mCardsIds is unassigned or the index is
     * out of range.
     */
    override fun onCardSelected(index: Int) {
        mSelectedCardId = mCardsIds[index]
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * Gates the action button: it needs a card id, terms and agreement checked, a non-empty
     * percent and mTotalAmount of at least 1. The donation flag plays no part.
     */
    private fun isValidInput(): Boolean {
        // Availability 11 additionally requires the yearling confirmation
        if (mHorse?.available == 11) {
            if (!mSelectedCardId.isNullOrEmpty() && isYearling && isTermsChecked && isAgreementChecked) {
                if (!mPercentToBuy.isNullOrEmpty() && mTotalAmount >= 1) {
                    return true
                }
            } else {
                return false
            }
        } else {
            if (!mSelectedCardId.isNullOrEmpty() && isTermsChecked && isAgreementChecked) {
                // True only when the percent is set and mTotalAmount is at least 1.
                return !(mPercentToBuy.isNullOrEmpty() || !(mTotalAmount >= 1))
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Yearling info shows only for availability 11, the same case in which isValidInput needs
     * isYearling.
     */
    private fun setupViewsForAvailableHorse() {
        mView?.hideNoBuyingView()
        mView?.hideSoldView()
        mView?.showContentLayout()
        setupUserViews()
        if (mHorse?.available != 11) {
            mView?.hideYearlingInfoView()
        } else {
            mView?.showYearlingInfoView()
        }
    }

    /**
     * Sold-out horses still show the content and the signed-in or signed-out layout, plus the sold
     * view.
     */
    private fun setupViewsForSoldOutHorse() {
        mView?.hideNoBuyingView()
        mView?.showContentLayout()
        setupUserViews()
        mView?.showSoldView()
    }

    /**
     * Not-available horses hide the content, so the user layouts are not touched here.
     */
    private fun setupViewsForNotAvailableHorse() {
        mView?.hideContentLayout()
        mView?.hideSoldView()
        mView?.showNoBuyingView()
    }

    /**
     * A null or empty token counts as signed out.
     */
    private fun setupUserViews() {
        if (getUserToken().isNullOrEmpty()) {
            mView?.hideSignedInLayout()
            mView?.showSignedOutLayout()
            mView?.showSignUpLayout()
        } else {
            mView?.hideSignedOutLayout()
            mView?.showSignedInLayout()
        }
    }

    override fun setTermsChecked(isChecked: Boolean) {
        isTermsChecked = isChecked
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * The total is recomputed after the button check, so that check reads the previous
     * mTotalAmount. The view text gets the horse's donation fee.
     */
    override fun setDonationChecked(isChecked: Boolean) {
        isDonation = isChecked
        mView?.controlActionButtonState(isValidInput())
        mView?.updateDonationViewTextStat(isChecked, getCurrencyText(mHorse?.donationFee(), '$'))
        calculateTotalAmount()
    }

    override fun setYearlingChecked(isChecked: Boolean) {
        isYearling = isChecked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setAgreementChecked(isChecked: Boolean) {
        isAgreementChecked = isChecked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun onSignInButtonClicked() {
        mView?.loadSignIn()
    }

    override fun onSignUpButtonClicked() {
        mView?.loadSignUp()
    }

    override fun onPurchaseButtonClicked() {
        purchaseHorse()
    }

    override fun onCardsSettingsButtonClicked() {
        mView?.loadMyCardsFragment()
    }

    /**
     * value is the chosen spinner text. Any exception, such as a non-numeric percent or a null hit
     * by !!, is caught and ignored, and the rest of that call is skipped.
     */
    override fun setPercentOfHorseToBuy(value: String?) {
        try {
            // Availability 8 prices with the full clubMemberPrice, e.g. 500 and "10%" give "10"
            // and 5000.
            if (mHorse?.available == 8){
                mPercentToBuy = pattern.matcher(value).replaceAll("")
                mView?.hideLimitPercent()
                mView?.setChosenPercent(mPercentToBuy.toString()+getPercentageChar())
                mView?.showPriceCalculationsLayout()

                if (!mPercentToBuy.isNullOrEmpty()) {
                    if (mHorse?.clubMemberPrice != null) {
                        val sellPrice = (mHorse!!.clubMemberPrice!! * (mPercentToBuy!!.toDouble()))
                        mView?.setChosenPercentPrice(getCurrencyText(sellPrice, '$'))
                        mView?.price(getCurrencyText(mHorse?.price, '$'))
                        mView?.updateBroodmareInfoPercentView("You selected $value")
                    }
                }
                mView?.showCardSelectionLayout()
                calculateTotalAmount()
                mView?.controlActionButtonState(isValidInput())
            }
            else
            if (!value.isNullOrEmpty()) {
                // removeSuffix drops only a trailing percent char, so "2.0%" becomes "2.0".
                mPercentToBuy = value?.removeSuffix(getPercentageChar())
                if (mHorse?.memberPercentage != null)
                    // Over the limit: for example max 5.0, owned 3.0 and "4.0%" give 7.0 > 5.0, so
                    // the view shows 2.0% left of 5.0%. The price still shows, the button is
                    // forced off, and return skips the normal path.
                    if (mPercentToBuy!!.toDouble() + mHorse!!.memberPercentage > mHorse!!.max_percent!!) {
                        val percentLeft = "${mHorse!!.max_percent!! - mHorse!!.memberPercentage}%"
                        mView?.showLimitPercent(percentLeft, "${mHorse?.max_percent}%")
                        if (!mPercentToBuy.isNullOrEmpty()) {
                            if (mHorse?.clubMemberPrice != null) {
                                // Price without the first-horse membership fee, e.g. (500 - 100) *
                                // 2.0 = 800.
                                val totalPrice = (mHorse!!.clubMemberPrice!! -  mHorse!!.getMembershipPriceFirstHorse()!!) * (mPercentToBuy!!.toDouble())
                                mView?.setChosenPercentPrice(getCurrencyText(totalPrice, '$'))
                            }
                        }
                        mView?.price(getCurrencyText(mHorse?.price, '$'))
                        mView?.setChosenPercent(value)
                        mView?.showPriceCalculationsLayout()
                        mView?.showCardSelectionLayout()
                        calculateTotalAmount()
                        mView?.controlActionButtonState(false)
                        return
                    }
                // Within the limit, or with no memberPercentage, the same price is shown and the
                // button follows isValidInput.
                mView?.hideLimitPercent()
                if (!mPercentToBuy.isNullOrEmpty()) {
                    if (mHorse?.clubMemberPrice != null) {
                        val totalPrice = (mHorse!!.clubMemberPrice!! -  mHorse!!.getMembershipPriceFirstHorse()!!) * (mPercentToBuy!!.toDouble())
                        mView?.setChosenPercentPrice(getCurrencyText(totalPrice, '$'))
                    }
                }
                mView?.setChosenPercent(value)
                mView?.showPriceCalculationsLayout()
                mView?.showCardSelectionLayout()
                calculateTotalAmount()
                mView?.controlActionButtonState(isValidInput())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null user is ignored. Otherwise the user is kept and the horse is refetched, and the init
     * that follows sets mUser again from the cached user.
     */
    override fun setUser(user: User?) {
        if (user != null) {
            mUser = user
            getHorseDetails()
        }
    }

    /**
     * Needs a token, or nothing happens. Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the main thread. The map is built only when the
     * delayed block runs 1200 ms later, so changes made during the wait are sent.
     */
    private fun purchaseHorse() {
        if (!getUserToken().isNullOrEmpty()) {
            mView?.showProgress()

            Handler().postDelayed({

                mView?.hideProgress()
                mView?.showProgress()
                BaseApiManager.purchaseHorse(generateMap()).doOnError { t ->
                    mView?.hideProgress()
                    mView?.showMessage(t.toString())
                }.subscribe(
                        { response ->
                            if (response.success) {
                                mView?.hideProgress()
                                // A successful purchase retitles the screen with the horse's name
                                // when it is known.
                                if (mHorse != null && mHorse!!.name != null) {
                                    mView?.onTitleChanged(mHorse!!.name!!)
                                }
                                mView?.showSuccessView()
                            } else {
                                mView?.hideProgress()
                                mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                            }
                        },
                        GeneralErrorHandler(mView, false)
                )
            }, 1200)
        }

    }

    /**
     * Builds text/plain multipart parts from the current state. horseId, cardId, percent and
     * creditToUse are left out when missing, and includeDonation is present only as "true".
     * isFirstHorse and totalAmount are always sent, e.g. "0" and "925.0".
     */
    fun generateMap(): Map<String, RequestBody> {
        val map: HashMap<String, RequestBody> = hashMapOf()

        if (mHorse?.id != null)
            map["horseId"] = RequestBody.create(MediaType.parse("text/plain"), mHorse?.id.toString())

        if (!mSelectedCardId.isNullOrEmpty())
            map["cardId"] = RequestBody.create(MediaType.parse("text/plain"), mSelectedCardId)

        if (!mPercentToBuy.isNullOrEmpty())
            map["percent"] = RequestBody.create(MediaType.parse("text/plain"), mPercentToBuy)

        val boolFirstHorse = isFirstHorse.toString()
        map["isFirstHorse"] = RequestBody.create(MediaType.parse("text/plain"), boolFirstHorse)

        if (mCredit != null)
            map["creditToUse"] = RequestBody.create(MediaType.parse("text/plain"), mCredit.toString())

        if (isDonation)
            map["includeDonation"] = RequestBody.create(MediaType.parse("text/plain"), "true")

        map["totalAmount"] = RequestBody.create(MediaType.parse("text/plain"), mTotalAmount.toString())

        return map
    }

    /**
     * Shows the first-horse fee when memberPercentage is 0.0, or when it is null and isFirstHorse
     * is 0; every other case shows the fee as free.
     */
    private fun setAdminFee() {
        if ((isFirstHorse == 0 && mHorse?.memberPercentage == null) || mHorse?.memberPercentage == 0.0) {
            mView?.setAdminFeeValue(getCurrencyText(mHorse?.getMembershipPriceFirstHorse(), '$'))
        } else {
            mView?.setAdminFeeFreeValue()
        }
    }

    /**
     * Recomputes and shows mTotalAmount, and does nothing until mHorse, clubMemberPrice and
     * mPercentToBuy are all set. Exceptions, including a null user credit reached in
     * calculateCredit, are caught before the assignment, so mTotalAmount keeps its old value.
     */
    fun calculateTotalAmount() {
        try {
            if (mHorse?.available == 8){
                if (mHorse != null && mHorse!!.clubMemberPrice != null && mPercentToBuy != null){
                    // Availability 8 deducts no fee, e.g. 500 * 10 = 5000 before credit.
                    val totalAmount = (mHorse!!.clubMemberPrice!! * mPercentToBuy!!.toDouble())
                    val calculatedCredit = calculateCredit(totalAmount)

                    // If under 1 remains after credit, the charge is 1.0 and the donation is not
                    // added; otherwise the donation fee is added when isDonation is set.
                    mTotalAmount = if (calculatedCredit < 1) {
                        1.0
                    } else {
                        if (isDonation) {
                            calculatedCredit + mHorse!!.donationFee()
                        } else {
                            calculatedCredit
                        }
                    }
                    mView?.setTotalValue(getCurrencyText(mTotalAmount, '$'))
                }
            }
            else
            if (mHorse != null && mHorse!!.clubMemberPrice != null && mPercentToBuy != null) {
                // For example, clubMemberPrice 500, fee 100 and percent 2.0 give (500 - 100) * 2.0
                // = 800; with memberPercentage 0.0 the fee is added back, making 900.
                var totalAmount = (mHorse!!.clubMemberPrice!! - mHorse!!.getMembershipPriceFirstHorse()!!) * mPercentToBuy!!.toDouble()

                // Add the admin fee back when it applies
                if ((isFirstHorse == 0 && mHorse?.memberPercentage == 0.0) || mHorse?.memberPercentage == null) {
                    totalAmount += mHorse!!.getMembershipPriceFirstHorse()!!
                }

                // Continuing the example with no credit, 900 stays 900, and with isDonation and a
                // donation fee of 25, mTotalAmount becomes 925.
                val calculatedCredit = calculateCredit(totalAmount)

                mTotalAmount = if (calculatedCredit < 1) {
                    1.0
                } else {
                    if (isDonation) {
                        calculatedCredit + mHorse!!.donationFee()
                    } else {
                        calculatedCredit
                    }
                }
                mView?.setTotalValue(getCurrencyText(mTotalAmount, '$'))
            }
        } catch (e: Exception) {
        }
    }

    // Subtracts the credit to use from the amount, keeping at least 1 to pay, and updates the credit field
    private fun calculateCredit(amount: Double): Double {
        var totalAmount = amount
        // Branch where the requested credit fits within the user's credit. mUser and its credit
        // must be non-null here, or !! throws.
        if (mCredit != null && mCredit!! <= mUser?.credit!!) {
            // Credit covers the amount: toSubtract works out to amount - 1, and only the part
            // above its whole value is left to pay. For example, amount 10.5 and credit 20 give
            // toSubtract 9.5, whole 9, result 1.5 and field 9; amount 10 gives result 1 and field
            // 9.
            if (totalAmount <= mCredit!!) {
                val balance = mCredit!! - totalAmount
                var toSubtract = mCredit!! - balance - 1
                val wholeToSubtract = toSubtract.toInt()
                totalAmount -= wholeToSubtract
                if (totalAmount > 1 && totalAmount < 2) {
                    // Leaves toSubtract at its whole part, e.g. 9.5 becomes 9, which is the value
                    // written to the credit field.
                    toSubtract -= toSubtract - wholeToSubtract
                    totalAmount += toSubtract - wholeToSubtract
                }
                mView?.setCreditEditTextValue(toSubtract.toInt())
            } else {
                // Branch where the amount exceeds the credit and has a fraction.
                if (totalAmount - totalAmount.toInt() > 0) {
                    // Between 1 and 2, toSubtract = amount - 1 is under 1, so its whole part is 0:
                    // nothing is taken, the field shows 0, and e.g. 1.5 stays 1.5.
                    if (totalAmount > 1 && totalAmount < 2) {

                        val balance = mCredit!! - totalAmount
                        var toSubtract = mCredit!! - balance - 1
                        val wholeToSubtract = toSubtract.toInt()
                        totalAmount -= wholeToSubtract
                        if (totalAmount > 1 && totalAmount < 2) {
                            toSubtract -= toSubtract - wholeToSubtract
                            totalAmount += toSubtract - wholeToSubtract
                        }
                        mView?.setCreditEditTextValue(toSubtract.toInt())
                    } else {
                        // Otherwise the full credit is taken. If under 1 would remain, one unit is
                        // given back: amount 20.5 and credit 20 leave 0.5, so the field shows 19
                        // and 1.5 is returned.
                        totalAmount -= mCredit!!
                        if (totalAmount < 1) {
                            mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                            totalAmount++
                        }
                    }
                } else {
                    // Whole amount: for example, 50 with credit 20 returns 30, and the field is
                    // set only when under 1 remains.
                    totalAmount -= mCredit!!
                    if (totalAmount < 1) {
                        mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                        totalAmount++
                    }
                }
            }

        } else if (mCredit != null) {
            // Requested credit is above the user's credit. If the user's credit exceeds the
            // amount, the amount - 1 rule applies: amount 20, user credit 30 and request 50 give
            // field 19 and return 1.
            if (mUser!!.credit!! > totalAmount) {
                if (mCredit!! >= mUser?.credit!!) {
                    val balance = mCredit!! - totalAmount
                    var toSubtract = mCredit!! - balance - 1
                    val wholeToSubtract = toSubtract.toInt()
                    totalAmount -= wholeToSubtract
                    if (totalAmount > 1 && totalAmount < 2) {
                        toSubtract -= toSubtract - wholeToSubtract
                        totalAmount += toSubtract - wholeToSubtract
                    }
                    mView?.setCreditEditTextValue(toSubtract.toInt())
                    return totalAmount
                }
            }
            // Otherwise all of the user's credit is taken and shown, e.g. amount 100 with user
            // credit 30 returns 70. The result can drop below 1, which calculateTotalAmount raises
            // to 1.0.
            totalAmount -= mUser?.credit!!
            mView?.setCreditEditTextValue(mUser?.credit!!.toInt())

        }
        // With mCredit null, the amount comes back unchanged.
        return totalAmount
    }

}
