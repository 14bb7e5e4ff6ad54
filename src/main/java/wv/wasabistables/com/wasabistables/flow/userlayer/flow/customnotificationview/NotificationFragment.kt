/*
 * Shows one notification's title and body, received as a Parcelable argument from newInstance, and
 * makes URLs in the body clickable. onViewCreated sets up the link text view first, then fills the
 * text from the arguments, then makes the confirm button close the hosting activity. URL taps pass
 * through validateUrl and go to the host activity, which must implement UrlActionListener. On
 * resume, the toolbar title and back button are set only when isLastOnBackStack accepts this
 * fragment's tag.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.customnotificationview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.luseen.autolinklibrary.AutoLinkMode
import com.luseen.autolinklibrary.AutoLinkOnClickListener
import com.luseen.autolinklibrary.LinkTextView

import kotlin.jvm.JvmStatic

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.common.model.NotificationObj
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class NotificationFragment : BaseMvpFragment<NotificationContract.View, NotificationPresenter>(), NotificationContract.View, AutoLinkOnClickListener {

    override var mPresenter: NotificationPresenter = NotificationPresenter()

    companion object {
        var TAG: String = NotificationFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(obj: NotificationObj): NotificationFragment {
            val fragment = NotificationFragment()
            val bundle = Bundle()
            // The key "notifObj" must match the key read in onViewCreated, or the title and body
            // keep their layout text.
            bundle.putParcelable("notifObj", obj)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_notification_details, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The link mode, colors and click listener are all applied before any text is set on
        // textMessage.
        setupAutoLinkTextView()

        // Without arguments a fallback message is shown; if arguments exist but lack the notifObj
        // key, both text views keep their layout text.
        if(arguments  ==  null){
            requireView().findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText("Sorry, something went wrong.")
        }
        else{
            if (arguments!!.containsKey("notifObj")) {
                val notifObj = arguments!!.getParcelable<NotificationObj?>("notifObj")
                // A null parcel yields a null title and body through the safe calls rather than a
                // crash.
                requireView().findViewById<TextView?>(R.id.textTitle)?.text = notifObj?.title
                requireView().findViewById<LinkTextView>(R.id.textMessage).setAutoLinkText(notifObj?.body)

            }

        }

        requireView().findViewById<Button>(R.id.gotItActionBtn)?.let {
            it.setOnClickListener {
                // This finishes the whole host activity, not only this fragment.
                activity?.finish()
            }
        }

    }

    private fun setupAutoLinkTextView() {
        // The value is null when the fragment has no activity, and in that case no mode colors are
        // applied.
        val color = activity?.let { ContextCompat.getColor(it, R.color.bpDarker_blue) }
        // URL is the only mode added in this method; the other mode colors below are set, but
        // those modes are not enabled here.
        requireView().findViewById<LinkTextView>(R.id.textMessage).addAutoLinkMode(
            AutoLinkMode.MODE_URL)


        // Set AutoLinkTextView Hashtag mode color:
        if (color != null) {
            requireView().findViewById<LinkTextView>(R.id.textMessage).setHashtagModeColor(color)
            // Set AutoLinkTextView Phone mode color:
            requireView().findViewById<LinkTextView>(R.id.textMessage).setPhoneModeColor(color)
            // Set AutoLinkTextView Url mode color:
            requireView().findViewById<LinkTextView>(R.id.textMessage).setUrlModeColor(color)
            // Set AutoLinkTextView Mention mode color:
            requireView().findViewById<LinkTextView>(R.id.textMessage).setMentionModeColor(color)
            // Set AutoLinkTextView Email mode color:
            requireView().findViewById<LinkTextView>(R.id.textMessage).setEmailModeColor(color)
        }


        // Set AutoLink Text Click Listener:
        requireView().findViewById<LinkTextView>(R.id.textMessage).setAutoLinkOnClickListener(this)

    }


    override fun onAutoLinkTextClick(autoLinkMode: AutoLinkMode?, matchedText: String?) {


        // Only URL taps are handled, and taps in any other mode are ignored.
        when (autoLinkMode) {
            AutoLinkMode.MODE_URL ->{
                var text = matchedText?.trim()?.toString()

                // The trimmed match goes through validateUrl, and its result goes to openBrowser;
                // the unchecked cast throws unless the host activity implements UrlActionListener.
                text =       validateUrl(text)


                (activity as UrlActionListener).openBrowser(
                    text
                )

            }
            else -> {}
        }

    }


    override fun onResume() {
        super.onResume()
        // The back button and title change only when isLastOnBackStack accepts TAG, the simple
        // class name.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.notification_details))
        }
    }


}
