/*
 * Shows a user profile screen: a header with avatar, cover, name, email, location, credit and
 * badge count sits above a tab strip whose pages are child fragments in a view pager. The
 * presenter drives the screen through the contract View methods. It first calls setupTabs and then
 * setupViewPager, and later onProfileDataLoaded hands over a User that fills the header, reloads
 * each page fragment and saves the user. A pull-to-refresh and becoming visible in a pager both go
 * through onRefresh. That method asks the presenter to load only when a user token exists. The
 * page indices used to find child fragments change with mPresenter.showCloseOutsTab.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.stfalcon.frescoimageviewer.ImageViewer

import kotlinx.android.synthetic.main.fragment_profile.*

import kotlin.math.abs

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getFullName
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserLocation
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.contract.UserProfileMainContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.presenter.UserProfileMainPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.presenter.UserPurchaseFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userinfo.AboutUserInfoFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.CloseOutsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.view.FinAnalysisFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.view.InvoicesFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class UserProfileMainFragment : BaseMvpFragment<UserProfileMainContract.View, UserProfileMainPresenter>(), UserProfileMainContract.View, ImageViewer.OnDismissListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private var mAdapter: MainPagerAdapter? = null
    /**
     * Built during field initialisation with this fragment as its view, so the presenter exists
     * before any lifecycle callback runs.
     */
    public override var mPresenter = UserProfileMainPresenter(this)

    /**
     * The credit line is hidden for null or exactly 0.0; a negative amount is still shown. For
     * 12.5, the text is the amount from getCurrencyText with '$', in a green font tag, followed by
     * " in credit".
     */
    override fun updateUserCredit(credit: Double?) {
        if (credit != null && credit != 0.0) {
            userCredit?.visibility = View.VISIBLE
            val textString = "<font color='#00822a'>${credit.getCurrencyText('$')}</font> in credit"
            // Html.fromHtml turns the font tag into a colour span, and the SPANNABLE buffer type
            // keeps that span in the TextView.
            userCredit.setText(Html.fromHtml(textString), TextView.BufferType.SPANNABLE)
        } else {
            userCredit?.visibility = View.GONE
        }

    }

    override fun stopRefreshing() {
        swipeLayoutUP?.isRefreshing = false
    }

    /**
     * Without a token no load starts, so the spinner is switched off here at once rather than left
     * running.
     */
    override fun onRefresh() {
        if (!getUserToken().isNullOrEmpty()) {
            mPresenter.loadUserData()
        } else {
            swipeLayoutUP?.isRefreshing = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Wires the swipe listener and app bar tracking before asking the presenter for close-outs,
     * then enables this fragment's options menu.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeLayoutUP.setOnRefreshListener(this)
        setupAppBarLayout()
        mPresenter?.silentGetClosouts()
        setHasOptionsMenu(true)
    }

    /**
     * setupContent runs every time; the user load runs only when a token is stored.
     */
    override fun onActionStart() {
        mPresenter.setupContent()
        if (!getUserToken().isNullOrEmpty()) {
            mPresenter.loadUserData()
        }
    }

    /**
     * When a pager makes this fragment visible, it refreshes through the same token check as a
     * swipe.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onRefresh()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_user_profile, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Edit and settings act only with a token, and home triggers the activity's back handling.
     * Every branch then falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit_profile -> {
                if (!getUserToken().isNullOrEmpty()) {
                    mPresenter.showEditUserProfile()
                }
            }
            R.id.action_settings -> {
                if (!getUserToken().isNullOrEmpty()) {
                    mPresenter.showEditUserSettings()
                }

            }
        }
        if (item.itemId == android.R.id.home) {
            this.activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Swipe refresh is enabled only when the app bar is fully expanded, so a downward pull
     * elsewhere scrolls the header instead. For a totalScrollRange of 300, an offset of 0 is
     * EXPANDED, -120 is IDLE and -300 is COLLAPSED. isEnabled is written only when the state
     * changes.
     */
    private fun setupAppBarLayout() {
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Starting as COLLAPSED means the first offset of 0 counts as a change and enables
            // swipe refresh.
            private var state = UserProfileMainFragment.State.COLLAPSED


            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                when {
                    verticalOffset == 0 -> {
                        if (state != UserProfileMainFragment.State.EXPANDED) {
                            swipeLayoutUP.isEnabled = true
                        }
                        state = UserProfileMainFragment.State.EXPANDED
                    }
                    abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                        if (state != UserProfileMainFragment.State.COLLAPSED) {
                            swipeLayoutUP.isEnabled = false
                        }
                        state = UserProfileMainFragment.State.COLLAPSED
                    }
                    else -> {
                        if (state != UserProfileMainFragment.State.IDLE) {
                            swipeLayoutUP.isEnabled = false
                        }
                        state = UserProfileMainFragment.State.IDLE
                    }
                }
            }
        })
    }


    /**
     * Any orientation is allowed while the full-screen viewer is open; onDismiss locks the
     * activity back to portrait.
     */
    private fun loadPhotoPreview(urls: List<String>, startPosition: Int) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        ImageViewer.Builder(activity, urls)
                .setStartPosition(startPosition)
                .setOnDismissListener(this)
                .show()
    }

    /**
     * Called on every resume. The header and pages are filled right away from the stored user,
     * while the presenter refreshes the user without a visible loading state.
     */
    fun updateView() {
        mPresenter.silentUserUpdate()
        userProfileContent?.visibility = View.VISIBLE
        onProfileDataLoaded(getUser())
    }

    fun isViewsVisible(): Boolean {
        return userProfileContent?.visibility == View.VISIBLE
    }

    /**
     * Clearing viewLoaded lets the presenter know the content must be set up again.
     */
    fun hideViews() {
        userProfileContent?.visibility = View.GONE
        mPresenter.viewLoaded = false
    }

    override fun onDismiss() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        activity?.setStatusBarColor(R.color.orange, R.color.orange)

        updateView()
    }

    /**
     * Keeps the presenter's user in step with what is rendered before drawing it.
     */
    fun updateUserView(user: User) {
        mPresenter.setUser(user)
        onProfileDataLoaded(user)
    }

    /**
     * Tabs must exist before addListener, because addListener reads tab 0.
     */
    override fun setupTabs(toolbarTitles: ArrayList<String>, icons: ArrayList<Drawable?>) {
        addTabs(toolbarTitles)
        addListener(toolbarTitles)
        mainViewPager.addOnPageChangeListener(this)
    }

    /**
     * Tab text is orange when selected or reselected and black when unselected. Selecting a tab
     * moves the pager, and setupViewPager adds the opposite link from pager to tabs.
     */
    private fun addListener(titles: ArrayList<String>) {
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)
                        ?.setTextColor(ContextCompat.getColor(activity!!, R.color.orange))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)
                        ?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mainViewPager.currentItem = tab.position
                tab.customView?.findViewById<TextView>(R.id.text1)
                        ?.setTextColor(ContextCompat.getColor(activity!!, R.color.orange))
            }
        })

        // Forces the first page. titles must be non-empty and tab 0 must exist, or the !! or index
        // access throws.
        mainViewPager.currentItem = tabsLayout.getTabAt(0)!!.position
        tabsLayout.getTabAt(0)!!.text = titles[0]
        tabsLayout.getTabAt(0)?.select()
    }

    /**
     * Only the first tab is added as selected, with orange text; the others are added unselected
     * with black text, matching the colours the listener applies later.
     */
    private fun addTabs(titles: ArrayList<String>) {
        for (i in 0 until titles.size) {
            if (i == 0) {
                val textView = LayoutInflater.from(context).inflate(R.layout.item_tab_user_profile, null) as TextView
                textView.findViewById<TextView>(R.id.text1)
                        ?.setTextColor(ContextCompat.getColor(activity!!, R.color.orange))
                textView.text = titles[i]

                tabsLayout.addTab(tabsLayout.newTab().setCustomView(textView), true)
            } else {
                val textView = LayoutInflater.from(activity!!).inflate(R.layout.item_tab_user_profile, null) as TextView
                textView.findViewById<TextView>(R.id.text1)
                        ?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                textView.text = titles[i]

                tabsLayout.addTab(tabsLayout.newTab().setCustomView(textView), false)
            }
        }
    }

    /**
     * Index 2 is the invoices page in both tab layouts.
     */
    fun selectBroodmareInvoices() {
        tabsLayout?.getTabAt(2)?.select()
        onPageSelected(2)
    }

    /**
     * The adapter's page count comes from tabCount, so setupTabs must already have added the tabs.
     * offscreenPageLimit set to count keeps that many neighbouring pages alive instead of
     * destroying them off-screen.
     */
    override fun setupViewPager(fragments: List<Fragment>, count: Int) {
        val tablayout = tabsLayout
        mAdapter = MainPagerAdapter(childFragmentManager, tablayout.tabCount, fragments)
        mainViewPager.adapter = mAdapter
        mainViewPager.offscreenPageLimit = count
        mainViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabsLayout))
    }


    /**
     * Null and empty strings both hide the name, email and location views. An empty avatar falls
     * back to the placeholder, but an empty cover leaves the current cover image and its click
     * listener as they were.
     */
    override fun setupUserInfo(fullName: CharSequence?, email: String?, userLocation: CharSequence?, avatar: String?, cover: String?, swagBadges: Int?) {
        if (!avatar.isNullOrEmpty()) {

            this.activity?.let {
                ImageHelper.load(
                        it,
                        avatar,
                        profileImage,
                        ContextCompat.getDrawable(App.context, R.drawable.user_avatar_placeholder),
                        ProgressBar(activity)
                )
            }

            // Tapping the avatar opens it alone in the full-screen viewer at position 0.
            profileImage?.setOnClickListener {
                if (avatar != null) {
                    loadPhotoPreview(arrayListOf(avatar), 0)
                }
            }
        } else {
            // Any exception while setting the placeholder is swallowed, so the remaining header
            // fields are still filled.
            try {
                profileImage?.setImageResource(R.drawable.user_avatar_placeholder)
                profileImage?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.user_avatar_placeholder))
            } catch (e: Exception) {
                // empty
            }

        }

        // The cover gets no progress view, unlike the avatar.
        if (!cover.isNullOrEmpty()) {

            this.activity?.let {
                ImageHelper.load(
                        it,
                        cover,
                        coverImage,
                        ContextCompat.getDrawable(App.context, R.drawable.placeholder_profile_header),
                        null
                )
            }

            coverImage?.setOnClickListener {
                if (cover != null) {
                    loadPhotoPreview(arrayListOf(cover), 0)
                }
            }

        }

        if (!fullName.isNullOrEmpty()) {
            userFullName?.visibility = View.VISIBLE
            userFullName?.text = fullName
        } else {
            userFullName?.visibility = View.GONE
        }

        if (!email.isNullOrEmpty()) {
            userEmail?.visibility = View.VISIBLE
            userEmail?.text = email
        } else {
            userEmail?.visibility = View.GONE
        }
        if (!userLocation.isNullOrEmpty()) {
            userLocationView?.visibility = View.VISIBLE
            userLocationView?.text = userLocation
        } else {
            userLocationView?.visibility = View.GONE
        }
        // A null badge count shows the labels row; zero or less hides it; a positive count also
        // shows swagLabel with the number. Nothing in this method hides swagLabel again.
        if (swagBadges != null) {
            if (swagBadges > 0) {
                labelsLayout?.visibility = View.VISIBLE
            } else {
                labelsLayout?.visibility = View.GONE
            }
            if (swagBadges > 0) {
                swagLabel?.visibility = View.VISIBLE
                swagCountText?.text = swagBadges.toString()
            }
        } else {
            labelsLayout?.visibility = View.VISIBLE
        }


    }


    /**
     * Page indices depend on showCloseOutsTab. With close-outs, the pages are 0 purchases, 1
     * financial analysis, 2 invoices, 3 close-outs and 4 user info. Without them, user info moves
     * to 3. The casts are nullable, so a missing adapter gives null, but a fragment of another
     * type at that index throws ClassCastException.
     */
    override fun onProfileDataLoaded(user: User) {
        setupUserInfo(user.getFullName(), user.email, user.getUserLocation(), user.avatar, user.cover, user.swagBadges)

        if (mPresenter.showCloseOutsTab) {
            val userInfoFragment = mAdapter?.getItem(4) as AboutUserInfoFragment?
            val horsesPoolFragment = mAdapter?.getItem(0) as UserPurchaseFragment?
            val closeOutsFragment = mAdapter?.getItem(3) as CloseOutsFragment?
            val invoicesFragment = mAdapter?.getItem(2) as InvoicesFragment?
            val finAnalysisFragment = mAdapter?.getItem(1) as FinAnalysisFragment?

            userInfoFragment?.updateUser(user)
            horsesPoolFragment?.loadHorses()
            invoicesFragment?.loadInvoices()
            closeOutsFragment?.loadCloseOuts()
            finAnalysisFragment?.load()
        } else {
            val userInfoFragment = mAdapter?.getItem(3) as AboutUserInfoFragment?
            val horsesPoolFragment = mAdapter?.getItem(0) as UserPurchaseFragment?
            val invoicesFragment = mAdapter?.getItem(2) as InvoicesFragment?
            val finAnalysisFragment = mAdapter?.getItem(1) as FinAnalysisFragment?

            userInfoFragment?.updateUser(user)
            horsesPoolFragment?.loadHorses()
            invoicesFragment?.loadInvoices()
            finAnalysisFragment?.load()
        }

        // The user is saved after the views are filled, so a later getUser in updateView returns
        // this user.
        saveUser(user)
    }

    /**
     * Reloads the same pages as onProfileDataLoaded with the same index layout, but leaves the
     * user info page and the header untouched.
     */
    fun clearViews() {
        if (mPresenter.showCloseOutsTab) {
            val userHorsesFragment = mAdapter?.getItem(0) as UserPurchaseFragment?
            val closeOutsFragment = mAdapter?.getItem(3) as CloseOutsFragment?
            val invoicesFragment = mAdapter?.getItem(2) as InvoicesFragment?
            val finAnalysisFragment = mAdapter?.getItem(1) as FinAnalysisFragment?

            userHorsesFragment?.loadHorses()
            invoicesFragment?.loadInvoices()
            closeOutsFragment?.loadCloseOuts()
            finAnalysisFragment?.load()
        } else {
            val userHorsesFragment = mAdapter?.getItem(0) as UserPurchaseFragment?
            val invoicesFragment = mAdapter?.getItem(2) as InvoicesFragment?
            val finAnalysisFragment = mAdapter?.getItem(1) as FinAnalysisFragment?

            userHorsesFragment?.loadHorses()
            invoicesFragment?.loadInvoices()
            finAnalysisFragment?.load()
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state changes need no handling here.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Required by the listener interface; scroll progress is not tracked.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Empty, so calls such as the one in selectBroodmareInvoices have no effect beyond the tab
     * selection.
     */
    override fun onPageSelected(position: Int) {
    }

    /**
     * Last known position of the app bar, used to toggle swipe refresh only when the position
     * changes.
     */
    private enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

}
