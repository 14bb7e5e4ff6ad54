/*
 * Drives a gift card purchase form. The amount, first name and email setters each check their
 * input, record a flag, show or hide that field's error, and then enable or disable the action
 * button through isValidInput, which also recalculates the displayed total. getUserCards fetches
 * the saved cards, puts default cards first, and turns them into parallel id and title arrays for
 * a spinner; the selected position picks the card id. generateMap packs the form into text/plain
 * parts, and makeGift posts them and routes the response. setUser and setCardEndingHolder fill
 * lateinit fields, so they must run before credit is applied or cards arrive.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.presenter

import okhttp3.MediaType
import okhttp3.RequestBody
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.contract.GiftCardContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.view.GiftCardFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The type Giftcard presenter.
 */
class GiftCardPresenter(private val giftCardFragment: GiftCardFragment?) : BaseMvpPresenterImpl<GiftCardContract.View>(), GiftCardContract.Presenter {

  /**
   * The M credit.
   */
  var mCredit: Double? = null

  /**
   * Set by setUser. calculateCredit reads its credit with !!, so a user with non-null credit must
   * be set before a non-null mCredit reaches any total recalculation.
   */
  private lateinit var mUser: User
  private var isValidName = false
  private var isValidEmail = false
  private var mAmount: Double = 0.0
  private var isValidAmount: Boolean = false
  /**
   * Ids and titles are parallel: index i of both comes from the same sorted card, so a spinner
   * position indexes the id array directly.
   */
  private lateinit var mCardsIds: Array<String?>
  private lateinit var mCardsTitles : Array<String>
  private var mSelectedCardId: String? = null
  /**
   * Format pattern for card titles, filled with each card's last four digits; it must be set
   * before cards load.
   */
  private lateinit var mCardEndingHolder: String


  override fun setAmount(amount: String) {
    if (amount.isNotEmpty()) {
      // Unparseable text counts as 0.0 and so falls into the out-of-range branch.
      val value = amount.toDoubleOrNull() ?: 0.0
      if (value >= 25 && value <= 1000) {
        isValidAmount = true
        mAmount = amount.toDouble()
        calculateTotalAmount()
        getMView()?.hideAmountError()
      } else {
        // Out-of-range amounts are held as 1.0 so the total still shows a minimal charge; for
        // example, 10 entered with no credit gives a total of 1.0.
        mAmount = 1.0
        isValidAmount = false
        getMView()?.setAmountError(giftCardFragment?.resources?.getString(R.string.amount_range_err).orEmpty())
        calculateTotalAmount()
      }
    } else {
      // Empty input clears the amount without showing an error; isValidInput below still refreshes
      // the total.
      mAmount = 0.0
      isValidAmount = false
    }
    getMView()?.controlActionButtonState(isValidInput())
  }

  /**
   * Sets first name.
   *
   * @param text the text
   */
  override fun setFirstName(text: String) {
    if (text.isNotEmpty()) {
      isValidName = true
      getMView()?.hideFirstNameError()
    } else {
      isValidName = false
      getMView()?.setFirstNameError(giftCardFragment?.resources?.getString(R.string.please_enter_your_first_name).orEmpty())
    }
    getMView()?.controlActionButtonState(isValidInput())
  }

  /**
   * Sets last name.
   *
   * @param text the text
   */
  override fun setLastName(text: String) {

    // Last name takes no part in validity; this call only refreshes the button state and the
    // total.
    getMView()?.controlActionButtonState(isValidInput())
  }

  /**
   * Sets email.
   *
   * @param text the text
   */
  override fun setEmail(text: String) {
    if (text.isNotEmpty()) {
      val valid = Validator.getInstance().isValidEmail(text)
      if (valid) {
        getMView()?.hideEmailError()
      } else {
        getMView()?.setEmailError(giftCardFragment?.resources?.getString(R.string.please_enter_valid_email).orEmpty())
      }
      isValidEmail = valid
    } else {
      isValidEmail = false
      getMView()?.setEmailError(giftCardFragment?.resources?.getString(R.string.please_enter_valid_email).orEmpty())
    }
    getMView()?.controlActionButtonState(isValidInput())
  }

