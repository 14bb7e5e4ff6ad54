/*
 * Shows the profile of one horse group handed in by the launching intent, and draws what its
 * presenter sends through the contract's View methods. onCreate gives the group to the presenter.
 * Every onResume and every swipe refresh then asks for the details again. The View overrides are
 * the outputs: the header, tab titles and their page fragments, the purchase button, and the end
 * of refresh. Tab titles and page fragments are built as separate lists that must match index for
 * index, and the pager takes its page count from the tabs, so tabs are added before the pager is
 * set up.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.view

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.stfalcon.frescoimageviewer.ImageViewer

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_group_horses_profile.*
import kotlinx.android.synthetic.main.item_tab_horse_profile.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.getUser as getStoredUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getShareTextHorseProfileNative
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.buygroup.BuyGroupActivity
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.contract.GroupHorsesProfileContract
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.presenter.GroupHorsesProfilePresenter
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.view.HtmlLoaderFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.view.PhotosFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.view.ClubHorsesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.view.SSDetailsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

/**
 * Acts as its own listener for swipe refresh, pager page changes and closing the full-screen image
 * viewer, so the callbacks below run on this instance.
 */
class GroupHorseActivity : BaseMvpActivity<GroupHorsesProfileContract.View, GroupHorsesProfilePresenter>(), GroupHorsesProfileContract.View, FragmentListener, ToolbarChangeListener, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, ImageViewer.OnDismissListener {
    /**
     * Replaced on each setupViewPager call; it holds the fragments currently shown as pages.
     */
    private var mAdapter: MainPagerAdapter? = null

    private var mProgress: ProgressDialog? = null

    /**
     * Created with the activity; its mGroup is read back when sharing and when opening a single
     * horse's profile.
     */
    override var mPresenter: GroupHorsesProfilePresenter = GroupHorsesProfilePresenter()
    
    private var orangeColor: Int? = null
    private var greenColor: Int? = null

    /**
     * Moves the pager to the selected page again after a 40 ms delay, with smooth scrolling; the
     * null-checked call covers the view being gone when the posted action runs.
     */
    override fun onPageSelected(position: Int) {
        mainViewPager.postDelayed({
            mainViewPager?.setCurrentItem(position, true)
        }, 40)
    }

