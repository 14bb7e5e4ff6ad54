/*
 * Shows a list of past races in a RecyclerView, one row per Race, with its date, horse picture and
 * name, track, type, finish, and chart and video buttons. Data comes in through addAll and
 * clearData, which redraw the whole list. onBindViewHolder hands each Race to the holder's bind,
 * which fills the views and sets fresh click listeners. Two optional presenters change how rows
 * behave: a RecentRacesPresenter handles chart links and missing-item messages, while a
 * HorseRacesProfilePresenter stops rows from opening a horse profile and shows the messages
 * itself. Icons and messages are loaded once from the activity when the adapter is built, and they
 * stay null if that activity is null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.adapters

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateWithShortDayOfWeek
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.presenter.HorseRacesProfilePresenter
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.presenter.RecentRacesPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race

class RecentRacesAdapter(private val mContext: FragmentActivity?) : RecyclerView.Adapter<RecentRacesAdapter.ViewHolder>() {
    private val mList: ArrayList<Race> = ArrayList()
    /**
     * These drawables are created once per adapter and shared by every row. Grey marks a missing
     * chart or video, and black marks an available one.
     */
    private val chartGrey = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_chart_grey)}
    private val chartBlack = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_chart_black)}
    private val playGrey = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_grey)}
    private val playBlack = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_black)}
    private val noChartMessage = mContext?.resources?.getString(R.string.sorry_chart_is_not_available_for_this_race)
    private val noVideoMessage = mContext?.resources?.getString(R.string.sorry_video_is_not_available_for_this_race)
    private val mTypeFaceManager = TypeFaceManager.getInstance()
    /**
     * Both presenters start null. Which one is set decides where row taps, chart taps and messages
     * go, so set it before rows are tapped.
     */
    private var mPresenter: RecentRacesPresenter? = null
    private var mHorseProfilePresenter: HorseRacesProfilePresenter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_race, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * New races are appended, not swapped in, so call clearData first to replace the list. A null
     * argument is ignored and nothing is redrawn.
     */
    fun addAll(data: java.util.ArrayList<Race>?) {
        if (data != null) {
            mList.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: RecentRacesPresenter){
        mPresenter = presenter
    }

    fun setPresenterHorseProfile(presenter: HorseRacesProfilePresenter){
        mHorseProfilePresenter = presenter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This runs once per created holder. It re-tints the same shared chartBlack and playBlack
         * objects each time, so every row shows the same blue.
         */
        init {
            mContext?.applicationContext?.let {
                val color = ContextCompat.getColor(it, R.color.wvs_blue)
                chartBlack?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                playBlack?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
            // The type label's typeface is set once per holder rather than on every bind, since
            // recycled holders keep it.
            mTypeFaceManager.setTypeFaceForTextView(itemView.findViewById(R.id.typeTextViewRecentRace), mTypeFaceManager.getTypeFace("Geogtq-Sb.otf"))
        }

        fun bind(race: Race?) {
            if (race != null) {
                // A missing date, an empty date or the value "0000-00-00" shows as "n/a". Any
                // other value is reformatted with a short day of the week.
                if (!race.date.isNullOrEmpty() && race.date != "0000-00-00") {
                    itemView.findViewById<TextView>(R.id.dateTextViewRecentRace)?.text = race.date?.getFormattedDateWithShortDayOfWeek()
                } else {
                    itemView.findViewById<TextView>(R.id.dateTextViewRecentRace)?.text = "n/a"
                }
                if (!race.horse?.logoSmallImageResource.isNullOrEmpty()) {
                    // The placeholder drawable is passed to ImageHelper.load along with the logo
                    // URL. A row without a logo URL shows the placeholder directly.
                    ImageHelper.load(mContext!!, race.horse?.logoSmallImageResource, itemView.findViewById<CircleImageView>(R.id.horsePictureImageViewRecentRace), ContextCompat.getDrawable(mContext, R.drawable.horse_placeholder), null)
                } else {
                    itemView.findViewById<CircleImageView>(R.id.horsePictureImageViewRecentRace)?.setImageResource(R.drawable.horse_placeholder)
                }

                // The listener is replaced on every bind, so a recycled holder never keeps the
                // previous race.
                itemView.findViewById<LinearLayout>(R.id.rootViewRecentRace)?.setOnClickListener {
                    // Only opens the horse profile when not already shown inside one
                    if (mHorseProfilePresenter == null) {
                        val horse = Horse()
                        // Only the horse id is copied into a new Horse before it is passed to
                        // HorseProfileActivity.
                        horse.id = race.horse?.id
                        mContext?.startActivity(Intent(mContext, HorseProfileActivity::class.java).putExtra("horse", horse))
                        mContext?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    }
                }
                itemView.findViewById<TextView>(R.id.horsesTextViewRecentRace)?.text = if (!race.horse?.name.isNullOrEmpty()) race.horse?.name else ""
                itemView.findViewById<TextView>(R.id.trackTextViewRecentRace)?.text = if (!race.track.isNullOrEmpty()) race.track else ""
                itemView.findViewById<TextView>(R.id.typeTextViewRecentRace)?.text = if (!race.type.isNullOrEmpty()) "Type: ${race.type}" else ""
                // toInt() drops any fraction before display, so a finish of 3.0 shows as "3". A
                // null finish leaves the field blank.
                itemView.findViewById<TextView>(R.id.finishTextViewRecentRace)?.text = if (race.finish != null) race.finish?.toInt().toString() else ""

                // With a chart URL, a tap goes to the presenter's openUrl when one is set.
                // Otherwise the host activity is cast to UrlActionListener, so that activity must
                // implement it or the cast throws.
                if (!race.chartUrl.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setImageDrawable(chartBlack)

                    itemView.findViewById<FrameLayout>(R.id.chartLayoutRecentRace)?.setOnClickListener {
                        if (mPresenter != null) {
                            mPresenter?.openUrl(race.chartUrl)
                        } else {
                            (mContext as UrlActionListener).openBrowser(race.chartUrl)
                        }
                    }
                } else {
                    // Without a chart URL, the grey icon is shown and a tap shows the no-chart
                    // message through whichever presenter is set. If neither presenter is set, the
                    // tap does nothing.
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setImageDrawable(chartGrey)
                    itemView.findViewById<FrameLayout>(R.id.chartLayoutRecentRace)?.setOnClickListener {
                        if (mPresenter != null) {
                            mPresenter?.showMessage(noChartMessage)
                        } else {
                            mHorseProfilePresenter?.showMessage(noChartMessage)
                        }
                    }
                }

                // The video opens through an ACTION_VIEW intent to any app that handles the URL.
                // Unlike the chart, it never goes through a presenter.
                if (!race.videoUrl.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setImageDrawable(playBlack)
                    // This listener sits on the image itself, while the chart listener sits on its
                    // surrounding FrameLayout.
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setOnClickListener {
                        mContext?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(race.videoUrl)))
                    }
                } else {
                    // The missing-video case follows the same presenter order as the missing-chart
                    // case: RecentRacesPresenter first, then HorseRacesProfilePresenter.
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setImageDrawable(playGrey)
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setOnClickListener {
                        if (mPresenter != null) {
                            mPresenter?.showMessage(noVideoMessage)
                        } else {
                            mHorseProfilePresenter?.showMessage(noVideoMessage)
                        }
                    }
                }

            }
        }
    }
}
