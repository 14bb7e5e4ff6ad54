package wv.wasabistables.com.wasabistables.money

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.Gson
import org.robolectric.Robolectric
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view.UserProfileMainFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.waitUntil
import java.net.URL

/** An answer of the stub server as the app's model [type] reads it (Ann's token). */
fun <T> fetch(path: String, type: Class<T>): T {
    val c = URL(System.getProperty("wvstables.api.url") + path).openConnection()
    c.setRequestProperty("authtoken", "token-ann")
    return Gson().fromJson(c.getInputStream().reader().readText(), type)
}

/** The profile tab of the main screen, with its pages (all kept alive by the pager). */
fun openProfile(): Pair<MainActivity, UserProfileMainFragment> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    lateinit var tabs: MainTabFragment
    waitUntil { activity.supportFragmentManager.fragments.filterIsInstance<MainTabFragment>().firstOrNull()?.also { tabs = it }?.view != null }
    tabs.view!!.findViewById<AHBottomNavigation>(R.id.bottomNav).currentItem = 4
    return activity to tabs.childFragmentManager.fragments.filterIsInstance<UserProfileMainFragment>().first()
}

/** Row [i] of [rv] as its adapter binds it. */
fun row(rv: RecyclerView, i: Int): View {
    @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
    adapter.bindViewHolder(holder, i)
    return holder.itemView
}
