/*
 * Shows a horse's recent races as a list of rows, each with date, track, type, finish, and chart
 * and video icons. Races enter through addAll and are removed by clearData, and both redraw the
 * whole list. Each row's bind blanks every text before filling it, so a reused row never keeps an
 * earlier race's values. The chart and video icons are black, tinted with wvs_blue, when the race
 * has a URL and open that URL on tap; otherwise they are grey and hand a "not available" message
 * to the presenter.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.adapter

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateWithShortDayOfWeek
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.presenter.HorseRacesProfilePresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race

/**
 * The activity may be null, and then all four icons and both messages are null. Chart taps cast it
 * to UrlActionListener, so it must implement that interface for a chart link to open.
 */
class RecentRacesProfileAdapter(private val mContext: FragmentActivity?) :
    RecyclerView.Adapter<RecentRacesProfileAdapter.ViewHolder>() {

    private val mList = ArrayList<Race>()

    /**
     * All four icons are loaded once per adapter and shared by every row, so a colour filter set
     * on one applies wherever it is shown.
     */
    private val chartGrey: Drawable? = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_chart_grey) }
    private val chartBlack: Drawable? = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_chart_black) }
    private val playGrey: Drawable? = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_grey) }
    private val playBlack: Drawable? = mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_black) }

    private val noChartMessage = mContext?.resources?.getString(R.string.sorry_chart_is_not_available_for_this_race)
    private val noVideoMessage = mContext?.resources?.getString(R.string.sorry_video_is_not_available_for_this_race)

    /**
     * Must be set through setPresenter before any grey icon is tapped, because reading a lateinit
     * property before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: HorseRacesProfilePresenter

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
     * Appends to what is already held rather than replacing it, so call clearData first to avoid
     * listing the same races twice.
     */
    fun addAll(data: ArrayList<Race>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: HorseRacesProfilePresenter) {
        mPresenter = presenter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs for each new holder and reapplies the same filter to the shared black icons, which
         * changes nothing after the first time. SRC_IN keeps each icon's shape but fills it with
         * the blue.
         */
        init {
            mContext?.applicationContext?.let { context ->
                val color = ContextCompat.getColor(context, R.color.wvs_blue)
                if (chartBlack != null) {
                    chartBlack!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                if (playBlack != null) {
                    playBlack!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        fun bind(race: Race?) {

            race?.let {

                // Date
                itemView.findViewById<TextView>(R.id.dateTextViewRecentRace)?.text = ""
                // A null or empty date leaves the blank set just above.
                race.date?.let {
                    if (it.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id.dateTextViewRecentRace)?.text = getFormattedDateWithShortDayOfWeek(race.date)
                    }
                }

                // Track
                itemView.findViewById<TextView>(R.id.trackTextViewRecentRace)?.text = ""
                race.track?.let {
                    if (it.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id.trackTextViewRecentRace)?.text = race.track
                    }
                }

                // Type
                itemView.findViewById<TextView>(R.id.typeTextViewRecentRace)?.text = ""
                race.type?.let {
                    if (it.isNotEmpty()) {
                        // The value is prefixed with a label, so a type of "X" is shown as "Type:
                        // X".
                        itemView.findViewById<TextView>(R.id.typeTextViewRecentRace)?.text = "Type: ${race.type}"
                    }
                }

                // Finish
                itemView.findViewById<TextView>(R.id.finishTextViewRecentRace)?.text = ""
                // Unlike the fields above, finish has no emptiness check; only null leaves the
                // blank, and any other value is shown through toInt.
                race.finish?.let {
                    itemView.findViewById<TextView>(R.id.finishTextViewRecentRace)?.text = "${it.toInt()}"
                }

                // Chart Url
                if (!race.chartUrl.isNullOrEmpty()) {
                    // Both branches set the icon and the click listener, so a reused row never
                    // keeps the previous race's icon or action.
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setImageDrawable(chartBlack)
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setOnClickListener {
                        (mContext as UrlActionListener).openBrowser(race.chartUrl)
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setImageDrawable(chartGrey)
                    itemView.findViewById<ImageView>(R.id.chartImageViewRecentRace)?.setOnClickListener {
                        // Reaches the presenter, which setPresenter must already have assigned,
                        // and passes a message that is null when the activity was null.
                        mPresenter.showMessage(noChartMessage)
                    }
                }

                // Video
                if (!race.videoUrl.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setImageDrawable(playBlack)
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setOnClickListener {
                        // Sends an ACTION_VIEW intent for the video URL, which the system routes
                        // to whatever app handles that kind of link.
                        mContext?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(race.videoUrl)))
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setImageDrawable(playGrey)
                    itemView.findViewById<ImageView>(R.id.videoImageViewRecentRace)?.setOnClickListener {
                        mPresenter.showMessage(noVideoMessage)
                    }
                }
            }


        }

    }

}
