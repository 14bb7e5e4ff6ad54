/*
 * Shows the device contacts in a list so the user can pick people to invite by SMS or e-mail, with
 * a search box in the toolbar. newInstance stores the mode in the arguments, and onViewCreated
 * reads it back and hands it to setupViews. setupViews builds the adapter, gives the mode to the
 * presenter and asks it to load contacts; the presenter answers through onDataLoaded, which fills
 * the adapter and reveals the search item. Search text goes to the presenter, and clearing it
 * refills the adapter from the presenter's mLoadedUserArrayList. The send button passes the
 * adapter's result list to the presenter's SMS or e-mail invite, chosen by the mode the presenter
 * holds.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.view

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.adapter.UserContactsAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.contract.UserInvitesContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model.ContactModel
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.presenter.UserInvitesPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Acts as the view side of UserInvitesContract, so the presenter drives progress, adapter clearing
 * and data delivery through the overrides below.
 */
class UserInvitesFragment : BaseMvpFragment<UserInvitesContract.View,
        UserInvitesPresenter>(), UserInvitesContract.View {
    /**
     * Stays null until setupViews runs, which is why the callbacks and inviteAction check it
     * first.
     */
    private var mUserContactsAdapter: UserContactsAdapter? = null
    /**
     * Built when the fragment object is built and given this fragment as its view, before any
     * layout exists; its mode is set later in setupViews.
     */
    override var mPresenter: UserInvitesPresenter = UserInvitesPresenter(this)

    //SEARCH
    private var mSearchView: SearchView? = null
    /**
     * Set in onCreateOptionsMenu and made visible only once a non-empty contact list arrives in
     * setupUsersRecyclerView.
     */
    private var mSearchItem: MenuItem? = null

    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * Holds the last non-empty query from onQueryTextChange, lowercased, for onQueryTextSubmit to
     * compare against.
     */
    private var mKeyword = ""


    companion object {
        /**
         * Used as the back stack name that onResume checks with isLastOnBackStack.
         */
        var TAG: String = UserInvitesFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(mode: Int): UserInvitesFragment {
            // The mode is stored under "mode", the key onViewCreated reads to pick SMS or e-mail
            // setup.
            val args = Bundle()
            args.putInt("mode", mode)
            val fragment = UserInvitesFragment()
            fragment.arguments = args
            return fragment
        }

    }



    override fun clearAdapterData() {
        mUserContactsAdapter?.clearData()
    }

    /**
     * Needs the fragment's view to exist, since view!! throws when it is null; the same holds for
     * hideProgress and setupUsersRecyclerView.
     */
    override fun showProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * Called by the presenter once the contacts requested in setupViews are loaded.
     */
    override fun onDataLoaded(data: ArrayList<ContactModel>) {
        setupUsersRecyclerView(data)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_invites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true)

        // Constants.SMS invites via SMS, Constants.EMAIL via e-mail
        if (arguments != null) {
            // If "mode" is missing or matches neither constant, setupViews never runs: the adapter
            // stays null, no contacts load and the send button gets no listener.
            if (arguments!!.containsKey("mode")) {
                if (arguments != null && arguments!!.getInt("mode") == Constants.SMS) {
                    setupViews(Constants.SMS)
                } else if (arguments != null && arguments!!.getInt("mode") == Constants.EMAIL) {
                    setupViews(Constants.EMAIL)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)
        mSearchItem = menu.findItem(R.id.action_search)
        setupSearch()
    }


    /**
     * The mode is given to the presenter before the load is requested, and inviteAction later
     * reads it back with getMode to choose the invite channel.
     */
    private fun setupViews(mode: Int) {

        val llm = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.contactList)?.setLayoutManager(llm)

        //create adapter
        mUserContactsAdapter = UserContactsAdapter(mode)
        view!!.findViewById<RecyclerView>(R.id.contactList).adapter = mUserContactsAdapter


        mPresenter.setMode(mode)
        //load contacts
        mPresenter.getListOfContacts()

        view!!.findViewById<RelativeLayout>(R.id.actionSendInvites)?.setOnClickListener {
            inviteAction()
        }
    }

    private fun inviteAction() {
        // Modes other than Constants.SMS and Constants.EMAIL, or a null adapter, send nothing.
        if (mPresenter.getMode() == Constants.SMS) {
            if (mUserContactsAdapter != null) {
                mPresenter.inviteViaSms(mUserContactsAdapter?.getResultList())
            }
        } else {
            if (mPresenter.getMode() == Constants.EMAIL) {
                if (mUserContactsAdapter != null) {
                    mPresenter.inviteViaEmail(mUserContactsAdapter?.getResultList())
                }
            }
        }

    }


    /**
     * Restores the full list by handing the presenter's mLoadedUserArrayList to
     * clearDataWithAdding; the list argument itself is not read.
     */
    override fun clearSearchedData(list: ArrayList<ContactModel>) {
        if (mUserContactsAdapter != null)
            mUserContactsAdapter!!.clearDataWithAdding(mPresenter.mLoadedUserArrayList)
    }

    private fun setupSearch() {
        // The cast is not nullable, so this throws if the fragment has no activity when the menu
        // is created.
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        if (mSearchItem != null) {
            mSearchView = mSearchItem?.actionView as SearchView
            mSearchView!!.setBackgroundResource(R.drawable.rounded_border_searchview)
            mSearchView!!.setPadding(2, 0, 2, 0)
            mSearchView!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            mSearchView!!.queryHint = "Search"
            // search_src_text is the text field inside the appcompat SearchView; it is restyled so
            // the hint and text colors match the toolbar.
            val mSearchEditBox = mSearchView!!.findViewById<View>(R.id.search_src_text) as EditText
            mSearchEditBox.setHintTextColor(ContextCompat.getColor(App.context, R.color.l_orange))
            mSearchEditBox.setTextColor(Color.WHITE)
        }

        if (mSearchView != null) {
            val searchPlate = mSearchView!!.findViewById<View>(R.id.search_plate)
            searchPlate?.setBackgroundColor(ContextCompat.getColor(App.context, R.color.transparent))
            mSearchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            // The query is set to "" without submitting it, focus is dropped and the full list
            // comes back.
            mSearchView!!.findViewById<ImageView>(R.id.search_close_btn).setOnClickListener {
                mSearchView?.setQuery("", false)
                mSearchView?.clearFocus()
                clearSearchedData(mPresenter.mLoadedUserArrayList)
            }

            queryTextListener = object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Deleting the last character gives "" here, which brings back the full list
                    // instead of searching for an empty keyword.
                    if (newText.isEmpty()) {
                        clearSearchedData(mPresenter.mLoadedUserArrayList)
                    } else {
                        // For example, typing "AnN" stores and searches "ann".
                        mKeyword = newText.toLowerCase()
                        mPresenter.search(mKeyword)
                    }
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    hideKeyboard()
                    // mKeyword is stored lowercased, so the query is compared lowercased too.
                    if (mKeyword != query.toLowerCase()) {
                        clearSearchedData(mPresenter.mLoadedUserArrayList)
                    } else {
                        mKeyword = query.toLowerCase()
                        mPresenter.search(mKeyword)
                        mSearchView?.clearFocus()
                    }
                    return true
                }
            }

            mSearchView!!.setOnQueryTextListener(queryTextListener)
            // The box is set not to start iconified, then set to iconified at this point.
            mSearchView!!.setIconifiedByDefault(false)
            mSearchView!!.isIconified = true

        }
        mSearchView?.isEnabled = false

    }


    /**
     * A non-empty batch hides the empty view, is appended to the adapter and shows the search
     * item; an empty batch shows the empty view and leaves the adapter as it is.
     */
    private fun setupUsersRecyclerView(data: ArrayList<ContactModel>) {
        if (data.isNotEmpty()) {
            if (view!!.findViewById<TextView>(R.id.emptyView) != null) {
                if (view!!.findViewById<TextView>(R.id.emptyView).visibility == View.VISIBLE) {
                    view!!.findViewById<TextView>(R.id.emptyView).visibility = View.GONE
                }
            }
            if (mUserContactsAdapter != null) {

                // addAll adds to what the adapter already holds; the presenter can empty it first
                // through clearAdapterData.
                mUserContactsAdapter!!.addAll(data)
                if (mSearchItem != null)
                    mSearchItem!!.isVisible = true
            }
        } else {
            if (view!!.findViewById<TextView>(R.id.emptyView) != null) {
                if (view!!.findViewById<TextView>(R.id.emptyView).visibility == View.GONE) {
                    view!!.findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The back button and title are set only when this fragment is the newest back stack entry
        // under TAG, and the same title is used whether or not arguments exist.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            if (arguments != null) {
                setToolbarTitle(getString(R.string.invite_people))
            } else {
                setToolbarTitle(getString(R.string.invite_people))
            }
        }
    }

}
