package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.contract

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model.ContactModel
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Contract file for the presenter and view
 * View methods handles activity's UI updates
 * @see [BaseMvpView]
 * @see [BaseMvpPresenter]
 */
object UserInvitesContract {

    /**
     * These are the UI calls the presenter makes while it loads and searches contacts.
     */
    interface View : BaseMvpView {

        fun showProgress()

        /**
         * The loaded list has the same type as the adapter's addAll and clearDataWithAdding take.
         */
        fun onDataLoaded(data: ArrayList<ContactModel>)

        fun hideProgress()

        fun clearAdapterData()

        fun clearSearchedData(list: ArrayList<ContactModel>)

    }

    interface Presenter: BaseMvpPresenter<View> {

        fun getListOfContacts()

        fun search(keyword: String)

        fun setMode(mode: Int)

        fun getMode(): Int

    }

}
