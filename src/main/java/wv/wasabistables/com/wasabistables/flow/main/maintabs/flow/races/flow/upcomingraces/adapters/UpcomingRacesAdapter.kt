/*
 * Renders CalendarRace rows for the upcoming races tab. The caller fills the list with clearData
 * and addAll. Each bind writes the texts, builds a details block from whichever fields are
 * present, loads the horse logo, and sets three tap targets. The track goes to the presenter's
 * showLocation, the play icon to openUrl or showMessage, and the whole row starts
 * HorseProfileActivity. With a null mContext, rows always show the placeholder logo and row taps
 * start nothing. With no presenter, track and play taps do nothing.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model.CalendarRace
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.presenter.UpcomingRacesPresenter

/**
 * Rows of the upcoming races tab: a club horse's race or a club event. The track opens its place
 * on the map, the play icon the race's live feed or video, and a race row its horse's profile.
 */
class UpcomingRacesAdapter(private val mContext: FragmentActivity?) : RecyclerView.Adapter<UpcomingRacesAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: addAll copies the given elements into this list rather than keeping
     * the caller's list.
     */
    private val mList: ArrayList<CalendarRace> = ArrayList()
    private var mPresenter: UpcomingRacesPresenter? = null
    /**
     * Resolved once, at construction. It is null when mContext is null, and then showMessage
     * receives null.
     */
    private val noStreamMessage = mContext?.resources?.getString(R.string.sorry_stream_is_not_available_for_this_race)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_race, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int = mList.size

    /**
     * Appends to the current rows; call clearData first to replace them.
     */
    fun addAll(data: ArrayList<CalendarRace>) {
        // Nothing is deduplicated, so adding the same list twice shows each race twice.
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: UpcomingRacesPresenter) {
        mPresenter = presenter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(race: CalendarRace) {
            itemView.findViewById<TextView>(R.id.nameUpcomingRace)?.text = race.horseName
            // A missing date shows the literal "n/a".
            itemView.findViewById<TextView>(R.id.dateUpcomingRace)?.text = race.raceDate ?: "n/a"
            itemView.findViewById<TextView>(R.id.trackUpcomingRace)?.text = race.track

            // Race details (upcoming races) or the event's description, one line each.
            val details = listOfNotNull(
                    race.race?.let { "Race: $it" },
                    race.type?.let { "Type: $it" },
                    race.typeValue?.let { "Distance: $it" },
                    race.purse?.let { "Purse: $it" },
                    race.jockey?.let { "Jockey: $it" },
                    race.desc)
            // listOfNotNull drops the absent fields, and desc is added without a label. For
            // example, race "5", typeValue "6f" and everything else null gives "Race: 5\nDistance:
            // 6f". When all six are null the text is empty.
            itemView.findViewById<TextView>(R.id.detailsUpcomingRace)?.text = details.joinToString("\n")

            val logo = itemView.findViewById<CircleImageView>(R.id.logoUpcomingRace)
            // Setting the placeholder explicitly in the else branch keeps a recycled row from
            // still showing an earlier horse's logo.
            if (mContext != null && !race.horseLogo.isNullOrEmpty()) {
                ImageHelper.load(mContext, race.horseLogo, logo, ContextCompat.getDrawable(mContext, R.drawable.horse_placeholder), null)
            } else {
                logo?.setImageResource(R.drawable.horse_placeholder)
            }

            itemView.findViewById<TextView>(R.id.trackUpcomingRace)?.setOnClickListener {
                mPresenter?.showLocation(race.track)
            }

            val stream = race.liveFeedLink
            val streamIcon = itemView.findViewById<ImageView>(R.id.streamUpcomingRace)
            // The same empty check decides both the icon colour and the tap action, so a grey icon
            // always leads to the no-stream message.
            streamIcon?.setImageResource(if (stream.isNullOrEmpty()) R.drawable.ic_play_grey else R.drawable.ic_play_black)
            streamIcon?.setOnClickListener {
                if (stream.isNullOrEmpty()) mPresenter?.showMessage(noStreamMessage) else mPresenter?.openUrl(stream)
            }

            itemView.setOnClickListener {
                // Rows with no horseId ignore the tap. Otherwise a Horse carrying only that id is
                // passed as the "horse" extra.
                race.horseId?.let { id ->
                    val horse = Horse()
                    horse.id = id
                    mContext?.startActivity(Intent(mContext, HorseProfileActivity::class.java).putExtra("horse", horse))
                    // Called right after startActivity, so the slide animation applies to that
                    // transition.
                    mContext?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                }
            }
        }
    }
}
