/*
 * Keeps five localized titles and, for each url, forwards the url to the view and then sets a
 * title by keyword. setStrings must be called before loadUrl because the title fields are
 * lateinit.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class WebViewLoaderPresenter : BaseMvpPresenterImpl<WebViewLoaderContract.View>(), WebViewLoaderContract.Presenter {

    private lateinit var mTerms: String
    private lateinit var mPrivacy: String
    private lateinit var mOwnership: String
    private lateinit var mDefault: String
    private lateinit var mHelpdesk: String

    override fun setStrings(terms: String, privacy: String, ownership: String, default: String, helpdesk: String) {
        mTerms = terms
        mPrivacy = privacy
        mOwnership = ownership
        mDefault = default
        mHelpdesk = helpdesk
    }

    fun loadUrl(url: String?) {
        // When no view is attached, mView is null and both the page load and the title update are
        // skipped.
        mView?.loadUrl(url)
        calcTitle(url)
    }

    // Picks the toolbar title from keywords in the url
    private fun calcTitle(url: String?) {
        // Checks run top to bottom and the first match wins. A url containing both "terms" and
        // "privacy" gets mTerms, one with no keyword gets mDefault, and null gets an empty title.
        val result: String = when {
            url == null -> ""
            url.contains("terms") -> mTerms
            url.contains("privacy") -> mPrivacy
            url.contains("thoroughbred") -> mOwnership
            url.contains("freshdesk") -> mHelpdesk
            else -> mDefault
        }
        mView?.setTitle(result)
    }

}
