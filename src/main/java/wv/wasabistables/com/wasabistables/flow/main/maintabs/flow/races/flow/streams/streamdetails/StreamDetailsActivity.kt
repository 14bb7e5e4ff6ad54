/*
 * Opens the screen for one Stream from the intent, titles the toolbar with its name and loads the
 * stream into a WebView. If the stream is marked playable in the app and has a non-empty
 * streamUrl, the HTML from generateIFrameStream is loaded. Otherwise the page url is loaded, and
 * nothing loads when that url is null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamdetails

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.extensions.generateIFrameStream
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream

/**
 * Shows the live video of one track, the [Stream] handed in [Constants.STREAM]: its player in an
 * iframe when the stream can be played in the app, otherwise the track's video page.
 */
class StreamDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_details)
        // A missing extra leaves stream null; the title is then null and the WebView stays blank.
        val stream: Stream? = intent?.getParcelableExtra(Constants.STREAM)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = stream?.name

        findViewById<WebView>(R.id.streamWebView)?.apply {
            // Lets scripts in the loaded page run; setting a WebViewClient keeps navigation inside
            // this WebView instead of handing it to a browser.
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            val streamUrl = stream?.streamUrl
            if (stream?.playInApp == true && !streamUrl.isNullOrEmpty()) {
                // With a null base URL, WebView gives this HTML about:blank as its origin.
                loadDataWithBaseURL(null, generateIFrameStream(streamUrl), "text/html", "utf-8", null)
            } else {
                stream?.url?.let { loadUrl(it) }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key and closes this screen.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
