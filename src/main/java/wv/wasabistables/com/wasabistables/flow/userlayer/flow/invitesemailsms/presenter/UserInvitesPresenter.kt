/*
 * Loads the device's phone or e-mail contacts off the main thread, depending on the mode set
 * through setMode, and hands them to the view. The full loaded list is kept so search can filter
 * it by name without reloading. It also builds mailto and smsto intents for a chosen list of
 * contacts and starts them from the fragment. setMode must be called before getListOfContacts, or
 * an empty list is delivered, and search does nothing until a load has filled the list.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.presenter

import android.content.Intent
import android.net.Uri

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getContacts
import wv.wasabistables.com.wasabistables.common.extensions.getEmailContacts
import wv.wasabistables.com.wasabistables.common.extensions.getInviteText
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.contract.UserInvitesContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model.ContactModel
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.view.UserInvitesFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class UserInvitesPresenter(activity: UserInvitesFragment) : BaseMvpPresenterImpl<UserInvitesContract.View>(), UserInvitesContract.Presenter {

    /**
     * Fragment used to look up the e-mail subject string and to start the invite activities.
     */
    private val mContext: UserInvitesFragment = activity
    /**
     * -1 means no mode is set, so neither loader runs until setMode picks Constants.SMS or
     * Constants.EMAIL.
     */
    private var mMode: Int = -1

    /**
     * The last full result of getListOfContacts. search filters it and gives it back to the view
     * when nothing matches.
     */
    var mLoadedUserArrayList: ArrayList<ContactModel> = ArrayList()

    override fun setMode(mode: Int) {
        mMode = mode
    }

    override fun getMode(): Int = mMode

    /**
     * Shows progress, then reads contacts on a background thread. It switches to the UI thread to
     * hide progress, store the list and pass it to the view, so the stored list is only replaced
     * there.
     */
    override fun getListOfContacts() {
        mView?.showProgress()
        doAsync {
            var data = ArrayList<ContactModel>()
            // Constants.SMS loads phone contacts, Constants.EMAIL loads e-mail contacts
            when {
                mContext == null -> {
                }
                mMode == Constants.SMS -> data = getContacts(App.context)
                mMode == Constants.EMAIL -> data = getEmailContacts(App.context)
                else -> {
                }
            }

            uiThread {
                mView?.hideProgress()
                mLoadedUserArrayList = data
                mView?.onDataLoaded(data)
            }

        }
    }

    /**
     * Keeps contacts whose lowercased name contains keyword. For example, names "Anna" and "Ben"
     * with keyword "an" give only Anna. Contacts with a null name are skipped.
     */
    override fun search(keyword: String) {

        if (mLoadedUserArrayList.isNotEmpty()) {

            val searchedArrayList = ArrayList<ContactModel>()

            val size = mLoadedUserArrayList.size

            for (i in 0 until size) {
                if (mLoadedUserArrayList[i].name != null &&
                        mLoadedUserArrayList[i].name?.toLowerCase()!!.contains(keyword)) {
                    searchedArrayList.add(mLoadedUserArrayList[i])
                }
            }

            // With no match, the view gets the full loaded list back instead of an empty result.
            if (searchedArrayList.isEmpty()) {
                mView?.clearSearchedData(mLoadedUserArrayList)
            } else {
                mView?.clearAdapterData()
                mView?.onDataLoaded(searchedArrayList)
            }

        }

    }

    fun inviteViaEmail(resultList: ArrayList<ContactModel>?) {

        if (resultList != null) {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.type = "message/rfc822"

            val size = resultList.size;
            var recipientEmailIds = ""

            for (i in 0 until size) {
                if (resultList[i].email != null) {
                    // Only the entry at the last index gets no trailing separator.
                    recipientEmailIds += if (i == resultList.size - 1) {
                        resultList[i].email?.trim()
                    } else {
                        resultList[i].email?.trim() + ","
                    }
                }
            }

            val uri = Uri.parse("mailto:" + recipientEmailIds + "?subject=" + (if (mContext != null) mContext.getString(R.string.checkout_wvs) else null) + "&body=" + getInviteText())
            emailIntent.data = uri

            if (mContext != null) mContext.startActivity(emailIntent)

        }

    }

    /**
     * A null list does nothing. Numbers are joined with semicolons after "smsto:", for example
     * "smsto:111;222", and the invite text goes in the sms_body extra.
     */
    fun inviteViaSms(resultList: ArrayList<ContactModel>?) {

        if (resultList != null) {

            val size = resultList.size
            var phoneNumbers = "smsto:"

            for (i in 0 until size) {
                if (resultList[i].mobileNumber != null) {
                    phoneNumbers += if (i == resultList.size - 1) {
                        resultList[i].mobileNumber?.trim()
                    } else {
                        resultList[i].mobileNumber?.trim() + ";"
                    }
                }
            }

            val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(phoneNumbers))
            sendIntent.putExtra("sms_body", getInviteText())
            if (mContext != null) mContext.startActivity(sendIntent)
        }
    }

}
