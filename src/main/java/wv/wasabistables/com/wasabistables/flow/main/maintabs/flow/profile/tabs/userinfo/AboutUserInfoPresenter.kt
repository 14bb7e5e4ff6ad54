/*
 * Turns a user into the text shown on the info tab and opens the user's Twitter page. init reads
 * the user's fields, reduces the Twitter URL to a handle through getTwitterResult and passes
 * everything to the view in one call.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userinfo

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserLocation
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class AboutUserInfoPresenter(private val fragment: AboutUserInfoFragment) :
        BaseMvpPresenterImpl<AboutUserInfoContract.View>(), AboutUserInfoContract.Presenter {

    /**
     * Reads the stored user rather than the one last passed to init. The host activity must
     * implement UrlActionListener or the cast throws, and an empty URL does nothing.
     */
    override fun openTwitter() {
        val twitterUrl = getUser().twitter

        if (!twitterUrl.isNullOrEmpty()) {
            (fragment.activity as UrlActionListener).openBrowser(twitterUrl)
        }
    }



    override fun init(user: User?) {
        // Without an attached view, init returns at once and nothing is formatted.
        val view = mView ?: return

        val twitterResult = getTwitterResult(user?.twitter)
        val firstName = user?.firstName
        val lastName = user?.lastName
        val userEmail = user?.email

        val address = user?.address1
        val userLocation = getUserLocation(user)

        view.setUserInfo(twitterResult, firstName, lastName, userEmail, address, userLocation)
    }





    // Turns a Twitter profile URL into an "@handle", or a short "not available" text when empty.
    private fun getTwitterResult(twitterUrl: String?): String{
        return if (!twitterUrl.isNullOrEmpty()) {
            var twitter = twitterUrl
            if (twitterUrl?.endsWith("/") == true) {
                twitter = twitterUrl.removeSuffix("/")
            }
            if (twitter?.contains("https://") == true){
                twitter = twitter.removePrefix("https://twitter.com/")
            } else if (twitter?.contains("http://") == true){
                twitter = twitter.removePrefix("http://twitter.com/")
            }
            if (twitter?.contains('?') == true) {
                val index = twitter.indexOf('?')
                twitter = twitter.removeRange(index, twitter.length)
            }
            "@$twitter"

        } else {
            // The view recognises a missing handle by comparing with this same string, so both
            // sides must use not_available_short.
            fragment.getString(R.string.not_available_short)
        }
    }
}
