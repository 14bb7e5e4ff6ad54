/*
 * Runs the FAQ list screen. onViewCreated sets up a vertical RecyclerView with a FAQAdapter and
 * gives the adapter the host activity as its FragmentListener, so row taps go straight to the
 * activity. Answers can also arrive through the presenter's loadHtml, which calls showHtmlFragment
 * and is forwarded to the same listener. onResume shows the back button and the FAQ title only
 * when isLastOnBackStack(TAG) holds.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_faq_list.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.adapter.FAQAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.contract.FAQListContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.presenter.FAQListPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class FAQListFragment :
    BaseMvpFragment<FAQListContract.View, FAQListPresenter>(),
    FAQListContract.View {

    companion object {
        var TAG: String = FAQListFragment::class.java.simpleName
    }

    override var mPresenter: FAQListPresenter = FAQListPresenter()

    private lateinit var adapter: FAQAdapter
    override fun showHtmlFragment(question: String, answer: String) {
        // The listener takes the answer first and the question second, the same order the adapter
        // uses, so the order of the arguments is swapped here on purpose.
        mFragmentListener?.loadHtmlFragment(answer, question)
    }

    var mFragmentListener: FragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_faq_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().faqRV.layoutManager = linearLayoutManager
        // adapter is lateinit and set only here, so any use of it before onViewCreated throws.
        adapter = FAQAdapter(activity)
        requireView().faqRV.adapter = adapter
        // The hosting activity handles opening the answer page
        mFragmentListener = activity as FragmentListener
        // The cast above throws if the activity is null or does not implement FragmentListener, so
        // the adapter always gets a non-null listener.
        adapter.setListener(mFragmentListener)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is changed only when this TAG passes isLastOnBackStack; otherwise it is left
        // as it is.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.faq))
        }
    }

}
