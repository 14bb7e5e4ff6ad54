/*
 * Builds two fixed posts describing the race-horse club program and hands them to
 * RaceHorseMechLoaded via Anko's uiThread, so the view update runs on the main thread. All text
 * and image addresses are constants, and generatePost builds each post with the same four-argument
 * call the other static loaders use. No presenter state is read or changed beyond that call, so
 * the loader can be run again to rebuild the same list.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RaceHorseMechLoader(private val presenter: NewsListPresenter) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<NewsListPresenter>) {

        val posts = ArrayList<NewsPost>()//Array list accommodating our data
        // One literal is joined with + across lines. Each bullet item is separated by \n\n, which
        // shows as a blank line. The dollar amounts stay literal because each $ is followed by a
        // digit, so Kotlin does not read it as a template. Any change to the text must keep these
        // separators for the list to render the same way.
        posts.add(presenter.generatePost("0", "Club member pays a $25 fee to become part of the MR Racing Member Club.\n\n"+
                "- The Club gives members access to MR Racing education and entertainment programming.\n\n" +
                "- The Club membership allows club member to select a .50% to 4.99% stake in any horse that Maple Run Racing adds to its stable. Club member will have complete visibility and transparency into the horses and stories of each.\n\n" +
                "- When club member selects a horse, the price for the horse is a transparent percentage of the price of the horse plus a $99/horse management fee.\n\n" +
                "- Maple Run Racing and its partners will be retaining at least 20% of each horse claimed. We are completely in on each horse. This assures all club members we are completely invested as well and only choosing horses for the program we believe in.\n\n" +
                "- Maple Run Racing will be targeting horses in the $5,000 to $30,000 range, so a minimum contribution will be between $124 and $249 (Price of the horse plus the $99 management fee).\n" +
                "\n" +
                "\n" +
                "- Club member will decide which horses he/she is part of. He/She gets to pick his/her horses from the horses offered in the program.\n\n" +
                "- With the MR Racing Member Club, there are absolutely NO bills or other payments to be made after the initial one-time payment. When the horse ends its MR Racing racing career or is sold, the bills come out of the initial payment you made, but you will NEVER be required to pay any additional funds.\n\n" +
                "- At the end of the racing career of the horse, Maple Run Racing will send a complete and transparent financial story and any profits will be sent to club member.\n" +
                "\n"
                , "https://s3.amazonaws.com/stable-bucket/club/AboutUs/Races1.jpg", ""))
        // The second post begins with its own bullet items and ends with an extra blank line. Its
        // text is passed unchanged to generatePost with id "1".
        posts.add(presenter.generatePost("1",
      "- Club member will decide which horses he/she is part of. He/She gets to pick his/her horses from the horses offered in the program.\n\n" +
                "- With the MR Racing Member Club, there are absolutely NO bills or other payments to be made after the initial one-time payment. When the horse ends its MR Racing racing career or is sold, the bills come out of the initial payment you made, but you will NEVER be required to pay any additional funds.\n\n"+
                "- At the end of the racing career of the horse, Maple Run Racing will send a complete and transparent financial story and any profits will be sent to club member.\n"+
                "- Each club member can join as many or few horses as he or she would like.\n" +
                "\n"
                , "https://s3.amazonaws.com/stable-bucket/club/AboutUs/Races2.jpg", ""))

        // The posts reach the view in the order added: id "0", then id "1".
        ctx.uiThread(RaceHorseMechLoaded(presenter, posts))
    }
}
