/*
 * MainActivity hosts the main tab screen and acts as the single callback target for many fragment
 * listener interfaces, turning each call into a fragment transaction or a launch of another
 * activity. Most detail screens open in EditProfileActivity, which picks its screen from the
 * "loadFragment" extra. On creation the activity installs MainTabFragment, routes any notification
 * extras to one detail screen, shows the rating dialog and then handles deep-link data, which
 * onNewIntent also does for later links. Login, profile and settings results come back through
 * onActivityResult and update MainTabFragment's presenter. Toolbar title, colors, subtitle and
 * back arrow are changed only through listener callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.codemybrainsout.ratingdialog.RatingDialog

import org.jetbrains.anko.doAsync

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.addUserDevice
import wv.wasabistables.com.wasabistables.common.extensions.getDeviceToken
import wv.wasabistables.com.wasabistables.common.extensions.getFullName
import wv.wasabistables.com.wasabistables.common.extensions.getUser as getStoredUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.isFingerPrintSwitcherTouched
import wv.wasabistables.com.wasabistables.common.extensions.useBio
import wv.wasabistables.com.wasabistables.common.extensions.getCachedHorses
import wv.wasabistables.com.wasabistables.common.extensions.getNotificationState
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.loadClubHorses
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.common.model.NotificationObj
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.view.GroupHorseActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.view.ClubHorsesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.interfaces.FilterLabelListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.view.DashboardTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.interfaces.ProfileFragmentListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamdetails.StreamDetailsActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.interfaces.TabsFragmentListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.flow.main.search.activity.SearchActivity
import wv.wasabistables.com.wasabistables.flow.main.search.interfaces.SearchListener
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.view.CardEditFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.Closeouts
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.view.GiftsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.view.GiftCardFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.view.GiftMembershipFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.view.UserInvitesFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener

/**
 * Fragment screens go into one of two containers: the gift, card-edit and invite screens replace
 * whatever is in edit_profile_container, while the tab host and the cards list use main_container.
 * Each is added to the back stack under its own TAG.
 */
