/*
 * Declares the card-edit screen's view and presenter interfaces. The view handles progress,
 * per-field errors, the submit button's enabled state and list refresh, and the presenter takes
 * field input and card actions. The nullable map returned by generateMap has the same type
 * editCard accepts.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.contract

import okhttp3.RequestBody
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object CardEditContract {

    interface View : BaseMvpView {
        fun hideProgress()

        fun showProgress()

        fun getBack()

        /**
         * Each field error has a matching hide method, and a null error string is allowed.
         */
        fun setMonthError(error: String?)

        fun hideMonthError()

        fun setYearError(error: String?)

        fun hideYearError()

        /**
         * Receives whether all current input is valid, to enable or disable the action button.
         */
        fun controlActionButtonState(validInput: Boolean)

        fun refreshListCards()

        fun onCardsDataLoaded(creditCards: ArrayList<CreditCard>)

        fun setFirstNameError(error: String?)

        fun hideFirstNameError()

        fun setLastNameError(error: String?)

        fun hideLastNameError()
    }

    interface Presenter : BaseMvpPresenter<CardEditContract.View> {
        fun setFirstName(s: String)

        fun setLastName(s: String)


        fun setCard(card: CreditCard?)

        fun setMonth(s: String)

        fun setYear(s: String)


        /**
         * Takes the possibly null map from generateMap directly.
         */
        fun editCard(toRequestBody: Map<String, RequestBody>?)

        fun removeCard(cardId: String?)

        fun generateMap(firstName: String, lastName: String, month: String, year: String): Map<String, RequestBody>?

        fun setCardDefault(cardId: String?)

    }
}
