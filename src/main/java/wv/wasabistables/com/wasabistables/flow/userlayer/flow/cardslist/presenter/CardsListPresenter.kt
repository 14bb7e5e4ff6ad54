/*
 * Manages a saved-card list screen. It loads the user's cards, adds a card, marks one as default
 * and removes one, reporting progress and results through the attached view. Adding runs as a
 * chain: the button handler checks the email, the card held from setCard is sent to Stripe for a
 * token, and the token callback stores it and posts it with the billing fields as multipart text
 * parts. Each server call is an RxJava 1 observable whose doOnError hook resets the view before
 * the error reaches GeneralErrorHandler, while replies are split on their success flag.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.presenter

import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.api.ResponseState
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.model.UserCardsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.contract.CardsListContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * Holds the fragment directly for its activity context and string resources; all UI changes go
 * through the nullable mView, so every view call is skipped while no view is attached.
 */
class CardsListPresenter(private val fragment: CardsListFragment) : BaseMvpPresenterImpl<CardsListContract.View>(), CardsListContract.Presenter {
    /**
     * Card last passed to setCard; validation and tokenizing both read it, so it must be set
     * before the add button leads to generateCardToken, otherwise no token request is made.
     */
    private var mCard: Card? = null
    /**
     * Stripe token id from the last successful tokenizing; cleared on failure and read by
     * addUserCard as the cardToken part.
     */
    private var mCardToken: String? = null

    /**
     * Fetches cards only when a non-null, non-empty user token is stored; otherwise nothing
     * happens and no progress is shown.
     */
    override fun getUserCards() {
        getUserToken()?.let {
            if(it.isNotEmpty()){
                mView?.showProgress()
                BaseApiManager.userCards()
                    .doOnError { throwable ->
                        mView?.stopRefreshing()
                        mView?.showMessage(throwable.toString()) }
                    .subscribe(Action1<UserCardsResponse> {
                        // A reply with success true hands its card list on, even when that list is
                        // null; a false reply shows the empty view and the server errors.
                        if (it.success)
                            processCardsData(it.cards)
                        else{
                            mView?.stopRefreshing()
                            mView?.showNoCardsView()
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                        }
                    },GeneralErrorHandler(mView,false))
            }
        }
    }

    /**
     * Ends the refresh in every case; null and empty lists both show the empty-card view, and only
     * a list with at least one card reaches onDataLoaded.
     */
    private fun processCardsData(cards: ArrayList<CreditCard>?) {
        cards?.let {
            if(it.isEmpty()){
                mView?.stopRefreshing()
                mView?.showNoCardsView()
            }
            else{
                mView?.stopRefreshing()
                mView?.hideNoCardsView()
                mView?.onDataLoaded(it)
            }
        }?: kotlin.run {
            mView?.stopRefreshing()
            mView?.showNoCardsView()
        }
    }

    /**
     * Expects mCardToken to be set already; within this class it is called only from the token
     * success callback, right after the token is stored. With no stored user token it only hides
     * progress.
     */
    override fun addUserCard(firstName: String?, lastName: String?, email: String?, address: String?, city: String?, postalCode: String?, state: String?) {
        if (!getUserToken().isNullOrEmpty()) {
            // Only non-empty fields become parts, so blank inputs are left out of the request
            // rather than sent as empty values.
            val map = generateMapUpdateUser(firstName, lastName, email, address, city, state, postalCode)
            val mCardTokenFiled = RequestBody.create(MediaType.parse("text/plain"), mCardToken)
            // Added after the field map is built, so the card token is always a part even though
            // the map builder skips empty values.
            map["cardToken"] = mCardTokenFiled
            BaseApiManager.addUserCard(map)
                .doOnError { throwable ->
                    mView?.hideProgress()
                    mView?.showMessage(throwable.toString()) }
                .subscribe(Action1<ResponseState> {
                    if(it.success){
                        if (it.success){
                            // Copies every submitted field, null ones included, onto the stored
                            // user and saves it.
                            getUser().apply {
                                this.firstName=firstName
                                this.lastName=lastName
                                this.email=email
                                address1=address
                                this.city=city
                                postalIndex=postalCode
                                this.state=state
                                saveUser(this)
                            }
                        }
                        else if(it.errors[0]== "BadAuthToken" || it.errors[0]== "ExpiredAuthToken" )
                            mView?.startLogin(ErrorHandler.getResponseErrors(it.errors))
                        else
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                        // After a successful add the entry form is cleared and closed and the list
                        // reloads to show the new card.
                        mView?.clearCardInput()
                        mView?.hideNewCardLayout()
                        mView?.refreshList()
                        mView?.hideProgress()
                    }
                    else{
                        mView?.hideProgress()
                        // firstOrNull keeps an empty errors list from throwing; either auth-token
                        // error sends the user to login instead of showing a message.
                        if(it.errors.firstOrNull()== "BadAuthToken" || it.errors.firstOrNull()== "ExpiredAuthToken" )
                            mView?.startLogin(ErrorHandler.getResponseErrors(it.errors))
                        else
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                    }
                },GeneralErrorHandler(mView,false))
        }
        else
            mView?.hideProgress()
    }

    override fun onCancelButtonClicked() {
        mView?.hideNewCardLayout()
        mView?.clearCardInput()
    }

