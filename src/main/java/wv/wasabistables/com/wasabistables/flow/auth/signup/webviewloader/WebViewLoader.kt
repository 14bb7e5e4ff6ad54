/*
 * Shows one web page in a fragment whose toolbar title is chosen by its presenter. The url travels
 * through the fragment arguments, is read in onViewCreated and passed to the presenter, which
 * calls back loadUrl and setTitle on this view. onResume enables the back button when the host
 * supports toolbar changes and this fragment is last on the back stack.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class WebViewLoader : BaseMvpFragment<WebViewLoaderContract.View, WebViewLoaderPresenter>(), WebViewLoaderContract.View {

    companion object {

        val TAG = WebViewLoader::class.java.simpleName

        /**
         * The "url" key written here is the one onViewCreated checks for and reads back.
         */
        fun newInstance(url: String): WebViewLoader {
            val bundle = Bundle()
            bundle.putString("url", url)
            val aboutFragFragment = WebViewLoader()
            aboutFragFragment.arguments = bundle

            return aboutFragFragment
        }

    }

    override fun setTitle(result: String) {
        setToolbarTitle(result)
    }

    /**
     * A null url loads nothing. The view must already be inflated, which holds when the call comes
     * from onViewCreated.
     */
    override fun loadUrl(url: String?) {
        url?.let {
            view!!.findViewById<WebView>(R.id.webViewLoader)!!.loadUrl(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view_loader, container, false)
    }

    override var mPresenter: WebViewLoaderPresenter = WebViewLoaderPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title strings are handed over before loadUrl because the presenter's title lookup reads
        // its lateinit fields. Reversing the order would throw on uninitialized properties.
        if (arguments != null && arguments!!.containsKey("url")) {

            val terms = getString(R.string.terms_of_use)
            val privacy = getString(R.string.privacy_policy)
            val ownership = getString(R.string.thoroughbred_co_ownership_outline)
            val default = getString(R.string.app_name)
            val helpdesk = getString(R.string.helpdesk)

            mPresenter.setStrings(terms, privacy, ownership, default, helpdesk)

            mPresenter.loadUrl(arguments?.getString("url"))
        }
    }

    private var mToolBarListener: ToolbarChangeListener? = null

    override fun onResume() {
        super.onResume()
        //set toolbar
        try {
            // If the host context does not implement the listener, the cast fails and the field
            // keeps its previous value, null on first resume, so the toolbar step is skipped.
            mToolBarListener = context as ToolbarChangeListener
        } catch (e: ClassCastException) {
        }
        mToolBarListener?.let {
            // TAG identifies this fragment on the back stack, so the back button is only enabled
            // when it is the last entry.
            if (it.isLastOnBackStack(TAG)) {
                it.setBackButtonEnabled(true)
            }
        }
    }
}
