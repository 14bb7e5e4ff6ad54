/*
 * Checks the invite hub reached from the settings screen, and the contact list that sends invites
 * by e-mail. Before each test the stub server is reset and the token-ann member signed in. hub
 * opens settings, taps the invite row and asserts InvitePeopleFragment; its buttons are then
 * tapped, and the intents, clipboard contents and permission requests they produce are read
 * through Robolectric shadows. Contacts come from an in-test content provider registered under the
 * contacts authority, and the invite link is resolved back to its member through the API.
 */
package wv.wasabistables.com.wasabistables.gifts

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.common.extensions.getInviteLink
import wv.wasabistables.com.wasabistables.common.extensions.getInviteText
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp.ShortUserResp
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.view.InvitePeopleFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.view.UserInvitesFragment
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** The invite hub (e-mail, SMS, copy link, share) and the contact invites by e-mail. */
@RunWith(RobolectricTestRunner::class)
class InvitesJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    /** The phone's contacts with an e-mail address, as the contacts provider answers. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(arrayOf("1", "Adam Bell", null, "adam@example.org"))
                addRow(arrayOf("2", "Maria Lopez", null, "maria@example.org"))
                addRow(arrayOf("3", "Zoe Park", null, "zoe@example.org"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    private fun hub(): EditProfileActivity = Robolectric.buildActivity(EditProfileActivity::class.java,
        Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "editUserSettings")).setup().get().also {
        it.findViewById<View>(R.id.inviteLayout).performClick()
        assertTrue(shown(it) is InvitePeopleFragment)
    }

    /**
     * Flushes pending fragment transactions before the lookup, because a click's fragment change
     * is committed later.
     */
    private fun shown(a: EditProfileActivity) = a.supportFragmentManager.run {
        executePendingTransactions(); findFragmentById(R.id.edit_profile_container)
    }

    @Test
    fun inviteHubAsksForContactsThenOpensThemAndSendsSmsCopiesAndShares() {
        val a = hub()
        // Without READ_CONTACTS the e-mail invite only requests the permission, and the hub stays
        // shown.
        a.findViewById<View>(R.id.inviteViaEmail).performClick()
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(shown(a) is InvitePeopleFragment)
        // Granted on the application, with no result callback delivered, so the hub still shows
        // until the e-mail invite is tapped again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)

        a.findViewById<View>(R.id.inviteViaSMS).performClick()
        // The SMS invite is a SENDTO intent with a bare smsto: address and the invite text as
        // sms_body.
        val sms = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:", sms.data.toString())
        assertEquals(getInviteText(), sms.getStringExtra("sms_body"))

        a.findViewById<View>(R.id.copyInviteLinkLayout).performClick()
        // The copy action puts the invite link on the system clipboard and confirms with a toast.
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(getInviteLink(), clip.getItemAt(0).text.toString())
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.shareLayout).performClick()
        val share = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", getInviteText()), listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))

        // With the permission now held, the same tap opens UserInvitesFragment directly, with 9990
        // as its mode argument.
        a.findViewById<View>(R.id.inviteViaEmail).performClick()
        assertEquals(9990, (shown(a) as UserInvitesFragment).requireArguments().getInt("mode"))
    }

    @Test
    fun grantingContactsOpensTheInviteThatAskedForThem() {
        val a = hub()
        a.findViewById<View>(R.id.inviteViaEmail).performClick()
        // Kept so that its request code and permissions can be answered below.
        val asked = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The permission result is delivered by hand; a grant opens the invite that asked for it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(9990, (shown(a) as UserInvitesFragment).requireArguments().getInt("mode"))
    }

    @Test
    fun contactInvitesSelectSearchAndSendByEmail() {
        // Registers the test provider under the contacts authority so the fragment's queries reach
        // it; the permission is granted before opening, so no request is raised.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val a = hub()
        a.findViewById<View>(R.id.inviteViaEmail).performClick()
        shown(a)
        val list = a.findViewById<RecyclerView>(R.id.contactList)
        // Three rows means the provider's cursor has been read into the adapter.
        waitUntil { list.adapter?.itemCount == 3 }
        fun row(i: Int): View {
            // Measured and laid out again on each call, because selecting and filtering rebind the
            // list, and a view holder exists only for rows that are laid out.
            list.measure(0, 0); list.layout(0, 0, 1000, 100000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        row(0).performClick()                                       // Adam, by the row
        row(2).findViewById<View>(R.id.checkBoxContacts).performClick() // Zoe, by the box

        val search = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Filtering by "Ma" leaves one row, now at position 0, which is then selected.
        search.setQuery("Ma", true)
        assertEquals(1, list.adapter!!.itemCount)
        row(0).performClick()                                       // Maria
        // Clearing the query restores all three rows, and the earlier selections are kept, as the
        // mail below shows.
        search.setQuery("", false)
        assertEquals(3, list.adapter!!.itemCount)

        a.findViewById<View>(R.id.actionSendInvites).performClick()
        // The three chosen addresses form the mailto address, comma-joined in list order, with the
        // checkout subject and the invite text as body.
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:adam@example.org,maria@example.org,zoe@example.org?subject=" +
            app.getString(R.string.checkout_wvs) + "&body=" + getInviteText(), mail.data.toString())
    }

    @Test
    fun inviteLinkCarriesTheReferralCodeTheServerResolves() {
        // The link for the signed-in member carries rc=1, and the invite text ends with that link.
        assertEquals("https://www.company.example/?rc=1", getInviteLink())
        assertTrue(getInviteText().endsWith(getInviteLink()))
        // The rc value is read back from the link and passed to getMemberByRc.
        val rc = Uri.parse(getInviteLink()).getQueryParameter("rc")!!
        var member: ShortUserResp? = null
        BaseApiManager.getMemberByRc(rc).subscribe { member = it }
        // Polls until the subscription has set member.
        waitUntil { member != null }
        // The code resolves to the signed-in member's account.
        assertEquals("ann@example.com", member!!.user!!.email)
    }
}
