/*
 * Shows the settings screen, or a reduced club info screen when no user token is stored, and wires
 * each row to its action. The toggles take their starting state from stored values in
 * onViewCreated. The fingerprint switch writes its choice directly, while the notification switch
 * and the logout row go through UserSettingsPresenter, which calls back into logoutAction after
 * the user confirms. Navigation rows pass control to the host activity through FragmentListener
 * and SettingsListener, and onResume sets the toolbar only while this fragment tops the back
 * stack.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.kyleduo.switchbutton.SwitchButton

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.clearBioLoginSettings
import wv.wasabistables.com.wasabistables.common.extensions.fingerprintSwitcherTouched
import wv.wasabistables.com.wasabistables.common.extensions.getNotificationState
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.logout
import wv.wasabistables.com.wasabistables.common.extensions.useBio
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.contract.UserSettingsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.presenter.UserSettingsPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.SettingsListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class UserSettingsFragment : BaseMvpFragment<UserSettingsContract.View, UserSettingsPresenter>(), UserSettingsContract.View {


    /**
     * The presenter keeps this fragment so it can reach the hosting activity when it builds the
     * logout dialog.
     */
    override var mPresenter = UserSettingsPresenter(this)

    companion object {
        // Used in onResume with isLastOnBackStack to tell whether this fragment is the top entry.
        var TAG: String = UserSettingsFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a logged-in user only the club info entries stay visible
        if (getUserToken().isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.logOutLayoutMain)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.userLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.cardsListLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.notificationsLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.inviteLayout)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.giftLayout)?.visibility = View.GONE
        }

        // The fingerprint row is made visible only when checkBiometric passes; otherwise it keeps
        // the visibility set in the layout.
        if (BiometricUtils.checkBiometric()) {
            requireView().findViewById<RelativeLayout>(R.id.fingerprintLayout)?.visibility = View.VISIBLE
            // The stored choice is assigned before the listener is attached, so setting the
            // initial state does not run the listener.
            requireView().findViewById<SwitchButton>(R.id.switcherFingerPrint).isChecked = isBioLogin()
            requireView().findViewById<SwitchButton>(R.id.switcherFingerPrint)?.setOnCheckedChangeListener { _, b ->
                fingerprintSwitcherTouched(true)
                if (b) {
                    clearBioLoginSettings()
                    useBio(true)
                } else {
                    clearBioLoginSettings()
                    useBio(false)
                }
            }
        }

        // The switch starts checked only when the stored notification state equals Constants.ON.
        requireView().findViewById<SwitchButton>(R.id.switcherNotif).isChecked = getNotificationState() == Constants.ON
        // A click listener rather than a checked-change listener means only user taps reach the
        // presenter. The initial assignment above never does. The state is read from the switch at
        // click time.
        requireView().findViewById<SwitchButton>(R.id.switcherNotif).setOnClickListener {
            mPresenter.handleNotificationState(requireView().findViewById<SwitchButton>(R.id.switcherNotif).isChecked)
        }

        requireView().findViewById<LinearLayout>(R.id.logOutLayout)?.setOnClickListener {
            mPresenter.showLogoutView()

        }

        // Each navigation row casts the host activity to FragmentListener or SettingsListener, so
        // the activity must implement both interfaces or a tap throws ClassCastException. This row
        // opens a remote document, while the next two load bundled HTML files from the app's
        // assets.
        requireView().findViewById<RelativeLayout>(R.id.trmaLayout)?.setOnClickListener {
            (activity as FragmentListener).loadWebViewLoader("https://documents.example/club_member_agreement.pdf")
        }

        requireView().findViewById<RelativeLayout>(R.id.privacyPolicyLayout)?.setOnClickListener {
            (activity as FragmentListener).loadWebViewLoader("file:///android_asset/privacy_policy.html")
        }

        requireView().findViewById<RelativeLayout>(R.id.termsOfUseLayout)?.setOnClickListener {
            (activity as FragmentListener).loadWebViewLoader("file:///android_asset/web_site_terms_and_conditions_of_use.html")
        }

        requireView().findViewById<RelativeLayout>(R.id.cardsListLayout)?.setOnClickListener {
            (activity as FragmentListener).openCardsListFragment()
        }

        requireView().findViewById<RelativeLayout>(R.id.clubLocationView)?.setOnClickListener {
            (activity as FragmentListener).openMemberLocations()
        }

        requireView().findViewById<RelativeLayout>(R.id.raceMechanics)?.setOnClickListener {
            (activity as SettingsListener).openRaceHorseMechanics()
        }

        requireView().findViewById<RelativeLayout>(R.id.broodmareMechanics)?.setOnClickListener {
            (activity as SettingsListener).openBroodmareMechanics()
        }

        requireView().findViewById<RelativeLayout>(R.id.benefitsView)?.setOnClickListener {
            (activity as SettingsListener).openBenefits()
        }

        requireView().findViewById<RelativeLayout>(R.id.aboutView)?.setOnClickListener {
            (activity as SettingsListener).openAboutUs()
        }

        requireView().findViewById<RelativeLayout>(R.id.inviteLayout)?.setOnClickListener {
            (activity as FragmentListener).openInvitePeopleFragment(true)
        }

        requireView().findViewById<RelativeLayout>(R.id.giftLayout)?.setOnClickListener {
            (activity as FragmentListener).giftsFragment()
        }
    }

    /**
     * Runs after the user confirms the presenter's dialog.
     */
    override fun logoutAction() {
        logout(activity)
        // Result code 2 with the "userlogout" extra set to true tells the caller that started this
        // activity for a result that a logout happened. The result is set before finish so that it
        // is delivered.
        activity?.setResult(2, Intent().putExtra("userlogout", true))
        getActivity()?.finish()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is touched only when this fragment is the last back stack entry under TAG.
        // Guests, who see the reduced screen from onViewCreated, get the club info title, and
        // logged-in users get the settings title.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            if (getUserToken().isNullOrEmpty()) {
                setToolbarTitle(getString(R.string.club_info))
            } else {
                setToolbarTitle(getString(R.string.settings))
            }
        }
    }
}
