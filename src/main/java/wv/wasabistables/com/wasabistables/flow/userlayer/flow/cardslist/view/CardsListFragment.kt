/*
 * Shows the signed-in user's saved credit cards in a swipe-to-refresh list, with a collapsible
 * form for adding a new card and its billing details. The fragment is the passive view for
 * CardsListPresenter. onViewCreated wires every widget in setupContent and then asks the presenter
 * for cards, which come back through onDataLoaded and the show/hide callbacks. Card widget events
 * push the current card into the presenter, and each billing-field edit asks it to revalidate.
 * Billing values live in closure variables inside setupContent plus the mState field, and the add
 * button checks them before handing them to the presenter.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaredrummler.materialspinner.MaterialSpinner
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardInputWidget

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getStateNameFromAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.adapter.CardsAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.contract.CardsListContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.presenter.CardsListPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Implements the presenter's view contract and is its own refresh listener, so a swipe on the list
 * triggers onRefresh.
 */
class CardsListFragment : BaseMvpFragment<CardsListContract.View, CardsListPresenter>(), CardsListContract.View, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Simple class name, compared against the back stack in onResume to decide whether this
         * fragment owns the toolbar.
         */
        var TAG: String = CardsListFragment::class.java.simpleName
    }

    /**
     * Assigned only in setupContent, so onRefresh or onDataLoaded arriving before onViewCreated
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var mCardsAdapter: CardsAdapter

    /**
     * Built at construction with this fragment as its view, before any layout exists.
     */
    override var mPresenter = CardsListPresenter(this)
    /**
     * Two-letter state abbreviation for billing, not the display name; empty means no state
     * chosen, and the add button refuses to proceed while it is empty.
     */
    private var mState : String = ""

    /**
     * Does nothing unless the host activity implements FragmentListener; a null card is passed
     * through unchanged.
     */
    override fun openCardEdit(card: CreditCard?) {
        if (activity is FragmentListener) {
            (activity as FragmentListener).openEditCard(card)
        }
    }

    override fun onRefresh() {
        // The adapter is emptied first because onDataLoaded appends, so a refetch replaces the
        // list instead of duplicating it.
        mCardsAdapter.clearData()
        mPresenter.getUserCards()
    }

    /**
     * Like every requireView call here, this throws IllegalStateException if the presenter calls
     * it after the view is destroyed.
     */
    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarCardsList)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarCardsList)?.visibility = View.GONE
    }

    override fun showNewCardLayout() {
        // The arrow's rotation doubles as the form's open/closed flag: 270 means open and 90 means
        // closed, which onAddNewCardLayoutClicked reads back.
        requireView().findViewById<ImageView>(R.id.arrowAddNewCardCardsList).rotation = 270f
        requireView().findViewById<LinearLayout>(R.id.newCardLayoutCardsList)?.visibility = View.VISIBLE
    }

    override fun hideNewCardLayout() {
        requireView().findViewById<ImageView>(R.id.arrowAddNewCardCardsList).rotation = 90f
        requireView().findViewById<LinearLayout>(R.id.newCardLayoutCardsList)?.visibility = View.GONE
    }

    override fun showNoCardsView() {
        requireView().findViewById<TextView>(R.id.noCardsTextViewCardsList)?.visibility = View.VISIBLE
    }

    override fun hideNoCardsView() {
        // Also dismisses the keyboard, so a list that now has cards is not covered by it.
        hideKeyboard()
        requireView().findViewById<TextView>(R.id.noCardsTextViewCardsList)?.visibility = View.GONE
    }

    override fun stopRefreshing() {
        // Ends both loading indicators, the first-load progress bar and the pull-to-refresh
        // spinner.
        requireView().findViewById<ProgressBar>(R.id.progressBarCardsList)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCardsList)?.isRefreshing = false
    }

    override fun refreshList() {
        onRefresh()
    }

    fun onAddNewCardLayoutClicked(arrowImageView: ImageView) {
        // 91 sits between the two set rotations: an arrow at 270 (open) gives 270 > 91 and
        // collapses the form, while 90 (closed) opens it.
        if (arrowImageView.rotation > 91f) {
            hideNewCardLayout()
        } else {
            showNewCardLayout()
        }
    }

    override fun onDataLoaded(cards: ArrayList<CreditCard>) {
        // Appends to whatever the adapter already holds and relies on onRefresh having cleared it.
        mCardsAdapter.addAll(cards)
    }

    override fun clearCardInput() {
        requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.clear()
    }

    override fun controlActionButtonState(state: Boolean) {
        // Enabled state and background are switched together so the button's colour always matches
        // whether it responds.
        if (state) {
            requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.isEnabled = true
            requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.setBackgroundResource(R.drawable.rounded_border_16dp_green)
        } else {
            requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.isEnabled = false
            requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.setBackgroundResource(R.drawable.rounded_border_16dp_alice_blue)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_cards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
        // Fetching comes after setupContent because results are delivered to mCardsAdapter, which
        // setupContent creates.
        mPresenter.getUserCards()
    }

    private fun setupContent() {
        // Starts disabled; only controlActionButtonState turns it back on.
        requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCardsList)?.setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCardsList)?.setOnClickListener {}

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardsList)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardsList)?.setLayoutManager(LinearLayoutManager(activity))
        mCardsAdapter = CardsAdapter(activity)
        // The adapter shares this fragment's presenter instance.
        mCardsAdapter.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardsList)?.setAdapter(mCardsAdapter)

        // Full state names shown in the spinner; mState holds the matching abbreviation.
        val mStates = resources.getStringArray(R.array.states_array).asList()
        val user = getUser()

        requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setItems(mStates)
        requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setOnItemSelectedListener { spinner, _, _, _ ->
            mState = (spinner as TextView).text?.toString().getStateAbbreviation()
        }

        // Prefills each billing field from the stored user, leaving fields blank where the profile
        // value is null or empty.
        if (!user.email.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.emailEditText)?.setText(user.email)
        }
        if (!user.firstName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.firstNameEditText)?.setText(user.firstName)
        }
        if (!user.lastName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.lastNameEditText)?.setText(user.lastName)
        }
        if (!user.address1.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.addressEditText)?.setText(user.address1)
        }
        if (!user.city.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.cityEditText)?.setText(user.city)
        }
        if (!user.postalIndex.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.zipEditText)?.setText(user.postalIndex)
        }
        // With no saved state the spinner shows a prompt; otherwise the hint shows the saved
        // state's full name in black so it reads as a chosen value.
        if (user.state.isNullOrEmpty()) {
            requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setHint(resources.getString(R.string.select_state))
        } else {
            requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setHint(user.state.toString().getStateNameFromAbbreviation())
            activity?.applicationContext?.let {
                ContextCompat.getColor(it, R.color.black).also {
                    requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setHintTextColor(it) }
            }
            // Seeding mState from the profile lets the add check pass without the user touching
            // the spinner.
            mState = user.state.toString()
            // The saved abbreviation is mapped back to a name and looked up in the list; any
            // exception from the selection is swallowed, and the hint stays as set.
            try {
                requireView().findViewById<MaterialSpinner>(R.id.stateSpinner)?.setSelectedIndex(mStates.indexOf(user.state.toString().getStateNameFromAbbreviation()))
            } catch (e: Exception) { }
        }

        // Each completed or refocused card field re-reads the widget's current card, possibly
        // null, and passes it to the presenter; postal code completion is ignored.
        val mCardListener = object: CardInputListener {
            override fun onFocusChange(focusField: String?) {
                mPresenter.setCard(requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.card)
            }
            override fun onCardComplete() {
                mPresenter.setCard(requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.card)
            }
            override fun onExpirationComplete() {
                mPresenter.setCard(requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.card)
            }
            override fun onCvcComplete() {
                mPresenter.setCard(requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.card)
            }
            override fun onPostalCodeComplete() {}
        }

        // The add button reads these profile-seeded copies, not the EditTexts. The prefill above
        // ran before the watchers were attached, so the seeds already hold the prefilled text.
        var email = user.email
        var firstName = user.firstName
        var lastName = user.lastName
        var address = user.address1
        var city = user.city
        var postalCode = user.postalIndex

        requireView().findViewById<EditText>(R.id.emailEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            // Each keystroke updates the captured copy and asks the presenter to recheck whether
            // adding is possible.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                email = s.toString()
                mPresenter.isValidCard()
            }
        })

        requireView().findViewById<EditText>(R.id.firstNameEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                firstName = s.toString()
                mPresenter.isValidCard()
            }
        })

        requireView().findViewById<EditText>(R.id.lastNameEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lastName = s.toString()
                mPresenter.isValidCard()
            }
        })

        requireView().findViewById<EditText>(R.id.addressEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                address = s.toString()
                mPresenter.isValidCard()
            }
        })

        requireView().findViewById<EditText>(R.id.cityEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                city = s.toString()
                mPresenter.isValidCard()
            }
        })

        requireView().findViewById<EditText>(R.id.zipEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                postalCode = s.toString()
                mPresenter.isValidCard()
            }
        })

        // Attached after the billing watchers; from here on, card field events reach
        // mCardListener.
        requireView().findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList)?.setCardInputListener(mCardListener)

        // Tapping the header toggles the form, based on the arrow's current rotation.
        requireView().findViewById<RelativeLayout>(R.id.addNewCardLayoutCardsList)?.setOnClickListener {
            val arrowImageImageView = requireView().findViewById<ImageView>(R.id.arrowAddNewCardCardsList)
            onAddNewCardLayoutClicked(arrowImageImageView)
        }

        requireView().findViewById<Button>(R.id.cancelButtonCardsList)?.setOnClickListener {
            // Cancel handling is left entirely to the presenter.
            mPresenter.onCancelButtonClicked()
        }

        requireView().findViewById<Button>(R.id.addCardButtonCardsList)?.setOnClickListener {
            hideKeyboard()
            // Checks run in order: address fields and state, then contact fields, then email
            // format. For example, with everything filled but the email set to "abc", the third
            // check fails and the valid-email message is shown.
            if (!address.isNullOrEmpty() && !city.isNullOrEmpty() && !postalCode.isNullOrEmpty() && mState.isNotEmpty()) {
                if (!email.isNullOrEmpty() && !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                    if (Validator.getInstance().isValidEmail(email)) {
                        // Values are passed as strings in the order the presenter's method
                        // expects: address, city, postal code, state, email, first name, last
                        // name.
                        mPresenter.onAddCardButtonClicked(address.toString(), city.toString(), postalCode.toString(), mState, email.toString(), firstName.toString(), lastName.toString())
                    } else {
                        showMessage(activity?.resources?.getString(R.string.please_enter_valid_email))
                    }
                } else {
                    // Same message as the outer else, so the user cannot tell which group of
                    // fields is missing.
                    showMessage("Please fill in all fields!")
                }
            } else {
                showMessage("Please fill in all fields!")
            }
        }

        // Moves initial focus to a placeholder view so no input field takes focus and opens the
        // keyboard when the screen appears.
        requireView().findViewById<LinearLayout>(R.id.dummyViewCardsList)?.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // The back button and title are set only when this fragment is the top back-stack entry
        // under TAG, so a fragment pushed on top of it keeps its own toolbar.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.credit_cards))
        }
    }
}