class MainActivity : BaseActivity(), FragmentListener, UrlActionListener,
        ToolbarChangeListener,
        SearchListener,
        TabsFragmentListener,
        ProfileFragmentListener,
        FilterLabelListener {

    override fun loadHtmlFragment(url: String, title: String) {
    }


    /**
     * The Stream object travels to StreamDetailsActivity as an extra under Constants.STREAM. Deep
     * links reuse this method with Streams built from fixed values.
     */
    override fun loadStreamDetails(stream: Stream?) {
        startActivity(
                Intent(this, StreamDetailsActivity::class.java)
                        .putExtra(Constants.STREAM, stream)
        )
        // overridePendingTransition is called straight after startActivity because it only applies
        // to the transition that was just started. The same pair of animations follows most
        // launches in this class.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * A null card, or a null result from CardEditFragment.newInstance, makes this a silent no-op,
     * so nothing is pushed onto the back stack.
     */
    override fun openEditCard(card: CreditCard?) {
        if (card != null) {
            val fragment = CardEditFragment.newInstance(card)
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(R.id.edit_profile_container, fragment, CardEditFragment.TAG)
                        .addToBackStack(CardEditFragment.TAG)
                        .commit()
            }
        }
    }


    /**
     * The fragment goes into edit_profile_container and is added to the back stack under
     * GiftCardFragment.TAG, so back returns to the previous screen in that container.
     */
    override fun giftCard() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.edit_profile_container, GiftCardFragment(), GiftCardFragment.TAG)
                .addToBackStack(GiftCardFragment.TAG)
                .commit()
    }


    /**
     * The gift-horse picker runs in EditProfileActivity, selected by Constants.GIFT_HORSE, and is
     * started for a result under Constants.SELECT_HORSES.
     */
    override fun openHorseSelectFragment() {
        var intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("loadFragment", Constants.GIFT_HORSE)
        startActivityForResult(intent, Constants.SELECT_HORSES)
    }


    override fun giftsFragment() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.edit_profile_container, GiftsFragment(), GiftsFragment.TAG)
                .addToBackStack(GiftsFragment.TAG)
                .commit()
    }


    /**
     * horseOwnership is handed to GiftMembershipFragment.newInstance unchanged. The transaction
     * follows the same pattern as giftCard.
     */
    override fun giftMemberShip(horseOwnership : Boolean) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(
                            R.id.edit_profile_container,
                            GiftMembershipFragment.newInstance(horseOwnership),
                            GiftMembershipFragment.TAG
                    )
                    .addToBackStack(GiftMembershipFragment.TAG)
                    .commit()


    }


    /**
     * mode is passed to UserInvitesFragment.newInstance as is, and the fragment replaces the
     * current content of edit_profile_container.
     */
    override fun openInvitesFragment(mode: Int) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(
                        R.id.edit_profile_container,
                        UserInvitesFragment.newInstance(mode),
                        UserInvitesFragment.TAG
                )
                .addToBackStack(UserInvitesFragment.TAG)
                .commit()
    }


    override fun openInvitePeopleFragment(addToBackStack : Boolean) {
        // Opens the invite-people screen inside EditProfileActivity, selected by the
        // "invitePeople" loadFragment value.
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "invitePeople"))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun showSSDetails(horse: Horse) {
        // Each of these show methods starts EditProfileActivity with a loadFragment value plus one
        // payload extra. The extra keys "horse", "horse group", "closeout" and "invoice" must
        // match what the receiving screen reads.
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "ssUserDetails").putExtra("horse", horse))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun showSSGroupDetails(group: HorseGroup) {
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "ssUserDetailsGroup").putExtra("horse group", group))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun showCloseOutDetails(closeout: HorsesItem) {
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "closeoutDetails").putExtra("closeout", closeout))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun showInvoiceDetails(invoice: Invoice?) {
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "invoiceDetails").putExtra("invoice", invoice))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * Starts MapsActivity with no extras and the default system transition.
     */
    override fun openMemberLocations() {
        startActivity(Intent(this, MapsActivity::class.java))
    }


    /**
     * The URL string is put under Constants.STREAM, the same key that loadStreamDetails uses for a
     * Stream object. Here the receiver gets a String under that key.
     */
    override fun loadWebViewLoader(url: String) {
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", Constants.SHOW_STREAM_WEBVIEW).putExtra(Constants.STREAM, url))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * showSS is forwarded under Constants.SHOW_SS. Deep links to a settlement sheet pass true,
     * while notifications and cached-horse links pass false.
     */
    override fun openHorseProfile(horse: Horse?, showSS: Boolean) {
        startActivity(
                Intent(this, HorseProfileActivity::class.java)
                        .putExtra("horse", horse)
                        .putExtra(Constants.SHOW_SS, showSS)
        )
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun openHorsesGroupProfile(group: HorseGroup) {
        startActivity(Intent(this, GroupHorseActivity::class.java).putExtra("horse group", group))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * Unlike the gift screens, the cards list replaces the content of main_container, so it covers
     * the tab host until it is popped.
     */
    override fun openCardsListFragment() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.main_container, CardsListFragment(), CardsListFragment.TAG)
                .addToBackStack(CardsListFragment.TAG)
                .commit()
    }


    /**
     * Hands the URL to any app that can view it, through an implicit ACTION_VIEW intent.
     */
    override fun openVideo(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }


    /**
     * The fragmentTag picks the target: ClubHorsesFragment.TAG goes to the club horses list, and
     * DashboardTabFragment.TAG goes to the tab nested inside the dashboard fragment. Any other
     * tag, or a missing MainTabFragment, does nothing.
     */
    override fun clearHorsesList(fragmentTag: String?) {
        val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?

        if (fragmentTag == ClubHorsesFragment.TAG) {
            val fragment = mainTabFragment?.getClubHorsesFragment()
            fragment?.clearList()
        } else if (fragmentTag == DashboardTabFragment.TAG) {
            val fragment = mainTabFragment?.getDashboardMainFragment()?.getDashboardTabFragment()
            fragment?.clearHorsesList()
        }
    }


    /**
     * Forwards the availability list to whichever fragment fragmentTag names, using the same
     * routing as clearHorsesList.
     */
    override fun updateFilters(availabilityList: ArrayList<Int>, fragmentTag: String?) {
        val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?

        if (fragmentTag == ClubHorsesFragment.TAG) {
            val fragment = mainTabFragment?.getClubHorsesFragment()
            fragment?.onFiltersUpdated(availabilityList)
        } else if (fragmentTag == DashboardTabFragment.TAG) {
            val fragment = mainTabFragment?.getDashboardMainFragment()?.getDashboardTabFragment()
            fragment?.onFiltersUpdated(availabilityList)
        }
    }


    /**
     * Asks the fragment named by fragmentTag to re-run its filtering, using the same routing as
     * clearHorsesList.
     */
    override fun filterHorses(fragmentTag: String?) {
        val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?

        if (fragmentTag == ClubHorsesFragment.TAG) {
            val fragment = mainTabFragment?.getClubHorsesFragment()
            fragment?.filterHorses()
        } else if (fragmentTag == DashboardTabFragment.TAG) {
            val fragment = mainTabFragment?.getDashboardMainFragment()?.getDashboardTabFragment()
            fragment?.filterHorses()
        }
    }


    override fun onEditUserProfileFragmentSelected(user: User?) {
        // EDIT_PROFILE_CODE is handled in onActivityResult to refresh the user and toolbar title.
        startActivityForResult(
                Intent(this, EditProfileActivity::class.java)
                        .putExtra("loadFragment", "editUserProfile")
                        .putExtra("user", user),
                Constants.EDIT_PROFILE_CODE

        )
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    override fun onEditUserSettingsFragmentSelected() {
        // EDIT_USER_SETTINGS_CODE is handled in onActivityResult for logout and for the
        // show-horses redirect.
        startActivityForResult(
                Intent(this, EditProfileActivity::class.java)
                        .putExtra("loadFragment", "editUserSettings"),
                Constants.EDIT_USER_SETTINGS_CODE

        )
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * color here is a color resource id, resolved through ContextCompat.getColor. changeTitleColor
     * below expects an already resolved color value.
     */
    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                ContextCompat.getColor(
                        this,
                        color
                )
        )
    }


    /**
     * The value is used directly as a color int, not looked up as a resource.
     */
    override fun changeTitleColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(color)
    }


    /**
     * The order matters: the layout and toolbar must exist before setupToolbar, and the landing
     * fragment must be committed before the presenter is looked up or any notification route runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // loadClubHorses runs on an Anko background thread, and onCreate carries on without
        // waiting for it.
        doAsync {
            loadClubHorses()
        }
        setupToolbar()
        setStatusBarColor(this, R.color.green, R.color.orange)
        setupBackStackListener()
        // alive stays true from here until onDestroy.
        alive = true
        // Only whether a token exists is logged, never the token itself.
        Log.d("userToken", "token:" + if (getUserToken().isNullOrEmpty()) "none" else "present")


        // Extras passed by notifications
        val horse = intent?.extras?.get("horse")
        val type = intent?.extras?.get("type")
        val invoice = intent?.extras?.get("invoice")
        val closeout = intent?.extras?.get("closeout")
        val openCustomNotifView = intent?.extras?.getBoolean("openCustomNotifView")
        // loadLandingFragment uses commitNow, so findFragmentByTag on the next lines already finds
        // MainTabFragment.
        loadLandingFragment()
        val user: User? = this.intent?.getParcelableExtra("user")
        val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
        if (user != null && mainTabFragment != null) {
            mainTabFragment.mPresenter.validateUser(user)
            mainTabFragment.mPresenter.updateUser(user)
        }
        // The device token is registered only for a logged-in user whose notification state equals
        // Constants.ON.
        if (!getUserToken().isNullOrEmpty() && getNotificationState() == Constants.ON) {
            addUserDevice(getDeviceToken())
        }
        // Biometric login is switched on once, and only when the device supports it, it is not
        // already on and the user has never touched the fingerprint switch.
        if (!getUserToken().isNullOrEmpty() && BiometricUtils.checkBiometric()
            && !isBioLogin() && !isFingerPrintSwitcherTouched()
        ) {
            useBio(true)
        }

        // Notification extras are checked in the order horse, invoice, closeout and custom view,
        // and only the first one present is acted on. The horse extra is converted with
        // toString().toInt(), so either 42 or "42" opens the profile of horse id 42.
        if (horse != null) {
            var horseProfile = Horse()
            horseProfile.id = horse.toString().toInt()
            openHorseProfile(
                horseProfile, false
            )

        } else if (invoice != null) {
            showInvoiceDetailsById(invoice.toString())

        } else if (closeout != null) {
            // The "type" extra decides which endpoint resolves the closeout id. A closeout with a
            // missing or unknown type opens nothing.
            if (type != null) {
                if (type == "horseCloseout") {
                    silentCloseoutDetailsAPI(closeout.toString())

                } else if (type == "horseGroupCloseout") {
                    silentCloseoutGroupDetailsAPI(closeout.toString())
                }
            }


        } else if (openCustomNotifView == true) {
            // The NotificationObj is passed to the custom notification screen even when it is
            // null.
            var notificationObj = intent?.extras?.getParcelable<NotificationObj>("notifObj")
            showCustomNotificationView(notificationObj)
        }

        // show() is called on every onCreate, and whether the dialog actually appears is left to
        // the library's session setting.
        showRateDialog()

        // Deep-link data is handled after the notification routing, so both can start a screen
        // from the same launch.
        handleIntent(intent)
    }

    /**
     * Fetches one closeout by id and opens its details only when the response reports success and
     * carries a closeout. Errors go to GeneralErrorHandler(null, false).
     */
    private fun silentCloseoutDetailsAPI(id: String?) {
        if(id == null)
            return
        BaseApiManager.closeoutDetails(id)
                .doOnError {
                }
                .subscribe(
                        { response ->
                            val closeout = response.closeout
                            if (response.success && closeout != null) {
                                showCloseOutDetails(
                                        closeout
                                )
                            }
                        },
                        GeneralErrorHandler(null, false)
                )
    }

    /**
     * This is the same flow as silentCloseoutDetailsAPI, but it fetches through the group closeout
     * endpoint.
     */
    private fun silentCloseoutGroupDetailsAPI(id: String?) {
        if(id == null)
            return
        BaseApiManager.closeoutGroupDetails(id)
                .doOnError {
                }
                .subscribe(
                        { response ->
                            val closeout = response.closeout
                            if (response.success && closeout != null) {
                                showCloseOutDetails(
                                        closeout
                                )
                            }
                        },
                        GeneralErrorHandler(null, false)
                )
    }


    private fun showCloseoutById(id: String) {
        getCloseouts(id, searchById = true)
    }

    /**
     * The notification object is forwarded to EditProfileActivity, which opens the
     * "openCustomNotifView" screen.
     */
    private fun showCustomNotificationView(notifObj: NotificationObj?) {
        Log.d("remotemsgdata", "CUSTOM NOTIF: showCustomNotificationView")
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "openCustomNotifView").putExtra("notifObj", notifObj))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * Only ACTION_VIEW intents with a data Uri are handled. Branches are tried in order by
     * substring match on the whole Uri, then by the horse_id, then the rc query parameter, and
     * finally the last path segment, and at most one branch runs.
     */
    private fun handleIntent(intent: Intent) {
        val appLinkAction = intent.action
        val appLinkData = intent.data
        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
            val referralCode = appLinkData.getQueryParameter("rc")
            val horseID = appLinkData.getQueryParameter("horse_id")
            val prefix = appLinkData.lastPathSegment

            Log.d("deepLink", "applinkData:" + appLinkData)
            Log.d("deepLink", "prefix:" + prefix)
            Log.d("deepLink", "appLinkAction:$" + appLinkAction)


            // "broodmare-invoices" must be tested before "broodmare-invoice", because the shorter
            // string is contained in the longer one. For example, ".../broodmare-invoices" would
            // otherwise be treated as a single invoice whose id is "broodmare-invoices".
            if (appLinkData.toString().contains("broodmare-invoices")) {
                //broodmare/invoices 
                navigateToInvoicesTab()

            } else if (appLinkData.toString().contains("broodmare-invoice")) {
                //broodmare/invoice/:id
                if(prefix != null){
                    showInvoiceDetailsById(prefix)
                }

            } else if (appLinkData.toString().contains("closeout")) {
                // For closeout links, the last path segment is taken as a horse or group name and
                // looked up in the user's closeouts.
                if(prefix != null) {
                    getCloseouts(prefix, searchByName = true)
                }

            } else if (appLinkData.toString().contains("https://www.hollywoodcasinocharlestown.com/racing/live-video-and-replays")) {
                //charles town
                loadStreamDetails(Stream("Charles Town, WV", "https://www.hollywoodcasinocharlestown.com/racing/live-video-and-replays", "https://www.hollywoodcasinocharlestown.com/racing/live-video-and-replays", true))

            } else if (appLinkData.toString().contains("http://www.delawarepark.com/racing/audio-video/")) {
                // Each known stream link matches a fixed piece of URL and opens
                // StreamDetailsActivity with a Stream built from hard-coded values, not from the
                // incoming Uri.
                loadStreamDetails(Stream("Delaware Park, DE", "http://www.delawarepark.com/racing/audio-video/", "http://www.delawarepark.com/racing/audio-video/", false))

            } else if (appLinkData.toString().contains("events/3519786")) {
                //gulfstream
                loadStreamDetails(Stream("Gulfstream Park, FL", "https://livestream.com/xbtv/events/3519786", "https://livestream.com/accounts/9869799/events/3519786/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false", true))

            } else if (appLinkData.toString().contains("marylandracing")) {
                //Maryland Racing

                loadStreamDetails(Stream("marylandracing", "https://livestream.com/xbtv/marylandracing", "https://livestream.com/accounts/9869799/events/6761374/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false®", true))

            } else if (appLinkData.toString().contains("http://www.monmouthpark.com/video.aspx?id=252")) {
                //Monmouth
                loadStreamDetails(Stream("Monmouth Park, NJ", "http://www.monmouthpark.com/video.aspx?id=252", "http://replays.robertsstream.com/racereplays/generic/genplayer.php?cust=Monmouth", false))

            } else if (appLinkData.toString().contains("https://www.hollywoodpnrc.com/racing/video-and-replay")) {
                //pennsylvania
                loadStreamDetails(Stream("Penn National, PA", "https://www.hollywoodpnrc.com/racing/video-and-replay", "https://www.hollywoodpnrc.com/racing/video-and-replay", false))

            } else if (appLinkData.toString().contains("https://www.presqueisledowns.com/racing/race-event-replay")) {
                //prsque
                loadStreamDetails(Stream("Presque Isle, PA", "https://www.presqueisledowns.com/racing/race-event-replays", "https://www.presqueisledowns.com/racing/race-event-replays", false))

            } else if (appLinkData.toString().contains("https://www.youtube.com/watch?v=avplG8qWrcY")) {
                //oaklawn
                loadStreamDetails(Stream("Oaklawn, AR", "https://www.youtube.com/watch?v=Akj3d93NAKk", "https://www.youtube.com/embed/Akj3d93NAKk", false))

            } else if (null != horseID) {

                //settlement-sheet
                if (appLinkData.toString().contains("settlement-sheet")) {
                    // A horse_id link opens anything only when the Uri also contains
                    // "settlement-sheet", and then it opens the profile with showSS set to true.
                    // horseID.toInt() accepts only a numeric value.
                    val horse = Horse()
                    horse.id = horseID.toInt()
                    openHorseProfile(
                        horse, true

                    )
                }

            } else if (null != referralCode) {
                // A referral code is acted on only when no user token is stored, by starting
                // sign-up with the code attached. For a logged-in user this link does nothing. The
                // result comes back to onActivityResult with LOGIN_CODE.
                if (isNullOrEmptyOrEqualsNull(getUserToken())) {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra("loginMode", "mode_sign_up")
                    intent.putExtra(Constants.RC, referralCode)
                    startActivityForResult(intent, Constants.LOGIN_CODE)
                }
            } else if (null != prefix) {
                // Any other link is matched against the cached horses: the first horse whose
                // non-empty link equals the last path segment opens its profile. For example, a
                // path ending in "some-horse" matches a cached horse whose link is "some-horse".
                // No match opens the full Uri in the in-app browser, and an empty or missing cache
                // does nothing.
                val horses: ArrayList<Horse>? = getCachedHorses()
                if (null != horses && horses.isNotEmpty()) {
                    var id: Int? = null
                    for (i in horses) {
                        val horseUrl = i.link
                        if (!horseUrl.isNullOrEmpty()) {
                            if (prefix == i.link) {
                                id = i.id
                                break
                            }
                        }
                    }
                    if (id != null) {
                        val h = Horse()
                        h.id = id
                        openHorseProfile(
                            h, false
                        )

                    } else {
                        openBrowser(appLinkData.toString())
                    }
                }

            }
        }
    }


    /**
     * Runs only when a user token is stored. It loads every closeout for the user and then
     * searches it by name or by id, depending on which flag is set. With neither flag set, the
     * response is fetched and dropped.
     */
    private fun getCloseouts(prefix: String, searchByName : Boolean = false, searchById : Boolean = false) {
        if (!getUserToken().isNullOrEmpty()) {
            BaseApiManager
                    .userCloseOuts()
                    .doOnError {

                    }
                    .subscribe(
                            { response ->
                                if (response.success) {
                                    var data = response.closeouts
                                    // The search is skipped only when both the horse list and the
                                    // horseGroup list are null or empty. One non-empty list is
                                    // enough to continue.
                                    val h = data?.horse.isNullOrEmpty()
                                    if(h){
                                        val hg = response.closeouts?.horseGroup.isNullOrEmpty()
                                        if(hg){
                                            return@subscribe
                                        }
                                    }
                                    data = response.closeouts
                                    if (searchByName) {
                                        getOneCloseoutByName(data, prefix)
                                    }else if(searchById){
                                        getOneCloseoutById(data, prefix)
                                    }


                                } else {
                                    when (response.errors[0]) {
                                        "ExpiredAuthToken",
                                        "BadAuthToken" -> {
                                        }
                                        else -> {

                                        }
                                    }
                                }
                            },
                            GeneralErrorHandler(null, false)
                    )
        }
    }


    /**
     * Group items are scanned first and horse items second, and every match overwrites closeout,
     * so the last match wins. If group 12 and horse 12 both exist, prefix "12" opens the horse
     * item.
     */
    private fun getOneCloseoutById(data: Closeouts?, prefix: String) {
        var closeout: HorsesItem? = null
        if (data != null) {
            val groupslst = data.horseGroup
            if (groupslst != null) {
                groupslst.forEach { item ->
                    if (item?.horseGroup != null) {
                        // Integer.parseInt expects prefix to be numeric and throws
                        // NumberFormatException for anything else.
                        if ( Integer.parseInt(prefix) == item.id) {
                            closeout = item
                        }
                    }
                }
            }
        }
        if (data != null) {
            val offspringlst = data.horse
            if (offspringlst != null) {
                offspringlst.forEach { item ->
                    if (item?.horse != null) {
                        if ( Integer.parseInt(prefix) == item.id) {
                            closeout = item
                        }
                    }
                }
            }
        }
        if (closeout != null) {
            showCloseOutDetails(closeout!!)
        }
    }

    /**
     * Exact, case-sensitive name match against the horse group's name and then the horse's name.
     * As in getOneCloseoutById, a later match replaces an earlier one.
     */
    private fun getOneCloseoutByName(data: Closeouts?, prefix: String) {
        var closeout: HorsesItem? = null
        if (data != null) {
            val groupslst = data.horseGroup
            if (groupslst != null) {
                groupslst.forEach { item ->
                    if (item?.horseGroup != null) {
                        if (prefix == item.horseGroup?.name) {
                            closeout = item
                        }
                    }
                }
            }
        }
        if (data != null) {
            val offspringlst = data.horse
            if (offspringlst != null) {
                offspringlst.forEach { item ->
                    if (item?.horse != null) {
                        if (prefix == item.horse?.name) {
                            closeout = item
                        }
                    }
                }
            }
        }
        if (closeout != null) {
            showCloseOutDetails(closeout!!)
        }
    }


    /**
     * Uses a Handler on the calling thread's looper. After 1200 ms the tab fragment is looked up
     * again, and if it is missing at that point nothing happens.
     */
    private fun navigateToInvoicesTab() {
        Handler().postDelayed({
            val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
            mainTabFragment?.navigateToUserProfileFragment()
        }, 1200)
    }


    /**
     * Builds an Invoice carrying only the parsed id. For example, "57" gives an Invoice with id
     * 57, and the details screen receives that object with no other fields set. Non-numeric input
     * throws from parseInt.
     */
    private fun showInvoiceDetailsById(invoiceId: String) {
        val id = Integer.parseInt(invoiceId)
        val invoice = Invoice()
        invoice.id = id
        startActivity(Intent(this, EditProfileActivity::class.java).putExtra("loadFragment", "invoiceDetails").putExtra("invoice", invoice))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * Links delivered to the running activity go through the same handleIntent routing as the
     * launching intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }


    /**
     * The dialog is rebuilt on each call. The submit callback receives the feedback text and does
     * nothing with it.
     */
    private fun showRateDialog() {
        val ratingDialog = RatingDialog.Builder(this)
                .icon(ContextCompat.getDrawable(this, R.drawable.wv_stables_logo))
                .playstoreUrl("https://play.google.com/store/apps/details?id=wv.wasabistables.com.wasabistables")
                .session(5)
                .title("How was your experience with us? \nPlease rate us on Google Play Store")
                .onRatingBarFormSumbit { feedback ->
                }.build()

        // With cancelable set to false, back and outside touches do not dismiss the dialog.
        ratingDialog.setCancelable(false)
        ratingDialog.show()
    }

    private fun loadLandingFragment() {
        // commitNow runs the replace synchronously instead of queueing it, which onCreate relies
        // on.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, MainTabFragment(), MainTabFragment.TAG).commitNow()
    }


    companion object {
        /**
         * Shared across all instances through the companion object. It is set in onCreate and
         * cleared in onDestroy.
         */
        var alive = false
    }


    /**
     * The toolbar home arrow behaves like the back button. The search action opens SearchActivity
     * with a null keyword.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        R.id.action_search -> {
            openSearchActivity(null)
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }


    /**
     * After every back stack change, the fragment now in main_container has its onResume called
     * directly, so its resume code runs again when it comes back to the top.
     */
    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
            fragment?.onResume()
        }
    }


    /**
     * validateUrl is applied before the URL reaches WebViewActivity. Any exception from the launch
     * is caught and ignored, so a failed launch shows nothing.
     */
    override fun openBrowser(url: String?) {
        try{
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", validateUrl(url)))
        }catch (e:Exception){}
    }


    /**
     * getPackageInfo throws when the Twitter app is not installed. In that case the catch branch
     * returns an in-app search for the username in mention mode instead of the app's user deep
     * link.
     */
    override fun openTwitterAccount(username: String?) {
        val intent: Intent = try {
            applicationContext.packageManager.getPackageInfo("com.twitter.android", 0)
            val twitterIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse("twitter" +
                        "://user?screen_name=" + username
                )
            )
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            twitterIntent


        } catch (e: Exception) {
            val searchIntent = Intent(this, SearchActivity::class.java)
                .putExtra(Constants.MENTION, username)
                .putExtra(Constants.MENTION_MODE, true)
            searchIntent
        }
        startActivity(intent)
        // Only the SearchActivity fallback has an explicit component. The implicit Twitter intent
        // has none, so the slide animation is applied only to the in-app screen.
        if (intent.component != null) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }


    /**
     * keyword goes under the "Search" key and may be null.
     */
    override fun openSearchActivity(keyword: String?) {
        startActivity(Intent(this, SearchActivity::class.java).putExtra("Search", keyword))
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }


    /**
     * The toolbar is colored and installed as the action bar here. The !! calls rely on
     * setSupportActionBar having just set it.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                ContextCompat.getColor(
                        this,
                        R.color.orange
                )
        )
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * The new title goes straight onto the toolbar view, which the action bar reflects.
     */
    override fun onTitleChanged(title: String) {
        findViewById<Toolbar>(R.id.toolbar)?.title = title
    }


    /**
     * Shows or hides the up arrow. onOptionsItemSelected maps that arrow to onBackPressed.
     */
    override fun setBackButtonEnabled(state: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(state)
    }


    /**
     * Compares the tag of the fragment currently shown in main_container, not the back stack
     * entries. An empty container with a null tag also returns true.
     */
    override fun isLastOnBackStack(tag: String?): Boolean {
        val last = supportFragmentManager.findFragmentById(R.id.main_container)
        return last?.tag == tag
    }


    override fun changeSubtitle(subTitle: String?, tag: String?) {
        // The subtitle is changed only when the caller's tag matches the fragment currently in
        // main_container, so a hidden fragment cannot overwrite it.
        if(supportActionBar != null && isLastOnBackStack(tag)) {
            supportActionBar?.subtitle = subTitle
        }

    }


    /**
     * Shows or hides the action bar as a whole, not just the title.
     */
    override fun hideActionBar(hide: Boolean) {
        if (hide)
            supportActionBar?.hide()
        else
            supportActionBar?.show()
    }

    override fun onLoginActivitySelected(user: User?, theme: Int) {
        // Sign-in for a tab that needs a login; the result comes back with LOGIN_CODE.
        startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("mode", theme).putExtra("loginMode", "mode_sign_in"), Constants.LOGIN_CODE)
    }


    /**
     * Three request codes are handled here. Any other result goes only to super.onActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LOGIN_CODE comes from the sign-up started in handleIntent. A returned user refreshes
        // the presenter and toolbar title, and device registration is retried now that a token may
        // exist.
        if (requestCode == Constants.LOGIN_CODE) {
            // LOGIN_CODE is used both by the sign-in from onLoginActivitySelected and by the
            // sign-up from handleIntent. Without a "user" extra, only device registration runs.
            var user: User? = null
            if (data != null) {
                user = data.getParcelableExtra("user")
            }
            val fragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
            if (user != null) {
                fragment?.mPresenter?.validateUser(user)
                fragment?.mPresenter?.updateUser(user)
                fragment?.mPresenter?.getToolbarTitles()
                // The last toolbar title is set to the user's full name after getToolbarTitles has
                // run.
                fragment?.mPresenter?.mLastToolbarTitle = getFullName(user).toString()
            }
            if (!getUserToken().isNullOrEmpty() && getNotificationState() == Constants.ON) {
                addUserDevice(getDeviceToken())
            }
        } else if (requestCode == Constants.EDIT_PROFILE_CODE) {
            // updateUser is called even when no user came back, so a result without data passes
            // null to the presenter.
            var user: User? = null
            if (data != null) {
                user = data.getParcelableExtra("user")
            }
            val fragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
            fragment?.mPresenter?.updateUser(user)
            fragment?.mPresenter?.getToolbarTitles()
            // The stored title becomes the returned user's full name only while a token exists and
            // the tab fragment is present.
            if (!getUserToken().isNullOrEmpty() && fragment != null) {
                fragment.mPresenter?.mLastToolbarTitle = getFullName(user).toString()
            }

        } else if (requestCode == Constants.EDIT_USER_SETTINGS_CODE) {
            // EDIT_USER_SETTINGS_CODE comes from onEditUserSettingsFragmentSelected. When the
            // logout extra is present, SHOW_OUR_HORSES is not looked at. After logout the presenter
            // is reset from the stored user, whatever getStoredUser() now returns.
            if (data != null) {
                // The presence of "userlogout" decides the branch, even when its value is false.
                // In that case the SHOW_OUR_HORSES extra is not read.
                if (data.hasExtra("userlogout")) {
                    if (data.getBooleanExtra("userlogout", false)){
                        val fragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
                        fragment?.mPresenter?.validateUser(getStoredUser())
                        fragment?.mPresenter?.updateUser(getStoredUser())
                        fragment?.mPresenter?.clearUserData()
                        fragment?.mPresenter?.getToolbarTitles()
                    }
                } else if (data.hasExtra(Constants.SHOW_OUR_HORSES)) {
                    // A true SHOW_OUR_HORSES value switches the tab host to the club horses
                    // screen.
                    if (data.getBooleanExtra(Constants.SHOW_OUR_HORSES, false)) {
                        val mainTabFragment = supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
                        mainTabFragment?.navigateToClubHorsesFragment()

                    }
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
        Log.d("notifications", "onPause()")
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * The flag is cleared before super.onDestroy runs.
     */
    override fun onDestroy() {
        alive = false
        super.onDestroy()
    }
}
