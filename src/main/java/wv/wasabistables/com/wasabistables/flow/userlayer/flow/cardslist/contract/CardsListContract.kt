/*
 * Declares the MVP contract for the saved-cards screen: the presenter loads, adds and opens cards,
 * and the view shows the results, the progress state and the empty state. setCard stores the
 * entered card before the add button sends the billing fields.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.contract

import com.stripe.android.model.Card

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object CardsListContract {

  interface View: BaseMvpView {
    fun onDataLoaded(cards: ArrayList<CreditCard>)
    fun openCardEdit(card: CreditCard?)
    fun clearCardInput()
    fun refreshList()
    fun stopRefreshing()
    fun showProgress()
    fun hideProgress()
    fun showNewCardLayout()
    fun hideNewCardLayout()
    fun controlActionButtonState(state: Boolean)
    fun showNoCardsView()
    fun hideNoCardsView()
  }

  interface Presenter: BaseMvpPresenter<View> {
    fun getUserCards()
    fun onCancelButtonClicked()
    fun setCard(card: Card?)
    /**
     * Takes the same fields as addUserCard but in a different order, so callers should pass them
     * by name.
     */
    fun onAddCardButtonClicked(
      address: String?, city: String?, postalCode: String?, state: String?,
      email: String?, firstName: String?, lastName: String?
    )
    fun addUserCard(
      firstName: String?, lastName: String?, email: String?, address: String?,
      city: String?, postalCode: String?, state: String?
    )
  }
}
