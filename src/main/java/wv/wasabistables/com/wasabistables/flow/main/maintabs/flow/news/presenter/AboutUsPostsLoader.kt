/*
 * Builds a fixed list of three about-us posts and passes it to AboutUsPostsLoaded through Anko's
 * uiThread, which runs that callback on the main thread with the presenter. All text and image
 * addresses are hard-coded, so no network or cache is read here. Each post is made by the
 * presenter's four-argument generatePost, so these posts take the same shape as the other lists
 * the view shows.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class AboutUsPostsLoader(private val presenter: NewsListPresenter) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {


    override fun invoke(ctx: AnkoAsyncContext<NewsListPresenter>) {

        val posts = ArrayList<NewsPost>()//Array list accommodating our data

        // Posts get ids "0" to "2" in the order they are added, and the view receives them in that
        // order.
        posts.add(presenter.generatePost("0", "Racing \n\n We choose race horses that we want to be a part of and race.\n\n It is also a low risk opportunity for club members. They will never have ongoing fees or markups. MR Racing is based on running a fun entertainment business and getting new club members into this exciting sports team club membership opportunity.", "http://dev.mapleracing.example/images/about/racehorse.png", ""))
        posts.add(presenter.generatePost("1", "Broodmares\n" +
                "\n" +
                " We choose broodmares that we believe will produce winning foals.\n"+
                "\n" +
                " This program has quarterly settlements that account for revenues and expenses. This often requires club member to have a quarterly payment that is based on the percentage of the broodmare that you are part of.", "http://dev.mapleracing.example/images/about/broodmare.png", ""))
        posts.add(presenter.generatePost("2", "Stallions\n" +
                "\n" +
                " To be added to our program in the future\n" +
                "\n","http://dev.mapleracing.example/images/about/stallion1.jpg", ""))


        // The list is handed over only after every post has been added, so the view never sees a
        // partly built list.
        ctx.uiThread(AboutUsPostsLoaded(presenter, posts))
    }
}
