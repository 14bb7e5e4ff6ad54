/*
 * Shows one horse's profile screen: a header with image, name, status badge, availability, club
 * price and ownership text, plus a tab strip paired with a ViewPager of per-status fragments and a
 * share menu. The activity is the View side of HorseProfileContract. onCreate reads the horse, a
 * share count and the SHOW_SS flag from the intent and hands them to HorsePresenter state without
 * loading anything. onResume calls onRefresh, which asks the presenter for horse details. The
 * fragment and title builders, setupViewPager, setupTabs, selectFinTab and updateOthersViews all
 * rely on one page order per status, and mAdapter is the shared link between them.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.view

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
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

import kotlinx.android.synthetic.main.activity_horse_profile.*

import kotlin.math.abs

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.user as storedUser
import wv.wasabistables.com.wasabistables.common.extensions.userToken
import wv.wasabistables.com.wasabistables.common.extensions.availableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.availableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableStr
import wv.wasabistables.com.wasabistables.common.extensions.availableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.activeIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.broodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.completedIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.deceasedStr
import wv.wasabistables.com.wasabistables.common.extensions.inBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.racingStr
import wv.wasabistables.com.wasabistables.common.extensions.yearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getShareTextHorseProfileNative
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.view.BuyHorseActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.contract.HorseProfileContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.presenter.HorseProfilePresenter
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.view.AboutHorseFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.view.HtmlLoaderFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.view.PhotosFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.view.HorseRacesProfileFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.view.SSDetailsFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

/**
 * Besides the contract, the activity registers itself for toolbar changes, pull-to-refresh,
 * ViewPager page changes, image-viewer dismissal and URL actions, so several callbacks below
 * arrive from widgets rather than from the presenter.
 */
