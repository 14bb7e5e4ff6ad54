/*
 * Shows a leaderboard in which section headers and users share one flat list of User. A User
 * flagged isDummyUserForHeader is drawn as a header row. Every other row picks how to format its
 * value by comparing its headerTitle against localized section titles read once from resources.
 * Callers fill the list with addAll and empty it with clearData, and each call refreshes every
 * row. Header rows for two of the sections show an info button that opens a dialog through
 * showInfoDialog.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import java.text.DecimalFormat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.effFormat
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.horseStr
import wv.wasabistables.com.wasabistables.common.extensions.horsesStr
import wv.wasabistables.com.wasabistables.common.extensions.percentageChar
import wv.wasabistables.com.wasabistables.common.extensions.spaceStr
import wv.wasabistables.com.wasabistables.common.extensions.winStr
import wv.wasabistables.com.wasabistables.common.extensions.winsStr
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.presenter.LeaderboardTabPresenter

class LeaderboardUserAdapter(
    private val mContext: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * List order is display order, so each header must come before the users of its section; only
     * addAll and clearData change it.
     */
    private val mList: ArrayList<User> = ArrayList()
    private var TYPE_FUND = 0
    private val TYPE_HEADER = 1
    /**
     * These titles are the keys that UserViewHolder.bind matches against User.headerTitle, so the
     * header titles given to users must equal these resource strings exactly; all of them are null
     * when mContext is null.
     */
    private val horseNumberLeaders = mContext?.resources?.getString(R.string.horse_number_leaders_colon)
    private val horsePercentageLeaders = mContext?.resources?.getString(R.string.horse_percentage_leaders_colon)
    private val winningLeaders = mContext?.resources?.getString(R.string.winning_leaders_colon)
    private val purseMoneyLeaders = mContext?.resources?.getString(R.string.purse_money_leaders_colon)


    /**
     * Also read by HeaderViewHolder to decide which headers get an info button.
     */
    internal val memberEffTitle = mContext?.resources?.getString(R.string.member_eff)
    internal val racesMoneyTitle = mContext?.resources?.getString(R.string.races_in_money)

    /**
     * Dialog bodies shown for the two titles above.
     */
    internal val infoMember = mContext?.resources?.getString(R.string.info_member_eff)
    internal val raceMoneyInfo = mContext?.resources?.getString(R.string.races_in_money_info)

    private var mPresenter: LeaderboardTabPresenter? = null

    /**
     * The header flag alone picks the view type, and onBindViewHolder checks the same flag, so its
     * casts always match the holder built in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val isDummyUser = mList[position].isDummyUserForHeader
        if (isDummyUser) {
            return TYPE_HEADER
        } else {
            return TYPE_FUND
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return HeaderViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_header_leaderboard, parent, false))
        } else {
            return UserViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_leaderboard, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val m = mList[position]
        if (m.isDummyUserForHeader) {
            setupHeader(holder as HeaderViewHolder, m)
        } else {
            setupUser(holder as UserViewHolder, m)
        }
    }

    private fun setupHeader(headerViewHolder: HeaderViewHolder, item: User) {
        headerViewHolder.bind(item)
    }

    private fun setupUser(userViewHolder: UserViewHolder, item: User) {
        userViewHolder.bind(item)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends rather than replaces, so the caller must call clearData first or rows repeat;
     * notifyDataSetChanged then rebinds the whole list.
     */
    fun addAll(data: ArrayList<User>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: LeaderboardTabPresenter) {
        mPresenter = presenter
    }

    /**
     * Does nothing when mContext or its applicationContext is null; the color comes from the
     * application context while the dialog itself is built on the activity.
     */
    internal fun showInfoDialog(text: String, title: String) {
        if (mContext != null) {
            val applicationContext = mContext.applicationContext ?: return

            val color = ContextCompat.getColor(applicationContext, R.color.black)

            MaterialDialog.Builder(mContext)
                .title(title)
                .titleColor(color)
                .content(text)
                .contentColor(color)
                .positiveText(R.string.close)
                .positiveColor(color)
                .show()
        }
    }

    /**
     * Fills a user row with rank, full name and one value whose format depends on the section.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(user: User) {
            itemView.findViewById<TextView>(R.id.positionLeaderboardItem)?.text =
                user.positionInLeaderboard.toString()
            itemView.findViewById<TextView>(R.id.nameLeaderboardItem)?.text =
                user.firstName + spaceStr() + user.lastName

            // If headerTitle matches none of these six titles, the value TextView keeps whatever
            // text a recycled view last held.
            when (user.headerTitle) {
                horseNumberLeaders -> {
                    // Uses the singular suffix only when numberOfHorses_2 is exactly 1, and the
                    // plural suffix otherwise.
                    if (user.numberOfHorses_2 == 1) {
                        itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                            user.numberOfHorses.toString() + horseStr
                    } else {
                        itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                            user.numberOfHorses.toString() + horsesStr
                    }
                }
                horsePercentageLeaders -> {
                    itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                        user.percentage.toString() + percentageChar
                }
                winningLeaders -> {
                    // For example, 1 win shows "1" plus winStr, while 0 or 3 wins use winsStr.
                    if (user.numberOfWins == 1) {
                        itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                            user.numberOfWins.toString() + winStr
                    } else {
                        itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                            user.numberOfWins.toString() + winsStr
                    }
                }
                purseMoneyLeaders -> {
                    itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                        getCurrencyText(user.money / 100, '$')
                }
                memberEffTitle -> {
                    itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                        DecimalFormat(effFormat).format(user.efficiency)

                }

                racesMoneyTitle -> {
                    itemView.findViewById<TextView>(R.id.valueLeaderboardItem)?.text =
                        user.racesInTheMoney?.toString()
                }
            }


        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Shows the section title and makes the info button visible only for the two sections that
         * have explanations.
         */
        fun bind(user: User) {
            itemView.findViewById<TextView>(R.id.headerTitleLeaderboardItem)?.text = user.headerTitle

            if (user.headerTitle == memberEffTitle) {
                itemView.findViewById<FrameLayout>(R.id.infoAction)?.visibility = View.VISIBLE

                itemView.findViewById<FrameLayout>(R.id.infoAction)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog opens only if both the title and its info text resolved from
                        // resources.
                        memberEffTitle?.let { titleLeft ->
                            infoMember?.let { infoMember -> showInfoDialog(infoMember, titleLeft) }
                        }
                    }
                })
            } else if (user.headerTitle == racesMoneyTitle) {
                itemView.findViewById<FrameLayout>(R.id.infoAction)?.visibility = View.VISIBLE

                itemView.findViewById<FrameLayout>(R.id.infoAction)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        racesMoneyTitle?.let { titleLeft ->
                            raceMoneyInfo?.let { racesInTheMoneyInfo -> showInfoDialog(racesInTheMoneyInfo, titleLeft) }
                        }
                    }
                })
            } else {
                // Hiding the button here is needed because views are recycled, so a header that
                // once had the button would otherwise keep showing it.
                itemView.findViewById<FrameLayout>(R.id.infoAction)?.visibility = View.GONE
            }
        }
    }
}
