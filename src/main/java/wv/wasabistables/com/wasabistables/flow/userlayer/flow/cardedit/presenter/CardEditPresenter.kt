/*
 * Handles the edit-card screen. It checks the name and expiry fields, switches the action button
 * on or off, builds text form parts and sends edit, set-default, remove and list-cards requests
 * through BaseApiManager. The view should call setCard first, because the card id decides both
 * whether input counts as valid and whether generateMap builds anything. After that, each field
 * setter updates its own flag and recomputes isValidInput. The edit, set-default and remove calls
 * hide the keyboard and show progress. A failed response goes to showError, and a stream error
 * goes to doOnError and then GeneralErrorHandler.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.presenter

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.contract.CardEditContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.view.CardEditFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The fragment is used here only to read the string resources for field error messages; every
 * other view call goes through mView.
 */
class CardEditPresenter(private val cardEditFragment: CardEditFragment) :
    BaseMvpPresenterImpl<CardEditContract.View>(),
    CardEditContract.Presenter {

    /**
     * This is the card being edited. Its id gates isValidInput and generateMap, and its isDefault
     * value is sent in every map that generateMap builds.
     */
    var mCard: CreditCard? = null
    /**
     * All four flags start false, so the button stays disabled until each field setter has
     * accepted a value at least once.
     */
    private var isValidFirstName = false
    private var isValidLastName = false
    private var isValidMonth = false
    private var isValidYear = false

    override fun editCard(map: Map<String, RequestBody>?) {
        val userToken = getUserToken()
        // With no user token the method does nothing: no progress is shown and no request is sent.
        if (!userToken.isNullOrEmpty()) {
            mView?.hideKeyboard()
            mView?.showProgress()
            // doOnError shows the throwable text and hides progress, and then the same error also
            // reaches GeneralErrorHandler.
            BaseApiManager.editCard(map)
                .doOnError { throwable ->
                    mView?.showMessage(throwable.toString())
                    mView?.hideProgress()
                }.subscribe(
                    { responseState ->
                        mView?.hideProgress()
                        // The server said success, so the list is refreshed and the screen goes
                        // back. Otherwise the server's error list is shown through ErrorHandler.
                        if (responseState.success) {
                            mView?.showMessage("Card updated")
                            mView?.refreshListCards()
                            mView?.getBack()
                        } else {
                            mView?.showError(
                                ErrorHandler.getResponseErrors(responseState.errors)
                            )
                        }
                    },
                    GeneralErrorHandler(mView, false)
                )
        }
    }

    override fun setFirstName(firstName: String) {
        // Only emptiness is checked, so a value such as a single space counts as valid.
        if (firstName.isNotEmpty()) {
            isValidFirstName = true
            mView?.hideFirstNameError()
        } else {
            isValidFirstName = false
            mView?.setFirstNameError(cardEditFragment.resources.getString(R.string.please_enter_your_first_name))
        }
        // The button state is recomputed from all five conditions after every change, not only
        // from this field.
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setLastName(lastName: String) {
        if (lastName.isNotEmpty()) {
            isValidLastName = true
            mView?.hideLastNameError()
        } else {
            isValidLastName = false
            mView?.setLastNameError(cardEditFragment.resources.getString(R.string.please_enter_your_last_name))
        }
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * Returns null when the card id fails the isNullOrEmptyOrEqualsNull check. Otherwise each
     * non-empty field becomes a text/plain part. For example, month "07" with an empty year and
     * names gives expMonth, cardId and isDefault only.
     */
    override fun generateMap(
        firstName: String,
        lastName: String,
        month: String,
        year: String
    ): MutableMap<String, RequestBody>? {
        if (!mCard?.id.isNullOrEmptyOrEqualsNull()) {
            val map = HashMap<String, RequestBody>()

            // Empty strings are left out of the map rather than sent as blank parts, so only
            // filled fields are sent.
            if (!month.isEmpty()) {
                val mm: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), month)
                map["expMonth"] = mm
            }
            if (!year.isEmpty()) {
                val yy: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), year)
                map["expYear"] = yy
            }
            if (!firstName.isEmpty()) {
                val fistName: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), firstName)
                map["firstName"] = fistName
            }
            if (!lastName.isEmpty()) {
                val lastName: RequestBody =
                    RequestBody.create(MediaType.parse("text/plain"), lastName)
                map["lastName"] = lastName
            }
            if (!mCard?.id.toString().isEmpty()) {
                val id: RequestBody = RequestBody.create(
                    MediaType.parse("text/plain"),
                    mCard?.id.toString()
                )
                map["cardId"] = id
            }
            val isDefault = mCard?.isDefault!!
            // isDefault is sent as "1" or "0" rather than as a boolean string.
            val isDef: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), if (isDefault) 1.toString() else 0.toString())
            map["isDefault"] = isDef
            return map
        } else {
            return null
        }

    }

    /**
     * Only the length is checked. "07" and "12" pass, while "7" and "007" fail with the
     * expiry-month message.
     */
    override fun setMonth(month: String) {
        if (month.isNotEmpty()) {
            // An empty value and a value of the wrong length both get the same error text.
            if (month.length == 2) {
                isValidMonth = true
                mView?.hideMonthError()
            } else {
                isValidMonth = false
                mView?.setMonthError(cardEditFragment.resources.getString(R.string.please_enter_exp_month))
            }
        } else {
            isValidMonth = false
            mView?.setMonthError(cardEditFragment.resources.getString(R.string.please_enter_exp_month))
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setYear(year: String) {
        if (year.isNotEmpty()) {
            // As with the month, the year must be exactly two characters, so "25" passes and
            // "2025" fails.
            if (year.length == 2) {
                isValidYear = true
                mView?.hideYearError()
            } else {
                isValidYear = false
                mView?.setYearError(cardEditFragment.resources.getString(R.string.please_enter_exp_year))
            }
        } else {
            isValidYear = false
            mView?.setYearError(cardEditFragment.resources.getString(R.string.please_enter_exp_year))
        }
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * This does not re-run validation; the flags change only when the field setters are called.
     */
    override fun setCard(card: CreditCard?) {
        mCard = card
    }

    /**
     * Sends only the given id, which may differ from mCard's id. On success it also marks the
     * local mCard as default, so later maps send isDefault "1".
     */
    override fun setCardDefault(id: String?) {
        mView?.showProgress()
        mView?.hideKeyboard()
        val map = HashMap<String, RequestBody>()
        val cardId: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), id)
        map["cardId"] = cardId

        BaseApiManager.setDefaultCard(map)
            .doOnError { throwable ->
                mView?.hideProgress()
                mView?.showMessage(throwable.toString())
            }.subscribe(
                { responseState ->
                    if (responseState.success) {
                        mCard?.isDefault = true
                        mView?.hideProgress()
                        mView?.refreshListCards()
                    } else {
                        mView?.hideProgress()
                        mView?.showError(
                            ErrorHandler.getResponseErrors(responseState.errors)
                        )
                    }
                },
                GeneralErrorHandler(mView, false)
            )
    }

    /**
     * The card id is tested with isNullOrEmpty here, while generateMap uses
     * isNullOrEmptyOrEqualsNull.
     */
    fun isValidInput() =
        !mCard?.id.isNullOrEmpty() && isValidFirstName && isValidLastName && isValidMonth && isValidYear

    /**
     * Deletes the card by the given id. On success it refreshes the list and navigates back. On
     * failure it hides progress and shows the server errors.
     */
    override fun removeCard(id: String?) {
        mView?.showProgress()
        mView?.hideKeyboard()
        val map = HashMap<String, RequestBody>()
        val cardId: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), id)
        map["cardId"] = cardId

        BaseApiManager.removeCard(map)
            .doOnError { throwable ->
                mView?.hideProgress()
                mView?.showMessage(throwable.toString())
            }.subscribe(
                { responseState ->
                    if (responseState.success) {
                        mView?.refreshListCards()
                        mView?.getBack()
                    } else {
                        mView?.hideProgress()
                        mView?.showError(
                            ErrorHandler.getResponseErrors(responseState.errors)
                        )
                    }
                },
                GeneralErrorHandler(mView, false)
            )
    }


    /**
     * Fetches the user's cards without showing progress, and skips the request when there is no
     * token.
     */
    fun getUserCards() {
        if (!getUserToken().isNullOrEmpty()) {
            BaseApiManager.userCards()
                .doOnError { throwable ->
                    mView?.showMessage(throwable.toString())
                }.subscribe(
                    { response ->
                        if (response.success) {
                            // A successful response with null cards leaves the view untouched.
                            response.cards?.let { mView?.onCardsDataLoaded(it) }
                        } else {
                            mView?.showError(
                                ErrorHandler.getResponseErrors(response.errors)
                            )
                        }
                    },
                    GeneralErrorHandler(mView, false)
                )
        }
    }
}
