/*
 * Shows an edit form for one saved credit card and passes the user's changes to a presenter that
 * validates, saves, deletes or marks the card as default. The card arrives in the fragment
 * arguments. When the view is created, the fragment asks the presenter for the user's cards and
 * gives it the card. When the cards come back through onCardsDataLoaded, init wires the form, but
 * only if the presenter already holds a card. After that, every keystroke updates the presenter
 * and recomputes the save button's state. The presenter calls back to show field errors, toggle
 * progress, refresh the cards list and go back.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.kyleduo.switchbutton.SwitchButton

import kotlin.jvm.JvmStatic

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.contract.CardEditContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.presenter.CardEditPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class CardEditFragment: BaseMvpFragment<CardEditContract.View, CardEditPresenter>(), CardEditContract.View {

    companion object {
        /**
         * Used in onResume with isLastOnBackStack to check whether this fragment is the top entry
         * of the back stack.
         */
        var TAG : String = CardEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(card: CreditCard): CardEditFragment {
            // The card is stored as a Parcelable under the key "card", which is the same key
            // onViewCreated looks for.
            val fragment = CardEditFragment()
            val args = Bundle()
            args.putParcelable("card", card)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Empty until onCardsDataLoaded replaces it with the whole list; its size decides how the
     * default switch behaves.
     */
    private var mCardsList = ArrayList<CreditCard>()

    /**
     * The presenter is built when the fragment is constructed, with this fragment as its view.
     */
    override var mPresenter = CardEditPresenter(this@CardEditFragment)

    /**
     * Finds the list fragment by its tag in the activity's fragment manager; nothing happens if
     * there is no activity or that fragment is not found.
     */
    override fun refreshListCards() {
        activity?.let {
            val fragment = it.supportFragmentManager.findFragmentByTag(CardsListFragment.TAG) as CardsListFragment?
            fragment?.onRefresh()
        }
    }

    /**
     * After showing the error, the save button state is recomputed so it matches the presenter's
     * validity; the hide variants leave the button as it is.
     */
    override fun setMonthError(error: String?) {
        requireView().findViewById<EditText>(R.id.expMonthEditText)?.setError(error)
        controlActionButtonState(mPresenter.isValidInput())
    }

    /**
     * Passing null removes both the error message and the error icon from the field.
     */
    override fun hideMonthError() {
        requireView().findViewById<EditText>(R.id.expMonthEditText)?.setError(null)
    }

    override fun setYearError(error: String?) {
        requireView().findViewById<EditText>(R.id.expYearEditText)?.setError(error)
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideYearError() {
        requireView().findViewById<EditText>(R.id.expYearEditText)?.setError(null)
    }

    override fun setLastNameError(error: String?) {
        requireView().findViewById<EditText>(R.id.lastNameEditText)?.setError(error)
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideLastNameError() {
        requireView().findViewById<EditText>(R.id.lastNameEditText)?.setError(null)
    }

    override fun setFirstNameError(error: String?) {
        requireView().findViewById<EditText>(R.id.firstNameEditText)?.setError(error)
        controlActionButtonState(mPresenter.isValidInput())
    }

    override fun hideFirstNameError() {
        requireView().findViewById<EditText>(R.id.firstNameEditText)?.setError(null)
    }

    /**
     * If the presenter has no card yet, only the list is stored and the form stays unwired.
     */
    override fun onCardsDataLoaded(cards: ArrayList<CreditCard>) {
        mCardsList = cards
        mPresenter.mCard?.let {
            init(it)
        }
    }

    override fun getBack() {
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edit_card, container, false)
    }

    /**
     * The user's cards are requested before the card from the arguments is handed to the
     * presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.getUserCards()
        // Arguments are missing or lack "card" when the fragment is created without newInstance;
        // in that case the presenter gets no card here.
        if (arguments != null && arguments?.containsKey("card") == true) {
            mPresenter.setCard(arguments?.getParcelable("card"))
        }
    }

    /**
     * The enabled flag goes on the actionSave layout, while the colour goes on the sendInvites
     * label: green when the input is valid, alice blue when it is not.
     */
    override fun controlActionButtonState(validInput: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.actionSave)?.isEnabled = validInput
        if (validInput)
            requireView().findViewById<TextView>(R.id.sendInvites)
                ?.setBackgroundResource(R.drawable.rounded_border_8dp_green)
        else
            requireView().findViewById<TextView>(R.id.sendInvites)
                ?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)
    }

    private fun init(card: CreditCard) {
        // Each change sends the field's full text to the presenter and re-checks validity. The
        // watchers are attached before the setText calls below, so the values filled in from the
        // card also reach the presenter.
        requireView().findViewById<EditText>(R.id.firstNameEditText)?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setFirstName(text.toString())
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(p0: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(p0: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }
        })

        requireView().findViewById<EditText>(R.id.lastNameEditText)?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setLastName(text.toString())
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(p0: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

        })

        requireView().findViewById<EditText>(R.id.expMonthEditText)?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setMonth(text.toString())
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(p0: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

        })

        requireView().findViewById<EditText>(R.id.expYearEditText)?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                mPresenter.setYear(text.toString())
                controlActionButtonState(mPresenter.isValidInput())
            }

            override fun beforeTextChanged(p0: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                controlActionButtonState(mPresenter.isValidInput())
            }

        })

        // The form starts from the card, month and year as the two digits the checks ask for; the
        // watchers above pass each value on to the presenter.
        card.firstName?.let { requireView().findViewById<EditText>(R.id.firstNameEditText)?.setText(it) }
        card.lastName?.let { requireView().findViewById<EditText>(R.id.lastNameEditText)?.setText(it) }
        // Zero-padded to two digits, for example a month of 3 is shown as "03".
        card.expMonth?.let { requireView().findViewById<EditText>(R.id.expMonthEditText)?.setText(String.format("%02d", it)) }
        // Only the last two digits are kept, for example 2027 % 100 = 27 gives "27" and 2005 gives
        // "05".
        card.expYear?.let { requireView().findViewById<EditText>(R.id.expYearEditText)?.setText(String.format("%02d", it % 100)) }

        //implementation of the UI of the entire cardItem view
        requireView().findViewById<SwitchButton>(R.id.defaultSwitchCardItem)?.setCheckedImmediately(card.isDefault)

        // If the brand is null or empty, the label keeps whatever text the layout gives it.
        requireView().findViewById<TextView>(R.id.cardTypeCardItem)?.let {
            if (card.brand.isNullOrEmpty().not())
                it.text = card.brand
        }

        requireView().findViewById<TextView>(R.id.cardNumberCardItem)?.let {
            if (card.last4.isNullOrEmpty().not()) {
                // The last four digits are inserted into the card_ending_last_four string
                // resource.
                it.text = String.format(activity
                    ?.resources
                    ?.getString(R.string.card_ending_last_four)!!, card.last4)
            }
        }

        //implementation of card default switch state toggle and his relative logic layer
        requireView().findViewById<SwitchButton>(R.id.defaultSwitchCardItem)
            ?.setOnCheckedChangeListener { _, isChecked ->
                //with more than one card, switching "on" asks the presenter to make this card the
                //default and switching "off" only unmarks it locally; with a single card, switching
                //"off" is reverted and the user is told that another card is needed
                if (mCardsList.size > 1)
                    if (isChecked)
                        // Uses the presenter's card id rather than the card passed to init.
                        mPresenter.setCardDefault(mPresenter.mCard?.id)
                    else {
                        // This change stays local; nothing is sent to the presenter, and the
                        // switch is set off directly to match.
                        mPresenter.mCard?.isDefault = false
                        requireView().findViewById<SwitchButton>(R.id.defaultSwitchCardItem)
                            ?.setCheckedImmediately(false)
                    }
                else
                    if (isChecked.not()) {
                        // Turns the switch back on at once, so the only card keeps its default
                        // mark.
                        requireView().findViewById<SwitchButton>(R.id.defaultSwitchCardItem)
                            ?.setCheckedImmediately(true)

                        showMessage(activity
                            ?.resources
                            ?.getString(R.string.you_should_have_more_than_one_card_in_the_list_in_order_to_reassign_the_default_card))

                    }
                    else {
                        mPresenter.setCardDefault(mPresenter.mCard?.id)
                    }
            }

        //implementation of the action layer for the delete card action
        requireView().findViewById<TextView>(R.id.deleteCardAction)?.setOnClickListener {
            // Deletes using the presenter's card id, like the default switch does.
            mPresenter.removeCard(mPresenter.mCard?.id)
        }

        requireView().findViewById<RelativeLayout>(R.id.actionSave)?.setOnClickListener {
            // Builds the request from the fields' current text rather than the presenter's stored
            // values, turns it into a map with generateMap and passes that to editCard.
            mPresenter.editCard(mPresenter.generateMap(requireView().findViewById<EditText>(R.id.firstNameEditText)?.text.toString(),
                requireView().findViewById<EditText>(R.id.lastNameEditText)?.text.toString(),
                requireView().findViewById<EditText>(R.id.expMonthEditText)?.text.toString(),
                requireView().findViewById<EditText>(R.id.expYearEditText)?.text.toString()))
        }
    }

    override fun showProgress() {
        // Shows the spinner while the presenter is working.
        requireView().findViewById<ProgressBar>(R.id.progressBarCardsList)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE also frees the spinner's space in the layout.
        requireView().findViewById<ProgressBar>(R.id.progressBarCardsList)?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is only changed when this fragment is on top of the back stack. Recomputing
        // the button restores its state when the user comes back to this screen.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.edit_card))
            controlActionButtonState(mPresenter.isValidInput())
        }
    }
}
