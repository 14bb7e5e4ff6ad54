/*
 * Builds a fixed list of six club-benefit posts, each with a short line of text and an image
 * address, and hands it to BenefitsOfClubLoaded via Anko's uiThread. Nothing is fetched. The
 * presenter only supplies generatePost here, and the posts reach the view through the Loaded
 * callback.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BenefitsOfClubLoader(private val presenter:NewsListPresenter):(AnkoAsyncContext<NewsListPresenter>)-> Unit{

    override fun invoke(ctx: AnkoAsyncContext<NewsListPresenter>) {
        val posts = ArrayList<NewsPost>()

        // Ids are "0" to "2", then "4" to "6", and each is passed through as written. The "$50" in
        // a later string stays literal because a $ followed by a digit is not a Kotlin string
        // template.
        posts.add(presenter.generatePost("0", "MR Racing Hat.", "https://image.ibb.co/nejTC8/Screen_Shot_2018_06_21_at_3_04_07_PM.png",""))
        posts.add(presenter.generatePost("1", "Access to special programming and Club events.", "https://image.ibb.co/bxmx5T/Screen_Shot_2018_06_21_at_3_04_53_PM.png", ""))
        posts.add(presenter.generatePost("2", "Access to the Club community message system.", "https://image.ibb.co/iZLeKo/Screen_Shot_2018_06_21_at_3_05_08_PM.png", ""))
        posts.add(presenter.generatePost("4", "First access to new horses acquired by MR Racing.", "https://image.ibb.co/eqgx5T/Screen_Shot_2018_06_21_at_3_05_21_PM.png", ""))
        posts.add(presenter.generatePost("5", "For every 3 horses you purchase, we create and mail a photo collage to you.", "https://image.ibb.co/mKXgX8/Screen_Shot_2018_06_21_at_3_05_50_PM.png", ""))
        posts.add(presenter.generatePost("6", "For every 5 horses you purchase, we send a $50 gift certification to the MR Racing swag store.", "https://image.ibb.co/i6yGzo/Screen_Shot_2018_06_21_at_3_12_29_PM.png", ""))

        // The view gets the posts in the order they were added above.
        ctx.uiThread(BenefitsOfClubLoaded(presenter, posts))
    }
}
