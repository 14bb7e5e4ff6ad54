// Stand-in for the com.luseen.autolinklibrary library, which no registry serves: the kinds of
// links that LinkTextView finds.
package com.luseen.autolinklibrary

enum class AutoLinkMode {
    /** A word starting with #. */
    MODE_HASHTAG,
    /** A word starting with @. */
    MODE_MENTION,
    /** A web address. */
    MODE_URL,
    /** A phone number (seven digits or more). */
    MODE_PHONE,
    /** An e-mail address. */
    MODE_EMAIL,
    /** Text matching the regex given with LinkTextView.setCustomRegex. */
    MODE_CUSTOM
}