  /**
   * Gets user cards.
   */
  override fun getUserCards() {
    val userToken = getUserToken()
    if (!userToken.isNullOrEmpty()) {
      getMView()?.showUpdatingCardsView()
      // Clearing the ids and the selection before the request keeps the button disabled until a
      // card is chosen from the new list.
      mCardsIds = emptyArray()
      mCardsTitles = emptyArray()
      mSelectedCardId = null
      getMView()?.controlActionButtonState(isValidInput())
      val userCards = BaseApiManager.userCards()
      userCards
          .doOnError {error ->
            getMView()?.hideUpdatingCardsView()
            getMView()?.showMessage(error.toString())
          }
          .subscribe({
            if (it.success) {
              getMView()?.hideUpdatingCardsView()
              // A successful response without cards leaves the arrays empty, so no card can be
              // selected.
              if (it.cards != null)  {
                onCardsDataLoaded(it.cards)
                getMView()?.controlActionButtonState(isValidInput())
              }
            } else {
              getMView()?.hideUpdatingCardsView()
              getMView()?.showError(ErrorHandler.getResponseErrors(it.errors))
            }
          }, GeneralErrorHandler(getMView(), false))
    }
  }

  private fun onCardsDataLoaded(cards: ArrayList<CreditCard>) {
    if (cards.size > 1) {
      // isDefault is nullable; in descending order, true cards come first, then false, then null.
      cards.sortByDescending { it?.isDefault }
    }
    mCardsIds = Array(cards.size, {i -> cards[i]?.id})
    mCardsTitles = Array(cards.size, {i -> String.format(mCardEndingHolder, cards[i]?.last4)})
    getMView()?.setupCardsSpinner(mCardsTitles)
  }

  /**
   * Selects the card at the given position.
   */
  override fun onCardSelected(position: Int) {
    // This throws if called before getUserCards has initialised the arrays, or with a position
    // outside the loaded list.
    mSelectedCardId = mCardsIds[position]
    getMView()?.controlActionButtonState(isValidInput())
  }

  override fun setCardEndingHolder(string: String) {
    this.mCardEndingHolder = string
  }

  /**
   * Generate map map.
   *
   * @param firstName the first name
   * @param lastName  the last name
   * @param email     the email
   * @param amount    the amount
   * @return the map
   */
  override fun generateMap(firstName: String, lastName: String, email: String, amount: String): Map<String, RequestBody>? {
    // Returns null, so nothing is sent, when isNullOrEmptyOrEqualsNull flags the email or the
    // selected card id.
    if (!isNullOrEmptyOrEqualsNull(email) && !isNullOrEmptyOrEqualsNull(mSelectedCardId)) {
      val map = HashMap<String, RequestBody>()
      if (email.isNotEmpty()) {
        map.put("email", RequestBody.create(MediaType.parse("text/plain"), email))
      }
      if (firstName.isNotEmpty()) {
        map.put("firstName", RequestBody.create(MediaType.parse("text/plain"), firstName))
      }
      if (lastName.isNotEmpty()) {
        map.put("lastName", RequestBody.create(MediaType.parse("text/plain"), lastName))
      }

      // The amount part comes from mAmount, not the amount argument; for example, 50.0 is sent as
      // "50.0".
      map.put("amount", RequestBody.create(MediaType.parse("text/plain"), mAmount.toString()))

      if (mCredit != null) {
        map.put("creditToUse", RequestBody.create(MediaType.parse("text/plain"), mCredit.toString()))
      }

      if (mSelectedCardId.toString().isNotEmpty()) {
        map.put("cardId", RequestBody.create(MediaType.parse("text/plain"), mSelectedCardId.toString()))
      }
      return map
    }
    return null
  }

  /**
   * Make gift.
   *
   * @param map the map
   */
  override fun makeGift(map: Map<String, RequestBody>) {
    getMView()?.hideKeyboard()
    // Progress is hidden on both the success and the error paths.
    getMView()?.showProgress()
    val makeGiftCard = BaseApiManager.makeGiftCard(map)
    makeGiftCard
        .doOnError { error ->
          getMView()?.showMessage(error.toString())
          getMView()?.hideProgress()
        }
        .subscribe({ response ->
          getMView()?.hideProgress()
          if (response.success) {
            getMView()?.onGiftSuccess()
          } else if (response.errors[0] == "ExpiredAuthToken" || response.errors[0] == "BadAuthToken") {
            getMView()?.startLogin(ErrorHandler.getResponseErrors(response.errors))
          } else {
            getMView()?.showError(ErrorHandler.getResponseErrors(response.errors))
          }
        }, GeneralErrorHandler(getMView(), false))
  }

