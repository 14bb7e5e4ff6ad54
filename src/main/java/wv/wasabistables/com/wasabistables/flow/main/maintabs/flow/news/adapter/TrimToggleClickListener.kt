/*
 * Expands and collapses a post's message in place. The BooleanRef flag is shared with whoever
 * created it, so the state survives between clicks and any holder of the same ref sees each
 * change.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.view.animation.AnimationUtils

import com.luseen.autolinklibrary.LinkTextView

import kotlin.jvm.internal.Ref

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.less
import wv.wasabistables.com.wasabistables.common.extensions.more

// Switches the message between its full and trimmed text on each click
internal class TrimToggleClickListener(private val holder: NewsAdapter.ViewHolder, private val trim: Ref.BooleanRef, private val originalText: String, private val trimmedText: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A true flag means the trimmed text is showing. This branch restores originalText with
        // the less() pattern and a slide-in-from-top animation.
        if (this.trim.element) {
            // Each branch sets the regex and re-attaches the holder as the link listener before
            // the new text is set.
            this.holder.setCustomRegex(less())
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).setAutoLinkOnClickListener(this.holder)
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).startAnimation(AnimationUtils.loadAnimation(this.holder.adapter.mContext, R.anim.abc_slide_in_top))
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).setAutoLinkText(this.originalText)
            // The flag is flipped last, so the next click takes the other branch.
            this.trim.element = false

        } else {
            // This branch collapses the message back to trimmedText, using the more() pattern and
            // a slide-in-from-bottom animation.
            holder.setCustomRegex(more())
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).setAutoLinkOnClickListener(this.holder)
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).startAnimation(AnimationUtils.loadAnimation(this.holder.adapter.mContext, R.anim.abc_slide_in_bottom))
            (this.holder.itemView.findViewById<LinkTextView>(R.id.textMessage)).setAutoLinkText(this.trimmedText)
            this.trim.element = true
        }
    }

}
