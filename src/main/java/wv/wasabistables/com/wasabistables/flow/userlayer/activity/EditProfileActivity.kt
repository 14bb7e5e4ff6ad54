/*
 * Hosts user-area screens in the single container edit_profile_container, picking the first one
 * from the launching intent's "loadFragment" string extra. onCreate sets up the toolbar and status
 * bar and registers a back stack listener before calling loadFragment. loadFragment reads any
 * parcelable it needs from that same intent and calls one of the show, load or open methods. An
 * unrecognised string finishes the activity, while a missing or non-string extra loads nothing.
 * Fragments then call back through the interfaces this class implements to navigate further,
 * retitle or recolour the toolbar and toggle the action bar. Activity results and permission
 * answers are routed back to fragments found by tag or by container.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.model.NotificationObj
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader.WebViewLoader
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.view.HtmlLoaderFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus.AboutUsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.view.CardEditFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails.CloseOutDetailsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.customnotificationview.NotificationFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit.EditProfileFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.view.GiftsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.view.GiftCardFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.view.GiftHorseListFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.view.GiftMembershipFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.view.InvitePeopleFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.view.UserInvitesFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.invoicedetails.view.InvoiceDetailsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.view.UserSettingsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.view.SSDetailsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.SettingsListener

class EditProfileActivity : BaseActivity(), ToolbarChangeListener,
    FragmentListener, SettingsListener, UrlActionListener
{
    // Both methods run the UrlActionListener default bodies unchanged. The
    // super<UrlActionListener> qualifier names which supertype's implementation is called.
    override fun openTwitterAccount(fanAccount: String?) {
        super<UrlActionListener>.openTwitterAccount(fanAccount)
    }

    override fun openVideo(url: String) {
        super<UrlActionListener>.openVideo(url)
    }

    // Nothing changes if the invoice is null or newInstance returns null. The replace is not
    // recorded on the back stack, so back cannot return to the screen it replaced.
    override fun showInvoiceDetails(invoice: Invoice?) {
        if (invoice != null) {
            val frag = InvoiceDetailsFragment.newInstance(invoice)
            if (frag != null) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    .replace(R.id.edit_profile_container, frag, InvoiceDetailsFragment.TAG)
                    .commit()
            }
        }
    }

    // Starts WebViewActivity with the url, passed through validateUrl, under the "url" extra. Any
    // exception thrown while building or starting the intent is caught, and no screen opens.
    override fun openBrowser(url: String?) {
        try {
            startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("url",
                    url.validateUrl()
                )
            )
        }catch (e: java.lang.Exception) {

        }
    }

    // This body and openHorsesGroupProfile's are empty, so these requests have no effect in this
    // activity.
    override fun openHorseProfile(horse: Horse?, show_ss: Boolean) {
    }

    override fun loadStreamDetails(stream: Stream?) {
        //Do nothing here
    }

    override fun openHorsesGroupProfile(group: HorseGroup) {
    }

    // Reached from loadFragment's "ssUserDetailsGroup" branch. Because the replace is not added to
    // the back stack, back does not return to the previous content.
    override fun showSSGroupDetails(group: HorseGroup) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                SSDetailsFragment.newInstance(group),
                SSDetailsFragment.TAG
            )
            .commit()
    }

    // Called only from loadFragment's "openCustomNotifView" branch. A null notification or a null
    // fragment leaves the container as it is.
    private fun showCustomNotificationView(notifObj: NotificationObj?) {
        if (notifObj != null) {
            val fragment = NotificationFragment.newInstance(notifObj)
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    .replace(R.id.edit_profile_container, fragment, NotificationFragment.TAG)
                    .commit()
            }
        }
    }

    // Uses add rather than replace, so CardEditFragment sits on top of the fragment already in the
    // container, which stays attached. Popping this entry removes only the edit screen, and the
    // back stack listener then re-runs onResume on the fragment beneath.
    override fun openEditCard(card: CreditCard?) {
        if (card != null) {
            val frag = CardEditFragment.newInstance(card)
            if (frag != null) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    .add(R.id.edit_profile_container, frag, CardEditFragment.TAG)
                    .addToBackStack(CardEditFragment.TAG)
                    .commit()
            }
        }
    }

    // Recorded under GiftCardFragment.TAG, so back returns to the screen it replaced.
    override fun giftCard() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                GiftCardFragment(),
                GiftCardFragment.TAG
            )
            .addToBackStack(GiftCardFragment.TAG)
            .commit()
    }

    // Starts a second instance of this activity with loadFragment set to GIFT_HORSE, which makes
    // it show GiftHorseListFragment. The answer comes back under SELECT_HORSES, and
    // onActivityResult hands the chosen Horse to GiftMembershipFragment.
    override fun openHorseSelectFragment() {
        startActivityForResult(Intent(this, EditProfileActivity::class.java)
            .putExtra("loadFragment", Constants.GIFT_HORSE), Constants.SELECT_HORSES)
    }

    override fun giftsFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                GiftsFragment(),
                GiftsFragment.TAG
            )
            .addToBackStack(GiftsFragment.TAG)
            .commit()
    }

    // showOurHorses is passed unchanged to GiftMembershipFragment.newInstance. The fragment is
    // tagged GiftMembershipFragment.TAG, and onActivityResult looks it up by that tag.
    override fun giftMemberShip(showOurHorses: Boolean) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                GiftMembershipFragment.newInstance(showOurHorses),
                GiftMembershipFragment.TAG
            )
            .addToBackStack(GiftMembershipFragment.TAG)
            .commit()
    }

    // mode is passed straight to UserInvitesFragment.newInstance and is not checked here.
    override fun openInvitesFragment(mode: Int) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                UserInvitesFragment.newInstance(mode),
                UserInvitesFragment.TAG
            )
            .addToBackStack(UserInvitesFragment.TAG)
            .commit()
    }

    // Both branches place the same InvitePeopleFragment, and only the fromSpot branch records the
    // transaction on the back stack. loadFragment passes false, where this is the activity's first
    // screen and there is nothing behind it to return to.
    override fun openInvitePeopleFragment(fromSpot: Boolean) {
        if (fromSpot) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                .replace(
                    R.id.edit_profile_container,
                    InvitePeopleFragment(),
                    InvitePeopleFragment.TAG
                )
                .addToBackStack(InvitePeopleFragment.TAG)
                .commit()
        }else {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                .replace(
                    R.id.edit_profile_container,
                    InvitePeopleFragment(),
                    InvitePeopleFragment.TAG
                )
                .commit()
        }
    }

    // Used only for the GIFT_HORSE start, in the instance launched by openHorseSelectFragment. It
    // is the first screen there, so no back stack entry is added.
    private fun loadAvailableHorses() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                GiftHorseListFragment(),
                GiftHorseListFragment.TAG
            )
            .commit()
    }

    // openRaceHorseMechanics and openBroodmareMechanics show the same NewsListFragment under the
    // same tag. The three differ only in which of newInstance's five flags is true: the third
    // here, the fourth and the fifth in the others.
    override fun openBenefits() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                NewsListFragment.newInstance(false, false, true, false, false),
                NewsListFragment.TAG
            )
            .addToBackStack(NewsListFragment.TAG)
            .commit()
    }

    // Empty body. Closeout details are shown instead through loadFragment's "closeoutDetails"
    // branch, which calls openCloseDetails.
    override fun showCloseOutDetails(closeout: HorsesItem) {
    }

    override fun openRaceHorseMechanics() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                NewsListFragment.newInstance(false, false, false, true, false),
                NewsListFragment.TAG
            )
            .addToBackStack(NewsListFragment.TAG)
            .commit()
    }

    override fun openBroodmareMechanics() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                NewsListFragment.newInstance(false, false, false, false, true),
                NewsListFragment.TAG
            )
            .addToBackStack(NewsListFragment.TAG)
            .commit()
    }

    // Called from loadFragment's "ssUserDetails" branch, and by fragments through the interface.
    // In either case the previous content is replaced without a back stack entry.
    override fun showSSDetails(horse: Horse) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                SSDetailsFragment.newInstance(horse),
                SSDetailsFragment.TAG
            )
            .commit()
    }

    // Leaves this activity's fragments untouched and opens the map screen as a separate activity.
    override fun openMemberLocations() {
        startActivity(Intent(this, MapsActivity::class.java))
    }

    // Added without a tag, so the fragment's tag is null. isLastOnBackStack then matches it only
    // when called with a null tag.
    override fun openAboutUs() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                AboutUsFragment()
            )
            .addToBackStack(AboutUsFragment.TAG)
            .commit()
    }

    // url and title go straight to HtmlLoaderFragment.newInstance. The back stack entry lets back
    // return to the screen that asked for the page.
    override fun loadHtmlFragment(url: String, title: String) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                HtmlLoaderFragment.newInstance(
                    url,
                    title
                ),
                HtmlLoaderFragment.TAG
            )
            .addToBackStack(HtmlLoaderFragment.TAG)
            .commit()
    }

    // Both calls are safe calls, so nothing happens if no support action bar has been set.
    override fun hideActionBar(shouldHide: Boolean) {
        if (shouldHide) supportActionBar?.hide() else supportActionBar?.show()
    }

    // Looks the toolbar up on each call. If the layout has no R.id.toolbar, the safe call makes
    // this a no-op, and the same holds for changeTitleColor and onTitleChanged.
    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(color)
    }

    override fun changeTitleColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(color)
    }

    override fun loadWebViewLoader(url: String) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                WebViewLoader.newInstance(url),
                WebViewLoader.TAG
            )
            .addToBackStack(WebViewLoader.TAG)
            .commit()
    }

    // Same fragment as loadCardsListFragment, but recorded on the back stack for when another
    // screen opens the card list. The private version is used as the first screen for "userCards".
    override fun openCardsListFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                CardsListFragment(),
                CardsListFragment.TAG
            )
            .addToBackStack(CardsListFragment.TAG)
            .commit()
    }

    private fun loadCardsListFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                CardsListFragment(),
                CardsListFragment.TAG
            )
            .commit()
    }

    // Sets the title on the toolbar view directly rather than through supportActionBar.
    override fun onTitleChanged(title: String) {
        findViewById<Toolbar>(R.id.toolbar)?.setTitle(title)
    }

    // Only the up arrow's visibility changes. setHomeButtonEnabled from setupToolbar stays as it
    // was.
    override fun setBackButtonEnabled(state: Boolean) {
        if (state) supportActionBar?.setDisplayHomeAsUpEnabled(true)
        else supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    // Compares the tag of the fragment currently showing in edit_profile_container with the given
    // tag; it does not read back stack entries. For example, after openEditCard the topmost
    // fragment is tagged CardEditFragment.TAG, so CardsListFragment.TAG returns false and
    // CardEditFragment.TAG returns true.
    override fun isLastOnBackStack(tag: String?): Boolean {
        return supportFragmentManager.findFragmentById(R.id.edit_profile_container)?.tag == tag
    }

    // Applies the subtitle only when the caller's tag matches the fragment on top. A fragment left
    // underneath an added one, as in openEditCard, therefore cannot overwrite the subtitle of the
    // screen in front of it.
    override fun changeSubtitle(subtitle: String?, tag: String?) {
        if (supportActionBar != null && isLastOnBackStack(tag)) supportActionBar?.subtitle = subtitle
    }

    // setContentView must come before setupToolbar, because the toolbar is found in that layout.
    // The back stack listener is registered before loadFragment so that it covers every
    // transaction made afterwards.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setupToolbar()
        setStatusBarColor(
            this,
            R.color.orange,
            R.color.orange
        )
        setupBackStackListener()
        // extras.get returns Any?. loadFragment acts only when the value is a String, so a missing
        // extra leaves the container empty.
        loadFragment(intent?.extras?.get("loadFragment"))
    }

    private fun loadFragment(tag: Any?) {
        if (tag is String)
            when (tag) {
                "editUserProfile" -> {
                    // Each branch reads its parcelable from the launching intent. If the extras
                    // are missing, the value stays null and the called method shows nothing,
                    // leaving the activity open with an empty container.
                    var user: User? = null
                    if (intent != null && intent?.extras != null)
                        user = intent?.extras?.getParcelable<User>("user")
                    loadEditUserProfileFragment(user)
                }
                "editUserSettings" -> {
                    loadEditUserSettingsFragment()
                }
                "userCards" -> {
                    loadCardsListFragment()
                }
                "ssUserDetails" -> {
                    var horse: Horse? = null
                    if (intent != null && intent?.extras != null)
                        horse = intent?.extras?.getParcelable<Horse>("horse")
                    // A missing "horse" extra leaves the container empty, since showSSDetails
                    // needs a non-null Horse.
                    if (horse != null) showSSDetails(horse)
                }

                // Reached in the instance started by openHorseSelectFragment, whose intent carries
                // this value.
                Constants.GIFT_HORSE -> {
                    loadAvailableHorses()
                }
                "invitePeople" -> {
                  // false means the initial screen is not put on the back stack.
                  openInvitePeopleFragment(false)
                }
                Constants.SHOW_STREAM_WEBVIEW -> {
                    var stream: String? = null
                    if (intent != null && intent?.extras != null)
                        // The stream string is read with getString under Constants.STREAM and
                        // passed to loadWebViewLoader after toString().
                        stream = intent?.extras?.getString(Constants.STREAM)
                    loadWebViewLoader(stream.toString())
                }
                "invoiceDetails" -> {
                    var invoice: Invoice? = null
                    if (intent != null && intent?.extras != null)
                    invoice = intent?.extras?.getParcelable<Invoice>("invoice")
                    showInvoiceDetails(invoice)
                }

                "openCustomNotifView" -> {
                    var notif: NotificationObj? = null
                    if (intent != null && intent?.extras != null)
                        notif = intent?.extras?.getParcelable<NotificationObj>("notifObj")
                    showCustomNotificationView(notif)
                }
                "ssUserDetailsGroup" -> {
                    // The extras key "horse group" contains a space and must match exactly the key
                    // used by whichever caller started this activity.
                    val horse = intent.extras?.getParcelable<HorseGroup>("horse group")
                    if (horse != null) showSSGroupDetails(horse)
                }
                "closeoutDetails" -> {
                    val closeout = intent.extras?.getParcelable<HorsesItem>("closeout")
                    if (closeout != null) openCloseDetails(closeout)
                }
                else -> {
                    // An unrecognised string closes the activity at once rather than showing an
                    // empty screen.
                    finish()
                }
            }
    }

    // Called only from the "closeoutDetails" branch, with no back stack entry, so this is the
    // first and only screen for that start.
    private fun openCloseDetails(closeout: HorsesItem) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                CloseOutDetailsFragment.newInstance(closeout),
                CloseOutDetailsFragment.TAG
            )
            .commit()
    }

    // A null user leaves the container empty; the activity is not finished in that case.
    private fun loadEditUserProfileFragment(user: User?) {
        if (user != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                .replace(
                    R.id.edit_profile_container,
                    EditProfileFragment.newInstance(user),
                    EditProfileFragment.TAG
                )
                .commit()
        }
    }

    // Initial screen for "editUserSettings", placed without a back stack entry.
    private fun loadEditUserSettingsFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(
                R.id.edit_profile_container,
                UserSettingsFragment(),
                UserSettingsFragment.TAG
            )
            .commit()
    }

    // The toolbar's up arrow behaves like the back key. It pops the most recent back stack entry,
    // or falls through to the back handling that applies when the stack is empty.
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            // Calls onResume directly on whichever fragment is now on top after each back stack
            // change, pop or push. Code in that method therefore runs again for the newly visible
            // screen, for example after closing CardEditFragment.
            supportFragmentManager.findFragmentById(R.id.edit_profile_container)?.onResume()
        }
    }

    private fun setupToolbar() {
        // The toolbar is coloured before it becomes the support action bar, and both steps look up
        // the same view. Both supportActionBar calls are no-ops if the layout has no toolbar.
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar))
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        when(requestCode) {
            Constants.SELECT_HORSES -> {
                // resultCode is not checked. If no data came back, horse is null and is still
                // passed on. The whole call is skipped when no fragment tagged
                // GiftMembershipFragment.TAG is in the manager.
                val horse = data?.getParcelableExtra("horse") as Horse?
                (supportFragmentManager.findFragmentByTag(GiftMembershipFragment.TAG) as GiftMembershipFragment?)?.updateSelectedHorseView(
                    horse
                )
            }
            Constants.SEE_OUR_HORSES -> {
                // Passes the request up a level: this activity returns result code 2 with
                // SHOW_OUR_HORSES set to true to whoever started it, then closes.
                setResult(2, Intent().putExtra(Constants.SHOW_OUR_HORSES, true))
                finish()
            }
        }
    }

    /**
     * The edit-profile screen asks for the camera through this activity, so the answer is handed
     * to the fragment shown, whose permission helper then opens the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the fragment on top of edit_profile_container receives the answer. An empty
        // container skips forwarding through the safe call.
        supportFragmentManager.findFragmentById(R.id.edit_profile_container)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