  fun isValidInput(): Boolean {
    // Runs first, so every button-state refresh also redraws the total.
    calculateTotalAmount()
    return !mSelectedCardId.isNullOrEmpty() && isValidName && isValidEmail && isValidAmount
  }

  fun calculateTotalAmount() {
    // A non-positive amount counts as 0; after credit, a total of 0 or less is shown as 1.0.
    var tempTotal = if (mAmount > 0) mAmount else 0.0
    tempTotal = calculateCredit(tempTotal)
    if (tempTotal <= 0) tempTotal = 1.0
    getMView()?.updateTotal(getCurrencyText(tempTotal, '$'))
  }

  /**
   * Sets user.
   *
   * @param user the user
   */
  fun setUser(user: User) {
    mUser = user
    if (mUser.credit != null) getMView()?.setupCreditView(mUser.credit!!)
  }

  /**
   * Subtracts the credit to use from the amount, keeping the charged total at least 1,
   * and shows the credit actually applied.
   */
  private fun calculateCredit(amount: Double): Double {
    var total = amount
    // The else below pairs with the inner if, so a null mCredit returns the amount unchanged;
    // otherwise the branch depends on whether the requested credit fits the user's balance.
    if (mCredit != null) if (mCredit!! <= mUser.credit!!) {
      // Credit covers the amount: creditUsed works out to amount minus 1, whole units are
      // deducted, and the total lands in [1, 2). For example, amount 30.5 with credit 40 gives
      // creditUsed 29.5, whole 29 and total 1.5, then creditUsed drops to 29, which is shown.
      if (total <= mCredit!!) {
        val remainder = mCredit!! - total
        var creditUsed: Double = mCredit!! - remainder - 1
        val wholeCredit = creditUsed.toInt().toDouble()
        total -= wholeCredit
        if (total > 1 && total < 2) {
          creditUsed -= creditUsed - wholeCredit
          total += creditUsed - wholeCredit
        }
        getMView()?.setCreditEditTextValue(creditUsed.toInt())
      } else {
        // A fractional amount between 1 and 2 shows credit 0 and keeps the total; for example, 1.5
        // gives creditUsed 0.5 and whole 0.
        if (total % 1 > 0 && total > 1 && total < 2) {
          val remainder = mCredit!! - total
          var creditUsed: Double = mCredit!! - remainder - 1
          val wholeCredit = creditUsed.toInt().toDouble()
          total -= wholeCredit
          if (total > 1 && total < 2) {
            creditUsed -= creditUsed - wholeCredit
            total += creditUsed - wholeCredit
          }
          getMView()?.setCreditEditTextValue(creditUsed.toInt())
        } else {
          // The full credit is deducted, and if that leaves less than 1, one unit is given back.
          // For example, amount 30 with credit 29.5 leaves 0.5, which becomes 1.5, and 28 is
          // shown. Totals of 1 or more leave the credit field untouched.
          total -= mCredit!!
          if (total < 1) {
            getMView()?.setCreditEditTextValue(mCredit!!.toInt() - 1)
            total += 1
          }
        }
      }
    } else if (mUser.credit!! >= total && mCredit!! >= mUser.credit!!) {
      val remainder = mCredit!! - total
      var creditUsed: Double = mCredit!! - remainder - 1
      val wholeCredit = creditUsed.toInt().toDouble()
      total -= wholeCredit
      if (total > 1 && total < 2) {
        creditUsed -= creditUsed - wholeCredit
        total += creditUsed - wholeCredit
      }
      getMView()?.setCreditEditTextValue(creditUsed.toInt())
    } else {
      // The balance is below the amount, so the whole balance is deducted and shown; for example,
      // amount 100 with balance 20 gives a total of 80.
      total -= mUser.credit!!
      getMView()?.setCreditEditTextValue(mUser.credit!!.toInt())
    }
    return total
  }

}
