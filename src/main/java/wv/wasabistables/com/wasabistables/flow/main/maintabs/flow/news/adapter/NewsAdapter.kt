/*
 * Shows a list of News posts as rows of a RecyclerView, each with author, date, text with
 * clickable links, a source icon, images, a link preview and video. Posts enter through addAll or
 * addItem, clearData empties the list, and mixViews re-sorts it newest first by datetime. Each row
 * is drawn by ViewHolder.bind, which runs a fixed series of setup steps on the inflated
 * item_news_feed layout. Every click is passed to the NewsListPresenter given through
 * setPresenter, and is ignored while none is set. Rows are reused, so bind clears the image list
 * and the steps set visibility for each case they handle.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.app.Activity
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.codewaves.youtubethumbnailview.ThumbnailLoadingListener
import com.codewaves.youtubethumbnailview.ThumbnailView
import com.ihsanbal.wiv.AspectRatioLayout
import com.ihsanbal.wiv.MediaView
import com.luseen.autolinklibrary.AutoLinkMode
import com.luseen.autolinklibrary.AutoLinkOnClickListener
import com.luseen.autolinklibrary.LinkTextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import org.joda.time.DateTime
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.custom.CustomMediaPlayerController
import wv.wasabistables.com.wasabistables.common.custom.CustomVideoView
import wv.wasabistables.com.wasabistables.common.extensions.dots
import wv.wasabistables.com.wasabistables.common.extensions.emptyString
import wv.wasabistables.com.wasabistables.common.extensions.fakeRegex
import wv.wasabistables.com.wasabistables.common.extensions.generateIFrame
import wv.wasabistables.com.wasabistables.common.extensions.isIFrameVideo
import wv.wasabistables.com.wasabistables.common.extensions.isLinkVideo
import wv.wasabistables.com.wasabistables.common.extensions.isYTLink
import wv.wasabistables.com.wasabistables.common.extensions.less
import wv.wasabistables.com.wasabistables.common.extensions.more
import wv.wasabistables.com.wasabistables.common.extensions.newLine
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateAndTime
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter.NewsListPresenter

/**
 * The drawables and colours below are read once from mContext at construction and stay null if it
 * is null. setupImagePost casts mContext to Activity when it shows a single image.
 */
