// Stand-in for the com.luseen.autolinklibrary library, which no registry serves: told which link
// of a LinkTextView was tapped.
package com.luseen.autolinklibrary

interface AutoLinkOnClickListener {
    /**
     * [matchedText] is the link as found in the text; a hashtag or mention keeps the blank before
     * it, when there is one (" #tag", " @name").
     */
    fun onAutoLinkTextClick(autoLinkMode: AutoLinkMode?, matchedText: String?)
}