    /**
     * Parameters arrive in a different order from addUserCard's and are passed on by position in
     * editUserRequest's order; keep the orders in step when changing any signature.
     */
    override fun onAddCardButtonClicked(address:String? , city:String? , postalCode:String? , state:String? ,
                                        email:String? , firstName:String? , lastName:String?) {
        editUserRequest(firstName, lastName, email, address, city, postalCode, state)
    }

    /**
     * The action button is enabled only while the held card passes validation, and a null card
     * disables it.
     */
    override fun setCard(card: Card?) {
        this.mCard=card
        mView?.controlActionButtonState(isValidCard())
    }

    /**
     * Relies on the Stripe Card's own validateCard, so a null card counts as invalid.
     */
    fun isValidCard(): Boolean {
        mCard?.let{
            return it.validateCard()
        }
        return false
    }

    /**
     * When no card is held or the fragment has no activity, only the progress indicator is shown
     * and no token request is sent.
     */
    private fun generateCardToken(firstName: String?, lastName: String?, email: String?, address: String?, city: String?,
                                  state: String?, postalCode: String?) {
        mView?.showProgress()
        val context = fragment.activity?.applicationContext
        mCard?.let{ card ->
            context?.let { ctx ->
                val stripe = Stripe(ctx, "YOUR_STRIPE_PUBLISHABLE_KEY")
                // The token is created asynchronously and the result arrives in one of the two
                // callbacks below, so the add request can only start from onSuccess.
                stripe.createToken(
                    card,
                    object : TokenCallback {
                        override fun onSuccess(token: Token) {
                            // Stored before addUserCard runs because that method reads the field
                            // rather than taking the token as a parameter.
                            mCardToken=token.id
                            addUserCard(firstName, lastName, email, address, city, postalCode, state)
                        }
                        override fun onError(error: Exception) {
                            // Clearing the token keeps an id from an earlier card from being sent
                            // with a later request.
                            mCardToken=null
                            mView?.hideProgress()
                            mView?.showError(error.localizedMessage)
                        }
                    })
            }
        }
    }

    private fun generateMapUpdateUser(firstName: String?, lastName: String?, email: String?, address: String?,
                                      city: String?, state: String?, postal: String?): MutableMap<String, RequestBody> {
        val map=HashMap<String, RequestBody>()
        if(email!=null && email.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), email)
            map["email"] = nameField
        }
        if(firstName!=null &&firstName.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), firstName)
            map["firstName"] = nameField
        }
        if(lastName!=null &&lastName.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), lastName)
            map["lastName"] = nameField
        }
        if(address!=null &&address.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), address)
            map["address"] = nameField
        }
        if(city!=null && city.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), city)
            map["city"] = nameField
        }
        if(postal!=null &&postal.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), postal)
            map["postalIndex"] = nameField
        }
        if(state!=null &&state.isNotEmpty()) {
            val nameField = RequestBody.create(MediaType.parse("text/plain"), state)
            map["state"] = nameField
        }
        return map
    }

    /**
     * Sends the chosen card id as a single cardId part; on success the list reloads, and on a
     * failed reply progress is hidden and the server errors shown.
     */
    fun setCardDefault(cardId: String?) {
        mView?.showProgress()
        val map=HashMap<String, RequestBody>()
            val cardIdBody = RequestBody.create(MediaType.parse("text/plain"), cardId)
            map["cardId"] = cardIdBody
        BaseApiManager.setDefaultCard(map)
            .doOnError { throwable ->
                mView?.hideProgress()
                mView?.showMessage(throwable.toString()) }
            .subscribe(Action1<ResponseState> {
                if(it.success){
                    mView?.refreshList()
                }
                else{
                    mView?.hideProgress()
                    mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                }
            },GeneralErrorHandler(mView,false))
    }

    /**
     * Same request shape and reply handling as setCardDefault, posted to the removal endpoint.
     */
    fun removeCard(cardId: String?) {
        mView?.showProgress()
        val map=HashMap<String, RequestBody>()
        val cardIdBody = RequestBody.create(MediaType.parse("text/plain"), cardId)
        map["cardId"] = cardIdBody
        BaseApiManager.removeCard(map)
            .doOnError { throwable ->
                mView?.hideProgress()
                mView?.showMessage(throwable.toString()) }
            .subscribe(Action1<ResponseState> {
                if(it.success){
                    mView?.refreshList()
                }
                else{
                    mView?.hideProgress()
                    mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                }
            },GeneralErrorHandler(mView,false))
    }

    fun showMessage(message: String?) {
        mView?.showMessage(message)
    }

    /**
     * First step of adding a card: the email is checked before any network call, and an invalid
     * one stops the chain with a message from the fragment's resources.
     */
    private fun editUserRequest(firstName: String?, lastName: String?, email: String?, address: String?,
                                city: String?, postalCode: String?, state: String?): Any {
        mView?.hideKeyboard()
            // Calling toString on a null email gives the text "null", so a missing email is judged
            // by the validator like any other string.
            if (Validator.getInstance().isValidEmail(email.toString())) {
                mView?.showProgress()
                generateCardToken(firstName,lastName, email, address, city, state, postalCode)
            }
            else
                mView?.showMessage(fragment.resources.getString(R.string.please_check_your_email))
        return "test"
    }

    /**
     * Forwards the selected card, which may be null, to the view to open its edit screen.
     */
    public fun openCardEditPage(card: CreditCard?) {
        mView?.openCardEdit(card)
    }
}
