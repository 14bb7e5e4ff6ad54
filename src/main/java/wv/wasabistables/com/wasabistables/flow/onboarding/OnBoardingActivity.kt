/*
 * Shows four onboarding pages in a ViewPager with a dot indicator, then hands off to
 * LoginActivity. onCreate builds the page fragments and wires up the adapter, the page listener
 * and the indicator. It then calls onPageSelected(0) by hand so the dots start in the right state.
 * Each later page change hides the dots on the last page. runMainActivity does nothing until the
 * last page is showing, then starts login and finishes this activity, while the presenter keeps a
 * reference back to the activity.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_onboarding.*
import tm.charlie.expandabletextview.hideOnboarding
import tm.charlie.expandabletextview.setStatusBarWithColor
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

class OnBoardingActivity :
    BaseMvpActivity<OnBoardingActivityContract.View, OnBoardingActivityPresenter>(),
    OnBoardingActivityContract.View,
    ViewPager.OnPageChangeListener, ToolbarChangeListener {
    override fun isLastOnBackStack(tag: String?): Boolean = true

    private var mAdapter: MainPagerAdapter? = null
    override var mPresenter: OnBoardingActivityPresenter = OnBoardingActivityPresenter(this)
    /**
     * Must equal the number of fragments built in onCreate. The last index, countPages - 1 = 3,
     * marks the final page for both the indicator and runMainActivity.
     */
    private val countPages = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the activity is not the root of its task, it closes at once, before any layout is
        // inflated.
        if (!isTaskRoot) {
            finish()
            return
        }

        setContentView(R.layout.activity_onboarding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarWithColor(this, R.color.white)
        }
        hideKeyboard()
        val listFragments = arrayListOf<Fragment>(
            OnBoardingFragment.newInstance("welcome"),
            OnBoardingFragment.newInstance("review horses"),
            OnBoardingFragment.newInstance("upcoming races"),
            OnBoardingFragment.newInstance("review dashboard")
        )

        mAdapter = MainPagerAdapter(supportFragmentManager, countPages, listFragments)
        //Adapter for OnBoarding pages
        viewPager.adapter = mAdapter
        // A limit of 4 keeps every other page attached, so no onboarding fragment is destroyed
        // while swiping.
        viewPager.offscreenPageLimit = listFragments.size
        viewPager.addOnPageChangeListener(this)

        //Attaches viewPager to dot indicator
        dotsIndicator.setViewPager(viewPager)
        // Lets the indicator redraw its dots when the adapter's data set changes.
        viewPager.adapter?.registerDataSetObserver(dotsIndicator.dataSetObserver)

        // The listener is not called for the starting page, so the initial indicator visibility is
        // set here.
        onPageSelected(0)
        viewPager?.setOnClickListener { }

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // With four pages, positions 0 to 2 show the dots and position 3 hides them.
        dotsIndicator?.visibility = if (position == countPages - 1) View.GONE else View.VISIBLE
    }

    fun runMainActivity() {
        // Calls made on earlier pages are ignored, and only index 3 continues. CLEAR_TOP removes
        // any activities above an existing LoginActivity in the task. The slide animations replace
        // the default transition when this screen finishes.
        if (viewPager.currentItem == countPages - 1) {
            hideOnboarding()
            startActivity(
                Intent(this, LoginActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            )
            finish()
            // The fade starts after finish and lasts 750 ms instead of the 250 ms default.
            root?.fadeOut(750)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * fillAfter keeps the view at the final alpha once the animation ends instead of snapping
     * back. fadeOut mirrors this, going from 1 to 0.
     */
    fun View.fadeIn(durationMillis: Long = 250) {
        val anim = AlphaAnimation(0f, 1f).apply {
            setDuration(durationMillis)
            fillAfter = true
        }
        this.startAnimation(anim)
    }

    fun View.fadeOut(durationMillis: Long = 250) {
        val anim = AlphaAnimation(1f, 0f).apply {
            setDuration(durationMillis)
            fillAfter = true
        }
        this.startAnimation(anim)
    }

}
