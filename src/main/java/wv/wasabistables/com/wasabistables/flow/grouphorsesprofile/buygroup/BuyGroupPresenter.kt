/*
 * Drives the screen for buying shares in a horse group. It keeps the user's choices (card, share
 * count, the three checkboxes, donation, credit to apply) in fields and recomputes the total after
 * each change. It also recomputes the action-button state after each change through isValidInput.
 * Group data arrives through init, or through setUser → getGroupDetails → init. Cards come from
 * getUserCards → onCardsDataLoaded, which needs setCardEndingHolder to have been called first, and
 * onCardSelected needs getUserCards to have filled the id array. A purchase runs
 * onPurchaseButtonClicked → purchaseGroup → generateMap, with two timed delays before the request.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.buygroup

import android.os.Handler
import java.util.regex.Pattern
import okhttp3.MediaType
import okhttp3.RequestBody
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.percentageChar
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.user
import wv.wasabistables.com.wasabistables.common.extensions.userToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class BuyGroupPresenter : BaseMvpPresenterImpl<BuyGroupContract.View>(), BuyGroupContract.Presenter {
    var mGroup: HorseGroup? = null
    /**
     * Credit the user asks to apply, in currency units; calculateCredit weighs it against the
     * user's stored credit, and generateMap sends it multiplied by 100.
     */
    var mCredit: Double? = null
    private var mShareCountToBuy: String? = null

    private var mSelectedCardId: String? = null
    private var isYearling = false
    private var isFirstHorse = 0
    private var isTermsChecked = false
    private var isAgreementChecked = false
    /**
     * Parallel to mCardsTitles: spinner position i maps to card id mCardsIds[i].
     */
    private lateinit var mCardsIds: Array<String?>
    private lateinit var mCardsTitles: Array<String>
    /**
     * Format pattern with one placeholder for a card's last four digits; lateinit, so
     * onCardsDataLoaded throws if it was never set.
     */
    private lateinit var mCardEndingHolder: String
    private var mUser: User? = null
    private var isDonation = true
    /**
     * Starts at 1.00, and calculateTotalAmount never lets it fall below 1; isValidInput also
     * requires at least 1.
     */
    private var mTotalAmount = 1.00
    private val pattern: Pattern = Pattern.compile("[^\\d+]")

    /**
     * The button state is computed before calculateTotalAmount runs, so it is checked against the
     * previous total.
     */
    override fun setDonationChecked(checked: Boolean) {
        isDonation = checked
        mView?.controlActionButtonState(isValidInput())
        mView?.updateDonationViewTextStat(checked, getCurrencyText(mGroup?.donationFee(), '$'))
        calculateTotalAmount()
    }

    /**
     * Clears the card arrays and the selection before the request, so an id from an earlier load
     * cannot stay selected while the new list loads. Signed-out users get only the first button
     * update.
     */
    override fun getUserCards() {
        mView?.controlActionButtonState(isValidInput())
        if (userToken.isNullOrEmpty()) return
        mView?.showUpdatingCardsView()
        mCardsIds = arrayOf()
        mCardsTitles = arrayOf()
        mSelectedCardId = null
        mView?.controlActionButtonState(isValidInput())
        BaseApiManager.userCards()
                .doOnError { error ->
                    mView?.hideUpdatingCardsView()
                    mView?.showMessage(error.toString())
                    mView?.controlActionButtonState(isValidInput())
                }.subscribe({ response ->
                    if (response.success) {
                        mView?.hideUpdatingCardsView()
                        // A successful response with null cards leaves both arrays empty.
                        response.cards?.let { onCardsDataLoaded(it) }
                    } else {
                        mView?.hideUpdatingCardsView()
                        mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    }
                    mView?.controlActionButtonState(isValidInput())
                }, GeneralErrorHandler(mView, false))
    }


    override fun setCardEndingHolder(holder: String) {
        mCardEndingHolder = holder
    }

    /**
     * sortByDescending sorts the caller's list in place; with a nullable Boolean key, true sorts
     * first, then false, then null.
     */
    private fun onCardsDataLoaded(cards: ArrayList<CreditCard>) {
        // default card first
        if (cards.size > 1) cards.sortByDescending { it?.isDefault }
        mCardsIds = Array(cards.size) { cards[it]?.id }
        // Each title is String.format(holder, last4), so a holder with one %s and last4 "4242"
        // yields a title ending in 4242.
        mCardsTitles = Array(cards.size) { String.format(mCardEndingHolder, cards[it]?.last4) }
        mView?.setupCardsSpinner(mCardsTitles)
    }

    /**
     * On success the returned group replaces mGroup and init redraws every group-dependent view.
     */
    override fun getGroupDetails() {
        mView?.showProgress()
        mGroup?.id
        BaseApiManager.groupDetails(mGroup?.id.toString())
                .doOnError { error ->
                    mView?.hideProgress()
                    mView?.showMessage(error.toString())
                }.subscribe({ response ->
                    if (response.success) {
                        response.group?.let {
                            mGroup = it
                            this.init(it)
                        }
                        mView?.hideProgress()
                    } else {
                        mView?.hideProgress()
                        mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    }
                }, GeneralErrorHandler(mView, false))
    }

    /**
     * Saves the returned user both in the presenter and through saveUser before telling the view.
     * Only the first error code decides between the login route and a plain error.
     */
    fun updateUserData() {
        if (userToken.isNullOrEmpty()) return
        BaseApiManager.userDetails()
                .doOnError { error ->
                    mView?.showMessage(error.toString())
                }.subscribe({ response ->
                    if (response.success) {
                        mUser = response.user
                        response.user?.let { saveUser(it) }
                        mView?.onUserDataUpdated()
                    } else {
                        if (response.errors[0] == "ExpiredAuthToken" || response.errors[0] == "BadAuthToken") {
                            mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                        } else {
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                    }
                }, GeneralErrorHandler(mView, false))
    }

    /**
     * Needs maxShare and memberShares to be non-null, because both are read with !!.
     */
    override fun init(group: HorseGroup?) {
        mGroup = group
        mUser = user
        if (mGroup != null) {
            mView?.loadGroupProfileImage(mGroup?.image)
            mView?.setGroupName(mGroup?.name)

            setAdminFee()

            val values: ArrayList<String> = ArrayList()
            // The spinner offers 1 to maxShare inclusive: with maxShare 3, max is 4 and the values
            // are "1", "2", "3".
            val max = mGroup!!.maxShare!! + 1

            for (i in 1 until max) {
                values.add(i.toString())
            }

            mView?.setupPercentSpinner(values)

            if (mGroup!!.isAvailable() == true) {
                setupViewsForAvailableHorse()
            }
            val userShare = mGroup!!.memberShares!!
            if (userShare > 0) {
                mView?.setUserOwnShares(userShare.toString(), mGroup?.name)
                // A member who already holds the maximum gets the purchase disabled, but the rest
                // of the setup still runs.
                if (userShare >= mGroup!!.maxShare!!) {
                    mView?.disablePurchase(mGroup!!.maxShare)
                }
            }
            if (mUser?.credit != null) {
                mView?.setupCreditView(mUser!!.credit!!)
            }
            mView?.price(getCurrencyText(mGroup?.costOfGroup(), '$'))
        }
    }

    override fun onCardSelected(index: Int) {
        // Throws if getUserCards has not initialised mCardsIds or if the index is outside the
        // loaded list.
        mSelectedCardId = mCardsIds[index]
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * The purchase is allowed only with a card, both checkboxes, a share count and a total of at
     * least 1.
     */
    private fun isValidInput(): Boolean {
        return !mSelectedCardId.isNullOrEmpty()
                && isTermsChecked
                && isAgreementChecked
                && (!mShareCountToBuy.isNullOrEmpty() && mTotalAmount >= 1)
    }

    private fun setupViewsForAvailableHorse() {
        mView?.hideNoBuyingView()
        mView?.hideSoldView()
        mView?.showContentLayout()
        setupUserViews()
        mView?.hideYearlingInfoView()
    }

    private fun setupUserViews() {
        if (userToken.isNullOrEmpty()) {
            mView?.hideSignedInLayout()
            mView?.showSignedOutLayout()
            mView?.showSignUpLayout()
        } else {
            mView?.hideSignedOutLayout()
            mView?.showSignedInLayout()
        }
    }

    override fun setTermsChecked(checked: Boolean) {
        isTermsChecked = checked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setYearlingChecked(checked: Boolean) {
        isYearling = checked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setAgreementChecked(checked: Boolean) {
        isAgreementChecked = checked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun onSignInButtonClicked() {
        mView?.loadSignIn()
    }

    override fun onSignUpButtonClicked() {
        mView?.loadSignUp()
    }

    /**
     * Purchase runs 1500 ms after the click, and purchaseGroup waits another 1200 ms, so the
     * request leaves about 2.7 s after the tap. Handler() posts to the calling thread's looper.
     */
    override fun onPurchaseButtonClicked() {

        Handler().postDelayed({
            purchaseGroup()

        }, 1500)
    }

    override fun onCardsSettingsButtonClicked() {
        mView?.loadMyCardsFragment()
    }

    /**
     * Parses the chosen count and checks it against what the member already holds. Over the limit,
     * it still shows prices and totals but forces the button off. Otherwise it hides the limit
     * notice and uses isValidInput. Exceptions are swallowed.
     */
    override fun setShareOfGroupToBuy(share: String?) {
        if (share.isNullOrEmpty()) return
        // Stored even when it exceeds the limit, so later recalculations use this count.
        mShareCountToBuy = share!!.removeSuffix(percentageChar)
        if (mGroup?.memberShares != null) {
            try {
                // Example: maxShare 5, memberShares 3, choosing 4 gives 7 > 5, so the notice shows
                // "2" remaining of "5". A count that fails to parse returns at the outer catch
                // before any view is updated.
                if (mShareCountToBuy!!.toDouble() + mGroup!!.memberShares!! > mGroup!!.maxShare!!) {
                    mView?.showSharesLimitPercent((mGroup!!.maxShare!! - mGroup!!.memberShares!!).toString(), mGroup!!.maxShare!!.toString())
                    try {
                        if (!mShareCountToBuy.isNullOrEmpty()) {
                            if (mGroup?.priceShare() != null) {

                                // Price of the chosen shares alone, before fees or credit: 2
                                // shares at 150.0 gives 300.0.
                                val sharePrice = (mShareCountToBuy!!.toDouble() * mGroup!!.priceShare()!!).toDouble()
                                mView?.setChosenSharePrice(getCurrencyText(sharePrice, '$'))
                            }
                        }

                        if (share == "1") {
                            // The label uses the raw spinner text, suffix included, while the
                            // price uses the stripped count.
                            mView?.setChosenShare("Price for $share share")
                        } else {
                            mView?.setChosenShare("Price for $share shares")
                        }

                        mView?.showPriceCalculationsLayout()
                        mView?.showCardSelectionLayout()
                        calculateTotalAmount()
                        mView?.controlActionButtonState(false)
                    } catch (e: Exception) {
                    }
                    return
                }
            }catch (e: Exception) {
                return
            }
        }
            // Reached when the count is within the limit, or when memberShares is null and no
            // limit check is done.
            try {
                mView?.hideLimitPercent()
                if (!mShareCountToBuy.isNullOrEmpty()) {
                    if (mGroup?.priceShare() != null) {

                        val sharePrice = (mShareCountToBuy!!.toDouble() * mGroup!!.priceShare()!!).toDouble()
                        mView?.setChosenSharePrice(getCurrencyText(sharePrice, '$'))
                    }
                }

                if (share == "1") {
                    mView?.setChosenShare("Price for $share share")
                } else {
                    mView?.setChosenShare("Price for $share shares")
                }

                mView?.showPriceCalculationsLayout()
                mView?.showCardSelectionLayout()
                calculateTotalAmount()
                mView?.controlActionButtonState(isValidInput())
            } catch (e: Exception) {
        }
    }

    /**
     * A null user is ignored; otherwise the group is reloaded from the server and redrawn through
     * init.
     */
    override fun setUser(user: User?) {
        if (user != null) {
            mUser = user
            getGroupDetails()
        }
    }


    /**
     * Signed-out users return silently. The progress shown here is hidden and shown again after
     * 1200 ms, just before the request.
     */
    private fun purchaseGroup() {
        if (userToken.isNullOrEmpty()) return
        mView?.showProgress()

        Handler().postDelayed({
            mView?.hideProgress()
            mView?.showProgress()
            BaseApiManager.purchaseGroup(generateMap())
                    .doOnError { error ->
                        mView?.hideProgress()
                        mView?.showMessage(error.toString())
                    }.subscribe({ state ->
                        if (state.success) {
                            // On success the screen title becomes the group name and the success
                            // view is shown.
                            mGroup?.name?.let { mView?.onTitleChanged(it) }
                            mView?.showSuccessView()
                            mView?.hideProgress()
                        } else {
                            mView?.hideProgress()
                            mView?.showError(ErrorHandler.getResponseErrors(state.errors))
                        }
                    }, GeneralErrorHandler(this.mView, false))
        }, 1200)
    }

    /**
     * Builds the multipart form parts as text/plain bodies; groupId, cardId, share and creditToUse
     * are added only when present. It also calls showProgress.
     */
    internal fun generateMap(): Map<String, RequestBody> {
        val map = HashMap<String, RequestBody>()
        mView?.showProgress()
        if (mGroup?.id != null) {
            val sharesCountTextBody = RequestBody.create(MediaType.parse("text/plain"), mGroup?.id.toString())
            map.put("groupId", sharesCountTextBody)
        }
        if (!mSelectedCardId.isNullOrEmpty()) {
            val selectedBody = RequestBody.create(MediaType.parse("text/plain"), mSelectedCardId)
            map.put("cardId", selectedBody)
        }
        if (!mShareCountToBuy.isNullOrEmpty()) {
            val shareCount = RequestBody.create(MediaType.parse("text/plain"), mShareCountToBuy)
            map.put("share", shareCount)
        }
        if (mCredit != null) {
            // amounts are sent in cents
            val credit = RequestBody.create(MediaType.parse("text/plain"), (mCredit!! * 100).toString())
            map.put("creditToUse", credit)
        }
        // Double.toString gives the cent value with a decimal part: a total of 12.5 is sent as
        // "1250.0".
        val amount = RequestBody.create(MediaType.parse("text/plain"), (mTotalAmount * 100).toString())
        map.put("totalAmount", amount)

        // includeDonation is omitted entirely rather than sent as false.
        if (isDonation) {
            val donation = RequestBody.create(MediaType.parse("text/plain"), "true")
            map.put("includeDonation", donation)
        }

        return map
    }

    /**
     * The admin fee is charged only when memberShares is exactly 0; a null memberShares shows the
     * fee-free state.
     */
    private fun setAdminFee() {
        if (mGroup != null && mGroup?.memberShares == 0) {
            mView?.setAdminFeeValue(getCurrencyText(mGroup?.adminFeeValue(), '$'))
        } else {
            mView?.setAdminFeeFreeValue()
        }
    }

    /**
     * The total is price × count, plus the admin fee on a first purchase, minus credit, then
     * raised to at least 1. Donation is added only when no clamp occurred. Example: 100 × 2 + 25
     * fee = 225, with no credit and a 10 donation, gives 235. Any exception leaves mTotalAmount
     * and the shown total unchanged.
     */
    fun calculateTotalAmount() {
        try {
            if (mGroup != null) {
                if (mGroup!!.priceShare() != null && mShareCountToBuy != null) {
                    var totalValue = mGroup!!.priceShare()!!.times(mShareCountToBuy!!.toDouble())
                    if (mGroup!!.memberShares == 0) {
                        totalValue += mGroup!!.adminFeeValue()!!
                    }
                    mTotalAmount = calculateCredit(totalValue)
                    if (mTotalAmount < 1) {
                        mTotalAmount = 1.00
                    } else if (isDonation) {
                        mTotalAmount += mGroup!!.donationFee()
                    }

                    mView?.setTotalValue(getCurrencyText(mTotalAmount, '$'))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the amount still to be charged after credit, and pushes the credit figure it applied
     * back to the view. When credit would cover everything, it leaves between 1 and 2 to charge. A
     * null user credit throws at the !!, which calculateTotalAmount's catch absorbs.
     */
    private fun calculateCredit(amount: Double): Double {
        var calculatedAmount = amount
        if (mCredit != null) {
            if (mCredit!! <= mUser?.credit!!) {
                // Requested credit covers the whole amount: newCredit works out equal to the
                // amount. Credit applied is the integer part of (amount − 1). Example: amount 25.4
                // applies 24 and leaves 1.4; amount 25.0 applies 24 and leaves 1.0.
                if (calculatedAmount <= mCredit!!) {
                    val remindedCredit = mCredit!! - calculatedAmount
                    var newCredit = mCredit!!
                    newCredit -= remindedCredit
                    var newCal = 1.00
                    var beforePercent = newCredit - newCal
                    var beforePercentCalculation = beforePercent.toInt().toDouble()

                    calculatedAmount -= beforePercentCalculation
                    if (calculatedAmount > newCal && calculatedAmount < 2) {
                        // Together with the next line, this sets beforePercent to its integer part
                        // and leaves calculatedAmount unchanged.
                        beforePercent -= beforePercent - beforePercentCalculation
                        calculatedAmount += beforePercent - beforePercentCalculation
                    }
                    mView?.setCreditEditTextValue(beforePercent.toInt())

                } else {
                    val betweenRange = calculatedAmount.toInt()
                    var newCal = 1.00
                    var beforePercent: Double
                    var beforePercentCalculation: Double

                    // A fractional amount between 1 and 2 uses the same integer-part rule as the
                    // covered case.
                    if (((calculatedAmount - betweenRange) > 0) && calculatedAmount > 1 && calculatedAmount < 2) {
                        val remindedCredit = mCredit!! - calculatedAmount
                        var newCredit = mCredit!!
                        newCredit -= remindedCredit
                        beforePercent = newCredit - newCal
                        beforePercentCalculation = beforePercent.toInt().toDouble()
                        calculatedAmount -= beforePercentCalculation
                        if (calculatedAmount > newCal && calculatedAmount < 2) {
                            beforePercent -= beforePercent - beforePercentCalculation
                            calculatedAmount += beforePercent - beforePercentCalculation
                        }
                        mView?.setCreditEditTextValue(beforePercent.toInt())
                    } else {
                        // Subtracts all requested credit; if less than 1 remains, one unit less
                        // credit is applied. Example: amount 50 and credit 49.5 leave 0.5, which
                        // becomes 1.5 with 48 shown as credit.
                        calculatedAmount -= mCredit!!
                        if (calculatedAmount < newCal) {
                            mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                            calculatedAmount += newCal
                        }
                    }
                }

            } else {
                // Requested credit exceeds the user's balance. If the balance covers the amount,
                // the integer-part rule applies to the amount. Otherwise the whole balance is
                // used: a balance of 10 and an amount of 40 leave 30.
                if (mUser?.credit!! > calculatedAmount && mCredit!! >= mUser?.credit!!) {
                    val remindedCredit = mCredit!! - calculatedAmount
                    var newCredit = mCredit!!
                    newCredit -= remindedCredit
                    var newCal = 1.00
                    var beforePercent = newCredit - newCal
                    var beforePercentCalculation = beforePercent.toInt().toDouble()

                    calculatedAmount -= beforePercentCalculation
                    if (calculatedAmount > newCal && calculatedAmount < 2) {
                        beforePercent -= beforePercent - beforePercentCalculation
                        calculatedAmount += beforePercent - beforePercentCalculation
                    }
                    mView?.setCreditEditTextValue(beforePercent.toInt())
                } else {
                    calculatedAmount -= mUser?.credit!!
                    mView?.setCreditEditTextValue(mUser?.credit!!.toInt())
                }
            }
        }
        return calculatedAmount
    }

}
