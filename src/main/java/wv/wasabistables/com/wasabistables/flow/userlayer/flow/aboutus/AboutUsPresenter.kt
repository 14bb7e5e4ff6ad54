/*
 * Supplies the About Us screen with a fixed list of four program entries and passes user actions
 * on to the attached view. loadAboutUsPosts builds the entries on a background thread through
 * generatePost, then on the UI thread stops the view's refresh indicator and hands over the list.
 * The other public methods only delegate to the view, and each view call is skipped while mView is
 * null.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus

import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.util.Random
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class AboutUsPresenter(newsListFragment: AboutUsFragment) : BaseMvpPresenterImpl<AboutUsContract.View>(), AboutUsContract.Presenter {

    private var mContext: FragmentActivity? = null

    /**
     * Takes the fragment's activity at construction, which is null if the fragment is not yet
     * attached; setContext can replace it later.
     */
    init {
        mContext = newsListFragment.activity

    }

    /**
     * Reads no network or storage, so each call rebuilds the same four items and only their random
     * image ids differ between refreshes.
     */
    override fun loadAboutUsPosts() {
        doAsync {
            val posts = arrayListOf<AboutUsItem>()

            posts.add(generatePost("Racehorse Program", 0,
                    "→ We choose race horses that we want to be a part of and race. \n" +
                            "→ It is also a low risk opportunity for club members. They will never have ongoing fees or markups. Acme Racing is based on running a fun entertainment business and getting new club members into this exciting sports team club membership opportunity.",
                    "https://media.example/club/AboutUs/Races2.jpg",
                    null))

            posts.add(generatePost("Broodmare Program", 0,
                    "→ We choose broodmares that we believe will produce winning foals. \n\n" +
                            "→ This program has quarterly settlements that account for revenues and expenses. This often requires club member to have a quarterly payment that is based on the percentage of the broodmare that you are part of.",
                    "https://media.example/club/AboutUs/BroodmareProgram.jpg",
                    null))

            // The two entries that carry a non-null actionUrl use type 1, and the first two use
            // type 0 with no link.
            posts.add(generatePost("Yearling Program", 1,
                    "→ We choose Thoroughbreds that we want to own and race. \n\n" +
                            "→ It is a low risk opportunity for the co-owners. Co-owners pay their percentage of the purchase price plus 4 quarterly, pre-determined training fees. \n\n" +
                            "→ There are no other ongoing fees.",
                    "https://media.example/club/AboutUs/YearlingsProgram.jpg",
                    "https://media.example/agreements/YearlingProgramAgreement.pdf"))

            posts.add(generatePost("Acme Bloodstock", 1,
                    "→ We choose successful Thoroughbreds that we want to build a bloodline around. \n\n" +
                            "→ It is a low risk opportunity for the co-owners. Co-owners pay their percentage of the purchase price.",
                    "https://media.example/club/AboutUs/StallionProgram.jpg",
                    "https://www.bloodstock.example"))

            // The list is built off the main thread, but view methods must run on the UI thread,
            // so stopRefreshing comes first and the list is delivered right after it.
            uiThread {
                mView?.stopRefreshing()
                mView?.onNewsListLoaded(posts)
            }
        }
    }

    /**
     * Wraps one image URL and the given fields into a new AboutUsItem, with no validation of
     * title, text or type.
     */
    fun generatePost(title: String,type:Int, text: String, image: String, actionUrl: String?): AboutUsItem {
        val post = AboutUsItem()
        // An empty image string leaves images at whatever AboutUsItem starts with, rather than a
        // list holding a blank URL.
        if (image.isNotEmpty()) {
            val images = arrayListOf<Image>()
            // The first argument is "j" plus a random int minus one; for example, a draw of 41
            // gives "j40".
            images.add(Image("j" + (Random().nextInt() - 1), null, image, null))
            post.images = images
        }
        post.title = title
        post.type = type
        post.text = text
        post.actionUrl = actionUrl

        return post
    }

    private fun hideInputMethod() {
        val imm = mView?.getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((this.mView as AboutUsFragment).activity?.currentFocus?.windowToken, 0)
    }

    fun openUrl(sourceUrl: String?) {
        mView?.openUrl(sourceUrl)
    }

    /**
     * The position is passed through unchanged and is not checked against the size of photoUrls
     * here.
     */
    fun loadPhotoPreview(photoUrls: List<String>, position: Int) {
        mView?.openPhotoPreview(photoUrls, position)
    }

    fun setContext(activity: FragmentActivity?) {
        mContext = activity
    }

    fun actionSeeOurHorses() {
        mView?.seeOurHorses()
    }

}
