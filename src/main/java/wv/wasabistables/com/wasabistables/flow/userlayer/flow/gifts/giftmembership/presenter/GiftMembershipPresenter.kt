/*
 * Drives a gift-membership screen: it tracks the recipient's name, email, chosen card, an optional
 * horse co-ownership percent and any credit to use, and pushes prices and button state to the view
 * after each change. Prices come from calculateTotalAmount, which adds a fixed 25.00 to the
 * horse-based amounts and then reduces the total through calculateCredit. The two generate*Map
 * methods turn the shared fields into text/plain request parts, and makeGift sends such a map.
 * setUser must run before credit is applied, and setCardEndingHolder before cards load, because
 * both fill lateinit fields that later steps read.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.presenter

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.functions.Action1
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.api.ResponseState
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.percentageChar
import wv.wasabistables.com.wasabistables.common.extensions.userToken
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.model.UserCardsResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.contract.GiftMembershipContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.view.GiftMembershipFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The fragment passed in is kept as mContext and used only to read string resources for the field
 * errors.
 */
class GiftMembershipPresenter(giftMembershipFragment: GiftMembershipFragment) :
    BaseMvpPresenterImpl<GiftMembershipContract.View>(), GiftMembershipContract.Presenter {

    /**
     * Read by calculateCredit whenever mCredit is non-null, so it must be set through setUser
     * first.
     */
    private lateinit var mUser: User
    /**
     * Holds card ids in the same order as mCardsTitles, so a spinner position picks the matching
     * id in onCardSelected.
     */
    private lateinit var mCardsIds: Array<String?>
    private lateinit var mCardsTitles: Array<String>
    /**
     * Format string with one placeholder that receives each card's last4 in onCardsDataLoaded.
     */
    private lateinit var mCardEndingHolder: String
    private var mHorse: Horse? = null
    /**
     * Percent text with the percentage sign removed, for example "2.5" from "2.5%".
     */
    private var mPercentToBuy: String? = null
    private val mContext = giftMembershipFragment
    private var mSelectedCardId: String? = null
    private var isFirstHorse = 0
    private var isValidName = false
    private var isValidEmail = false
    /**
     * Credit amount requested by the user; null means no credit is applied and none is sent.
     */
    var mCredit: Double? = null
    var mHorseOwnership = false
    /**
     * Stays 1.0 until calculateTotalAmount runs, and is sent as the totalAmount part.
     */
    private var mTotalAmount: Double = 1.0

    /**
     * Builds the co-ownership request, or returns null unless both the email and the selected card
     * id pass isNullOrEmptyOrEqualsNull.
     */
    override fun generateMapCoOwnership(
        firstName: String,
        lastName: String,
        email: String
    ): Map<String, RequestBody>? {
        if (!email.isNullOrEmptyOrEqualsNull() && !mSelectedCardId.isNullOrEmptyOrEqualsNull()) {
            val map = HashMap<String, RequestBody>()
            if (email.isNotEmpty()) {
                val emailBody = RequestBody.create(MediaType.parse("text/plain"), email)
                map["email"] = emailBody
            }
            if (firstName.isNotEmpty()) {
                val firstNameBody = RequestBody.create(MediaType.parse("text/plain"), firstName)
                map["firstName"] = firstNameBody
            }
            if (lastName.isNotEmpty()) {
                val lastNameBody = RequestBody.create(MediaType.parse("text/plain"), lastName)
                map["lastName"] = lastNameBody
            }
            if (!mPercentToBuy.isNullOrEmptyOrEqualsNull()) {
                val percentBody = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mPercentToBuy
                )
                map["percent"] = percentBody
            }
            // totalAmount and the isHorseCoownership flag "1" are always included, so the request
            // carries the last computed total even when no percent is set.
            val totalAmountBody = RequestBody.create(
                MediaType.parse("text/plain"),
                mTotalAmount.toString()
            )
            map["totalAmount"] = totalAmountBody
            if (mSelectedCardId.toString().isNotEmpty()) {
                val cardIdBody = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mSelectedCardId.toString()
                )
                map["cardId"] = cardIdBody
            }


            // horseId is sent only when a horse has been set through setHorse.
            if (mHorse != null && !mHorse!!.id.toString().isNullOrEmptyOrEqualsNull()) {
                val cardIdBody = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mHorse?.id.toString()
                )
                map["horseId"] = cardIdBody
            }

            // The requested credit is sent as given, for example 10.0 becomes "10.0", not the
            // reduced figure shown by calculateCredit.
            if (mCredit != null) {
                val creditBody = RequestBody.create(MediaType.parse("text/plain"), mCredit.toString())
                map["creditToUse"] = creditBody
            }

            val isHorseCoownership = RequestBody.create(MediaType.parse("text/plain"), 1.toString())
            map["isHorseCoownership"] = isHorseCoownership

            return map
        }
        return null
    }

    /**
     * Switches which set of checks isValidInput applies, then refreshes the action button.
     */
    override fun setHorseOwnership(horseOwnership: Boolean) {
        mHorseOwnership = horseOwnership
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * Takes a spinner value such as "2.5%". Any parse or null-dereference failure inside is caught
     * and ignored, leaving the view updated only up to that step.
     */
    override fun setPercentOfHorseToBuy(percent: String) {
        try {

            if (percent.isNotEmpty()) {
                mPercentToBuy = percent.removeSuffix(percentageChar)
                if (mHorse?.memberPercentage != null) {
                    // When the percent plus memberPercentage exceeds max_percent, this branch
                    // sends the same values to the view as the path below and then returns early.
                    if (mPercentToBuy!!.toDouble() + mHorse!!.memberPercentage!! > mHorse!!.max_percent!!) {
                        if (mPercentToBuy != null && !mPercentToBuy?.isEmpty()!! && mHorse?.clubMemberPrice != null) {
                            // Example: a percent of 2.5, a clubMemberPrice of 100 and a
                            // first-horse membership price of 20 give 2.5 * (100 - 20) = 200.
                            mView?.setChosenPercentPrice(
                                getCurrencyText(
                                    (mPercentToBuy!!.toDouble() * (mHorse!!.clubMemberPrice!! - mHorse!!.getMembershipPriceFirstHorse()!!)),
                                    '$'
                                )
                            )
                        }
                        mView?.setHorsePrice(getCurrencyText(mHorse?.price, '$'))
                        mView?.setChosenPercent(percent)
                        mView?.membershipPrice(getCurrencyText(25.00, '$'))


                        if (mHorseOwnership) {
                            mView?.showPriceCalculationsLayout(false)
                        }
                        calculateTotalAmount()
                        mView?.controlActionButtonState(isValidInput())
                        mView?.controlActionButtonState(isValidInput())
                        return
                    }
                }
                // Same chosen-percent price as in the branch above, shown when the max_percent
                // check does not return early.
                if (mPercentToBuy!= null && !mPercentToBuy?.isEmpty()!! && mHorse?.clubMemberPrice != null) {
                    mView?.setChosenPercentPrice(
                        getCurrencyText(
                            (mPercentToBuy!!.toDouble() * (mHorse!!.clubMemberPrice!! - mHorse!!.getMembershipPriceFirstHorse()!!)),
                            '$'
                        )
                    )
                }
                mView?.setHorsePrice(getCurrencyText(mHorse?.price, '$'))
                mView?.setChosenPercent(percent)
                mView?.membershipPrice(getCurrencyText(25.00, '$'))


                if (mHorseOwnership) {
                    mView?.showPriceCalculationsLayout(false)
                }
                calculateTotalAmount()
                mView?.controlActionButtonState(isValidInput())
            }
            // An empty percent skips all price updates and keeps the previous mPercentToBuy, so
            // only the button state is refreshed.
            mView?.controlActionButtonState(isValidInput())
        } catch (e: Exception) {

        }

    }

    /**
     * getMembershipPriceFirstHorse is dereferenced with !!, so this is only called after a horse
     * has been set.
     */
    private fun setAdminFee() {
        mView?.setAdminFeeValue(getCurrencyText(mHorse?.getMembershipPriceFirstHorse()!!, '$'))
    }

    /**
     * Example with a horse: 25 + 20 + 2.5 * (100 - 20) = 245 before credit. With no horse the
     * total is just 25. If the horse lacks clubMemberPrice or no percent is set, mTotalAmount
     * stays unchanged, and caught exceptions leave the previous total.
     */
    fun calculateTotalAmount() {
        try {
            if (mHorse != null) {
                if (mHorse?.clubMemberPrice != null && mPercentToBuy != null) {
                    mTotalAmount = 25.00 + mHorse?.getMembershipPriceFirstHorse()!! +
                            (mPercentToBuy!!.toDouble() * (mHorse!!.clubMemberPrice!! - mHorse!!.getMembershipPriceFirstHorse()!!))

                    mTotalAmount = calculateCredit(mTotalAmount)

                    mView?.setTotalValue(getCurrencyText(mTotalAmount, '$'))
                    mView?.controlActionButtonState(isValidInput())
                }
            } else {
                mTotalAmount = 25.00

                mTotalAmount = calculateCredit(mTotalAmount)

                mView?.setTotalValue(getCurrencyText(mTotalAmount, '$'))
                mView?.controlActionButtonState(isValidInput())
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Stores the horse and, when it is non-null, fills the percent spinner.
     * ownershipStepIsHalfOfPercent and max_percent are dereferenced with !!, so both must be set.
     */
    override fun setHorse(horse: Horse?) {
        mHorse = horse
        if (mHorse != null) {
            setAdminFee()

            val percentList = java.util.ArrayList<String>()
            if (horse!!.ownershipStepIsHalfOfPercent!!) {
                // Half steps: a max_percent of 2.0 gives i from 0 to 4, and skipping 0 yields
                // "0.5%", "1.0%", "1.5%", "2.0%". toInt truncates, so 2.7 also stops at "2.5%".
                for (i in 0 until ((horse.max_percent!! * 2).toInt() + 1)) {
                    if (i > 0) {
                        percentList.add("${i.toDouble() / 2.0}%")
                    }
                }
            } else {
                // Whole steps: a max_percent of 3.0 yields "1.0%", "2.0%", "3.0%".
                for (i in 1 until ((horse.max_percent!!).toInt() + 1)) {
                    percentList.add("${i.toDouble()}%")
                }
            }

            mView?.setupPercentSpinner(percentList)
        }
    }

    /**
     * Returns the total after credit and writes the credit actually used into the view field.
     * mCredit itself is not changed here.
     */
    private fun calculateCredit(totalAmount: Double): Double {
        var mConvertedTotalAmount = totalAmount
        if (mCredit != null) {
            if (mCredit!! <= mUser.credit!!) {
                // When the credit covers the total, the amount left to pay is forced into [1, 2).
                // For example, a total of 45.5 with credit 50 gives a used credit of 44 and a
                // remaining 1.5. A total of 45 gives 44 and 1.
                if (mConvertedTotalAmount <= mCredit!!) {
                    var mSubtractedCredit = mCredit!! - mConvertedTotalAmount
                    var mCreditValue = mCredit!! - mSubtractedCredit
                    mSubtractedCredit = mCreditValue.toDouble() - 1
                    mCreditValue = mSubtractedCredit.toInt().toDouble()

                    mConvertedTotalAmount -= mCreditValue.toDouble()

                    if (mConvertedTotalAmount > 1 && mConvertedTotalAmount < 2) {
                        // These two lines set mSubtractedCredit to mCreditValue and add zero to
                        // the total, so only the credit shown in the field changes.
                        mSubtractedCredit -= mSubtractedCredit - mCreditValue.toDouble()
                        mConvertedTotalAmount += mSubtractedCredit - mCreditValue.toDouble()
                    }

                    mView?.setCreditEditTextValue(mSubtractedCredit.toInt())
                } else {
                    // A total with a fractional part between 1 and 2 gets the same split as above
                    // and returns at once.
                    if (mConvertedTotalAmount - mConvertedTotalAmount.toInt().toDouble() > 0) {
                        if (mConvertedTotalAmount > 1 && mConvertedTotalAmount < 2) {
                            var mSubtractedCredit = mCredit!! - mConvertedTotalAmount
                            var mCreditValue = mCredit!! - mSubtractedCredit
                            mSubtractedCredit = mCreditValue.toDouble() - 1
                            mCreditValue = mSubtractedCredit.toInt().toDouble()

                            mConvertedTotalAmount -= mCreditValue.toDouble()

                            if (mConvertedTotalAmount > 1 && mConvertedTotalAmount < 2) {
                                mSubtractedCredit -= mSubtractedCredit - mCreditValue.toDouble()
                                mConvertedTotalAmount += mSubtractedCredit - mCreditValue.toDouble()
                            }

                            mView?.setCreditEditTextValue(mSubtractedCredit.toInt())
                            return mConvertedTotalAmount
                        }
                    }

                    // Otherwise the whole credit is subtracted. For example, 245 - 10 = 235. A
                    // remainder below 1, such as 45.5 - 45 = 0.5, is raised by 1 to 1.5, and the
                    // field shows a credit of 44.
                    mConvertedTotalAmount -= mCredit!!
                    if (mConvertedTotalAmount < 1) {
                        mView?.setCreditEditTextValue(mCredit!!.toInt() - 1)
                        mConvertedTotalAmount += 1
                    }
                }
            } else {
                // When the request exceeds the user's balance and that balance covers the total,
                // the split from the first branch is applied using the requested credit.
                if (mUser.credit!! >= mConvertedTotalAmount) {
                    if (mCredit!! < mUser.credit!!) {
                        mConvertedTotalAmount -= mUser.credit!!
                        mView?.setCreditEditTextValue(mUser.credit!!.toInt())
                    } else {
                        var mSubtractedCredit = mCredit!! - mConvertedTotalAmount
                        var mCreditValue = mCredit!! - mSubtractedCredit
                        mSubtractedCredit = mCreditValue.toDouble() - 1
                        mCreditValue = mSubtractedCredit.toInt().toDouble()

                        mConvertedTotalAmount -= mCreditValue.toDouble()

                        if (mConvertedTotalAmount > 1 && mConvertedTotalAmount < 2) {
                            mSubtractedCredit -= mSubtractedCredit - mCreditValue.toDouble()
                            mConvertedTotalAmount += mSubtractedCredit - mCreditValue.toDouble()
                        }

                        mView?.setCreditEditTextValue(mSubtractedCredit.toInt())
                    }
                } else {
                    // When the balance is smaller than the total, the whole balance is used. For
                    // example, a request of 100 against a balance of 30 on 245 leaves 215, and the
                    // field shows 30.
                    mConvertedTotalAmount -= mUser.credit!!
                    mView?.setCreditEditTextValue(mUser.credit!!.toInt())
                }
            }
        }

        return mConvertedTotalAmount
    }


    /**
     * Plain membership request. It uses the same null gate as the co-ownership map but omits
     * percent, totalAmount, horseId and the co-ownership flag.
     */
    override fun generateMapMembership(
        firstName: String,
        lastName: String,
        email: String
    ): Map<String, RequestBody>? {
        if (!email.isNullOrEmptyOrEqualsNull() && !mSelectedCardId.isNullOrEmptyOrEqualsNull()) {
            val map = HashMap<String, RequestBody>()
            if (email.isNotEmpty()) {
                val emailBody = RequestBody.create(MediaType.parse("text/plain"), email)
                map["email"] = emailBody
            }
            if (firstName.isNotEmpty()) {
                val firstNameBody = RequestBody.create(MediaType.parse("text/plain"), firstName)
                map["firstName"] = firstNameBody
            }
            if (lastName.isNotEmpty()) {
                val lastNameBody = RequestBody.create(MediaType.parse("text/plain"), lastName)
                map["lastName"] = lastNameBody
            }
            if (mSelectedCardId.toString().isNotEmpty()) {
                val cardIdBody = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mSelectedCardId.toString()
                )
                map["cardId"] = cardIdBody
            }
            if (mCredit != null) {
                val creditBody = RequestBody.create(MediaType.parse("text/plain"), mCredit.toString())
                map["creditToUse"] = creditBody
            }
            return map
        }
        return null
    }

    /**
     * Shows progress and sends the map. Stream errors first reach doOnError, which shows the
     * message and hides progress, and then reach GeneralErrorHandler.
     */
    override fun makeGift(map: Map<String, RequestBody>) {
        mView?.hideKeyboard()
        mView?.showProgress()
        BaseApiManager.makeGift(map)
            .doOnError(object : Action1<Throwable?> {
                override fun call(t: Throwable?) {
                    mView?.showMessage(t.toString())
                    mView?.hideProgress()
                }
            })
            .subscribe(object : Action1<ResponseState> {
                override fun call(t: ResponseState?) {
                    mView?.hideProgress()
                    if (t?.success!!) {
                        mView?.onGiftSuccess()
                    } else {
                        // Reads errors[0], so a failed response must carry at least one error. The
                        // two token codes send the user to login, and any other error is shown in
                        // place.
                        if (t.errors[0].equals("ExpiredAuthToken") || t.errors[0].equals("BadAuthToken")) {
                            mView?.startLogin(ErrorHandler.getResponseErrors(t.errors))
                        } else {
                            mView?.showError(ErrorHandler.getResponseErrors(t.errors))
                        }
                    }
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * The position must lie within mCardsIds, which onCardsDataLoaded builds in spinner order.
     */
    override fun onCardSelected(position: Int) {
        mSelectedCardId = mCardsIds[position]
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setCardEndingHolder(string: String) {
        mCardEndingHolder = string
    }

    override fun setFirstName(text: String) {
        if (text.toString().isNotEmpty()) {
            isValidName = true
            mView?.hideFirstNameError()
        } else {
            isValidName = false
            mView?.setFirstNameError(mContext.resources.getString(R.string.please_enter_your_first_name))
        }
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * The last name does not change validity; this only refreshes the button.
     */
    override fun setLastName(text: String) {
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * An empty email and an email rejected by Validator both set the same error message.
     */
    override fun setEmail(text: String) {
        if (text.toString().isNotEmpty()) {
            isValidEmail = if (Validator.getInstance().isValidEmail(text)) {
                mView?.hideEmailError()
                true
            } else {
                mView?.setEmailError(mContext.resources.getString(R.string.please_enter_valid_email))

                false
            }
        } else {
            isValidEmail = false
            mView?.setEmailError(mContext.resources.getString(R.string.please_enter_valid_email))
        }
        mView?.controlActionButtonState(isValidInput())
    }


    /**
     * The percent check parses mPercentToBuy. A null percent fails it, and "2.5" passes because it
     * becomes "2.5". Non-numeric text would throw here, not return false.
     */
    fun isValidInput(): Boolean {
        return if (!mHorseOwnership) {
            (!mSelectedCardId.isNullOrEmpty() && isValidName && isValidEmail)
        } else {
            if (mHorse != null) {
                (!mSelectedCardId.isNullOrEmpty() && isValidEmail && isValidName
                        && !mPercentToBuy?.toDouble()?.toString().isNullOrEmptyOrEqualsNull())
            } else {
                false
            }
        }
    }

    /**
     * Runs only with a non-empty user token. It clears the cards and the selection before the
     * request, so the button is disabled until a card is chosen again.
     */
    override fun getUserCards() {
        if (userToken != null && userToken!!.isNotEmpty()) {
            mView?.showUpdatingCardsView()
            mCardsIds = arrayOfNulls(0)
            mCardsTitles = arrayOf()
            mSelectedCardId = null
            mView?.controlActionButtonState(isValidInput())
            BaseApiManager.userCards()
                .doOnError(object : Action1<Throwable?> {
                    override fun call(t: Throwable?) {
                        mView?.hideUpdatingCardsView()
                        mView?.showMessage(t.toString())
                    }
                })
                .subscribe(object : Action1<UserCardsResponse> {
                    override fun call(t: UserCardsResponse?) {
                        if (t?.success!!) {
                            mView?.hideUpdatingCardsView()
                            if (t.cards != null) {
                                onCardsDataLoaded(
                                    t.cards!!
                                )
                                mView?.controlActionButtonState(isValidInput())
                            }
                        } else {
                            mView?.hideUpdatingCardsView()
                            mView?.showError(ErrorHandler.getResponseErrors(t.errors))
                        }
                    }
                }, GeneralErrorHandler(mView, false))
        }
    }

    /**
     * Sorts the given list in place with default cards first, then builds ids and titles in that
     * order. For example, the holder "Card ending in %s" with last4 "4242" gives "Card ending in
     * 4242". No card is selected here.
     */
    private fun onCardsDataLoaded(cards: ArrayList<CreditCard>?) {
        if (cards?.size ?: 0 > 1)
            cards?.sortWith(Comparator { o1, o2 -> compareValues(o2?.isDefault, o1?.isDefault) })
        mCardsIds = arrayOfNulls(cards?.size ?: 0)
        for (i in mCardsIds.indices) {
            val currentCard = cards!![i]
            mCardsIds[i] = currentCard?.id
        }
        mCardsTitles = Array(cards?.size ?: 0) { "" }
        for (i in 0 until mCardsTitles.size) {
            mCardsTitles[i] =
                String.format(mCardEndingHolder, cards!![i]?.last4)
        }
        mView?.setupCardsSpinner(mCardsTitles)
    }

    /**
     * The credit view is set up only when the user has a credit value. calculateCredit later
     * dereferences that credit with !!.
     */
    fun setUser(user: User) {
        mUser = user
        if (mUser.credit != null) {
            mView?.setupCreditView(mUser.credit!!)
        }
    }
}
