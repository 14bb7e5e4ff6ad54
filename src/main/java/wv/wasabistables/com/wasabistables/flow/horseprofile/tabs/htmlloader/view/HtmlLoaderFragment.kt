/*
 * Renders HTML for a horse profile tab in an AdvancedWebView. The HTML comes either from a ready
 * string or from sections assembled from a Horse. newInstance fills the arguments with html and
 * title, or with horse and type, and onViewCreated picks the path with type checked first. Both
 * paths register this fragment as the web view listener before loading. The listener callbacks
 * then switch between the progress bar, the web view and the ina message.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import im.delight.android.webview.AdvancedWebView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.broodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.claimStr
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.updateStr
import wv.wasabistables.com.wasabistables.common.extensions.updatesForHorsesStr
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.contract.HtmlLoaderContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.presenter.HtmlLoaderPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class HtmlLoaderFragment : BaseMvpFragment<HtmlLoaderContract.View, HtmlLoaderPresenter>(), HtmlLoaderContract.View, AdvancedWebView.Listener {
    /**
     * Hides both the progress bar and the ina message, so a successful load after an earlier error
     * clears the message.
     */
    override fun onPageFinished(url: String?) {
        requireView().findViewById<ProgressBar>(R.id.progressWebViewHtml)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.ina)?.visibility = View.GONE
        requireView().findViewById<AdvancedWebView>(R.id.webviewHtml)?.visibility = View.VISIBLE
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) { }

    /**
     * Leaves the web view's visibility unchanged. The loaders also call this directly, with
     * placeholder arguments, when there is no HTML to show.
     */
    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        requireView().findViewById<TextView>(R.id.ina)?.visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressWebViewHtml)?.visibility = View.GONE
    }

    /**
     * The web view stays hidden until onPageFinished makes it visible.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        requireView().findViewById<ProgressBar>(R.id.progressWebViewHtml)?.visibility = View.VISIBLE
        requireView().findViewById<AdvancedWebView>(R.id.webviewHtml)?.visibility = View.GONE
    }

    override fun onExternalPageRequest(url: String?) { }

    override fun onDataLoaded() {}

    override var mPresenter: HtmlLoaderPresenter = HtmlLoaderPresenter()

    companion object {
        var TAG: String = HtmlLoaderFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(str: String?, title: String?): HtmlLoaderFragment {
            val fragment = HtmlLoaderFragment()
            val bundle = Bundle()
            bundle.putString("html", str)
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(horse: Horse?, loadContent: String?): HtmlLoaderFragment {
            val fragment = HtmlLoaderFragment()
            val bundle = Bundle()
            bundle.putParcelable("horse", horse)
            bundle.putString("type", loadContent)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_html_loader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If both type and html were present, type wins. With neither key, no listener is set and
        // nothing is loaded.
        if (arguments != null) {
            if (arguments?.containsKey("type") == true) {
                setupContent(arguments?.getParcelable<Horse>("horse"))
            } else if (arguments?.containsKey("html") == true) {
                setupDefaultWVBehavior(arguments?.getString("html"))
            }
        }
    }

    private fun setupDefaultWVBehavior(html: String?) {
        // A null string does nothing at all. An empty string goes straight to the error state
        // without touching the web view.
        if (html != null) {
            // only for local HTML from string
            if (html.isNotEmpty()) {
                requireView().findViewById<AdvancedWebView>(R.id.webviewHtml).setListener(activity, this)
                requireView().findViewById<AdvancedWebView>(R.id.webviewHtml).loadHtml(html)
            } else {
                onPageError(0, "error", "n/a")
            }
        }
    }

    private fun setupContent(horse: Horse?) {
        // build HTML content
        var html = ""
        // Branches are tried in order, and each section is appended only when its field passes the
        // extension check. An unknown or missing type leaves html empty and ends in the error
        // state. Example: claimStr with only trainerThoughts filled yields just the Trainer
        // Thoughts heading followed by that text.
        when {
            // The broodmare type is the only one that combines the updates section with the other
            // three, in this order.
            arguments?.getString("type") == broodmareStr -> {
                // updates
                if (!horse?.updates.isNullOrEmptyOrEqualsNull()) {
                    // Field values are appended raw after each heading, so any markup they contain
                    // is rendered as HTML.
                    html += "<p><b>Updates on ${horse?.name}</b></p>" + horse?.updates
                }
                // why we claim
                if (!horse?.whyWeClaim.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Why We Bought This Horse</b></p>" + horse?.whyWeClaim
                }
                if (!horse?.tidbitsPedigree.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Tidbits Pedigree</b></p>" + horse?.tidbitsPedigree
                }
                if (!horse?.trainerThoughts.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Trainer Thoughts</b></p>" + horse?.trainerThoughts
                }
            }
            // updateStr gets exactly the same three sections as claimStr and no updates section.
            arguments?.getString("type") == claimStr || arguments?.getString("type") == updateStr -> {
                // why we claim
                if (!horse?.whyWeClaim.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Why We Bought This Horse</b></p>" + horse?.whyWeClaim
                }
                if (!horse?.tidbitsPedigree.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Tidbits Pedigree</b></p>" + horse?.tidbitsPedigree
                }
                if (!horse?.trainerThoughts.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Trainer Thoughts</b></p>" + horse?.trainerThoughts
                }
            }
            arguments?.getString("type") == updatesForHorsesStr  -> {
                // updates
                if (!horse?.updates.isNullOrEmptyOrEqualsNull()) {
                    html += "<p><b>Updates on ${horse?.name}</b></p>" + horse?.updates
                }
            }
        }
        // The listener is registered before loadHtml so the page callbacks reach this fragment.
        if (html.isNotEmpty()) {
            requireView().findViewById<AdvancedWebView>(R.id.webviewHtml).setListener(activity, this)
            if (html != "null") {
                requireView().findViewById<AdvancedWebView>(R.id.webviewHtml).loadHtml(html)
            }
        } else {
            onPageError(0, "error", "n/a")
        }
    }

    /**
     * Rebuilds the sections from the new horse, using the type still held in the arguments, and
     * loads the result into the same web view.
     */
    fun onRefresh(horse: Horse) {
        setupContent(horse)
    }

    override fun onResume() {
        super.onResume()
        // Only fragments opened with an HTML string, and only while this TAG is last on the back
        // stack, get the back button and the title from the arguments.
        if (arguments?.containsKey("html")!! && isLastOnBackStack(TAG)) {
            showBackButton(true)
            if (arguments != null) {
                arguments?.getString("title")?.let { setToolbarTitle(it) }
            }
        }
    }
}
