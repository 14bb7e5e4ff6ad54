/*
 * Hands a pager a prebuilt list of tab fragments and returns the fragment at each position.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * * Adapter for Tabs fragments
 */
class MainPagerAdapter(fm: FragmentManager,
                       private val mNumOfTabs: Int,
                       private val mFragmentsList: List<Fragment>)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return mFragmentsList[position]
    }

    /**
     * The count comes from mNumOfTabs and not the list size, so it must not exceed
     * mFragmentsList.size or getItem throws.
     */
    override fun getCount(): Int {
        return mNumOfTabs
    }
}