class HorseProfileActivity : BaseMvpActivity<HorseProfileContract.View, HorseProfilePresenter>(), HorseProfileContract.View, ToolbarChangeListener,
        SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, ImageViewer.OnDismissListener, UrlActionListener {

    ////////////////////////////////////////////
    //Variable
    ////////////////////////////////////////////

    /**
     * Progress.
     */
    private lateinit var mProgress: ProgressDialog
    /**
     * Main adapter.
     */
    private var mAdapter: MainPagerAdapter? = null
    /**
     * Orange color.
     */
    private var orangeColor: Int? = null
    /**
     * Green color.
     */
    private var greenColor: Int? = null
    /**
     * Presenter.
     */
    override var mPresenter: HorseProfilePresenter = HorseProfilePresenter()

    //region ------------Override Methods-----------------------------

    /**
     * Called when data is loaded.
     * @param horse is horse model.
     */
    override fun onDataLoaded(horse: Horse?) {
        // The horse is stored first so that setupContent works on the freshly loaded model; a
        // details request is then issued for the same horse.
        mPresenter.setHorse(horse)
        mPresenter.setupContent()
        mPresenter.getHorseDetails()
    }

    /**
     * Setup views with data.
     * @param name is horse name
     * @param logo is horse logo url.
     * @param cover is horse cover image.
     * @param status is horse status.
     * @param clubMemberPrice is horse club price.
     * @param availablePercent is availability percent.
     * @param memberPercentage is member percent for horse.
     * @param horse is horse object.
     */
    override fun setupHeaderView(name: String?, logo: String?, cover: String, status: String?,
                                 clubMemberPrice: Double?, availablePercent: Double?, memberPercentage: Double, horse: Horse) {

        // With a null or empty logo the layout's own image stays and no click handler is attached.
        // With a logo, the orientation lock is released right away, not on tap, so the whole
        // screen may rotate from then on until onDismiss sets portrait again.
        if (!logo.isNullOrEmpty()) {
            ImageHelper.load(this, logo, horseProfileImage, ContextCompat.getDrawable(this, R.drawable.horse_placeholder), null)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            horseProfileImage.setOnClickListener {
                // If the original-size image is null, tapping does nothing. Otherwise a
                // one-element list opens in the full-screen viewer at index 0, and this activity
                // receives its dismissal.
                horse.getLogoOriginalImageResource()?.also {
                    ArrayList<String>().apply {
                        add(it)
                    }.let { images ->
                        ImageViewer.Builder<String>(this, images)
                                .setStartPosition(0).setOnDismissListener(this).show()
                    }
                }
            }
        }
        horseName?.text = name

        // The club price is hidden unless the status is one of the four "available" variants. For
        // example, racingStr hides it and leaves the availability text and broodmare label
        // untouched.
        if (status != availableStr && status != availableBroodmareStr && status != availableYearlingStr && status != availableIndividualFoalStr) {
            clubPrice?.visibility = View.GONE
        } else {
            // A null percent leaves the view as the layout set it. The Double is printed with
            // toString, so 12.0 reads "12.0% Still Available".
            if (availablePercent != null) {
                availablePercentValue?.visibility = View.VISIBLE
                availablePercentValue?.text = availablePercent.toString() + "% Still Available"
            }
            if (status == availableBroodmareStr) {
                // Exact equality is used. Only 1.0 and 10.0 produce a label, and a value such as
                // 5.0 shows nothing.
                if (memberPercentage == 1.0) {
                    broodmareStatus?.visibility = View.VISIBLE
                    broodmareStatus?.text = "You are a Broodmare Club Member of $name"
                } else if (memberPercentage == 10.0) {
                    broodmareStatus?.visibility = View.VISIBLE
                    broodmareStatus?.text = "You are a Broodmare Partner of $name"
                }
            }
            // Without a user token the club price stays hidden even for available horses. With
            // one, the price is formatted by getCurrencyText with '$' as the symbol.
            if (userToken.isNullOrEmpty()) {
                clubPrice?.visibility = View.GONE
            } else {
                clubPrice?.visibility = View.VISIBLE
                clubPrice?.text = "Club price is ${getCurrencyText(clubMemberPrice,'$')} for 1%"
            }
        }

        setupAppBarLayout(name)

        statusHorse?.text = status

        // All eleven drawables are loaded on every call, even though the when below uses only one.
        val orangeCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_orange)
        val greenCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_green)
        val greyCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_grey)
        val l_blueCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_l_blue)
        val l_greyCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_l_grey)
        val availableBroodmareDrawable = resources?.getDrawable(R.drawable.rounded_4dp_available_broodmare)
        val yellowCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_yellow)
        val purpleCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_purple)
        val dPurpleCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_d_purple)
        val lGreenCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_l_green)
        val dGreenCornerDrawable = resources?.getDrawable(R.drawable.rounded_border_4dp_d_green)
        // The first matching branch wins. Deceased, completed individual foal and any status not
        // listed, null included, all get the grey border.
        when {
            status == availableStr -> {
                greenCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == racingStr -> {
                orangeCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == inBroodmareStr -> {
                l_greyCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == broodmareStr -> {
                l_blueCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == availableBroodmareStr -> {
                availableBroodmareDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == deceasedStr -> {
                greyCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == availableYearlingStr -> {
                purpleCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == yearlingStr -> {
                dPurpleCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == availableIndividualFoalStr -> {
                lGreenCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == activeIndividualFoalStr -> {
                dGreenCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            status == completedIndividualFoalStr -> {
                greyCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
            else -> {
                greyCornerDrawable?.also {
                    statusHorse?.background = it
                }
            }
        }

        // When mHorse is null, the left side is null rather than false, so a missing horse takes
        // the group branch below.
        if (mPresenter.mHorse?.isFromGroup() == false) {
            // Any positive percentage shows the ownership line; 0.5 gives "You are a member of
            // 0.5%".
            if (memberPercentage > 0 && memberPercentage > 0.0) {
                ownerLayout?.visibility = View.VISIBLE
                percentV?.visibility = View.VISIBLE
                percentV?.text = "You are a member of ${memberPercentage}%"
                ownerLayout?.setOnClickListener {

                }
                // A member of an available broodmare still sees the purchase container, but
                // setupPurchaseButton(false) disables the button.
                if (status == availableBroodmareStr) {
                    setupPurchaseButton(false)
                }
            }

        } else {
            // Group ownership text needs either a token or a stored user id.
            if (!userToken.isNullOrEmpty() || !storedUser.id.isNullOrEmpty()) {

                val memberShares = mPresenter.mHorse?.group?.memberShares
                val groupName = mPresenter.mHorse?.group?.name

                // A count of 1 uses the singular "share"; any other nonzero count, such as 3,
                // gives "You own 3 shares as part of …".
                if (memberShares != 0) {
                    ownerLayout?.visibility = View.VISIBLE
                    percentV?.visibility = View.VISIBLE
                    if (memberShares == 1) {
                        percentV?.text = "You own $memberShares share as part of $groupName"
                    } else {
                        percentV?.text = "You own $memberShares shares as part of $groupName"
                    }

                    ownerLayout?.setOnClickListener {

                    }
                }
            }
            // Group horses never show the availability percentage or the club price, even if the
            // status branch above made them visible.
            availablePercentValue?.visibility = View.GONE
            clubPrice?.visibility = View.GONE
        }
        // The pull-to-refresh listener is attached only here, so swiping does nothing until the
        // header has been set up once.
        swipeLayout.setOnRefreshListener(this)
    }

    /**
     * Hide progress.
     */
    override fun hideProgress() {
        // Both loading indicators are cleared together, because a load may have been started
        // either by the dialog path or by the swipe gesture.
        mProgress.dismiss()
        swipeLayout.isRefreshing = false
    }

    /**
     * Show progress.
     */
    override fun showProgress() {
        // The single dialog created in init is dismissed before it is reshown, so repeated calls
        // do not stack dialogs. Making it non-cancelable means the back key cannot close it while
        // loading.
        mProgress.dismiss()
        mProgress.setMessage(resources.getString(R.string.please_wait))
        mProgress.setCancelable(false)
        mProgress.show()
    }

    /**
     * Finish activity.
     */
    override fun finishActivity() {
        finish()
    }

    /**
     * Set progress message.
     * @param str is progress message.
     */
    override fun setProgressMessage(str: String) {
        // Updates the text of the shared dialog, which changes what it shows if the dialog is
        // already open.
        mProgress.setMessage(str)
    }

    /**
     * Called on refresh.
     */
    override fun onRefresh() {
        // This runs for the swipe gesture and for every onResume, so each return to this screen
        // reloads the details.
        mPresenter.getHorseDetails()
    }

    /**
     * Called on page selected.
     * @param position is selected position.
     */
    override fun onPageSelected(position: Int) {
        // The 40 ms post lets the current page change settle before the pager is moved again with
        // animation. selectFinTab also reaches the Financials page through this method.
        mainViewPager?.postDelayed({
            mainViewPager?.setCurrentItem(position, true)
        }, 40)
    }

    /**
     * Show group ownership layout.
     * @param memberShares is count of owned shares.
     * @param name is group name.
     */
    override fun showOwnerLayout(memberShares: Int, name: String?) {
        // The same rules as the group branch of setupHeaderView apply, but the share count and
        // name come from the caller instead of mHorse.
        if (!userToken.isNullOrEmpty() || !storedUser.id.isNullOrEmpty()) {
            if (memberShares != 0) {
                ownerLayout?.visibility = View.VISIBLE
                percentV?.visibility = View.VISIBLE
                if (memberShares == 1) {
                    percentV?.text = "You own $memberShares share as part of $name"
                } else {
                    percentV?.text = "You own $memberShares shares as part of $name"
                }

                ownerLayout?.setOnClickListener {

                }
            }
        }
    }

    /**
     * Sets up the screen from the intent extras.
     * @param savedInstanceState this is bundle data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_horse_profile)

        // init must run before anything else because it creates mProgress (a lateinit) and
        // installs the toolbar as the action bar.
        init()

        // The extras are read under the keys "horse", Constants.SHOW_SS and "member shares"; a
        // missing count defaults to 0 and a missing flag to false.
        val horse = intent.getParcelableExtra<Horse?>("horse")
        val isShowSS = intent.getBooleanExtra(Constants.SHOW_SS, false)
        val memberOfHorseShares = intent.getIntExtra("member shares", 0)

        // Only presenter state is set here. The first data request comes later, from onResume
        // through onRefresh.
        if (horse != null) {
            mPresenter.setHorse(horse)
            mPresenter.setMemberOfHorseShares(memberOfHorseShares)
            mPresenter.showSS(isShowSS)
        } else {
            // Without a horse in the intent, the screen shows a short notice and closes.
            Toast.makeText(this, getString(R.string.not_available_short), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Creating menu.
     * @param menu is menu to be created.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // share_menu supplies the action_share item that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.share_menu, menu)
        return true
    }

    /**
     * Called when page scrolled.
     * @param position is position.
     * @param positionOffset is position offset.
     * @param positionOffsetPixels is position offset pixels.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Called when page scroll state change.
     * @param state is state.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    //endregion

    //region ------------SetupContents--------------------------------

    /**
     * Getting fragments list.
     * @param horse is horse object.
     */
    override fun getFragmentsForAvailable(horse: Horse?): List<Fragment> {

        // A null horse yields an empty list. A non-null horse yields two pages, About then Photos,
        // matching the two titles from getTabTitlesForAvailable.
        val fragments = ArrayList<Fragment>()
        if (horse != null) {
            fragments.add(AboutHorseFragment.newInstance(horse))
            fragments.add(PhotosFragment.newInstance(horse))
        }
        return fragments
    }

    /**
     * Getting fragments list for available with details.
     * @param horse is horse object.
     */
    override fun getFragmentsForAvailableWithDetails(horse: Horse): List<Fragment> {
        // Three pages, in the same order as the three titles from
        // getTabTitlesForAvailableWithDetails. The HTML page always receives broodmareStr as its
        // second argument.
        val fragments = ArrayList<Fragment>()
        fragments.add(AboutHorseFragment.newInstance(horse))
        fragments.add(HtmlLoaderFragment.newInstance(horse, broodmareStr))
        fragments.add(PhotosFragment.newInstance(horse))
        return fragments
    }

    /**
     * Getting fragments list for stallions.
     * @param horse is horse object.
     */
    override fun getFragmentsForStallions(horse: Horse): List<Fragment> {
        // The Financials page (SSDetailsFragment) is inserted before Photos whenever
        // memberPercentage is above 0, with no group check in this builder.
        val fragments = ArrayList<Fragment>()
        fragments.add(AboutHorseFragment.newInstance(horse))
        fragments.add(HtmlLoaderFragment.newInstance(horse, broodmareStr))
        if (horse.memberPercentage > 0) {
            fragments.add(SSDetailsFragment.newInstance(horse))
        }
        fragments.add(PhotosFragment.newInstance(horse))
        return fragments
    }

    /**
     * Getting fragments list.
     * @param horse is horse object.
     */
    override fun getFragmentsForBroodmare(horse: Horse): List<Fragment> {
        // The layout is the same as for stallions: About, Details and an optional Financials page,
        // then Photos last.
        val fragments = ArrayList<Fragment>()
        fragments.add(AboutHorseFragment.newInstance(horse))
        fragments.add(HtmlLoaderFragment.newInstance(horse, broodmareStr))
        if (horse.memberPercentage > 0) {
            fragments.add(SSDetailsFragment.newInstance(horse))
        }
        fragments.add(PhotosFragment.newInstance(horse))
        return fragments
    }

    /**
     * Getting fragments list.
     * @param horse is horse object.
     */
    override fun getFragmentsForRacing(horse: Horse?): List<Fragment> {
        // A racing member who is not in a group gets four pages (About, Races, Financials,
        // Photos); anyone else gets three. The order matches getTabTitlesForRacing and the indices
        // used in updateOthersViews.
        val fragments = ArrayList<Fragment>()
        if (horse != null) {
            fragments.add(AboutHorseFragment.newInstance(horse))
            fragments.add(HorseRacesProfileFragment.newInstance(horse))
            if (horse.memberPercentage > 0 && horse.isFromGroup() == false) {
                fragments.add(SSDetailsFragment.newInstance(horse))
            }
            fragments.add(PhotosFragment.newInstance(horse))
        }
        return fragments
    }

    /**
     * Getting fragments for available foal.
     * @param horse is horse object.
     */
    override fun getFragmentsForAvailableFoalWithDetails(horse: Horse): List<Fragment> {
        // The same three pages as the available-with-details layout, so the same title list fits.
        val fragments = ArrayList<Fragment>()
        fragments.add(AboutHorseFragment.newInstance(horse))
        fragments.add(HtmlLoaderFragment.newInstance(horse, broodmareStr))
        fragments.add(PhotosFragment.newInstance(horse))
        return fragments
    }

    /**
     * Getting fragments for others.
     * @param horse is horse object.
     */
    override fun getFragmentsForOthers(horse: Horse?): List<Fragment> {
        // Yields About, an optional Financials page for non-group members, then Photos. The
        // condition is identical to the one in getTabTitlesForOthers, so the page and title counts
        // stay equal.
        val fragments = ArrayList<Fragment>()
        if (horse != null) {
            fragments.add(AboutHorseFragment.newInstance(horse))
            if (horse.memberPercentage > 0 && horse.isFromGroup() == false) {
                fragments.add(SSDetailsFragment.newInstance(horse))
            }
            fragments.add(PhotosFragment.newInstance(horse))
        }
        return fragments
    }

    /**
     * Getting tabs title for available.
     * @param horse is horse object.
     */
    override fun getTabTitlesForAvailable(horse: Horse?): ArrayList<String> {
        // The horse is not consulted here; the two titles always pair with the two pages from
        // getFragmentsForAvailable.
        val toolbarTabsTitles = ArrayList<String>().apply {
            add(getString(R.string.general_info))
            add(getString(R.string.title_photos))
        }
        return toolbarTabsTitles
    }

    /**
     * Getting tabs title for available.
     * @param horse is horse object.
     */
    override fun getTabTitlesForAvailableWithDetails(horse: Horse): ArrayList<String> {
        // The three titles line up one-to-one with About, the HTML details page and Photos.
        val toolbarTabsTitles = ArrayList<String>().apply {
            add(getString(R.string.general_info))
            add(getString(R.string.details))
            add(getString(R.string.title_photos))
        }
        return toolbarTabsTitles
    }

    /**
     * Getting tabs title for available foal.
     * @param horse is horse object.
     */
    override fun getTabTitlesForAvailableFoalWithDetails(horse: Horse): ArrayList<String> {
        // The list is identical to the available-with-details titles, matching the identical
        // fragment list.
        val toolbarTabsTitles = ArrayList<String>().apply {
            add(getString(R.string.general_info))
            add(getString(R.string.details))
            add(getString(R.string.title_photos))
        }
        return toolbarTabsTitles
    }

    /**
     * Getting tabs title for others.
     * @param horse is horse object.
     */
    override fun getTabTitlesForOthers(horse: Horse?): ArrayList<String> {
        // This requires a non-null horse, because the !! throws for null, unlike the fragment
        // builders, which return an empty list.
        val toolbarTabsTitles = ArrayList<String>().apply {
            add(getString(R.string.general_info))
            if (horse?.memberPercentage!! > 0 && horse.isFromGroup() == false) {
                add(getString(R.string.financials))
            }
            add(getString(R.string.title_photos))
        }
        return toolbarTabsTitles
    }

    /**
     * Getting tabs title for racing.
     * @param horse is horse object.
     */
    override fun getTabTitlesForRacing(horse: Horse?): ArrayList<String> {
        // For a racing member outside any group, this gives four titles: General, Races,
        // Financials, Photos. Otherwise there are three, without Financials.
        val toolbarTabsTitles = ArrayList<String>().apply {
            add(getString(R.string.general_info))
            add(getString(R.string.title_races))
            if (horse?.memberPercentage!! > 0 && horse.isFromGroup() == false) {
                add(getString(R.string.financials))
            }
            add(getString(R.string.title_photos))
        }
        return toolbarTabsTitles
    }

    /**
     * Hiding price layout.
     */
    override fun hideClubPrice() {
        clubPrice?.visibility = View.GONE
    }

    /**
     * Hide percent available.
     */
    override fun hidePercentAvailable() {
        availablePercentValue?.visibility = View.GONE
    }

    /**
     * Setup viewpager with fragments.
     * @param fragments is list of fragments for case.
     * @param loadCount is load count.
     */
    override fun setupViewPager(fragments: List<Fragment>, loadCount: Int) {
        // Clearing the old adapter first lets the pager be rebuilt on every refresh. The new
        // adapter receives the tab count as it stands in tabsLayout at this moment.
        mainViewPager?.removeAllViews()
        mainViewPager?.adapter = null
        val tabLayout = tabsLayout
        val tabCount = tabLayout.tabCount
        mAdapter = MainPagerAdapter(supportFragmentManager, tabCount, fragments)
        mainViewPager.adapter = mAdapter
        // Keeping every page alive offscreen means all fragments in the list stay attached while
        // this adapter is in use.
        mainViewPager.offscreenPageLimit = fragments.size
        // The tab strip follows swipes through this listener; tab taps drive the pager through the
        // listener in setupTabs.
        mainViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabsLayout))
    }

    /**
     * Hide purchase button.
     */
    override fun hidePurchaseButton() {
        purchaseContainerHorse?.visibility = View.GONE
    }

    /**
     * Opening browser with url.
     * @param url is url.
     */
    override fun openBrowser(url: String?) {
        // Any exception while starting the in-app browser is ignored, so a failed open leaves the
        // screen unchanged.
        try {
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", url.validateUrl()))
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        } catch (ex: Exception) {
        }
    }

    /**
     * Setup purchase button with action.
     * @param enabled is purchase status.
     */
    override fun setupPurchaseButton(enabled: Boolean) {
        // Enabled means a green background and a tap that goes through the presenter to the buy
        // screen. Disabled only turns the button off and leaves the background as it was; the
        // container is shown in both cases.
        if (enabled) {
            purchaseContainerHorse?.setBackgroundDrawable(resources.getDrawable(R.drawable.rounded_border_16dp_green))
            purchaseHorse?.setOnClickListener {
                mPresenter.loadBuyHorseActivity()
            }
        } else {
            purchaseHorse?.isEnabled = false
        }
        purchaseContainerHorse?.visibility = View.VISIBLE
    }

    /**
     * Opening twitter account with username.
     * @param username is twitter username.
     */
    override fun openTwitterAccount(username: String?) {
    }

    /**
     * Opening buy horse activity.
     * @param horse is horse object.
     */
    override fun loadBuyHorseActivity(horse: Horse?) {
        // The horse travels under the same "horse" key that onCreate here reads.
        val mIntent = Intent(getContext(), BuyHorseActivity::class.java)
        mIntent.putExtra("horse", horse)
        startActivity(mIntent)

    }

    /**
     * Opening video with url.
     * @param url is url.
     */
    override fun openVideo(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Setup tabs for viewpager.
     * @param toolbarTitles is tabs title list.
     */
    override fun setupTabs(toolbarTitles: ArrayList<String>) {
        // Tab 0 is added selected and orange, and every other tab is added unselected and black,
        // all using the same font from TypeFaceManager. The title is found by looking up text1
        // inside the inflated TextView, so the layout's root view must carry that id for the text
        // to appear.
        for (i in 0 until toolbarTitles.size) {
            if (i == 0) {
                val tabOne: TextView = LayoutInflater.from(this).inflate(R.layout.item_tab_horse_profile, null) as TextView
                tabOne.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(this, R.color.orange))
                TypeFaceManager.getInstance().setTypeFaceForTextView(tabOne.findViewById(R.id.text1), TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf"))
                tabsLayout.addTab(tabsLayout.newTab().setCustomView(tabOne), true)
                tabsLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.text1)?.text = toolbarTitles[i]
            } else {
                val tabOne: TextView = LayoutInflater.from(this).inflate(R.layout.item_tab_horse_profile, null) as TextView
                tabOne.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(this, R.color.black))
                TypeFaceManager.getInstance().setTypeFaceForTextView(tabOne.findViewById(R.id.text1), TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf"))
                tabsLayout.addTab(tabsLayout.newTab().setCustomView(tabOne), false)
                tabsLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.text1)?.text = toolbarTitles[i]
            }
        }
        // The title list must not be empty: getTabAt(0)!! and toolbarTitles[0] both require at
        // least one entry.
        mainViewPager.currentItem = tabsLayout.getTabAt(0)!!.position
        tabsLayout.getTabAt(0)!!.text = toolbarTitles[0]
        tabsLayout.getTabAt(0)?.select()

        // Selection colours are kept in step here: selected and reselected tabs turn orange and
        // unselected tabs turn black. Selecting a tab also moves the pager to that page.
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(this@HorseProfileActivity, R.color.orange))

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mainViewPager.currentItem = tab.position
                tab.customView?.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(this@HorseProfileActivity, R.color.orange))


            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(this@HorseProfileActivity, R.color.black))

            }
        })
        // Registering the activity means every page change also goes through onPageSelected, which
        // re-sets the same page after 40 ms.
        mainViewPager.addOnPageChangeListener(this)
    }

    /**
     * Hiding keyboard.
     */
    override fun hideKeyboard() {
    }

    /**
     * Checks whether the fragment with the tag is last on the back stack.
     * @param tag is fragment tag.
     */
    override fun isLastOnBackStack(tag: String?): Boolean {
        return false
    }

    /**
     * Hiding and showing action bar.
     * @param hide is it's hidden.
     */
    override fun hideActionBar(hide: Boolean) {
        // A missing action bar makes both branches do nothing.
        if (hide) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    /**
     * Changing action bar background color.
     * @param color is color value.
     */
    override fun onColorChanged(color: Int) {
        // Called through ToolbarChangeListener; this changes only the toolbar background, not the
        // status bar set in init.
        toolbar?.setBackgroundColor(color)

    }

    /**
     * Changing actionbar title color.
     * @param color is color value.
     */
    override fun changeTitleColor(color: Int) {
        toolbar?.setTitleTextColor(color)
    }

    /**
     * Changing actionbar title.
     * @param title is string value.
     */
    override fun onTitleChanged(title: String) {
        // The app-bar listener in setupAppBarLayout sets the title on its own state changes, so a
        // title set here can be replaced when the bar next expands or collapses.
        toolbar?.title = title
    }

    /**
     * Back button enable or disable.
     * @param state is boolean. true if want to enable.
     */
    override fun setBackButtonEnabled(state: Boolean) {
        if (state) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    /**
     * Changing actionbar title subtitle.
     * @param subTitle is string value.
     * @param tag is fragment tag to check last fragment.
     */
    override fun changeSubtitle(subTitle: String?, tag: String?) {
        // isLastOnBackStack returns false for every tag in this class, so the subtitle is never
        // set from here.
        if (supportActionBar != null && isLastOnBackStack(tag)) {
            supportActionBar!!.subtitle = subTitle
        }
    }


    /**
     * Options item selected on actionbar.
     * @param item is menu item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like the back key, share opens the text share sheet, and any other item
        // goes to the superclass.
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

    //endregion

    //region -----------------Normal Methods------------------------------------

    /**
     * initialization method.
     */
    private fun init() {
        // mProgress must be created before any presenter callback reaches showProgress,
        // hideProgress or setProgressMessage, since it is a lateinit.
        orangeColor = resources?.getColor(R.color.orange)
        greenColor = resources?.getColor(R.color.green)
        mProgress = ProgressDialog(this)
        setupToolbar()
        setStatusBarColor(this, R.color.orange, R.color.orange)
    }

    private fun openShareDialog() {
        try {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The intent extra is used only when the presenter holds no horse.
            val horse = mPresenter.mHorse ?: intent?.getParcelableExtra<Horse?>("horse")
            // Shares the horse as last loaded (a link may carry only its id). Any failure to start
            // the share sheet is ignored.
            shareIntent.putExtra(Intent.EXTRA_TEXT, horse.getShareTextHorseProfileNative())
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * Setting-up toolbar.
     */
    private fun setupToolbar() {
        // setSupportActionBar must come before the supportActionBar!! calls below, which would
        // otherwise throw.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        toolbar?.title = getString(R.string.horse_profile)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called when activity is resume.
     */
    override fun onResume() {
        // Refreshing on every resume covers the first display and any return from the buy screen
        // or the browser.
        super.onResume()
        onRefresh()
    }

    /**
     * Called when the image viewer is dismissed.
     */
    override fun onDismiss() {
        // This pairs with the unspecified orientation set when a logo is shown, returning the
        // screen to portrait once the image viewer closes.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Setting-up appbarlayout offset change listener.
     */
    private fun setupAppBarLayout(name: String?) {
        // The title starts empty and is filled only by the offset listener. The listener's initial
        // state is COLLAPSED, so the first offset of 0 counts as a change and sets the "horse
        // profile" title.
        supportActionBar?.title = ""
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var state: State = State.COLLAPSED
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // Offset 0 means fully expanded, and only there can pull-to-refresh start. With a
                // totalScrollRange of 300, an offset of -150 is IDLE and -300 is COLLAPSED, which
                // shows the horse name. Titles change only on a state transition, not on every
                // offset event.
                if (i == 0) {
                    if (state !== State.EXPANDED) {
                        supportActionBar?.title = resources.getString(R.string.horse_profile)
                        swipeLayout.isEnabled = true
                    }
                    state = State.EXPANDED
                } else if (abs(i) >= appBarLayout.totalScrollRange) {
                    if (state !== State.COLLAPSED) {
                        supportActionBar?.title = name
                        swipeLayout.isEnabled = false
                    }
                    state = State.COLLAPSED
                } else {
                    if (state !== State.IDLE) {
                        swipeLayout.isEnabled = false
                    }
                    state = State.IDLE
                }
            }
        })

    }

    /**
     * Option enum data.
     */
    private enum class State {
        /**
         * These are the three app-bar positions tracked by the listener in setupAppBarLayout.
         */
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Jumps to the Financials page when the presenter asked for it. Index 2 applies to racing,
     * yearling and active individual foal, where Races sits before Financials; index 1 applies to
     * the other statuses that get a Financials page. The `as?` cast makes the jump happen only when
     * that page really is an SSDetailsFragment, so a horse without a Financials tab stays put.
     */
    override fun selectFinTab() {
        // Besides the statuses named above, availableStr and broodmareStr also try index 2 in this
        // when. tabIndex is assigned before the lookup so that the page index moved to is the one
        // that was checked.
        val status = mPresenter.checkStatus()
        var tabIndex = -1
        try {
            val position = when (status) {
                availableStr -> {
                    tabIndex = 2
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
                availableYearlingStr, yearlingStr -> {
                    tabIndex = 2
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
                racingStr -> {
                    tabIndex = 2
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
                activeIndividualFoalStr -> {
                    tabIndex = 2
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
                broodmareStr -> {
                    tabIndex = 2
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
                else -> {
                    tabIndex = 1
                    mAdapter?.getItem(tabIndex) as? SSDetailsFragment
                }
            }
            // mShowSS is cleared only when the jump really happens; if the page at that index is
            // not an SSDetailsFragment, the flag stays set. Any exception from the lookup is
            // ignored.
            position?.also {
                runOnUiThread {
                    onPageSelected(tabIndex)
                    mPresenter.mShowSS = false

                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The getItem indices here must follow the same order as the pages setupContent built per
     * status. For racing, yearling, active individual foal and the other statuses, whenever
     * memberPercentage > 0 and isFromGroup is false, the Financials page is inserted and Photos
     * moves one index later.
     */
    override fun updateOthersViews(horse: Horse) {
        val status = mPresenter.checkStatus()
        when {
            // These five statuses expect a fixed three-page layout: About at 0, HTML details at 1,
            // Photos at 2.
            status == availableStr || status == availableYearlingStr || status == availableBroodmareStr ||
                    status == broodmareStr || status == availableIndividualFoalStr -> {
                (mAdapter?.getItem(0) as AboutHorseFragment?)?.onRefresh(horse)
                (mAdapter?.getItem(1) as HtmlLoaderFragment?)?.onRefresh(horse)
                (mAdapter?.getItem(2) as PhotosFragment?)?.onRefresh()
            }
            // These are plain casts rather than as?, so the page at each index must really be that
            // type or the cast throws.
            status == racingStr || status == yearlingStr -> {
                (mAdapter?.getItem(0) as AboutHorseFragment?)?.onRefresh(horse)
                (mAdapter?.getItem(1) as HorseRacesProfileFragment?)?.onRefresh(horse)
                // The condition must match the one used when the racing pages and titles were
                // built, or the indices below point at the wrong pages.
                if (horse.memberPercentage > 0 && horse.isFromGroup() == false) {
                    (mAdapter?.getItem(2) as SSDetailsFragment?)?.onRefresh()
                    (mAdapter?.getItem(3) as PhotosFragment?)?.onRefresh()
                } else {
                    (mAdapter?.getItem(2) as PhotosFragment?)?.onRefresh()
                }
            }
            // An active individual foal is refreshed as if it had the racing layout, with Races at
            // index 1.
            status == activeIndividualFoalStr -> {
                (mAdapter?.getItem(0) as AboutHorseFragment?)?.onRefresh(horse)
                (mAdapter?.getItem(1) as HorseRacesProfileFragment?)?.onRefresh(horse)
                if (horse.memberPercentage > 0 && horse.isFromGroup() == false) {
                    (mAdapter?.getItem(2) as SSDetailsFragment?)?.onRefresh()
                    (mAdapter?.getItem(3) as PhotosFragment?)?.onRefresh()
                } else {
                    (mAdapter?.getItem(2) as PhotosFragment?)?.onRefresh()
                }
            }
            else -> {
                (mAdapter?.getItem(0) as AboutHorseFragment?)?.onRefresh(horse)
                // Without the Financials page, Photos sits at index 1 instead of 2.
                if (horse.memberPercentage > 0 && horse.isFromGroup() == false) {
                    (mAdapter?.getItem(1) as SSDetailsFragment?)?.onRefresh()
                    (mAdapter?.getItem(2) as PhotosFragment?)?.onRefresh()
                } else {
                    (mAdapter?.getItem(1) as PhotosFragment?)?.onRefresh()
                }
            }
        }
    }

    /**
     * Only the look and the tap action change here; the container's visibility is left as it was.
     * A tap shows a message naming the group instead of opening the buy screen.
     */
    override fun groupPurchaseButton(groupName: String?) {
        purchaseContainerHorse?.setBackgroundDrawable(resources.getDrawable(R.drawable.rounded_border_16dp_alice_blue))
        purchaseHorse?.setOnClickListener {
            val msgText = "This horse is a part of group offering $groupName."
            this.showMessage(msgText)
        }
    }

    /**
     * A null name still makes the label visible, with whatever text the TextView shows for null.
     */
    override fun updateHorseGroupName(name: String?) {
        groupName?.visibility = View.VISIBLE
        groupName?.text = name
    }

    //endregion
}
