// Stand-in for the com.luseen.autolinklibrary library, which no registry serves: LinkTextView, a
// TextView that finds hashtags, mentions, web addresses, phone numbers, e-mail addresses and a
// custom regex in its text, colours them and makes them clickable.
package com.luseen.autolinklibrary

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.TextView
import java.util.EnumMap
import java.util.regex.Pattern

/**
 * Finds the links of the modes added with [addAutoLinkMode] when the text is set with
 * [setAutoLinkText]; a tap on one calls the [AutoLinkOnClickListener] with its mode and text.
 * Where links overlap, the first found wins, in the order custom, URL, e-mail, phone, mention,
 * hashtag.
 */
class LinkTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private val modes = HashSet<AutoLinkMode>()
    private val colors = EnumMap<AutoLinkMode, Int>(AutoLinkMode::class.java)
    private var customRegex: String? = null
    private var listener: AutoLinkOnClickListener? = null

    init {
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    fun addAutoLinkMode(vararg autoLinkModes: AutoLinkMode) {
        modes.addAll(autoLinkModes)
    }

    fun setHashtagModeColor(color: Int) { colors[AutoLinkMode.MODE_HASHTAG] = color }

    fun setMentionModeColor(color: Int) { colors[AutoLinkMode.MODE_MENTION] = color }

    fun setUrlModeColor(color: Int) { colors[AutoLinkMode.MODE_URL] = color }

    fun setPhoneModeColor(color: Int) { colors[AutoLinkMode.MODE_PHONE] = color }

    fun setEmailModeColor(color: Int) { colors[AutoLinkMode.MODE_EMAIL] = color }

    fun setCustomModeColor(color: Int) { colors[AutoLinkMode.MODE_CUSTOM] = color }

    /** The regex of MODE_CUSTOM, used by the next [setAutoLinkText]. */
    fun setCustomRegex(regex: String?) {
        customRegex = regex
    }

    fun setAutoLinkOnClickListener(listener: AutoLinkOnClickListener) {
        this.listener = listener
    }

    /** Sets [text] (null shows nothing) with its links made clickable. */
    fun setAutoLinkText(text: String?) {
        val spannable = SpannableString(text ?: "")
        val taken = BooleanArray(spannable.length)
        for (mode in ORDER) {
            if (mode !in modes) continue
            val pattern = patternOf(mode) ?: continue
            val matcher = pattern.matcher(spannable)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                if (start == end || (start until end).any { taken[it] }) continue
                val matched = matcher.group()
                if (mode == AutoLinkMode.MODE_PHONE && matched.count { it.isDigit() } < 7) continue
                for (i in start until end) taken[i] = true
                spannable.setSpan(LinkSpan(mode, matched), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        setText(spannable)
    }

    private fun patternOf(mode: AutoLinkMode): Pattern? = when (mode) {
        AutoLinkMode.MODE_HASHTAG -> HASHTAG
        AutoLinkMode.MODE_MENTION -> MENTION
        AutoLinkMode.MODE_URL -> Patterns.WEB_URL
        AutoLinkMode.MODE_PHONE -> Patterns.PHONE
        AutoLinkMode.MODE_EMAIL -> Patterns.EMAIL_ADDRESS
        AutoLinkMode.MODE_CUSTOM -> customRegex?.takeIf { it.isNotEmpty() }?.let { Pattern.compile(it) }
    }

    private inner class LinkSpan(val mode: AutoLinkMode, val matched: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onAutoLinkTextClick(mode, matched)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = colors[mode] ?: ds.linkColor
            ds.isUnderlineText = false
        }
    }

    private companion object {
        val ORDER = listOf(AutoLinkMode.MODE_CUSTOM, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG)
        val HASHTAG: Pattern = Pattern.compile("(?:^|\\s)#[\\p{L}\\p{N}_]+")
        val MENTION: Pattern = Pattern.compile("(?:^|\\s)@[\\p{L}\\p{N}_]+")
    }
}
