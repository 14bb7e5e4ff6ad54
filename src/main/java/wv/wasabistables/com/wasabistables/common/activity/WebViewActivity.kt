/*
 * Hosts a full-screen web view that loads the URL from the launching intent's "url" extra and
 * sends PDF links through a Google Docs viewer. The activity registers itself as the web view's
 * listener, so page start, finish, external-request and error callbacks update the toolbar title
 * and the progress indicator. Lifecycle and activity-result calls are passed on to the web view.
 * Back presses go to the web view first and then through a one-time warning toast.
 */
package wv.wasabistables.com.wasabistables.common.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import im.delight.android.webview.AdvancedWebView

import kotlinx.android.synthetic.main.activity_webview_browser.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor

class WebViewActivity : BaseActivity(), ToolbarChangeListener, AdvancedWebView.Listener {

    /**
     * Kept so that onDestroy can cancel the back-press warning if it is still showing.
     */
    private var toastAction: Toast? = null
    /**
     * True until the first back-press warning has been shown; once it is false, the next back
     * press that reaches this check closes the activity normally.
     */
    private var toast       = true
    /**
     * Limits automatic recovery to one reload per activity instance; after that, every error only
     * shows the toast.
     */
    private var reloaded    = false
    override fun onColorChanged(color: Int) {
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, color))
    }

    override fun changeTitleColor(color: Int) {
        toolbar?.setTitleTextColor(color)
    }

    override fun onPageFinished(url: String?) {
        // Each page event passes the URL here, so the toolbar shows the page address rather than
        // the document title.
        url?.let { onTitleChanged(it) }
        progressWebView?.visibility = View.GONE
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        progressWebView?.visibility = View.GONE
        if (!reloaded) {
            reloaded = true
            webview?.reload()
        }
        Toast.makeText(this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show()
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
    }

    override fun onExternalPageRequest(url: String?) {
        url?.let { onTitleChanged(it) }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        url?.let { onTitleChanged(it) }
        progressWebView?.visibility = View.VISIBLE
    }

    override fun onTitleChanged(title: String) {
        toolbar?.title = title
    }

    /**
     * Always false, so changeSubtitle never sets a subtitle.
     */
    override fun isLastOnBackStack(tag: String?) = false

    override fun setBackButtonEnabled(state: Boolean) {
        if (state){
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }else{
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun changeSubtitle(subTitle: String?, tag: String?) {
        if (supportActionBar != null && isLastOnBackStack(tag)){
            supportActionBar!!.subtitle = subTitle
        }
    }

    override fun hideActionBar(hide: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_browser)
        setupToolbar()

        setStatusBarColor(this@WebViewActivity, R.color.orange, R.color.green)

        // Without a "url" extra, no listener is set and nothing is loaded, which leaves the page
        // blank.
        val url = intent?.extras?.getString("url")
        url?.let {
            webview.setListener(this, this)
            webview.loadUrl(isPDF(url))
        }
    }

    // PDF links are opened through the Google Docs viewer
    private fun isPDF(url: String): String {
         return if (url.contains(".pdf")){
            "https://docs.google.com/viewer?url=${url}"
        }else{
            url
        }
    }

    private fun setupToolbar(){
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        webview?.onResume()
    }

    override fun onPause() {
        webview?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        toastAction?.cancel()
        webview?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webview?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The web view's own back handling runs first, and when it returns false this press does
        // nothing more here. When it returns true, the first such press only shows the toast and
        // later ones close the activity.
        if (webview.onBackPressed()) {
            if (toast) {
                toastAction = Toast.makeText(this, "Please double click BACK button if you want to exit", Toast.LENGTH_SHORT)
                toastAction?.show()
                toast = false
            } else
                super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow follows the same path as the hardware back button, including
            // the warning toast.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
