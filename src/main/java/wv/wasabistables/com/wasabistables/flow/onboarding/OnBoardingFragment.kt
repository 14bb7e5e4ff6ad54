/*
 * Renders one onboarding slide whose content is picked by a "type" string argument. newInstance
 * stores that string in the arguments bundle, and onViewCreated reads it back and fills in the
 * title, image and description for the matching slide, so the keys in newInstance callers and in
 * the when block must match exactly. Only the dashboard slide shows the action button and installs
 * this fragment as the root view's touch listener. Both of those call runMainActivity on the host,
 * which must be an OnBoardingActivity.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_slide_step.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class OnBoardingFragment : BaseMvpFragment<OnBoardingFragmentContract.View, OnBoardingFragmentPresenter>(), OnBoardingFragmentContract.View, View.OnTouchListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_slide_step, container, false)
    }

    /**
     * Presenter instance held for the MVP base class; it adds no onboarding logic of its own.
     */
    override var mPresenter = OnBoardingFragmentPresenter()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFonts()

        val type = requireArguments().getString("type")

        // A missing type asks the host to close, but the lines below still run, and a null type
        // applies no scenario.
        if (type == null) {
            activity?.finish()
        }

        // Swallows clicks so they don't reach views behind the slide
        rootView?.setOnClickListener {}

        type?.let {
            // A type not listed here matches no branch, so the slide keeps whatever the layout
            // defines.
            when (it) {
                "welcome" -> setupWelcomeScenario()
                "review horses" -> setupAvailableHorsesScenario()
                "upcoming races" -> setupReviewUpcomingRacesScenario()
                "review dashboard" -> setupReviewDashboardScenario()
            }
        }
    }

    private fun setupReviewDashboardScenario() {

        title?.text = "Your Dashboard \n Shows All of Your Stats"
        imageView?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_intro_dashboard))
        desc?.text = "All of the stats, financials, and results for your horses can be reviewed on your dashboard."
        action?.visibility = View.VISIBLE
        // Assumes the host is an OnBoardingActivity; any other host throws ClassCastException on
        // click.
        action?.setOnClickListener { (activity as OnBoardingActivity).runMainActivity() }
        rootView?.setOnTouchListener(this)
    }

    private fun setupReviewUpcomingRacesScenario() {
        title?.text = "Review \nUpcoming Races"
        imageView?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_intro_review_upcoming_races))
        desc?.text = "You can stay completely on top of all of the action for all of the WVS horses and can see all of the action in our upcoming racing notifications."
    }

    private fun setupAvailableHorsesScenario() {
        title?.text = "Review Available \nHorses"
        imageView?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_intro_review_available_horses))
        desc?.text = "Our available horses is the place to start. Here you will find the racing and breeding offers that we have available."
    }

    private fun setupWelcomeScenario() {
        title?.text = "We make Horse Racing Ownership Possible"
        imageView?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_intro_welcome))
        desc?.text = "We believe every fan should have a transparent, educational way to become a horse racing owner."
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Kotlin binds && tighter than ||, so this fires on ACTION_DOWN, or on ACTION_UP with
        // edgeFlags of 0; a null event matches neither. Returning true consumes every touch, so
        // the empty click listener set earlier never fires on this slide.
        if (event?.action == MotionEvent.ACTION_UP && event.edgeFlags == 0 || event?.action == MotionEvent.ACTION_DOWN) {
            (activity as OnBoardingActivity).runMainActivity()
        }

        return true
    }

    private fun setupFonts() {
    }

    companion object {

        var TAG: String = OnBoardingFragment::class.java.simpleName


        @JvmStatic
        fun newInstance(type: String?) = OnBoardingFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
            }
        }
    }


}