    /**
     * Runs when the full-screen logo viewer closes and locks the screen back to portrait, undoing
     * the unspecified orientation set when the logo was loaded.
     */
    override fun onDismiss() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_horses_profile)
        init()
        // The group must arrive as a parcelable extra under "horse group"; without it the activity
        // shows a short message and closes, and no refresh listener is registered.
        intent.getParcelableExtra<HorseGroup>("horse group")?.let {
            mPresenter.setGroup(it)
            swipeLayout.setOnRefreshListener(this)
        }
                ?: run {
                    Toast.makeText(this, getString(R.string.not_available_short), Toast.LENGTH_SHORT).show()
                    finish()
                }
    }

    /**
     * Each refresh, whether by swipe or from onResume, asks the presenter for the group details
     * again; stopRefresh hides the spinner afterwards.
     */
    override fun onRefresh() {
        mPresenter.getDetails()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return true
    }

    /**
     * Must run after setContentView, because setupToolbar reads the toolbar view from the layout.
     */
    private fun init() {
        orangeColor = this.resources?.getColor(R.color.orange)
        greenColor = this.resources?.getColor(R.color.green)
        mProgress = ProgressDialog(this)
        setupToolbar()
        setStatusBarColor(this, R.color.orange, R.color.orange)
    }

    /**
     * The up arrow acts like back, the share item sends a plain-text share intent, and every other
     * item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_share -> {
                openShareDialog()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Uses the presenter's group when it has one, and otherwise the group from the launching
     * intent.
     */
    private fun openShareDialog() {
        try {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            // The share text is built from the group as last loaded. Any failure, such as no app
            // handling ACTION_SEND, is dropped without a message.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, (mPresenter.mGroup ?: intent?.getParcelableExtra<HorseGroup>("horse group")).getShareTextHorseProfileNative())
            sharingIntent.type = "text/plain"
            startActivity(sharingIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * Makes the toolbar background transparent and installs the toolbar as the action bar; the !!
     * calls rely on setSupportActionBar having just set it.
     */
    private fun setupToolbar() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        toolbar?.title = getString(R.string.group_horses_profile)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Reloads on every return to this screen, not only on first start.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun setupHeaderView(name: String?, logo: String?, cover: String, status: String?, clubMemberPrice: Double?,  availableShares: Int?, shares: Int) {
        if (!logo.isNullOrEmpty()) {
            ImageHelper.load(this, logo, profileImage, ContextCompat.getDrawable(this, R.drawable.horse_placeholder), null)
            // Lets the screen rotate while the logo can be opened full screen; onDismiss locks
            // portrait again when the viewer closes.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            profileImage.setOnClickListener {
                logo?.let {
                    ImageViewer.Builder<String>(this, listOf(it))
                            .setStartPosition(0)
                            .setOnDismissListener(this)
                            .show() }
            }
        }
        nameGroup?.text = name
        
        // The share count and club price appear only for the exact status text "Available"; any
        // other status, null included, hides both.
        if (status == "Available") {
            availableShares?.let {
                availableSharesValue?.visibility = View.VISIBLE
                // when(1) with the range availableShares..availableShares matches only when
                // availableShares is 1. So 1 gives "1 Share Still Available", 3 gives "3 Shares
                // Still Available", and 0 also takes the plural form.
                when (1){
                    in availableShares..availableShares -> {
                        availableSharesValue?.text = "$availableShares Share Still Available"
                    }
                    else -> {
                        availableSharesValue?.text = "$availableShares Shares Still Available"
                    }
                }
            }
            // The club price shows only to a user with a stored token, formatted by
            // getCurrencyText with a dollar sign.
            if (getUserToken().isNullOrEmpty()){
                clubPrice?.visibility = View.GONE
            } else {
                clubPrice?.visibility = View.VISIBLE
                clubPrice?.text ="Club price is ${clubMemberPrice.getCurrencyText('$')} for 1 share"
            }
        } else {
            availableSharesValue?.visibility = View.GONE
            clubPrice?.visibility = View.GONE
        }
        statusGroupHorses?.text = status
        setupAppBarLayout(name)
        val drawableOrange =  resources?.getDrawable(R.drawable.rounded_border_4dp_orange)
        val drawableGreen = resources?.getDrawable(R.drawable.rounded_border_4dp_green)
        val drawableGrey = resources?.getDrawable(R.drawable.rounded_border_4dp_grey)
        // Badge background by status: Active is orange, Available is green, and anything else,
        // null included, is grey.
        when (status) {
            "Active" -> statusGroupHorses?.background = drawableOrange
            "Available" -> statusGroupHorses?.background = drawableGreen
            else -> statusGroupHorses?.background = drawableGrey
        }
        // The ownership line appears for a user with a token or a stored user id who holds at
        // least one share.
        if (!getUserToken().isNullOrEmpty() || !getStoredUser().id.isNullOrEmpty()) {
            if (shares>0){
                //Own Shares
                ownerLayout?.visibility = View.VISIBLE
                percentV?.visibility = View.VISIBLE
                ownerLayout?.setOnClickListener {
                }
                // Uses the same one-element range test: shares 1 gives "You own 1 share" and
                // shares 4 gives "You own 4 shares".
                when (1) {
                    in shares..shares ->
                        percentV?.text = "You own $shares share"
                    else ->
                        if (shares>0)
                            if (shares>=2)
                                percentV?.text = "You own $shares shares"
                }

            }
        }
    }

    /**
     * Available groups get three tabs (horses, general info, photos), in the same order in which
     * fragmentsForAvailable builds the pages.
     */
    override fun tabTitlesAvailable(group: HorseGroup?): ArrayList<String> {
        val titles = ArrayList<String>()
        titles.add(getString(R.string.title_horses))
        titles.add(getString(R.string.general_info))
        titles.add(getString(R.string.title_photos))
        return titles
    }

    /**
     * Returns an empty list for a null group. Otherwise it returns three pages matching
     * tabTitlesAvailable index for index, and the member share count is passed to the horses page.
     */
    override fun fragmentsForAvailable(group: HorseGroup?): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        group?.let {
            fragments.add(ClubHorsesFragment.newInstance(it.horses as ArrayList<Horse>, it.memberShares))
            fragments.add(HtmlLoaderFragment.newInstance(it.description, it.name))
            fragments.add(PhotosFragment.newInstanceGroup(it))
        }
        return fragments
    }

    /**
     * Adds a financials tab at index 2 only when memberShares is above zero. For example,
     * memberShares 2 gives four tabs with photos last, and 0 gives three.
     */
    override fun tabTitlesActive(group: HorseGroup?): ArrayList<String> {
        val titles = ArrayList<String>()
        titles.add(getString(R.string.title_horses))
        titles.add(getString(R.string.general_info))
        if (group?.memberShares!!> 0){
            titles.add(getString(R.string.financials))
        }
        titles.add(getString(R.string.title_photos))
        return titles
    }

    /**
     * Inserts SSDetailsFragment under the same memberShares > 0 test as tabTitlesActive, so the
     * financials page lines up with its tab.
     */
    override fun fragmentsForActive(group: HorseGroup?): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        group?.let {
            fragments.add(ClubHorsesFragment.newInstance(it.horses as ArrayList<Horse>, it.memberShares))
            fragments.add(HtmlLoaderFragment.newInstance(it.description, it.name))
            if (it.memberShares > 0){
                fragments.add(SSDetailsFragment.newInstance(it))
            }
            fragments.add(PhotosFragment.newInstanceGroup(it))
        }
        return fragments
    }

    /**
     * Builds the same tab set as the active state.
     */
    override fun tabTitlesInactive(group: HorseGroup?): ArrayList<String> {
        val titles = ArrayList<String>()
        titles.add(getString(R.string.title_horses))
        titles.add(getString(R.string.general_info))
        if (group?.memberShares!!> 0){
            titles.add(getString(R.string.financials))
        }
        titles.add(getString(R.string.title_photos))
        return titles
    }

    /**
     * Mirrors fragmentsForActive and must stay in step with tabTitlesInactive.
     */
    override fun fragmentsForInactive(group: HorseGroup?): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        group?.let {
            fragments.add(ClubHorsesFragment.newInstance(it.horses as ArrayList<Horse>, it.memberShares))
            fragments.add(HtmlLoaderFragment.newInstance(it.description, it.name))
            if (it.memberShares > 0){
                fragments.add(SSDetailsFragment.newInstance(it))
            }
            fragments.add(PhotosFragment.newInstanceGroup(it))
        }
        return fragments
    }


    override fun stopRefresh() {
        swipeLayout?.isRefreshing = false
    }

    /**
     * Passes the group on under the same "horse group" key that this activity reads in onCreate.
     */
    override fun launchBuyGrouActivity(group: HorseGroup?) {
        Intent(getContext(), BuyGroupActivity::class.java).apply { putExtra("horse group", group) }.apply {
            startActivity(this)
        }
    }

    override fun hidePurchaseButton() {
        purchaseContainerHorse?.visibility = View.GONE
    }

    /**
     * When enabled, the button gets a green border and a click handler that asks the presenter to
     * open the purchase screen. When disabled, only the button is disabled. In both cases the
     * container is made visible.
     */
    override fun setupPurchaseButton(enabled: Boolean) {
        if (enabled) {
            purchaseContainerHorse?.setBackgroundDrawable(resources.getDrawable(R.drawable.rounded_border_16dp_green))
            purchaseHorse?.setOnClickListener { mPresenter.loadBuyGroupHorseActivity() }
        } else {
            purchaseHorse?.isEnabled = false
        }
        purchaseContainerHorse?.visibility = View.VISIBLE
    }

    /**
     * Inflates a custom TextView cell for each title; the first is orange and added as selected,
     * the rest are black. The listener added here keeps the text colour and the pager in step with
     * the selected tab.
     */
    override fun setupTabs(toolbarTitles: ArrayList<String>) {
        for ((index, it) in toolbarTitles.withIndex()) {
            if (index==0){
                val tabCell = LayoutInflater.from(this).inflate(R.layout.item_tab_horse_profile, null) as TextView
                tabCell.text1?.setTextColor(ContextCompat.getColor(this, R.color.orange))
                TypeFaceManager.getInstance().setTypeFaceForTextView(tabCell.text1 as TextView, TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf"))
                tabsLayout.addTab(tabsLayout.newTab().setCustomView(tabCell), true)
                tabsLayout.getTabAt(index)?.customView?.text1?.text = it
            } else {
                val tabCell = LayoutInflater.from(this).inflate(R.layout.item_tab_horse_profile, null) as TextView
                tabCell.text1?.setTextColor(ContextCompat.getColor(this, R.color.black))
                TypeFaceManager.getInstance().setTypeFaceForTextView(tabCell.text1 as TextView, TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf"))
                tabsLayout.addTab(tabsLayout.newTab().setCustomView(tabCell), false)
                tabsLayout.getTabAt(index)?.customView?.text1?.text = it
            }
        }
        // Starts on the first page; the !! calls assume at least one title was passed.
        mainViewPager.setCurrentItem(tabsLayout.getTabAt(0)!!.position)
        tabsLayout.getTabAt(0)!!.text = toolbarTitles[0]
        tabsLayout.getTabAt(0)?.select()
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.text1?.setTextColor(ContextCompat.getColor(this@GroupHorseActivity, R.color.black))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.text1?.setTextColor(ContextCompat.getColor(this@GroupHorseActivity, R.color.orange))

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mainViewPager.currentItem = tab.position
                tab.customView?.text1?.setTextColor(ContextCompat.getColor(this@GroupHorseActivity, R.color.orange))
            }
        })
        mainViewPager.addOnPageChangeListener(this)
    }
    
    /**
     * The page count comes from the tab layout's tab count, so setupTabs must already have added
     * one tab per fragment. Setting the offscreen limit to the list size keeps every page alive
     * once created.
     */
    override fun setupViewPager(fragments: List<Fragment>, loadCount: Int) {
        mainViewPager?.removeAllViews()
        mainViewPager.adapter = null
        val tabCount = tabsLayout.tabCount
        mAdapter = MainPagerAdapter(supportFragmentManager, tabCount, fragments)
        mainViewPager.adapter = mAdapter
        mainViewPager.offscreenPageLimit = fragments.size
        // Sends page swipes back to the tab layout, so the selected tab follows the pager.
        mainViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabsLayout))

    }

    /**
     * Clears the action bar title first, then lets the listener set it from the app bar's scroll
     * position.
     */
    private fun setupAppBarLayout(name: String?) {
        supportActionBar?.title = ""
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Starts as COLLAPSED, so the first callback at offset 0 counts as a change, sets the
            // profile title and enables refresh.
            private var state = State.COLLAPSED

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Each branch acts only on entering its state. With a total scroll range of 300,
                // offset 0 is expanded, -300 is collapsed and shows the group name, and -120 is
                // idle. Swipe refresh is on only while expanded, so a pull-down cannot refresh
                // while the header is partly scrolled.
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        supportActionBar?.title = resources.getString(R.string.group_horses_profile)
                        swipeLayout.isEnabled = true
                    }
                    state = State.EXPANDED
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED) {
                        supportActionBar?.title = name
                        swipeLayout.isEnabled = false
                    }
                    state = State.COLLAPSED
                } else {
                    if (state != State.IDLE) {
                        swipeLayout.isEnabled = false
                    }
                    state = State.IDLE
                }
            }
        })
    }

    /**
     * Position of the app bar as tracked by the offset listener in setupAppBarLayout.
     */
    private enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }




    /**
     * These FragmentListener callbacks have empty bodies here, so calls to them do nothing.
     */
    override fun openHorseSelectFragment() {
    }

    override fun openInvitePeopleFragment(addToBackStack: Boolean) {
    }

    override fun openInvitesFragment(mode: Int) {
    }

    override fun giftCard() {
    }

    override fun giftMemberShip(horseOwnership: Boolean) {
    }

    override fun loadStreamDetails(stream: Stream?) {
    }

    override fun openCardsListFragment() {
    }

    override fun openEditCard(card: CreditCard?) {
    }

    /**
     * Opens the single horse's profile with the share-details flag and the member share count from
     * the presenter's group, which is null if no group is loaded, then plays a slide transition.
     */
    override fun openHorseProfile(horse: Horse?, showSS: Boolean) {
        val sharesCount  = mPresenter?.mGroup?.memberShares
        startActivity(Intent(this, HorseProfileActivity::class.java).putExtra("horse",horse).putExtra(Constants.SHOW_SS,showSS).putExtra("member shares",sharesCount as Serializable?))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun openHorsesGroupProfile(group: HorseGroup) {
    }

    override fun showCloseOutDetails(closeout: HorsesItem) {
    }

    override fun showSSDetails(horse: Horse) {
    }

    override fun loadHtmlFragment(url: String, title: String) {
    }

    override fun openMemberLocations() {
    }

    override fun giftsFragment() {

    }

    override fun showSSGroupDetails(group: HorseGroup) {
    }

    /**
     * Always returns false for this activity.
     */
    override fun isLastOnBackStack(tag: String?): Boolean {
        return false
    }

    override fun loadWebViewLoader(url: String) {
    }

    /**
     * Of the pager callbacks, only onPageSelected does anything; the scroll callbacks are empty.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }


}
