/*
 * Lets the user invite people by email, by SMS, by copying an invite link, or through the system
 * share sheet. Email and SMS go through openInv, which needs READ_CONTACTS. Without that
 * permission, openInv stores the request code and asks for it. Once it is granted, EasyPermissions
 * calls openPendingInv, which replays the stored code. The presenter has no behavior, so all the
 * work happens here.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.view

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_invite_people.view.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getInviteLink
import wv.wasabistables.com.wasabistables.common.extensions.getInviteText
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.contract.InvitePeopleContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.presenter.InvitePeoplePresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class InvitePeopleFragment : BaseMvpFragment<InvitePeopleContract.View, InvitePeoplePresenter>(),
    InvitePeopleContract.View, EasyPermissions.PermissionCallbacks {

    override var mPresenter: InvitePeoplePresenter = InvitePeoplePresenter()

    // Request code of the invite that is waiting for READ_CONTACTS.
    private var pendingRequestCode = 0

    companion object {

        var TAG: String = InvitePeopleFragment::class.java.simpleName

        const val REQUEST_PERMISSION = 1004

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_people, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().inviteViaEmail?.setOnClickListener {
            // Any code other than Constants.SMS is passed on to openInvitesFragment as its request
            // code.
            openInv(Constants.EMAIL)
        }
        requireView().inviteViaSMS?.setOnClickListener {
            // Constants.SMS is the code openInv treats as the SMS path.
            openInv(Constants.SMS)

        }
        requireView().copyInviteLinkLayout?.setOnClickListener {
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("invite link", getInviteLink())
            clipboard.setPrimaryClip(clip)
            showMessage("Copied!")
        }
        requireView().shareLayout?.setOnClickListener {
            // If no app handles the share intent, startActivity throws and the tap does nothing.
            try {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, getInviteText())
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            } catch (e: Exception) {
                // ignore
            }

        }
    }

    override fun onResume() {
        super.onResume()
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.invite_people))
        }
    }

    /**
     * EasyPermissions runs this after READ_CONTACTS is granted for REQUEST_PERMISSION. For
     * example, tapping SMS without the permission stores Constants.SMS. On grant this calls
     * openInv(Constants.SMS), which now finds the permission and opens the SMS app.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION)
    private fun openPendingInv() {
        openInv(pendingRequestCode)
    }

    private fun openInv(requestCode: Int) {
        try {
            // Returns without a message when the fragment is not attached, since both branches
            // need the activity.
            if (!isAdded || activity == null) {
                return
            }

            // Both paths run only while READ_CONTACTS is held. On the non-SMS path the host
            // activity must implement FragmentListener, or the cast throws and the catch below
            // swallows it.
            if (EasyPermissions.hasPermissions(App.context, Manifest.permission.READ_CONTACTS)) {
                // Constants.SMS sends the invite by SMS; any other code opens the invites screen
                if (requestCode == Constants.SMS) {
                    // The smsto: URI has no recipient, so the user picks one in the SMS app, with
                    // the invite text filled in.
                    val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                    sendIntent.putExtra("sms_body", getInviteText())

                    activity?.startActivity(sendIntent)
                } else {
                    (activity as FragmentListener).openInvitesFragment(requestCode)
                }
            } else {
                // The code must be stored before asking, because openPendingInv reads it after the
                // grant. It keeps its value until the next tap overwrites it.
                pendingRequestCode = requestCode
                EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION,
                    Manifest.permission.READ_CONTACTS
                )
            }
        } catch (e: Exception) {
            // ignore
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers the callbacks below and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // On grant the @AfterPermissionGranted method opens the requested invite.
    }

    /**
     * On denial the invite is not opened; a later tap calls requestPermissions again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

}
