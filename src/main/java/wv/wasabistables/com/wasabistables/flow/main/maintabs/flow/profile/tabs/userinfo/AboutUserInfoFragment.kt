/*
 * Shows the signed-in user's Twitter handle, name, email and location on the profile tab. When the
 * view is created and both arguments and a stored token exist, it asks the presenter to load the
 * stored user. The presenter formats the values and calls setUserInfo back, which fills the text
 * views and shows or hides the Twitter row. updateUser reruns the same path with a given user.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_about_user_info.*
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class AboutUserInfoFragment : BaseMvpFragment<AboutUserInfoContract.View, AboutUserInfoPresenter>(), AboutUserInfoContract.View {

    companion object {
        var TAG: String = AboutUserInfoFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(user: User?): AboutUserInfoFragment {
            return AboutUserInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("user", user)
                }
            }
        }
    }

    override var mPresenter: AboutUserInfoPresenter = AboutUserInfoPresenter(fragment = this@AboutUserInfoFragment)



    override fun setUserInfo(twitterResult: String?, firstName: String?, lastName: String?, email: String?,  address1: String?, userLocation: CharSequence?) {

        this.twitterTextView.text = twitterResult
        // The presenter sends the not_available_short text when there is no Twitter URL, so a
        // match hides the Twitter row; otherwise the row is shown with the logo icon.
        if (twitterResult == getString(R.string.not_available_short)){
            this.twitterImageView.setImageResource(R.drawable.ic_twitter_blue)
            this.twitterTextView.setOnClickListener {
                mPresenter.openTwitter()
            }
            this.twitterLayout?.visibility = View.GONE
        } else {
            this.twitterImageView.setImageResource(R.drawable.tw__ic_logo_blue)
            this.twitterTextView.setOnClickListener {
                mPresenter.openTwitter()
            }
            this.twitterLayout?.visibility = View.VISIBLE
        }
        // Null or empty values leave the previous text in place, so updateUser with a user lacking
        // an email keeps the earlier email shown.
        if (!firstName.isNullOrEmpty()) {
            this.firstNameTextView?.text = firstName
        }
        if (!lastName.isNullOrEmpty()) {
            this.lastNameTextView?.text = lastName
        }
        if (!email.isNullOrEmpty()) {
            this.emailTextView?.text = email
        }
        if (!address1.isNullOrEmpty()) {
            this.locationTextView?.text = address1
            // With userLocation "X" and address1 "Y" the text becomes "X, Y". Without address1
            // nothing is set, even if userLocation has text.
            if (userLocation.toString().isNotEmpty()){
                this.locationTextView?.text = "$userLocation, $address1"
            }
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? = inflater.inflate(R.layout.fragment_about_user_info, container, false)



    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            val userToke = getUserToken()
            if (!userToke.isNullOrEmpty()) {
                mPresenter.init(getUser())
            }
        }
    }

    /**
     * Unlike onViewCreated, this skips the token check and passes the given user straight to init.
     */
    fun updateUser(user: User){
        mPresenter.init(user)
    }
}
