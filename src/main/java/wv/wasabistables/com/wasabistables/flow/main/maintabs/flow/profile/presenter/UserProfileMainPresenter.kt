/*
 * Drives the profile screen: it fetches user details and closeouts through BaseApiManager and
 * passes the results to the view through mView. setupContent builds parallel lists of tab titles,
 * icons and fragments whose length depends on showCloseOutsTab, so silentGetClosouts must finish
 * before setupContent for its result to shape the tabs. The user held here comes from loadUserData
 * or setUser and is handed to the About tab. The edit actions go to the hosting activity through
 * the listener captured in setupContent.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.presenter

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getFullName
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserLocation
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.contract.UserProfileMainContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.interfaces.ProfileFragmentListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.presenter.UserPurchaseFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userinfo.AboutUserInfoFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view.UserProfileMainFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.CloseOutsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.ClosoutsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.view.FinAnalysisFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.view.InvoicesFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class UserProfileMainPresenter(private val userProfileMainFragment: UserProfileMainFragment) :
    BaseMvpPresenterImpl<UserProfileMainContract.View>(),
    UserProfileMainContract.Presenter {

    /**
     * Latest user from loadUserData or setUser; it is null until one of them runs, and it is
     * passed as is to the About tab.
     */
    private var user: User? = null
    /**
     * Taken from the host activity in setupContent; calling either edit action before that throws,
     * because the lateinit field is still unset.
     */
    private lateinit var mFragmentListener: ProfileFragmentListener
    /**
     * Becomes true once setupContent has given the view its tabs and pager.
     */
    var viewLoaded = false
    /**
     * Starts true, so the Closeouts tab is shown unless a successful closeouts response reports
     * none.
     */
    var showCloseOutsTab = true

    override fun loadUserData() {
        val token = getUserToken()
        // With no saved token no request is made and no view callback runs, stopRefreshing
        // included.
        if (!token.isNullOrEmpty()) {
            // On a failed call the message is shown and refreshing stops here, and the error still
            // reaches GeneralErrorHandler.
            BaseApiManager.userDetails().doOnError { error: Throwable ->
                this.mView?.showMessage(error.toString())
                this.mView?.stopRefreshing()
            }.subscribe({ response ->

                if (response.success) {
                    this.user = response.user
                    this.mView?.setupUserInfo(this.user.getFullName(), user?.email, this.user.getUserLocation(), user?.avatar, user?.cover, this.user?.swagBadges)
                    this.mView?.onProfileDataLoaded(response.user!!)
                } else {
                    // Only the first error code picks the branch: an expired or bad token sends
                    // the user to login, and any other code is shown as an error.
                    if (response.errors.get(0).equals("ExpiredAuthToken") || response.errors.get(0).equals("BadAuthToken"))
                        this.mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                    else
                        this.mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                }
                // Runs after both the success branch and the error-code branch.
                this.mView?.stopRefreshing()
            }, GeneralErrorHandler(this.mView, false))
        }
    }

    /**
     * Refreshes the header and credit and saves the user. It does not change this presenter's user
     * field or call onProfileDataLoaded, and request failures show nothing beyond what
     * GeneralErrorHandler does.
     */
    fun silentUserUpdate() {
        val token = getUserToken()
        if (!token.isNullOrEmpty()) {
            BaseApiManager.userDetails().doOnError { error: Throwable ->
            }.subscribe({ response ->
                if (response.success) {
                    // The header, credit and the saved copy come from the fresh response.
                    this.mView?.setupUserInfo(response.user.getFullName(), response.user?.email, response.user.getUserLocation(), response.user?.avatar, response.user?.cover, response.user?.swagBadges)
                    this.mView?.updateUserCredit(response.user?.credit)
                    if(response.user != null)
                        response.user?.saveUser()
                }
            }, GeneralErrorHandler(this.mView, false))
        }
    }

    override fun setupContent() {
        // The host activity must implement ProfileFragmentListener; otherwise the cast throws.
        mFragmentListener = userProfileMainFragment.activity as ProfileFragmentListener
        this.mView?.setupTabs(getTitles(), getIcons())
        // Titles, icons and fragments are built from the same flag, so tab i gets title i and icon
        // i; there are 5 tabs with Closeouts and 4 without.
        this.mView?.setupViewPager(getFragments(), getFragments().size)
        viewLoaded = true
    }

    override fun showEditUserProfile() {
        this.mFragmentListener.onEditUserProfileFragmentSelected(getUser())
    }

    override fun showEditUserSettings() {
        this.mFragmentListener.onEditUserSettingsFragmentSelected()
    }

    fun setUser(userUpd: User) {
        user = userUpd
    }

    /**
     * Closeouts sits fourth, before About; the About fragment gets the user held at the time of
     * this call.
     */
    private fun getFragments(): List<Fragment> {
        return if (showCloseOutsTab)
            arrayListOf(
                UserPurchaseFragment(),
                FinAnalysisFragment(),
                InvoicesFragment(),
                CloseOutsFragment(),
                AboutUserInfoFragment.newInstance(user)
            )
        else
            arrayListOf(
                UserPurchaseFragment(),
                FinAnalysisFragment(),
                InvoicesFragment(),
                AboutUserInfoFragment.newInstance(user)
            )
    }

    fun silentGetClosouts()
    {
        // onActionStart runs whether the request fails or succeeds, and a failed or unsuccessful
        // response leaves the flag unchanged.
        BaseApiManager.userCloseOuts().doOnError { e: Throwable ->
            mView?.onActionStart()
        }.subscribe({ response: ClosoutsResponse ->
            // The tab is hidden only when both horse lists are missing or empty
            if(response.success)
                // For example, an empty horse list and a null horseGroup give true && true, so the
                // flag becomes false; one entry in either list makes it true.
                showCloseOutsTab = !(response.closeouts?.horse?.isEmpty()?:true && response.closeouts?.horseGroup?.isEmpty()?:true)
            mView?.onActionStart()
        }, GeneralErrorHandler(this.mView, false))
    }

    private fun getTitles(): ArrayList<String> {
        val resources: Resources = this.userProfileMainFragment.resources
        return if (showCloseOutsTab)
            arrayListOf(resources.getString(R.string.purchase_history),
                resources.getString(R.string.financials),
                resources.getString(R.string.invoices),
                resources.getString(R.string.closeouts),
                resources.getString(R.string.title_about))
        else
            arrayListOf(resources.getString(R.string.purchase_history),
                resources.getString(R.string.financials),
                resources.getString(R.string.invoices),
                resources.getString(R.string.title_about))
    }

    private fun getIcons(): ArrayList<Drawable?> {
        // Without an attached activity the context is null, so every icon is null.
        val context: Context? = userProfileMainFragment.activity?.applicationContext
        val ic1: Drawable? = if(context!=null) ContextCompat.getDrawable(context, R.drawable.ic_horse_black) else null
        val ic2: Drawable? = if(context!=null) ContextCompat.getDrawable(context, R.drawable.coupon) else null
        // The second, third and fourth tabs share the same drawable.
        val ic3: Drawable? = if(context!=null) ContextCompat.getDrawable(context, R.drawable.coupon) else null
        val ic4: Drawable? = if(context!=null) ContextCompat.getDrawable(context, R.drawable.coupon) else null
        val ic5: Drawable? = if(context!=null) ContextCompat.getDrawable(context, R.drawable.ic_profile_blue) else null

        // ic4 belongs to Closeouts, so it is dropped when that tab is hidden, which keeps the
        // icons in step with the titles.
        return if (showCloseOutsTab) arrayListOf(ic1, ic2, ic3, ic4, ic5) else arrayListOf(ic1, ic2, ic3, ic5)
    }
}
