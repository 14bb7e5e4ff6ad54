/*
 * Shows a horse's details as a three-column grid of key/value cells, with full-width header rows
 * and banners for racing, breeding or homebred status. The horse arrives in the arguments bundle
 * from newInstance. onViewCreated sets up the RecyclerView and then passes the horse to
 * AboutHorsePresenter. The presenter drives the screen through the contract methods: clearList,
 * updateList and the showBanner calls. The adapter and grid manager exist only after
 * onViewCreated, so list calls made earlier fall through the safe calls and do nothing.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.adapter.ValuesAdapter
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.contract.AboutHorseContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.presenter.AboutHorsePresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class AboutHorseFragment : BaseMvpFragment<AboutHorseContract.View, AboutHorsePresenter>(), AboutHorseContract.View {
    /**
     * Racing and breeding share the same banner, text and image views, so whichever of
     * showBannerRacing or showBannerBreeding runs last decides the text, the black or orange tint
     * and the icon.
     */
    override fun showBannerRacing(racingOpportunityStr: String) {
        requireView().findViewById<LinearLayout>(R.id.banner)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.nameBanner)?.text = racingOpportunityStr
        requireView().findViewById<CircleImageView>(R.id.cImage)?.setColorFilter(ContextCompat.getColor(App.context, R.color.black))
        requireView().findViewById<ImageView>(R.id.image)?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_racing_opp_white))
    }

    /**
     * Homebred has its own set of banner views, so it can be visible at the same time as the
     * racing or breeding banner.
     */
    override fun showBannerHomebred(homebredStr: String) {
        requireView().findViewById<LinearLayout>(R.id.bannerHomebred)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.nameBannerHomebred)?.text = homebredStr
        requireView().findViewById<CircleImageView>(R.id.cImageHomebred)?.setColorFilter(ContextCompat.getColor(App.context, R.color.green))
        requireView().findViewById<ImageView>(R.id.imageHomebred).setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_homebred))
    }

    override fun showBannerBreeding(breedingOpportunityStr: String) {
        requireView().findViewById<LinearLayout>(R.id.banner)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.nameBanner)?.text = breedingOpportunityStr
        requireView().findViewById<CircleImageView>(R.id.cImage)?.setColorFilter(ContextCompat.getColor(App.context, R.color.orange))
        requireView().findViewById<ImageView>(R.id.image)?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_breeding_trans_white))
    }
    /**
     * Set in onViewCreated and null before then, which makes clearList and updateList no-ops until
     * the view exists.
     */
    private var mAdapter: ValuesAdapter? = null
    private var gridLayoutManager:GridLayoutManager? = null

    override fun clearList() {
        mAdapter?.clearData()
    }

    override fun updateList(list: ArrayList<InfoKeyValue>) {
        mAdapter?.addAll(list)
    }

    override fun onDataLoaded() {}

    /**
     * Built with this fragment as its view, so the presenter can call back into the contract
     * methods.
     */
    override var mPresenter: AboutHorsePresenter = AboutHorsePresenter(this)

    companion object {
        var TAG: String = AboutHorseFragment::class.java.simpleName

        // The horse goes under the key horse, which onViewCreated checks. A null horse still
        // stores the key, so the presenter then receives null.
        @JvmStatic
        fun newInstance(horse: Horse?): AboutHorseFragment {
            val fragment = AboutHorseFragment()
            val bundle = Bundle()
            bundle.putParcelable("horse", horse)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_horse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvAboutHorse).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvAboutHorse).isNestedScrollingEnabled = false
        mAdapter = ValuesAdapter(requireActivity())

        gridLayoutManager = GridLayoutManager(activity, 3)
        // Header positions take the full span count and all other cells take one span. With 3
        // spans, a header followed by five values lays out as a header row, then a row of 3 and a
        // row of 2.
        gridLayoutManager?.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The lookup is only consulted during layout, after the manager is
                        // attached below, and by then mAdapter has been assigned.
                        val isHeader = mAdapter?.isHeader(position) ?: throw NullPointerException()
                        return if (isHeader) {
                            gridLayoutManager?.spanCount ?: throw NullPointerException()
                        } else {
                            1
                        }
                    }
                }

        // The span lookup is configured before the manager is attached, so the very first layout
        // already gives headers a full row.
        requireView().findViewById<RecyclerView>(R.id.rvAboutHorse).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvAboutHorse).adapter = mAdapter

        // Loading starts only when newInstance put the horse key in the arguments.
        if (arguments?.containsKey("horse")!!) {
            mPresenter.setHorse(arguments?.getParcelable<Horse>("horse"))
        }
    }

    /**
     * Clears the current rows before handing the new horse to the presenter, so entries from the
     * previous horse are not kept alongside the new ones.
     */
    fun onRefresh(horse: Horse) {
        mAdapter?.clearData()
        mPresenter.setHorse(horse)
    }
}
