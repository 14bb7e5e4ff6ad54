/*
 * Robolectric tests that start EditProfileActivity with a "loadFragment" extra naming a screen and
 * check what appears in edit_profile_container. They also check how the settings screen differs
 * for a signed-in member and a guest, and how its notification and biometric switches change
 * stored preferences and the member's devices on the test server. The last tests cover the
 * about-us card links and the markers and camera of MapsActivity. Each test gets a fresh store
 * from setUp and builds screens through host. It reads the fragment shown with shown and clicks
 * views with tap. Every test but the guest one calls signIn before building a screen.
 */
package wv.wasabistables.com.wasabistables.user

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.kyleduo.switchbutton.SwitchButton
import com.luseen.autolinklibrary.AutoLinkMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.getDevice
import wv.wasabistables.com.wasabistables.common.extensions.getNotificationState
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.isFingerPrintSwitcherTouched
import wv.wasabistables.com.wasabistables.common.extensions.saveDeviceToken
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.model.NotificationObj
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader.WebViewLoader
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus.AboutUsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.customnotificationview.NotificationFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit.EditProfileFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.view.InvitePeopleFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.view.UserSettingsFragment
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** The edit-profile host's routing, settings, about us, the custom notification view and the member map. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Replaced before each test by setUp with the store of a restarted TestServer, so devices and
     * members written by one test are not seen by the next.
     */
    private lateinit var store: Store
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    /**
     * The extras lambda runs on the same Intent after "loadFragment" is put, so a test can add
     * what a screen needs. setup() takes the activity through create, start and resume before
     * get() returns it, so the first fragment is already committed.
     */
    private fun host(value: String, extras: Intent.() -> Unit = {}): EditProfileActivity =
        Robolectric.buildActivity(EditProfileActivity::class.java,
            Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", value).apply(extras)).setup().get()

    /**
     * Pending fragment transactions are run first. Otherwise, right after a tap or back press,
     * findFragmentById could still return the previous fragment.
     */
    private fun shown(a: EditProfileActivity) = a.supportFragmentManager.run {
        executePendingTransactions(); findFragmentById(R.id.edit_profile_container)
    }

    private fun tap(a: EditProfileActivity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun loadFragmentOpensTheNamedScreen() {
        signIn(store, "token-ann")
        // The profile editor is given a "user" extra, as that screen is opened here with one.
        assertTrue(shown(host("editUserProfile") { putExtra("user", User(firstName = "Ann")) }) is EditProfileFragment)
        assertTrue(shown(host("editUserSettings")) is UserSettingsFragment)
        assertTrue(shown(host("userCards")) is CardsListFragment)
        assertTrue(shown(host("invitePeople")) is InvitePeopleFragment)
        // The stream screen gets its address from the Constants.STREAM extra.
        assertTrue(shown(host(Constants.SHOW_STREAM_WEBVIEW) { putExtra(Constants.STREAM, "https://streams.example/1") }) is WebViewLoader)
        // An unknown screen name shows nothing; the activity is simply finishing.
        assertTrue(host("noSuchScreen").isFinishing)

        val a = host("openCustomNotifView") { putExtra("notifObj", NotificationObj("Race day", "Watch at https://streams.example/live")) }
        val f = shown(a) as NotificationFragment
        assertEquals("Race day", a.findViewById<TextView>(R.id.textTitle).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.textMessage).text.contains("https://streams.example/live"))
        // The link click is sent to the fragment directly as the AutoLinkOnClickListener callback,
        // with no tap on the text span. A URL must start WebViewActivity.
        f.onAutoLinkTextClick(AutoLinkMode.MODE_URL, "https://streams.example/live")
        // nextStartedActivity takes the oldest intent the shadow recorded and removes it, so each
        // assertion sees one start only.
        assertEquals(WebViewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<Button>(R.id.gotItActionBtn).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun notificationSwitchRegistersAndRemovesTheDevice() {
        signIn(store, "token-ann")
        // The token is stored before the screen opens, because the server checks below look for
        // this exact token on member 1.
        saveDeviceToken("fcm-ann-phone")
        val a = host("editUserSettings")
        val switch = a.findViewById<SwitchButton>(R.id.switcherNotif)
        assertTrue(switch.isChecked)

        // The first two clicks only check the stored state flipping off and back on.
        switch.performClick()
        assertEquals(Constants.OFF, getNotificationState())
        switch.performClick()
        assertEquals(Constants.ON, getNotificationState())
        // The server is updated outside the click, so this polls until member 1 holds the token
        // and getDevice() is no longer 0.
        waitUntil { store.member(1)!!.devices.any { it.token == "fcm-ann-phone" } && getDevice() != 0 }

        // A third click turns notifications off again and must remove this token from the member's
        // devices on the server.
        switch.performClick()
        waitUntil { store.member(1)!!.devices.none { it.token == "fcm-ann-phone" } }
        assertEquals(Constants.OFF, getNotificationState())
    }

    @Test
    fun settingsRowsOpenTheirScreens() {
        signIn(store, "token-ann")
        val a = host("editUserSettings")
        // A signed-in member sees the settings title; a guest sees club_info instead (see
        // guestSeesTheClubInfoOnly).
        assertEquals(app.getString(R.string.settings), a.findViewById<Toolbar>(R.id.toolbar).title)
        tap(a, R.id.cardsListLayout)
        assertTrue(shown(a) is CardsListFragment)
        // Going back pops the pushed fragment, so the settings rows exist again for the next tap.
        a.onBackPressed()
        tap(a, R.id.trmaLayout)
        assertTrue(shown(a) is WebViewLoader)
        a.onBackPressed()
        // Club location opens MapsActivity as a new activity, not as a fragment in the container.
        tap(a, R.id.clubLocationView)
        assertEquals(MapsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a, R.id.aboutView)
        assertTrue(shown(a) is AboutUsFragment)
    }

    @Test
    fun biometricSwitchShownWithAFingerprintAndStoresTheChoice() {
        signIn(store, "token-ann")
        // The shadow of BiometricManager sets what canAuthenticate reports. A new screen is built
        // after each change, and the fingerprint row's visibility is read from that screen.
        val biometric = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        biometric.setCanAuthenticate(false)
        assertEquals(View.GONE, host("editUserSettings").findViewById<View>(R.id.fingerprintLayout).visibility)
        biometric.setCanAuthenticate(true)
        val a = host("editUserSettings")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fingerprintLayout).visibility)
        val switch = a.findViewById<SwitchButton>(R.id.switcherFingerPrint)
        // The switch starts off. Turning it on must set both bio login and the touched flag, while
        // turning it off is checked only for bio login.
        assertFalse(switch.isChecked)
        switch.performClick()
        assertTrue(isBioLogin() && isFingerPrintSwitcherTouched())
        switch.performClick()
        assertFalse(isBioLogin())
    }

    @Test
    fun guestSeesTheClubInfoOnly() {
        // No signIn here, so the screen is built for a guest.
        val a = host("editUserSettings")
        assertEquals(app.getString(R.string.club_info), a.findViewById<Toolbar>(R.id.toolbar).title)
        // Every member-only row must be hidden, while About stays visible.
        for (id in listOf(R.id.logOutLayoutMain, R.id.userLayout, R.id.cardsListLayout, R.id.notificationsLayout, R.id.inviteLayout, R.id.giftLayout))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.aboutView).visibility)
    }

    @Test
    fun aboutUsCardsAndTheirLinks() {
        signIn(store, "token-ann")
        val a = host("editUserSettings")
        tap(a, R.id.aboutView)
        // Called only to run the pending transaction, so the AboutUsFragment view and its list
        // exist before findViewById.
        shown(a)
        val list = a.findViewById<RecyclerView>(R.id.newsFeedRecyclerView)
        // The cards load in the background; the test waits for all four.
        waitUntil { list.adapter?.itemCount == 4 }
        // A RecyclerView binds holders only for laid-out positions. Scrolling and then laying it
        // out in a 1000 by 100000 box makes the holder at i exist; otherwise
        // findViewHolderForAdapterPosition gives null and !! throws.
        fun row(i: Int): View {
            list.scrollToPosition(i); list.measure(0, 0); list.layout(0, 0, 1000, 100000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Card 3 links to an outside address: a new activity gets it as the "url" extra, and the
        // host stays open.
        val acme = row(3)
        assertEquals("Acme Bloodstock", acme.findViewById<TextView>(R.id.titleV).text.toString())
        acme.findViewById<View>(R.id.actionLink).performClick()
        assertFalse(a.isFinishing)
        assertEquals("https://www.bloodstock.example", shadowOf(a).nextStartedActivity.getStringExtra("url"))

        // Card 0 instead finishes the host with SHOW_OUR_HORSES set to true in the result intent.
        row(0).findViewById<View>(R.id.actionLink).performClick()
        assertTrue(a.isFinishing)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra(Constants.SHOW_OUR_HORSES, false))
    }

    @Test
    fun memberMapShowsOneMarkerALocationAndEventMapOne() {
        signIn(store, "token-ann")
        val members = Robolectric.buildActivity(MapsActivity::class.java, Intent(app, MapsActivity::class.java)).setup().get()
        // In the map stub, getMapAsync posts the callback to the main looper once the map view
        // exists. Idling that looper runs it, so m is set before m!!. Each call asks again, so the
        // latest markers are read.
        val map = { a: MapsActivity ->
            var m: GoogleMap? = null
            (a.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) { m = googleMap }
            })
            shadowOf(android.os.Looper.getMainLooper()).idle()
            m!!
        }
        // The member map must hold one marker per member with a latitude, so members without a
        // location are skipped.
        waitUntil { map(members).markers.size == store.members.count { it.lat != null } }
        assertEquals(app.getString(R.string.club_member_location), members.findViewById<Toolbar>(R.id.toolbar).title)

        // With lat and long extras, the same activity becomes an event map: exactly one marker,
        // centred on that point at zoom 17.
        val event = Robolectric.buildActivity(MapsActivity::class.java, Intent(app, MapsActivity::class.java)
            .putExtra(Constants.lat, 38.05).putExtra(Constants.long, -84.6)).setup().get()
        waitUntil { map(event).markers.size == 1 }
        // Compared within 1e-9, as the latitude goes through a LatLng double.
        assertEquals(38.05, map(event).cameraTarget.latitude, 1e-9)
        assertEquals(17f, map(event).cameraZoom)
    }
}
