package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener

/**
 * Handler to open the cards list
 *
 * Presenter: [EditProfilePresenter]
 *
 */
internal class OpenCardsClickListener(private val mFragment: EditProfileFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        //Opens the cards list when the activity supports it
        val mActivity = mFragment.activity
        // The as? cast gives null for a detached fragment or for an activity without
        // FragmentListener, and the click then does nothing.
        val mContribution = mActivity as? FragmentListener
        mContribution?.openCardsListFragment()
    } // close OnClick
} // close OnClickListener
