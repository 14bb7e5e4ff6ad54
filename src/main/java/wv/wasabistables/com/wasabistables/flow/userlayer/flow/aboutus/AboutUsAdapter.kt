/*
 * Shows a list of About Us entries in a RecyclerView, each with a title, a colored background, an
 * action link, an optional expandable text block and zero, one or several images. The adapter
 * holds the items and the presenter; each ViewHolder renders one item in bind and sends clicks
 * back to the presenter. Clicks open URLs, show the horses screen or open a photo preview. Any
 * presenter call made before setPresenter is silently skipped, because every call goes through a
 * nullable reference.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ihsanbal.wiv.MediaView
import com.luseen.autolinklibrary.AutoLinkMode
import com.luseen.autolinklibrary.AutoLinkMode.*
import com.luseen.autolinklibrary.AutoLinkOnClickListener
import com.luseen.autolinklibrary.LinkTextView
import kotlinx.android.synthetic.main.item_about_us.view.*
import org.jetbrains.anko.backgroundColor
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.dots
import wv.wasabistables.com.wasabistables.common.extensions.emptyString
import wv.wasabistables.com.wasabistables.common.extensions.fakeRegex
import wv.wasabistables.com.wasabistables.common.extensions.less
import wv.wasabistables.com.wasabistables.common.extensions.more
import wv.wasabistables.com.wasabistables.common.extensions.newLine
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper

/**
 * mContext may be null, in which case every color below stays null and no backgrounds or link
 * colors are applied; setupImagePost also casts it to Activity when it loads a single image.
 */
