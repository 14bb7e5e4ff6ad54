/*
 * Builds two fixed posts describing the broodmare program and hands them to BroodmareMechLoaded
 * through Anko's uiThread, so the view is updated on the main thread. The text and images are
 * constants. The presenter's generatePost builds each post, and the captured presenter reaches the
 * view in the callback. No state is kept between calls, so each call builds a fresh list.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BroodmareMechLoader(private val presenter: NewsListPresenter) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<NewsListPresenter>) {

        val posts = ArrayList<NewsPost>()//Array list accommodating our data
        // One string is joined with + across source lines. The embedded \n characters stay in the
        // text, so the view shows the line breaks exactly where they appear here, including the
        // blank line before each paragraph.
        posts.add(presenter.generatePost("0", "Maple Run Racing and its \n" +
                "partners will be retaining at least 30% of \n" +
                "each broodmare we purchase. We are \n" +
                "completely in on each horse. This assures \n" +
                "all club members we are completely invested \n" +
                "as well and only choosing horses \n" +
                "for the program we believe in. The Club gives members access to MR Racing education and entertainment programming\n" +
                "\n" +
                " The Club membership allows club member to select a 1% or 10% stake in any broodmare that Maple Run Racing adds to its stable. The club member will have complete visibility and transparency into the horses and stories of each.\n" +
                "\n" +
                " When club member selects a horse, the price for the horse is a transparent percentage of the price of the horse.", "https://s3.amazonaws.com/stable-bucket/club/AboutUs/Races5.jpg", ""))
        // The "$1,000", "$20,000", "$10" and "$2,000" figures stay literal because each $ is
        // followed by a digit, so Kotlin does not read it as a template.
        posts.add(presenter.generatePost("1",
                "Maple Run Racing will be targeting broodmares in the $1,000 to $20,000 range, so a minimum contribution will be between $10 and $2,000 \n"+
                        "Club member will decide which broodmares he/she is part of. He/She gets to pick his/her broodmares from the broodmares offered in the program. \n" +
                        "With the MR Racing Broodmare Program, there are quarterly bills, which are based on the percentage participating in. We make no markups to our bills. Any profits made in that quarter are included in that bill. \n" +
                        "When the broodmare ends its MR Racing breeding career or is sold, proceeds will go into the final settlement for that broodmare. \n"
                , "https://s3.amazonaws.com/stable-bucket/club/AboutUs/Races3.jpg", ""))


        // The callback is scheduled only after both posts are in the list.
        ctx.uiThread(BroodmareMechLoaded(presenter, posts))
    }
}