class NewsAdapter(var mContext: FragmentActivity?) :
    RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    /**
     * Backing list in insertion order until mixViews sorts it. The row positions passed to
     * onBindViewHolder index into it directly.
     */
    private val mList = ArrayList<News>()
    /**
     * Source icon for posts whose source is "twitter". It is null when the adapter was built
     * without a context.
     */
    private val tw = mContext?.let { ContextCompat.getDrawable(it, R.drawable.tw__ic_logo_blue) }
    /**
     * Source icon for "Wasabi stables" posts, and the author icon for those posts when they have
     * no postAuthorLogo.
     */
    private val ws = mContext?.let { ContextCompat.getDrawable(it, R.drawable.wv_stables_logo) }
    /**
     * Placeholder passed to ImageHelper.load while an author logo loads.
     */
    private val avatarThumbnail =
        mContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_news_author_thumbnail) }

    /**
     * Colour for hashtag, phone, URL, mention and email links. When it is null,
     * setupAutoLinkTextView leaves those colours unchanged.
     */
    private val mBlueColor: Int? = mContext?.let { ContextCompat.getColor(it, R.color.bpDarker_blue) }
    /**
     * Colour for MODE_CUSTOM matches, which are whatever setCustomRegex last set: fakeRegex() for
     * plain text, or the more()/less() toggle word.
     */
    private val mSoftGreyColor: Int? = mContext?.let { ContextCompat.getColor(it, R.color.soft_grey) }

    internal val mVideoViews = ArrayList<CustomVideoView>()
    /**
     * Receiver of every row click. All calls use ?. so clicks made before setPresenter do nothing.
     */
    internal var mPresenter: NewsListPresenter? = null
    /**
     * Null by default. Once setContentType gives it a value, author icons open sourceUrl instead
     * of the Twitter account.
     */
    private var contentType: String? = null

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only for layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news_feed, parent, false))
    }

    override fun getItemCount(): Int = mList.size

    /**
     * Any exception thrown while binding is caught and dropped. The row then keeps whatever state
     * the setup steps reached before the throw.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val currentNews = mList[position]
            holder.bind(currentNews)
        } catch (e: Exception) {
        }
    }

    /**
     * Appends after the existing posts without checking for duplicates, then redraws every row.
     * Call mixViews afterwards to restore newest-first order.
     */
    fun addAll(data: ArrayList<News>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Both branches append at the end, because index 0 is the end of an empty list. Example: with
     * 3 posts the item goes to index 3 and notifyItemInserted(3) is sent.
     */
    fun addItem(item: News?) {
        if (mList.size == 0) {
            item?.let {
                mList.add(0, it)
            }
            notifyItemInserted(0)
        } else {
            item?.let {
                mList.add(mList.size, it)
            }
            notifyItemInserted(mList.size - 1)
        }
    }

    /**
     * Empties the list and redraws, so every row disappears.
     */
    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: NewsListPresenter) {
        mPresenter = presenter
    }

    /**
     * The comparator swaps its arguments, giving descending order. compareValues counts null as
     * smallest, so posts with a null datetime end up last. sortWith is stable, so posts with equal
     * datetime keep their relative order.
     */
    fun mixViews() {
        if (mList.isNotEmpty()) {
            // Newest posts first, regardless of their source
            mList.sortWith(Comparator { first, second -> compareValues(second.datetime, first.datetime) })
            notifyDataSetChanged()
        }
    }

    /**
     * Affects only rows bound after this call; rows already on screen keep their click target
     * until they are bound again.
     */
    fun setContentType(type: String) {
        contentType = type
    }

    /**
     * Inner class, so it reads the adapter's presenter, context, colours and contentType directly.
     * It passes itself as the link-click and media-click listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        AutoLinkOnClickListener, MediaView.OnMediaClickListener {

        /** The adapter of this holder, for the click listeners in this package. */
        internal val adapter: NewsAdapter get() = this@NewsAdapter

        /**
         * Runs once per holder, not once per bind, so the media controller is attached to the
         * video view a single time.
         */
        init {
            setupFonts(itemView)
            itemView.findViewById<CustomVideoView>(R.id.videoView)?.let {
                it.setMediaController(itemView.findViewById(R.id.mediaController))
            }
        }

        /**
         * Image URLs of the post currently bound. They are shared with the MediaView and the photo
         * preview, whose positions index into this list.
         */
        var imageList: MutableList<String> = mutableListOf()
        /**
         * Set only by setupPostSource, and only when the post has a non-empty source.
         * onAutoLinkTextClick reads it to decide whether mentions are clickable.
         */
        private var source: String = emptyString()

        /**
         * position is an index into imageList, the same list that was given to the MediaView in
         * setupImagePost.
         */
        override fun onMediaClick(parentView: View?, position: Int) {
            if (imageList.isNotEmpty())
                mPresenter?.loadPhotoPreview(imageList, position)
        }

        override fun onAutoLinkTextClick(autoLinkMode: AutoLinkMode?, matchedText: String?) {
            if (autoLinkMode == AutoLinkMode.MODE_URL) mPresenter?.openUrl(matchedText?.trim())
            if (autoLinkMode == AutoLinkMode.MODE_HASHTAG) mPresenter?.openSearch(
                matchedText?.removePrefix(
                    " "
                )
            )

            if (autoLinkMode == AutoLinkMode.MODE_MENTION && source == "twitter") {
                mPresenter?.openTwitterAccount(matchedText?.removePrefix(" @")?.toLowerCase())
            }
        }

        /**
         * Collects the three text views of the row; the list is local to this method.
         */
        private fun setupFonts(itemView: View) {
            val fonts: ArrayList<TextView> = ArrayList()
            fonts.add(itemView.findViewById(R.id.authorName))
            fonts.add(itemView.findViewById(R.id.timeStamp))
            fonts.add(itemView.findViewById(R.id.textMessage))
        }

        /**
         * setupAutoLinkTextView runs before setupTextMessage so the link modes and colours are set
         * up before any text is set. imageList is cleared first and filled only by setupImagePost
         * at the end, so previews never see the previous post's images.
         */
        fun bind(item: News) {
            imageList.clear()

            setupAutoLinkTextView()
            setupPostAuthorName(item)
            setupPostAuthorLogo(item)
            setupPostDate(item)
            setupTextMessage(item)
            setupPostSource(item)
            setupVideoPost(item)
            setupImagePost(item)
        }

        /**
         * More than one image uses the MediaView grid, exactly one uses singleImageView, and none
         * hides all three views. Example: with 3 images, one of them with a non-null format,
         * imageList gets 2 URLs, and grid positions 0 and 1 map to those.
         */
        private fun setupImagePost(item: News) {
            if (item.images.isNotEmpty()) {
                if (item.images.size > 1) {
                    itemView.findViewById<AspectRatioLayout>(R.id.aspect)?.visibility = View.VISIBLE
                    itemView.findViewById<MediaView>(R.id.mediaView)?.visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.singleImageView)?.visibility = View.GONE

                    for (index in 0 until item.images.size)
                        if (item.images[index].baseUrl != null && item.images[index].format == null)
                            imageList.add(item.images[index].baseUrl!!)

                    itemView.findViewById<MediaView>(R.id.mediaView)?.setMedias(imageList)
                    itemView.findViewById<MediaView>(R.id.mediaView)?.setOnMediaClickListener(this)

                } else {
                    itemView.findViewById<ImageView>(R.id.singleImageView)?.visibility =
                        View.VISIBLE
                    itemView.findViewById<MediaView>(R.id.mediaView)?.visibility = View.GONE
                    itemView.findViewById<AspectRatioLayout>(R.id.aspect)?.visibility = View.GONE

                    // If baseUrl is null, the !! below throws after the load call.
                    // onBindViewHolder drops that exception, and the click listener is then not
                    // replaced.
                    val link = item.images[0].baseUrl
                    val context = (mContext as Activity)
                    ImageHelper.loadWithoutPlaceHolder(
                        context,
                        item.images[0].baseUrl,
                        itemView.findViewById(R.id.singleImageView),
                        null
                    )
                    imageList.add(link!!)

                    // An image with id "ad" (the invite card) opens the invite page instead of the
                    // photo preview.
                    if (item.images[0].id != "ad")
                        // The listener is set on each bind so that a reused row never keeps the
                        // click target of an earlier post.
                        itemView.findViewById<ImageView>(R.id.singleImageView)
                            ?.setOnClickListener { mPresenter?.loadPhotoPreview(imageList, 0) }
                    else itemView.findViewById<ImageView>(R.id.singleImageView)
                        ?.setOnClickListener(InviteMembersClickListener(this, item))
                }
            } else {
                itemView.findViewById<MediaView>(R.id.mediaView)?.visibility = View.GONE
                itemView.findViewById<AspectRatioLayout>(R.id.aspect)?.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.singleImageView)?.visibility = View.GONE
            }
        }

        /**
         * Picks one player per post: an iframe URL that is a YouTube link shows a thumbnail, any
         * other iframe URL uses the WebView, a direct video link uses the VideoView, and anything
         * else or no URL hides both layouts.
         */
        private fun setupVideoPost(item: News) {
            val url = item.videoIg?.standardResolution?.url

            if (url != null) {
                if (isIFrameVideo(url)) {
                    if (isYTLink(url)) {
                        setupYoutubeVideo(url)
                    } else setupIframeVideo(url)
                } else if (isLinkVideo(url)) setupLinkVideo(item, url)
                else {
                    itemView.findViewById<FrameLayout>(R.id.videoLayout)?.visibility = View.GONE
                    itemView.findViewById<FrameLayout>(R.id.webViewlayout)?.visibility = View.GONE
                }
            } else {
                itemView.findViewById<FrameLayout>(R.id.videoLayout)?.visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.webViewlayout)?.visibility = View.GONE
            }
        }

        /**
         * With a thumbnail, the image and play icon are shown and the player stays hidden until
         * the icon is tapped, which then starts playback at once. Without one, the player is
         * prepared straight away but not started.
         */
        private fun setupLinkVideo(item: News, src: String) {
            itemView.findViewById<FrameLayout>(R.id.videoLayout)?.visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.webViewlayout)?.visibility = View.GONE

            val thumb = item.videoIg?.standardResolution?.thumbnail
            if (thumb != null) {
                itemView.findViewById<FrameLayout>(R.id.thumbVideoLayout)?.visibility =
                    View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.thumbVideoPlayer)?.visibility = View.GONE
                Picasso.with(mContext).load(item.videoIg?.standardResolution?.thumbnail)
                    .into(itemView.findViewById<ImageView>(R.id.ivThumbnail))

                itemView.findViewById<ImageView>(R.id.ivPlayIcon)
                    ?.setOnClickListener {
                        itemView.findViewById<FrameLayout>(R.id.thumbVideoLayout)?.visibility = View.GONE
                        startPlayer(src, true)
                    }
            } else {
                itemView.findViewById<FrameLayout>(R.id.thumbVideoLayout)?.visibility = View.GONE
                startPlayer(src, false)
            }
        }

        /**
         * JavaScript is turned on so the embedded player in the HTML from generateIFrame can run.
         * The page is loaded as inline data with the text/html type and utf-8 encoding.
         */
        private fun setupIframeVideo(src: String) {
            itemView.findViewById<FrameLayout>(R.id.webViewlayout)?.visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.videoLayout)?.visibility = View.GONE
            itemView.findViewById<ThumbnailView>(R.id.thumbnail)?.visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.playHtmlIcon)?.visibility = View.VISIBLE
            itemView.findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
            itemView.findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true

            val playerCode = generateIFrame(src)
            val webChrome = object : WebChromeClient() {}
            itemView.findViewById<WebView>(R.id.webView)?.webChromeClient = webChrome
            itemView.findViewById<WebView>(R.id.webView)?.loadData(playerCode, "text/html", "utf-8")
        }

        /**
         * Shows only a thumbnail; the video itself is opened through the presenter as a URL. Any
         * exception from loading the thumbnail is dropped.
         */
        private fun setupYoutubeVideo(src: String) {
            itemView.findViewById<FrameLayout>(R.id.webViewlayout)?.visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.videoLayout)?.visibility = View.GONE
            itemView.findViewById<WebView>(R.id.webView)?.visibility = View.GONE

            try {
                itemView.findViewById<ThumbnailView>(R.id.thumbnail)?.visibility = View.VISIBLE
                itemView.findViewById<ThumbnailView>(R.id.thumbnail)?.loadThumbnail(
                    src
                )

                itemView.findViewById<ThumbnailView>(R.id.thumbnail)
                    ?.loadThumbnail(src, object : ThumbnailLoadingListener {
                        override fun onLoadingStarted(url: String, view: View) {
                        }

                        override fun onLoadingComplete(url: String, view: View) {
                            // The click is set only when loading completes, so a failed or
                            // cancelled load leaves the thumbnail without a listener from this
                            // call.
                            view.setOnClickListener { mPresenter?.openUrl(src) }
                        }

                        override fun onLoadingCanceled(url: String, view: View) {
                        }

                        override fun onLoadingFailed(url: String, view: View, error: Throwable?) {
                        }
                    })

            } catch (e: Exception) {
            }

        }

        /**
         * A null or empty source changes nothing in this row. Otherwise the nickname text and its
         * click listener are cleared first, so only twitter posts that have a nickname show one.
         * Unknown sources hide the source icon.
         */
        private fun setupPostSource(item: News) {
            if (item.source != null && item.source!!.isNotEmpty()) {
                source = item.source!!
                itemView.findViewById<TextView>(R.id.authorNickName)?.text = emptyString()
                itemView.findViewById<TextView>(R.id.authorNickName)?.setOnClickListener(null)
                when (item.source) {
                    "Wasabi stables" -> {
                        source = "Wasabi stables"
                        itemView.findViewById<ImageView>(R.id.sourceImage)?.visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.sourceImage).setImageDrawable(ws)
                    }
                    "twitter" -> {
                        source = "twitter"
                        itemView.findViewById<ImageView>(R.id.sourceImage)?.visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.sourceImage).setImageDrawable(tw)
                        if (item.authorNickName != null && item.authorNickName!!.isNotEmpty()) {
                            itemView.findViewById<TextView>(R.id.authorNickName)?.text =
                                item.authorNickName
                            itemView.findViewById<TextView>(R.id.authorNickName)
                                ?.setOnClickListener {
                                    mPresenter?.openTwitterAccount(item.authorNickName)
                                }
                        }
                    }
                    else -> itemView.findViewById<ImageView>(R.id.sourceImage).visibility =
                        View.GONE
                }
            }
        }

        /**
         * With a sourceUrl, the text is shown in full followed by the URL. Without one, line
         * breaks are removed, and text longer than 141 characters is shortened with a toggle.
         * Empty text hides both the text and the link preview.
         */
        private fun setupTextMessage(item: News) {
            if (item.text != null && item.text!!.isNotEmpty()) {
                showUrlPreview(item)
                itemView.findViewById<LinkTextView>(R.id.textMessage).visibility = View.VISIBLE
                if (item.sourceUrl != null && item.sourceUrl!!.isNotEmpty()) {
                    setDefaultTextWithLineSep(item)
                } else {
                    if (item.text != null) {
                        val titleText =
                            item.text.toString().replace(newLine(), emptyString()).replace("\r", emptyString())
                        if (titleText.length > 141) {
                            setTrimmedText(titleText)
                        } else setOriginalText(titleText)
                    }
                }
            } else {
                itemView.findViewById<LinkTextView>(R.id.textMessage).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.previewLayout).visibility = View.GONE
            }

        }

        /**
         * The two line breaks put sourceUrl on its own line, where URL mode makes it clickable.
         * Clearing the plain click listener drops any more/less toggle left from an earlier post
         * in this row.
         */
        private fun setDefaultTextWithLineSep(item: News) {
            setCustomRegex(fakeRegex())

            val titleText =
                item.text.toString().replace(newLine(), emptyString()).replace("\r", emptyString())
            itemView.findViewById<LinkTextView>(R.id.textMessage)
                .setAutoLinkText("$titleText${newLine()}${newLine()}${item.sourceUrl}")
            itemView.findViewById<LinkTextView>(R.id.textMessage).setOnClickListener(null)
            itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkOnClickListener(this)
        }

        /**
         * Clearing the click listener removes any toggle that setTrimmedText left on this reused
         * row.
         */
        private fun setOriginalText(text: String) {
            setCustomRegex(fakeRegex())

            itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText(text)
            itemView.findViewById<LinkTextView>(R.id.textMessage).setOnClickListener(null)
            itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkOnClickListener(this)
        }

        /**
         * Example: a 200-character text first shows its first 137 characters plus dots, a line
         * break and more(). A tap shows all 200 characters plus a line break and less(). Callers
         * pass only texts longer than 141, so substring(0, 137) cannot go out of range.
         */
        private fun setTrimmedText(text: String) {
            val moreStr = "$text${newLine()}${less()}"
            var lessText = text.substring(0, 137)
            lessText += "${dots()}${newLine()}${more()}"

            // Captured separately for each setTrimmedText call; true means the short text is
            // showing, so the next tap expands it.
            var click = true
            // Pointing the custom regex at the toggle word makes it stand out in mSoftGreyColor.
            // Each tap switches the regex along with the text.
            setCustomRegex(more())
            itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText(lessText)
            itemView.findViewById<LinkTextView>(R.id.textMessage)
                .setOnClickListener {
                    // Toggles between the shortened and the full text
                    if (click) {
                        setCustomRegex(less())
                        itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText(moreStr)
                    } else {
                        setCustomRegex(more())
                        itemView.findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText(lessText)
                    }
                    click = !click
                }
        }

        /**
         * Shown only for posts with no images and no video, and only when the preview has a
         * non-empty title. The description goes on its own line under the title. The link line
         * prefers site over url; when both are empty, tvLinkPreview keeps its earlier text.
         */
        private fun showUrlPreview(item: News) {
            if (item.images.isEmpty() && item.videoIg == null) {
                if (item.urlPreview != null) {
                    if (item.urlPreview?.title != null && item.urlPreview?.title!!.isNotEmpty()) {
                        itemView.findViewById<RelativeLayout>(R.id.previewLayout).visibility =
                            View.VISIBLE

                        if (item.urlPreview?.image != null && item.urlPreview?.image!!.isNotEmpty()) {
                            itemView.findViewById<ImageView>(R.id.ivPreview).visibility =
                                View.VISIBLE
                            Picasso.with(mContext).load(item.urlPreview?.image)
                                .into(itemView.findViewById<ImageView>(R.id.ivPreview))
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivPreview).visibility =
                                View.GONE
                        }

                        if (item.urlPreview?.description != null && item.urlPreview?.description!!.isNotEmpty()) {
                            itemView.findViewById<TextView>(R.id.tvDescPreview).text =
                                "${item.urlPreview?.title}${newLine()}${item.urlPreview?.description}"
                        } else {
                            itemView.findViewById<TextView>(R.id.tvDescPreview).text =
                                item.urlPreview?.title
                        }

                        if (item.urlPreview?.site != null && item.urlPreview?.site!!.isNotEmpty()) {
                            itemView.findViewById<TextView>(R.id.tvLinkPreview).text =
                                item.urlPreview?.site
                        } else if (item.urlPreview?.url != null && item.urlPreview?.url!!.isNotEmpty()) {
                            itemView.findViewById<TextView>(R.id.tvLinkPreview).text =
                                item.urlPreview?.url
                        }

                        itemView.findViewById<RelativeLayout>(R.id.previewLayout)
                            .setOnClickListener { mPresenter?.openUrl(item.urlPreview?.url) }

                    } else {
                        itemView.findViewById<RelativeLayout>(R.id.previewLayout).visibility =
                            View.GONE
                    }
                } else itemView.findViewById<RelativeLayout>(R.id.previewLayout).visibility =
                    View.GONE
            } else itemView.findViewById<RelativeLayout>(R.id.previewLayout).visibility =
                View.GONE
        }

        /**
         * postedOn is preferred. If it cannot be formatted, updatedAt is tried, and if postedOn is
         * empty, datetime is tried. A null updatedAt throws at !!, which is caught and printed. In
         * every failing case the timestamp keeps its earlier text.
         */
        private fun setupPostDate(item: News) {
            try {
                if (item.postedOn != null && item.postedOn!!.isNotEmpty()) {
                    var date = getFormattedDateAndTime(item.postedOn)
                    if (date != null)
                        itemView.findViewById<TextView>(R.id.timeStamp)?.text = date
                    else {
                        date = getFormattedDateAndTime(DateTime(item.updatedAt!!).toString())
                        if (date != null) itemView.findViewById<TextView>(R.id.timeStamp)?.text =
                            date
                    }

                } else if (item.datetime != null) {
                    val date2 = getFormattedDateAndTime(DateTime(item.datetime!!).toString())
                    if (date2 != null) itemView.findViewById<TextView>(R.id.timeStamp)?.text = date2
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * With a logo, a tap on the icon opens the author's Twitter account when contentType is
         * null, and sourceUrl otherwise. Without a logo, only "Wasabi stables" posts get a new
         * icon; other posts leave the icon and its listener as they were.
         */
        private fun setupPostAuthorLogo(item: News) {
            if (item.postAuthorLogo != null && item.postAuthorLogo!!.isNotEmpty()) {
                mContext?.let {
                    ImageHelper.load(
                        it,
                        item.postAuthorLogo,
                        itemView.findViewById<CircleImageView>(R.id.authorIcon),
                        avatarThumbnail, null
                    )
                }
                if (contentType == null)
                    itemView.findViewById<CircleImageView>(R.id.authorIcon)
                        ?.setOnClickListener { mPresenter?.openTwitterAccount(item.authorNickName) }
                else itemView.findViewById<CircleImageView>(R.id.authorIcon)
                    ?.setOnClickListener { mPresenter?.openUrl(item.sourceUrl) }
            } else {
                if (item.source == "Wasabi stables")
                    itemView.findViewById<CircleImageView>(R.id.authorIcon)?.setImageDrawable(ws)
            }
        }

        /**
         * An empty or null author leaves the earlier text in the name view.
         */
        private fun setupPostAuthorName(item: News) {
            if (item.postAuthor != null && item.postAuthor!!.isNotEmpty())
                itemView.findViewById<TextView>(R.id.authorName)?.text = item.postAuthor
        }

        /**
         * Sets the path only when src is non-null. A second call with null therefore plays the
         * video already loaded. The callback is registered again on each call, and only
         * onBufferingEnd acts, by hiding the loading indicator. Exceptions are dropped.
         */
        internal fun startPlayer(src: String?, autoPlay: Boolean) {
            try {
                itemView.findViewById<FrameLayout>(R.id.thumbVideoPlayer)?.visibility = View.VISIBLE
                itemView.findViewById<CustomMediaPlayerController>(R.id.mediaController)
                    ?.hideLoading()
                src?.let {
                    itemView.findViewById<CustomVideoView>(R.id.videoView)?.setVideoPath(src)
                }
                itemView.findViewById<CustomVideoView>(R.id.videoView)?.requestFocus()

                // Without autoplay the video is only positioned, and a tap on it calls
                // startPlayer(null, true) to begin playback.
                if (!autoPlay) {
                    itemView.findViewById<CustomVideoView>(R.id.videoView)?.seekTo(1000)
                    itemView.findViewById<CustomVideoView>(R.id.videoView)
                        ?.setOnClickListener { startPlayer(null, true) }
                } else {
                    itemView.findViewById<CustomMediaPlayerController>(R.id.mediaController)?.hideLoading()
                    itemView.findViewById<CustomVideoView>(R.id.videoView)?.start()
                }

                itemView.findViewById<CustomVideoView>(R.id.videoView)
                    ?.setVideoViewCallback(object : CustomVideoView.VideoViewCallback {
                        override fun onScaleChange(isFullscreen: Boolean) {
                        }

                        override fun onPause(mediaPlayer: MediaPlayer?) {
                        }

                        override fun onStart(mediaPlayer: MediaPlayer?) {
                        }

                        override fun onBufferingStart(mediaPlayer: MediaPlayer?) {
                        }

                        override fun onBufferingEnd(mediaPlayer: MediaPlayer?) {
                            itemView.findViewById<CustomMediaPlayerController>(R.id.mediaController)
                                ?.hideLoading()
                        }
                    })
            } catch (e: Exception) {
            }
        }

        /**
         * Called on every bind, so the link modes are added again each time. Each colour is
         * applied only when it could be resolved from the context.
         */
        private fun setupAutoLinkTextView() {
            itemView.findViewById<LinkTextView>(R.id.textMessage)
                .addAutoLinkMode(
                    AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE,
                    AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_CUSTOM
                )
            mBlueColor?.let {
                itemView.findViewById<LinkTextView>(R.id.textMessage).setHashtagModeColor(it)
                itemView.findViewById<LinkTextView>(R.id.textMessage).setPhoneModeColor(mBlueColor!!)
                itemView.findViewById<LinkTextView>(R.id.textMessage).setUrlModeColor(mBlueColor!!)
                itemView.findViewById<LinkTextView>(R.id.textMessage).setMentionModeColor(mBlueColor!!)
                itemView.findViewById<LinkTextView>(R.id.textMessage).setEmailModeColor(mBlueColor!!)
            }
            mSoftGreyColor?.let {
                itemView.findViewById<LinkTextView>(R.id.textMessage).setCustomModeColor(it)
            }
        }

        /**
         * Changes what MODE_CUSTOM matches: fakeRegex() for plain text, more() or less() while a
         * shortened text is shown.
         */
        internal fun setCustomRegex(regex: String) {
            itemView.findViewById<LinkTextView>(R.id.textMessage).setCustomRegex(regex)
        }

        internal val mentionChar = "@"

    }
}