class AboutUsAdapter(var mContext: FragmentActivity?) :
    RecyclerView.Adapter<AboutUsAdapter.ViewHolder>() {

    private var mPresenter: AboutUsPresenter? = null
    private val mList = ArrayList<AboutUsItem>()

    private var contentType: String? = null

    /**
     * Colors are resolved once, when the adapter is constructed, and then shared by every holder.
     */
    private val mBlueColor = mContext?.let { ContextCompat.getColor(it, R.color.bpDarker_blue) }
    private val mSoftGreyColor = mContext?.let { ContextCompat.getColor(it, R.color.soft_grey) }
    private val orangeColor = mContext?.let { ContextCompat.getColor(it, R.color.orange) }
    private val deepBlue = mContext?.let { ContextCompat.getColor(it, R.color.active_broodmare) }
    private val purpleColor =
        mContext?.let { ContextCompat.getColor(it, R.color.label_available_yearling) }
    private val deepPurpleColor = mContext?.let { ContextCompat.getColor(it, R.color.label_yearling) }
    private val yellowColor = mContext?.let { ContextCompat.getColor(it, R.color.label_yellow) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_about_us, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Any exception thrown while binding is caught here, including the one setupImagePost
            // raises for a lone image with no baseUrl, so that row keeps whatever state bind had
            // reached.
            val o = mList[position]
            holder.bind(o)
        } catch (e: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends to the existing items without removing duplicates, then refreshes the whole list.
     */
    fun addAll(data: ArrayList<AboutUsItem>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), AutoLinkOnClickListener,
        MediaView.OnMediaClickListener {

        var imageList: MutableList<String> = ArrayList()

        init {
            setupFonts(itemView)
        }

        /**
         * position indexes imageList, whose order matches the medias given to mediaView, so the
         * preview opens on the tapped photo; an item without usable images never triggers a
         * preview.
         */
        override fun onMediaClick(view: View?, position: Int) {
            if (imageList.isNotEmpty()) {
                mPresenter?.loadPhotoPreview(imageList, position)
            }
        }

        override fun onAutoLinkTextClick(autoLinkMode: AutoLinkMode?, matchedText: String?) {
            when (autoLinkMode) {
                // Only URL matches react, with surrounding whitespace trimmed before opening;
                // hashtags, phones, mentions and custom matches are ignored.
                MODE_URL -> mPresenter?.openUrl(matchedText?.trim())
                else -> {
                }
            }
        }

        private fun setupFonts(itemView: View) {
            ArrayList<LinkTextView>().run {
                add(itemView.textMessage)
            }
        }

        fun bind(item: AboutUsItem) {
            // Holders are recycled, so the previous item's image URLs must be dropped; otherwise
            // they would pile up and shift preview positions.
            imageList.clear()

            itemView.findViewById<TextView>(R.id.titleV)?.text = item.title

            // Type 0 labels the link "See our Horses"; every other type, including unknown ones,
            // gets "Learn more".
            if (item.type == 0) {
                itemView.actionLinkText?.text = "See our Horses"
            } else {
                itemView.actionLinkText?.text = "Learn more"
            }

            // Titles must match exactly, including case. Any other title falls into the else
            // branch and behaves like "Racehorse Program": orange background and the horses
            // screen.
            when (item.title) {
                "Racehorse Program" -> {
                    orangeColor?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }

                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            mPresenter?.actionSeeOurHorses()
                        }
                    })
                }
                "Broodmare Program" -> {
                    deepBlue?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }
                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            mPresenter?.actionSeeOurHorses()
                        }
                    })
                }
                "2 Year Old Program" -> {
                    deepPurpleColor?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }
                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The URL is read when the link is clicked, and a null or empty
                            // actionUrl makes the click do nothing.
                            if (item.actionUrl.isNullOrEmpty().not()) {
                                mPresenter?.openUrl(item.actionUrl)
                            }
                        }
                    })
                }
                "Yearling Program" -> {
                    purpleColor?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }

                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (item.actionUrl.isNullOrEmpty().not()) {
                                mPresenter?.openUrl(item.actionUrl)
                            }
                        }
                    })
                }
                "Acme Bloodstock" -> {
                    yellowColor?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }

                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (item.actionUrl.isNullOrEmpty().not()) {
                                mPresenter?.openUrl(item.actionUrl)
                            }
                        }
                    })
                }
                else -> {
                    orangeColor?.let {
                        itemView.backgroundLayout?.backgroundColor = it
                    }
                    itemView.actionLink?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            mPresenter?.actionSeeOurHorses()
                        }
                    })
                }
            }

            // Link modes and colors are configured before setupTextMessage sets the text.
            setupAutoLinkTextView()
            setupTextMessage(item)
            setupImagePost(item)
        }

        private fun setupImagePost(item: AboutUsItem) {
            // More than one image uses the media grid, exactly one uses singleImageView, and none
            // hides all three image views.
            if (item.images.isNotEmpty()) {
                if (item.images.size > 1) {
                    itemView.aspect?.visibility = View.VISIBLE
                    itemView.mediaView?.visibility = View.VISIBLE
                    itemView.singleImageView?.visibility = View.GONE

                    val indices = ArrayList<Int>()
                    for (i in 0 until item.images.size) {
                        // Only images with a baseUrl and no format are kept. For example, images
                        // [A(url), B(url, format), C(url)] give imageList [A, C], and those two
                        // are what mediaView shows.
                        if (item.images[i].baseUrl != null && item.images[i].format == null) {
                            indices.add(i)
                        }
                    }

                    var baseUrl: String? = null
                    for (index in indices) {
                        baseUrl = item.images[index].baseUrl
                        if (baseUrl != null) {
                            imageList.add(baseUrl)
                        }
                    }

                    itemView.mediaView?.setMedias(imageList)
                    itemView.mediaView?.setOnMediaClickListener(this)
                } else {
                    itemView.singleImageView?.visibility = View.VISIBLE
                    itemView.mediaView?.visibility = View.GONE
                    itemView.aspect?.visibility = View.GONE

                    // The image is loaded before the null check below, so a missing baseUrl
                    // reaches the loader first and then throws into onBindViewHolder's catch.
                    val baseUrl: String? = item.images[0].baseUrl
                    ImageHelper.loadWithoutPlaceHolder(
                        mContext as Activity,
                        item.images[0].baseUrl,
                        itemView.singleImageView, null
                    )

                    if (baseUrl == null) {
                        throw NullPointerException()
                    } else {
                        imageList.add(baseUrl)
                    }

                    // A tap on the single image goes through onMediaClick with position 0, the
                    // same preview path the grid uses.
                    itemView.singleImageView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            onMediaClick(itemView.singleImageView, 0)
                        }
                    })
                }
            } else {
                itemView.singleImageView?.visibility = View.GONE
                itemView.mediaView?.visibility = View.GONE
                itemView.aspect?.visibility = View.GONE
            }
        }

        private fun setupTextMessage(item: AboutUsItem) {
            // Line breaks and carriage returns are stripped before the length check, so 141 counts
            // the flattened text.
            if (item.text.isNullOrEmpty().not()) {
                itemView.textMessage.visibility = View.VISIBLE

                item.text?.let { message ->
                    val newText: String = message.replace(newLine(), emptyString())
                        .replace("\r", emptyString())

                    // Texts longer than 141 characters are shortened. For example, a 200-character
                    // text shows its first 137 characters, then dots(), a new line and more(); a
                    // text of exactly 141 characters is shown in full.
                    if (newText.length > 141) {
                        setTrimmedText(newText)
                    } else {
                        setOriginalText(newText)
                    }
                }
            } else {
                itemView.textMessage.visibility = View.GONE
            }
        }

        private fun setOriginalText(text: String) {
            // Clears the toggle listener that setTrimmedText may have left on this recycled view,
            // so short texts don't react to taps.
            setCustomRegex(fakeRegex())
            itemView.textMessage.setOnClickListener(null)
            itemView.textMessage.setAutoLinkText(text)
            itemView.textMessage.setAutoLinkOnClickListener(this)
        }

        private fun setTrimmedText(text: String) {
            // The same token that is appended (less() here, more() in the trimmed form) is set as
            // the custom regex, so the label gets the custom-mode grey.
            val entireText = text + newLine() + less()
            val trimmedText = "${text.substring(0, 137)}${dots()}${newLine()}${more()}"

            // Toggles between the shortened and the full text on each click
            var trimmed = true
            // The collapsed state is shown first, with more() highlighted as its toggle label.
            setCustomRegex(more())
            itemView.textMessage.setAutoLinkText(trimmedText)
            itemView.textMessage.setAutoLinkOnClickListener(this)

            // trimmed is captured per bind, so each newly bound item starts collapsed, whatever
            // state the previous item on this holder was in.
            itemView.textMessage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (trimmed) {
                        setCustomRegex(less())
                        // this@ViewHolder is needed because a bare this here would be the
                        // anonymous click listener, not the link handler.
                        itemView.textMessage.setAutoLinkOnClickListener(this@ViewHolder)
                        itemView.textMessage.startAnimation(
                            AnimationUtils.loadAnimation(
                                mContext, R.anim.abc_slide_in_top
                            )
                        )
                        itemView.textMessage.setAutoLinkText(entireText)
                        trimmed = false
                    } else {
                        // Collapsing mirrors expanding: it switches the highlighted token back to
                        // more(), slides the text in from the bottom and restores the shortened
                        // text.
                        setCustomRegex(more())
                        itemView.textMessage.setAutoLinkOnClickListener(this@ViewHolder)
                        itemView.textMessage.startAnimation(
                            AnimationUtils.loadAnimation(
                                mContext, R.anim.abc_slide_in_bottom
                            )
                        )
                        itemView.textMessage.setAutoLinkText(trimmedText)
                        trimmed = true
                    }
                }
            })
        }

        /**
         * Runs on every bind, so the link styling of a recycled view is always set again before
         * new text arrives.
         */
        private fun setupAutoLinkTextView() {
            itemView.textMessage.addAutoLinkMode(
                MODE_HASHTAG,
                MODE_PHONE,
                MODE_URL,
                MODE_MENTION,
                MODE_CUSTOM
            )
            mBlueColor?.let {
                itemView.textMessage.setHashtagModeColor(it)
                // mBlueColor is a non-null val inside this let, so it can be passed directly.
                itemView.textMessage.setPhoneModeColor(mBlueColor)
                itemView.textMessage.setUrlModeColor(mBlueColor)
                itemView.textMessage.setMentionModeColor(mBlueColor)
                itemView.textMessage.setEmailModeColor(mBlueColor)
            }

            mSoftGreyColor?.let {
                // The custom mode is the one that matches the more()/less() labels, or fakeRegex()
                // for untrimmed text, and gives it the grey color.
                itemView.textMessage.setCustomModeColor(it)
            }
        }

        /**
         * Sets which text pattern the view treats as a custom link; the trimming logic swaps it
         * between the expand and collapse labels.
         */
        fun setCustomRegex(regex: String?) {
            itemView.textMessage.setCustomRegex(regex)
        }
    }

    /**
     * Needs to be called before any clicks can reach the presenter; until then, taps on links,
     * images and action buttons do nothing.
     */
    fun setPresenter(presenter: AboutUsPresenter) {
        mPresenter = presenter
    }

    fun setContentType(str: String) {
        contentType = str
    }
}
