// The stub server's paths: every method of the app's ApiGeneralCallsService, the avatar and cover
// uploads of ApiSettings, and the Twitter stand-in's search and timeline. Each answer is computed
// from the Store; a refusal throws ApiError(code) with a code of the app's ApiConstants.
package stubserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * Answers every path of the stub server from the Store it is given. register must be called on a
 * StubServer to attach the handlers. Each handler checks its request in a fixed order, so the
 * first failing check picks the error code. It then changes the Store's objects in place and
 * returns a map built by ok.
 */
class Api(private val store: Store) {

    private val s get() = store

    /** The member of the request's `authtoken`: BadAuthToken when missing or unknown, ExpiredAuthToken when expired. */
    private fun member(r: Req): Member {
        // A missing authtoken and one the Store does not know both give BadAuthToken. Expiry is
        // tested before the member is looked up, so an expired token reports ExpiredAuthToken even
        // when its member is gone.
        val t = s.tokens[r.token ?: throw ApiError("BadAuthToken")] ?: throw ApiError("BadAuthToken")
        if (t.expires.isBefore(java.time.Instant.now())) throw ApiError("ExpiredAuthToken")
        // A valid token whose member is no longer in the Store is treated as a bad token.
        return s.member(t.memberId) ?: throw ApiError("BadAuthToken")
    }

    /** The member of a valid token, or null (a guest) for none or a bad one. */
    private fun memberOrGuest(r: Req): Member? = try { member(r) } catch (e: ApiError) { null }

    /**
     * Every success answer carries success=true and an empty errors list. The pairs are added
     * after them, so a pair named success or errors would replace those keys.
     */
    private fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> =
        mapOf("success" to true, "errors" to emptyList<String>()) + pairs

    /**
     * A parameter that is present but blank counts as missing. The code defaults to
     * NoRequiredParams, and callers pass a more specific code where one is expected.
     */
    private fun need(r: Req, name: String, code: String = "NoRequiredParams") =
        r.param(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(code)

    /**
     * Without a positive perPage the whole list is returned. Pages count from 1, and a page below
     * 1 is read as the first. With perPage=10 and page=3, 20 items are skipped and items 21 to 30
     * come back. With page=0, from is max(-1, 0) * 10 = 0.
     */
    private fun <T> page(list: List<T>, r: Req): List<T> {
        val perPage = r.int("perPage")?.takeIf { it > 0 } ?: return list
        val from = maxOf((r.int("page") ?: 1) - 1, 0) * perPage
        return list.drop(from).take(perPage)
    }

    /**
     * Looks the card up among this member's cards only, so another member's cardId gives
     * NotFoundUserCard. Several paths call it just for this check and ignore the card.
     */
    private fun card(m: Member, r: Req) =
        m.cards.firstOrNull { it.id == r.param("cardId") } ?: throw ApiError("NotFoundUserCard")

    /** The credit asked for ([cents]: sent in cents), checked against the member's credit. */
    private fun credit(m: Member, r: Req, cents: Boolean): Double {
        // With cents the sent value is divided by 100 first, so creditToUse=1250 becomes 12.5.
        val c = (r.double("creditToUse") ?: 0.0).let { if (cents) it / 100 else it }
        if (c < 0) throw ApiError("TotalAmountIsIncorrect")
        // The 0.005 slack lets a credit that was rounded to cents pass when it is a fraction above
        // the stored credit. The message shows the credit rounded by round2.
        if (c > m.credit + 0.005) throw ApiError("You have not enough funds in credit. Your credit is ${round2(m.credit)}")
        return c
    }

    private fun checkTotal(sent: Double?, expected: Double) {
        // A missing total fails. Otherwise the sent and computed totals may differ by up to 0.011:
        // 100.01 against 100.00 passes, and 100.02 against 100.00 fails.
        if (sent == null || abs(sent - expected) > 0.011) throw ApiError("TotalAmountIsIncorrect")
    }

    private val emailRegex = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    /**
     * An absent field passes. A present one is trimmed and must be 2 to 50 characters long. The
     * error code is built from prefix, for example FirstNameIsTooShort.
     */
    private fun nameChecks(r: Req, field: String, prefix: String) {
        val v = r.param(field)?.trim() ?: return
        if (v.length < 2) throw ApiError("${prefix}IsTooShort")
        if (v.length > 50) throw ApiError("${prefix}IsTooLong")
    }

    /**
     * Attaches each handler to the server. A {name} segment in a path is read back in the handler
     * through r.param with that name.
     */
    fun register(server: StubServer) = with(server) {
        // --- Auth ---
        post("login") { r ->
            val m = s.memberByEmail(need(r, "email"))
            // An unknown email and a wrong password give the same code. isLimitedMode is echoed as
            // a boolean, true only for the exact text "true".
            if (m == null || m.password != r.param("password")) throw ApiError("InvalidUserCredentials")
            ok("user" to s.userJson(m), "authCode" to s.issueToken(m), "isLimitedMode" to (r.param("isLimitedMode") == "true"))
        }
        // The checks run in this order, so a malformed email that is also taken reports
        // InvalidEmail. A password under 6 characters reuses NoRequiredParams. Both names must be
        // present before their lengths are checked.
        post("register") { r ->
            val email = need(r, "email").trim()
            if (!emailRegex.matches(email)) throw ApiError("InvalidEmail")
            if (s.memberByEmail(email) != null) throw ApiError("EmailIsTaken")
            if (need(r, "password").length < 6) throw ApiError("NoRequiredParams")
            need(r, "firstName"); need(r, "lastName")
            nameChecks(r, "firstName", "FirstName"); nameChecks(r, "lastName", "LastName")
            // Card.fromToken turns the card token into a card, or into null, which gives
            // StripeInvalidCard. The new member's only card is made the default.
            val card = Card.fromToken("card_${s.newId()}", need(r, "cardToken", "CardTokenIsRequired"))
                ?: throw ApiError("StripeInvalidCard")
            card.isDefault = true
            val profile: Obj = mutableMapOf("email" to email)
            for (k in listOf("firstName", "lastName", "address2", "city", "state", "province", "country", "postalIndex"))
                r.param(k)?.let { profile[k] = it.trim() }
            // The address parameter is stored as address1 and is set even when absent, then as
            // null. The other keys are set only when sent, trimmed.
            profile["address1"] = r.param("address")
            // rc is a member id. referredBy is set only when rc parses as a number and that member
            // exists; otherwise it is ignored without an error.
            r.param("rc")?.toIntOrNull()?.let { s.member(it) }?.let { profile["referredBy"] = it.id.toString() }
            // The !! holds because need accepted the password above. The member starts with zero
            // credit and the one card.
            val m = Member(s.newId(), r.param("password")!!, profile, 0.0, mutableListOf(card), ArrayList(), null, null)
            s.members.add(m)
            ok("user" to s.userJson(m), "authCode" to s.issueToken(m))
        }
        post("password/forgot") { r ->
            val m = s.memberByEmail(need(r, "email")) ?: throw ApiError("NotFoundUserEmail")
            // Only records the email in passwordResets; no other state changes.
            s.passwordResets.add(m.email)
            ok()
        }
        get("members/rc/{rc}") { r ->
            val m = s.member(r.param("rc")?.toIntOrNull()) ?: throw ApiError("UserIsNotFound")
            // A public view of the member whose id rc gives. A non-numeric or unknown rc gives
            // UserIsNotFound.
            ok("user" to mapOf("id" to m.id.toString(), "first_name" to m.profile["firstName"],
                "last_name" to m.profile["lastName"], "avatar" to m.profile["avatar"], "email" to m.email))
        }
        get("members/locations") { _ ->
            ok("locations" to s.members.filter { it.lat != null }.map { mapOf("userId" to it.id, "lat" to it.lat, "lng" to it.lng) })
        }

        // --- The member ---
        get("user") { r -> ok("user" to s.userJson(member(r))) }
        // A new non-empty email must be well formed and must not belong to another member. The
        // identity check lets members resend their own current email.
        post("user/edit") { r ->
            val m = member(r)
            r.param("email")?.trim()?.takeIf { it.isNotEmpty() }?.let {
                if (!emailRegex.matches(it)) throw ApiError("InvalidEmail")
                if (s.memberByEmail(it).let { o -> o != null && o !== m }) throw ApiError("EmailIsTaken")
            }
            nameChecks(r, "firstName", "FirstName"); nameChecks(r, "lastName", "LastName")
            // Maps request names to profile keys: address is stored as address1 and twitterHandle
            // as twitter, and the other keys keep their names. Each sent value is trimmed and
            // replaces the old one.
            val names = mapOf("address" to "address1", "twitterHandle" to "twitter")
            for (k in listOf("email", "firstName", "lastName", "address", "address2", "city", "state", "province",
                    "country", "postalIndex", "twitterHandle", "slackEmail", "birthday"))
                r.param(k)?.let { m.profile[names[k] ?: k] = it.trim() }
            // A US address has a state, any other a province.
            r.param("country")?.let { m.profile.remove(if (it == "US" || it == "United States") "province" else "state") }
            ok()
        }
        // The current password must match exactly before a new one of at least 6 characters
        // replaces it. The !! holds because need already checked newPassword.
        post("user/password") { r ->
            val m = member(r)
            if (m.password != r.param("currentPassword")) throw ApiError("InvalidUserCredentials")
            if (need(r, "newPassword").length < 6) throw ApiError("NoRequiredParams")
            m.password = r.param("newPassword")!!
            ok()
        }
        // Registers one handler for avatar and one for cover. The first uploaded file is taken
        // whatever its field name. It is stored under a name with a fresh id, and the profile gets
        // the path @/files/name, which the files/{name} path serves.
        for (kind in listOf("avatar", "cover")) post("user/$kind") { r ->
            val m = member(r)
            val bytes = r.files.values.firstOrNull() ?: throw ApiError("NoRequiredParams")
            val name = "$kind-${m.id}-${s.newId()}.jpg"
            s.files[name] = bytes
            m.profile[kind] = "@/files/$name"
            // authCode repeats the request's own token; no new token is issued here.
            ok("user" to s.userJson(m), "authCode" to r.token)
        }
        get("files/{name}") { r -> s.files[r.param("name")] ?: placeholder(r.param("name")!!) }

        // --- Devices ---
        get("user/devices") { r -> ok("devices" to member(r).devices.map { mapOf("deviceId" to it.deviceId.toString(), "token" to it.token) }) }
        // A token already on this member is refused; other members' devices are not checked.
        // deviceType defaults to android.
        post("user/devices/add") { r ->
            val m = member(r)
            val token = need(r, "deviceToken")
            if (m.devices.any { it.token == token }) throw ApiError("AlreadyRegisteredUserDevice")
            val d = Device(s.newId(), token, r.param("deviceType") ?: "android")
            m.devices.add(d)
            ok("device" to mapOf("deviceId" to d.deviceId.toString(), "token" to d.token))
        }
        post("user/devices/remove") { r ->
            val m = member(r)
            // Ids are compared as text, so a deviceId that is missing or matches no device gives
            // NotFoundUserDevice.
            if (!m.devices.removeIf { it.deviceId.toString() == r.param("deviceId") }) throw ApiError("NotFoundUserDevice")
            ok()
        }

        // --- Cards ---
        get("user/cards") { r -> ok("cards" to member(r).cards.sortedByDescending { it.isDefault }.map { it.json() }) }
        // A card matching an existing one in brand, last four digits, expiry month and expiry year
        // is refused. The new card becomes default only when it is the member's first.
        post("user/cards/add") { r ->
            val m = member(r)
            val card = Card.fromToken("card_${s.newId()}", need(r, "cardToken", "CardTokenIsRequired"))
                ?: throw ApiError("StripeInvalidCard")
            if (m.cards.any { it.brand == card.brand && it.last4 == card.last4 && it.expMonth == card.expMonth && it.expYear == card.expYear })
                throw ApiError("CardAlreadyInUse")
            card.isDefault = m.cards.isEmpty()
            card.firstName = r.param("firstName"); card.lastName = r.param("lastName")
            m.cards.add(card)
            ok()
        }
        // Fields left out keep the card's current values.
        post("user/cards/edit") { r ->
            val m = member(r)
            val c = card(m, r)
            val now = LocalDate.now()
            val month = r.int("expMonth") ?: c.expMonth
            // The app sends a two-digit year (as Stripe takes it): 20xx.
            val year = r.int("expYear")?.let { if (it in 0..99) 2000 + it else it } ?: c.expYear
            // The year must lie between this year and 20 years ahead. The month must be 1 to 12
            // and, in the current year, not before the current month. So if the current month is
            // 5, month 4 of this year gives MonthIsNotValid, while month 4 of next year passes.
            if (year < now.year || year > now.year + 20) throw ApiError("YearIsNotValid")
            if (month !in 1..12 || (year == now.year && month < now.monthValue)) throw ApiError("MonthIsNotValid")
            c.expMonth = month; c.expYear = year
            r.param("firstName")?.let { c.firstName = it }
            r.param("lastName")?.let { c.lastName = it }
            // isDefault=1 makes this card the only default; any other value leaves the defaults as
            // they were.
            if (r.param("isDefault") == "1") m.cards.forEach { it.isDefault = it === c }
            ok()
        }
        post("user/cards/default") { r ->
            val m = member(r)
            val c = card(m, r)
            // Afterwards exactly one card, the chosen one, is default.
            m.cards.forEach { it.isDefault = it === c }
            ok()
        }
        post("user/cards/remove") { r ->
            val m = member(r)
            val c = card(m, r)
            m.cards.remove(c)
            // Removing the default card makes the first remaining card the default. With no cards
            // left, nothing is marked.
            if (c.isDefault) m.cards.firstOrNull()?.isDefault = true
            ok()
        }

        // --- The member's holdings ---
        get("user/purchases/horses") { r ->
            val m = member(r)
            // Takes only purchases with a horseId, newest first. count is the total before paging.
            val list = s.purchases.filter { it.memberId == m.id && it.horseId != null }.sortedByDescending { it.date }
            ok("count" to list.size, "purchases" to page(list, r).map { s.purchaseJson(it, m) })
        }
        get("user/purchases/groups") { r ->
            val m = member(r)
            val list = s.purchases.filter { it.memberId == m.id && it.groupId != null }.sortedByDescending { it.date }
            ok("count" to list.size, "purchases" to page(list, r).map { s.purchaseJson(it, m) })
        }
        get("user/dashboard") { r ->
            val m = member(r)
            // The stats start from raceStats over the past races of every held horse. Earnings
            // weight each horse's purse money by the member's percent, so 2% of 50000 adds 1000.
            val held = s.memberHorses(m)
            val ids = held.map { it.int("id") }.toSet()
            val stats = s.raceStats(s.pastRaces().filter { it.int("horseId") in ids }).toMutableMap<String, Any>()
            val earned = round2(held.sumOf { it.num("purse_money_earned") * s.memberPercent(m.id, it.int("id")) / 100 })
            // The cast expects raceStats to give starts as an Int. With no starts the per-start
            // figure is 0.0 rather than a division by zero.
            val starts = stats["starts"] as Int
            stats["numberOfHorses"] = held.size
            // Sums the member's percents over all held horses, so holdings of 2% and 5% give 7.0.
            stats["percentageOwned"] = round2(held.sumOf { s.memberPercent(m.id, it.int("id")) })
            stats["purseMoneyEarned"] = earned
            stats["purseMoneyEarnedPerStart"] = if (starts == 0) 0.0 else round2(earned / starts)
            ok("stats" to stats, "horses" to held.map { s.horseJson(it, m) }, "horseGroups" to s.memberGroups(m).map { s.groupJson(it, m) })
        }
        get("user/financials") { r ->
            val m = member(r)
            val held = s.memberHorses(m).map { s.horseJson(it, m) }
            // A horse without an available value counts as status 0, which puts it among the
            // active horses.
            fun status(h: Obj) = h.int("available") ?: 0
            val broodmares = setOf(6, 8)
            val inactive = setOf(3, 4, 5, 7, 9, 10, 15)
            // Each held horse lands in exactly one list: statuses 6 and 8 are broodmares, the
            // inactive set forms its own list, and every other status is active.
            ok("activeHorses" to held.filter { status(it) !in broodmares && status(it) !in inactive },
                "activeBroodmares" to held.filter { status(it) in broodmares },
                "inactiveHorses" to held.filter { status(it) in inactive })
        }
        get("user/sheets") { r ->
            val m = member(r)
            // Keeps only the held horses whose expenses_modified_date is set.
            ok("horses" to s.memberHorses(m).filter { it["expenses_modified_date"] != null }.map { s.horseJson(it, m) })
        }
        get("club/leaderboard") { r ->
            member(r)
            // Only isCurrentYear=1 limits the races to those whose date text starts with this
            // year's number. Any other value, or none, counts all past races.
            val thisYear = r.int("isCurrentYear") == 1
            val year = LocalDate.now().year.toString()
            // Only members who hold at least one horse take part. Each member's userJson gets the
            // leaderboard figures added.
            val users = s.members.filter { s.memberHorses(it).isNotEmpty() }.map { m ->
                val held = s.memberHorses(m)
                val pct = held.associate { it.int("id") to s.memberPercent(m.id, it.int("id")) }
                val runs = s.pastRaces().filter { it.int("horseId") in pct.keys && (!thisYear || it.str("date")!!.startsWith(year)) }
                // A win is a finish of 1, and racesInTheMoney counts finishes 1 to 3.
                val wins = runs.count { it.num("finish") == 1.0 }
                val u = s.userJson(m)
                u["numberOfHorses_2"] = held.size
                u["percentage_2"] = u["percentage"]
                u["numberOfWins"] = wins
                // The member's share of the purses, in cents (as the app's User.money)
                u["money"] = round2(runs.sumOf { it.num("earned") * (pct[it.int("horseId")] ?: 0.0) })
                // Efficiency is the percent of runs won: 3 wins in 12 runs gives 25.0, and no runs
                // gives 0.0.
                u["efficiency"] = if (runs.isEmpty()) 0.0 else round2(wins * 100.0 / runs.size)
                u["racesInTheMoney"] = runs.count { it.num("finish") in 1.0..3.0 }
                u
            }
            // Each list holds the same users, sorted by one figure with the highest first.
            fun by(key: String) = users.sortedByDescending { it.num(key) }
            ok("horseNumberLeaders" to by("numberOfHorses_2"), "horsePercentageLeaders" to by("percentage_2"),
                "winningLeaders" to by("numberOfWins"), "purseMoneyLeaders" to by("money"),
                "effeciencyLeaders" to by("efficiency"), "racesInMoneyLeaders" to by("racesInTheMoney"))
        }

        // --- Invoices (broodmare statements; amounts of the member's share) ---
        get("user/invoices") { r ->
            val m = member(r)
            // Lists only this member's invoices, newest created_date first. The dates are sorted
            // as text.
            ok("invoices" to s.invoices.filter { it.int("fk_member_id") == m.id }.sortedByDescending { it.str("created_date") }.map { invoiceJson(it, m) })
        }
        get("invoices/{id}") { r ->
            val m = member(r)
            // invoice finds only the member's own invoices, so another member's id gives
            // NotFoundTransaction.
            ok("invoice" to invoiceJson(invoice(m, r.int("id")), m))
        }
        post("invoices/payment") { r ->
            val m = member(r)
            val inv = invoice(m, r.int("invoiceId"))
            // A negative amount means the member owes money on the statement; payment is refused
            // otherwise. With bonuses 1000, sales 0, expenses 3000 and a 10% share, due is -200.0.
            val due = invoiceAmount(inv, m)
            if (due >= 0) throw ApiError("NotFoundTransaction")
            inv["status"] = when (need(r, "paymentMethod")) {
                "card" -> {
                    card(m, r)
                    val c = credit(m, r, true)
                    // totalAmount is sent in cents and divided by 100 before it is compared with
                    // what is left after credit. With due -200 and credit 50, 15000 is expected.
                    // Credit is spent only on this card path; check and zelle just set the status.
                    checkTotal(r.double("totalAmount")?.div(100), round2(-due - c))
                    m.credit -= c
                    "paid"
                }
                "check" -> "checkSent"
                "zelle" -> "zelleSent"
                else -> throw ApiError("NoRequiredParams")
            }
            inv["modified_date"] = isoDays(0.0)
            ok()
        }
        post("invoices/payout") { r ->
            val m = member(r)
            val inv = invoice(m, r.int("invoiceId"))
            // A payout needs an amount of zero or more. The credit option adds it to the member's
            // credit at once; a check records the address and sets checkSent.
            val amount = invoiceAmount(inv, m)
            if (amount < 0) throw ApiError("NotFoundTransaction")
            inv["status"] = when (need(r, "paymentMethod")) {
                "credit" -> { m.credit += amount; "paid" }
                "check" -> { checkAddress(r, inv); "checkSent" }
                else -> throw ApiError("NoRequiredParams")
            }
            inv["modified_date"] = isoDays(0.0)
            ok()
        }

        // --- Closeouts ---
        get("user/closeouts") { r ->
            val m = member(r)
            // Splits the member's closeouts by whether closeoutJson found a horse or a group for
            // them.
            val mine = s.closeouts.filter { it.int("fk_member_id") == m.id }.map { closeoutJson(it, m) }
            ok("closeouts" to mapOf("horse" to mine.filter { it["horse"] != null }, "horseGroup" to mine.filter { it["horseGroup"] != null }))
        }
        for (kind in listOf("horses", "groups")) {
            get("closeouts/$kind/{id}") { r ->
                val m = member(r)
                // kind decides whether the id must name a group closeout (fk_group_id set) or a
                // horse one. A mismatch gives NotFoundTransaction.
                ok("closeout" to closeoutJson(closeout(m, r.int("id"), kind == "groups"), m))
            }
            post("closeouts/$kind/submit") { r ->
                val m = member(r)
                val c = closeout(m, r.int("closeoutId"), kind == "groups")
                // Only an available closeout can be submitted, so a second submit gives
                // TransactionAlreadyConfirmed.
                if (c["status"] != "available") throw ApiError("TransactionAlreadyConfirmed")
                val share = closeoutShare(c, m)
                when (need(r, "payoutOption")) {
                    "credit" -> {
                        // A credit payout adds bonus_amount divided by 100 to the share, while a
                        // check pays the share alone. A share of 1200 with bonus_amount 5000
                        // credits 1250.0.
                        val total = round2(share + c.num("bonus_amount") / 100)
                        m.credit += total
                        c["payout_amount"] = total; c["status"] = "paid"
                    }
                    "check" -> { checkAddress(r, c); c["payout_amount"] = share; c["status"] = "checkSent" }
                    else -> throw ApiError("NoRequiredParams")
                }
                c["payout_option"] = r.param("payoutOption")
                c["payout_date"] = isoDays(0.0)
                ok()
            }
        }

        // --- Gifts ---
        post("gifts/card") { r ->
            val m = member(r)
            val email = recipient(r)
            val amount = r.double("amount") ?: throw ApiError("AmountIsRequired")
            // The amount must be 25 to 1000 inclusive, and the credit used must be below it. The
            // rest is recorded as paid, so 40 with 15 of credit records 25.0.
            if (amount < 25 || amount > 1000) throw ApiError("AmountIsIncorrectRange")
            card(m, r)
            val c = credit(m, r, false)
            if (c >= amount) throw ApiError("TotalAmountIsIncorrect")
            m.credit -= c
            s.gifts.add(mutableMapOf("type" to "card", "from" to m.id, "email" to email, "amount" to amount, "paid" to round2(amount - c)))
            ok()
        }
        post("gifts") { r ->
            val m = member(r)
            val email = recipient(r)
            // A membership gift cannot go to a registered email, nor to an email that already got
            // a non-card gift. Emails are compared without case.
            if (s.memberByEmail(email) != null) throw ApiError("EmailIsRegisteredAlready")
            if (s.gifts.any { it["type"] != "card" && it.str("email").equals(email, true) }) throw ApiError("EmailIsGiftedAlready")
            card(m, r)
            val c = credit(m, r, false)
            val gift: Obj = mutableMapOf("type" to "membership", "from" to m.id, "email" to email)
            if (r.param("isHorseCoownership") == "1") {
                val h = s.horse(need(r, "horseId", "HorseIdIsRequired").toIntOrNull()) ?: throw ApiError("HorseIsNotFound")
                val p = r.double("percent")?.takeIf { it > 0 } ?: throw ApiError("PercentIsRequired")
                checkAvailable(h, p, 0.0)
                // The admin fee of 99 applies when use_admin_fee is 1. The price is 25 plus the
                // fee plus p times the club price less the fee: a club price of 500 and p=1 give
                // 25 + 99 + 401 = 525.
                val fee = if (h.int("use_admin_fee") == 1) 99.0 else 0.0
                val price = 25 + fee + p * (h.num("club_member_price") - fee)
                // The expected total is the price less credit, never below 1.0. The total the app
                // sent is what gets recorded as paid.
                checkTotal(r.double("totalAmount"), maxOf(round2(price - c), 1.0))
                gift.putAll(mapOf("type" to "coownership", "horseId" to h.int("id"), "percent" to p, "paid" to r.double("totalAmount")))
            } else {
                // A plain membership costs 25. The credit used must be below that, and the
                // remainder is recorded as paid.
                if (c >= 25) throw ApiError("TotalAmountIsIncorrect")
                gift["paid"] = round2(25 - c)
            }
            // Credit is taken only after every check has passed, so a refused gift spends none.
            m.credit -= c
            s.gifts.add(gift)
            ok()
        }

        // --- Horses ---
        get("horses") { r ->
            val m = memberOrGuest(r)
            // statuses may be separated by | or , and parts that are not numbers are dropped. With
            // none left, no status filter applies. homebreds=yes keeps only horses with
            // is_homebred 1.
            val codes = r.param("statuses")?.split('|', ',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet() ?: emptySet()
            val list = s.horses.filter { (codes.isEmpty() || it.int("available") in codes) && (r.param("homebreds") != "yes" || it.int("is_homebred") == 1) }
            // A guest, m null, still gets the list, built by horseJson without a member.
            ok("horses" to page(list, r).map { s.horseJson(it, m) })
        }
        get("horses/{id}") { r -> ok("horse" to s.horseJson(horse(r), memberOrGuest(r))) }
        get("horses/{id}/photos") { r ->
            val photos = images(horse(r))
            // count is the number of all images, before paging.
            ok("count" to photos.size, "images" to page(photos, r))
        }
        get("horses/{id}/images") { r ->
            ok("images" to images(horse(r)).map { mapOf("smallImageUrl" to it, "mediumImageUrl" to it, "largeImageUrl" to it, "originalImageUrl" to it) })
        }
        get("horses/{id}/foals/photos") { r -> ok("images" to (horse(r)["_foals"] ?: emptyList<Any>())) }
        get("horses/{id}/races") { r ->
            val id = horse(r).int("id")
            // Keeps only the past races of this horse.
            ok("races" to s.pastRaces().filter { it.int("horseId") == id }.map { s.raceJson(it) })
        }
        get("horses/{id}/percents") { r ->
            val h = horse(r)
            // Status 8 horses offer only 1 or 10; others offer 1 up to max_percent. Values above
            // what is still available are dropped, so a max of 5 with 2.5 left gives 1 and 2.
            val left = s.availablePercent(h)
            ok("percents" to (if (h.int("available") == 8) listOf(1, 10) else (1..h.num("max_percent").toInt()).toList()).filter { it <= left })
        }
        post("horses/purchase") { r ->
            val m = member(r)
            // Checks run in this order: horse, percent, card, then availability against what the
            // member already holds.
            val h = s.horse(need(r, "horseId", "HorseIdIsRequired").toIntOrNull()) ?: throw ApiError("HorseIsNotFound")
            val p = r.double("percent")?.takeIf { it > 0 } ?: throw ApiError("PercentIsRequired")
            card(m, r)
            val status = h.int("available")
            val held = s.memberPercent(m.id, h.int("id"))
            checkAvailable(h, p, held)
            // A broodmare is bought once: 1% (club member) or 10% (partner)
            if (status == 8 && held > 0) throw ApiError("TotalOwnershipCantBeGreaterThan5Percent")
            val fee = if (h.int("use_admin_fee") == 1) 99.0 else 0.0
            val price = h.num("club_member_price")
            // For status 8 the price is club_member_price times p, with no fee. Otherwise the fee
            // comes out of the per-percent price and is charged once, on the member's first
            // purchase of the horse. With price 500, fee 99 and p=2, a first purchase gives 401 *
            // 2 + 99 = 901, and a later one 802.
            val subtotal = if (status == 8) price * p else (price - fee) * p + (if (held == 0.0) fee else 0.0)
            val c = credit(m, r, false)
            // aftercare_donation is divided by 100 and added only when includeDonation is the text
            // true.
            val donation = if (r.param("includeDonation") == "true") h.num("aftercare_donation") / 100 else 0.0
            // When the subtotal less credit is under 1, the total is a flat 1.0 and no donation is
            // added. Otherwise it is the subtotal less credit plus donation, rounded.
            val total = if (subtotal - c < 1) 1.0 else round2(subtotal - c + donation)
            checkTotal(r.double("totalAmount"), total)
            m.credit -= c
            // Stores the purchase with the total charged and zero group shares.
            s.purchases.add(Purchase(s.newId(), m.id, h.int("id"), null, p, 0, total, isoDays(0.0)))
            ok()
        }

        // --- Groups ---
        get("groups") { r -> val m = memberOrGuest(r); ok("horseGroups" to s.groups.map { s.groupJson(it, m) }) }
        get("groups/{id}") { r -> ok("horseGroup" to s.groupJson(group(r), memberOrGuest(r))) }
        get("groups/{id}/photos") { r ->
            ok("images" to s.horses.filter { it.int("_groupId") == group(r).int("id") }.associate { it.int("id").toString() to images(it) })
        }
        get("groups/{id}/images") { r ->
            ok("images" to s.horses.filter { it.int("_groupId") == group(r).int("id") }.associate { h ->
                h.int("id").toString() to images(h).map { mapOf("mediumImageUrl" to it, "largeImageUrl" to it) }
            })
        }
        // Unlike horse purchases, the amounts here are in cents. share_price, admin_fee and the
        // donation are used as they are, and the credit, divided by 100 in credit, is multiplied
        // back.
        post("groups/purchase") { r ->
            val m = member(r)
            // A group id that is not found also reports HorseIsNotFound.
            val g = s.group(need(r, "groupId").toIntOrNull()) ?: throw ApiError("HorseIsNotFound")
            val shares = r.int("share")?.takeIf { it > 0 } ?: throw ApiError("PercentIsRequired")
            card(m, r)
            if (!g.str("state").equals("available", true)) throw ApiError("HorseIsNotAvailable")
            val left = s.availableShares(g)
            if (left <= 0) throw ApiError("HorseIsSoldOut")
            if (shares > left) throw ApiError("HorseIsNotAvailable")
            val held = s.memberShares(m.id, g.int("id"))
            // The member's shares after this purchase may not pass max_share, and a missing
            // max_share counts as 0.
            if (held + shares > (g.int("max_share") ?: 0)) throw ApiError("TotalOwnershipCantBeGreaterThan5Percent")
            // admin_fee is charged only on the member's first shares of the group. A share_price
            // of 10000 times 3 shares plus an admin_fee of 2500 gives 32500.
            val subtotal = g.num("share_price") * shares + (if (held == 0) g.num("admin_fee") else 0.0)
            val c = credit(m, r, true) * 100
            val donation = if (r.param("includeDonation") == "true") g.num("aftercare_donation") else 0.0
            // The total is at least 100, otherwise the subtotal less credit plus donation. The
            // sent totalAmount may differ from it by up to 1.1.
            val total = if (subtotal - c < 100) 100.0 else subtotal - c + donation
            if (abs((r.double("totalAmount") ?: -1.0) - total) > 1.1) throw ApiError("TotalAmountIsIncorrect")
            // Credit goes back to the unit that credit returned, and the purchase records the
            // total divided by 100.
            m.credit -= c / 100
            s.purchases.add(Purchase(s.newId(), m.id, null, g.int("id"), 0.0, shares, round2(total / 100), isoDays(0.0)))
            ok()
        }

        // --- Feed, races, Twitter ---
        get("feed") { r -> ok("posts" to page(s.posts.sortedByDescending { it.str("date") }, r).map { it.public() }) }
        get("races/recent") { r ->
            val (from, to) = window(r)
            // Keeps past races and events whose first ten date characters fall in the window,
            // compared as text.
            ok("races" to page(s.pastRaces().filter { day(it) in from..to }, r).map { s.raceJson(it) },
                "events" to s.events.filter { day(it, "startDate") in from..to && it.num("_days") <= 0 }.map { it.public() })
        }
        get("races/upcoming") { r ->
            val (from, to) = window(r)
            // Races with _days above 0 lie ahead. They are sorted soonest first, and each gets its
            // horse through horseJson with no member.
            val future = s.races.filter { it.num("_days") > 0 && day(it) in from..to }.sortedBy { it.num("_days") }
            ok("races" to page(future, r).map { it.public().also { o -> o["horse"] = s.horse(it.int("horseId"))?.let { h -> s.horseJson(h, null, false) } } },
                "events" to s.events.filter { day(it, "startDate") in from..to && it.num("_days") > 0 }.map { it.public() })
        }
        get("races/winners") { r ->
            val horseId = r.param("horseId")?.toIntOrNull()
            // A blank year counts as none. Winners are first-place finishes that have a videoUrl.
            val year = r.param("year")?.takeIf { it.isNotBlank() }
            ok("races" to s.pastRaces().filter {
                it.num("finish") == 1.0 && it["videoUrl"] != null && (horseId == null || it.int("horseId") == horseId) &&
                    (year == null || it.str("date")!!.startsWith(year))
            }.map { s.raceJson(it) })
        }
        get("club/races") { r -> ok("races" to page(s.pastRaces(), r).map { s.raceJson(it) }) }
        get("twitter/search") { r ->
            val words = (r.param("q") ?: "").lowercase().split(' ').filter { it.isNotBlank() }
            // Answers without the ok wrapper. Every word of q must appear in the tweet text, the
            // author name or @screen_name, with case ignored. A from: prefix is cut off, so
            // from:abc matches @abc. Tweets are sorted by _hoursAgo, smallest first.
            mapOf("statuses" to s.tweets.filter { t ->
                @Suppress("UNCHECKED_CAST") val u = t["user"] as Obj
                val text = "${t["text"]} ${u["name"]} @${u["screen_name"]}".lowercase()
                words.all { text.contains(it.removePrefix("from:")) }
            }.sortedBy { it.num("_hoursAgo") }.map { tweetJson(it) })
        }
        get("twitter/timeline") { r ->
            val name = r.param("screen_name")?.removePrefix("@")
            // Screen names are compared without case and without a leading @. The answer is a bare
            // list with no ok wrapper.
            @Suppress("UNCHECKED_CAST")
            s.tweets.filter { (it["user"] as Obj).str("screen_name").equals(name, true) }.sortedBy { it.num("_hoursAgo") }.map { tweetJson(it) }
        }
    }

    // --- Helpers of the paths above ---

    private fun horse(r: Req) = s.horse(r.param("id")?.toIntOrNull()) ?: throw ApiError("HorseIsNotFound")

    /**
     * An unknown group id also reports HorseIsNotFound.
     */
    private fun group(r: Req) = s.group(r.param("id")?.toIntOrNull()) ?: throw ApiError("HorseIsNotFound")

    /**
     * Uses the _photos list when present, else the logo alone, else no images.
     */
    @Suppress("UNCHECKED_CAST")
    private fun images(h: Obj) = (h["_photos"] as? List<String>) ?: listOfNotNull(h.str("logo"))

    /** The horse must be for sale, the percent asked for still available and within the horse's maximum. */
    private fun checkAvailable(h: Obj, p: Double, held: Double) {
        // Only statuses 1, 8, 11 and 13 can be bought, and never a horse that belongs to a group.
        if (h.int("available") !in setOf(1, 8, 11, 13) || h["_groupId"] != null) throw ApiError("HorseIsNotAvailable")
        val left = s.availablePercent(h)
        if (left <= 0) throw ApiError("HorseIsSoldOut")
        // When less than asked is left, a remainder of exactly 2 or 2.5 gets its own code; any
        // other remainder gives HorseIsNotAvailable.
        if (p > left) throw ApiError(when (left) { 2.0 -> "HorseHasAvailablePercent2"; 2.5 -> "HorseHasAvailablePercent2.5"; else -> "HorseIsNotAvailable" })
        // What the member holds plus the new percent may not pass max_percent.
        if (held + p > h.num("max_percent")) throw ApiError("TotalOwnershipCantBeGreaterThan5Percent")
    }

    private fun recipient(r: Req): String {
        // A missing email and a malformed one both give InvalidEmailFormat. A first name must be
        // sent, though it is not returned.
        val email = need(r, "email", "InvalidEmailFormat").trim()
        if (!emailRegex.matches(email)) throw ApiError("InvalidEmailFormat")
        need(r, "firstName", "FirstNameIsRequired")
        return email
    }

    /** A check needs its name and address; they are kept on [target]. */
    private fun checkAddress(r: Req, target: Obj) {
        // All five fields are required and are stored on the target under keys prefixed with _.
        for (k in listOf("checkName", "address", "city", "state", "zip")) target["_$k"] = need(r, k)
    }

    private fun invoice(m: Member, id: Int?) =
        s.invoices.firstOrNull { it.int("id") == id && it.int("fk_member_id") == m.id } ?: throw ApiError("NotFoundTransaction")

    /** The member's share of a statement's net: revenues less expenses, times the member's percent. */
    private fun invoiceAmount(inv: Obj, m: Member): Double {
        val net = inv.num("breeding_bonuses") + inv.num("breeding_sales") - listOf("stud_fees", "boarding_expenses",
            "vet_expenses", "vanning_expenses", "insurance_expenses", "mare_rental_fee").sumOf { inv.num(it) }
        // The net is scaled by the member's percent over 100, so -2000 at 10% gives -200.0.
        return round2(net * s.memberPercent(m.id, inv.int("fk_horse_id")) / 100)
    }

    private fun invoiceJson(inv: Obj, m: Member): Obj {
        // The statement is the invoice without its own bookkeeping keys. Its id and date come from
        // fk_statement_id and created_date.
        val statement = inv.public().filterKeys { it !in setOf("status", "created_date", "modified_date", "fk_member_id", "id") }.toMutableMap()
        statement["id"] = inv["fk_statement_id"]
        statement["date"] = inv["created_date"]
        statement["horse"] = s.horse(inv.int("fk_horse_id"))?.let { s.horseJson(it, m) }
        return mutableMapOf("id" to inv.int("id"), "status" to inv["status"], "created_date" to inv["created_date"],
            "modified_date" to inv["modified_date"], "fk_member_id" to m.id, "fk_statement_id" to inv["fk_statement_id"],
            "broodmareStatement" to statement)
    }

    private fun closeout(m: Member, id: Int?, group: Boolean) = s.closeouts.firstOrNull {
        // The group flag must match whether fk_group_id is set on the closeout.
        it.int("id") == id && it.int("fk_member_id") == m.id && (it["fk_group_id"] != null) == group
    } ?: throw ApiError("NotFoundTransaction")

    private fun closeoutJson(c: Obj, m: Member): Obj {
        val out = c.public()
        out["horse"] = s.horse(c.int("fk_horse_id"))?.let { s.horseJson(it, m) }
        out["horseGroup"] = s.group(c.int("fk_group_id"))?.let { s.groupJson(it, m) }
        return out
    }

    private fun breeding(h: Obj) = h.int("available") in setOf(6, 7, 8, 13, 14, 15)

    /** A horse's net proceeds, by the app's rules for racing and breeding horses. */
    private fun net(h: Obj): Double {
        // Breeding horses earn from breeding sales and bonuses, plus prepaid_training only for
        // statuses 14 and 15. Racing horses earn from prepaid_training and purse money. The two
        // expense lists differ too.
        val rev = if (breeding(h)) h.num("breeding_sales") + h.num("breeding_bonuses") + (if (h.int("available") in setOf(14, 15)) h.num("prepaid_training") else 0.0)
            else h.num("prepaid_training") + h.num("purse_money_earned")
        val exp = if (breeding(h)) listOf("stud_fee", "boarding_expenses", "vet_expenses", "vanning_expenses", "insurance_expenses", "mare_rental_fee")
            else listOf("training_expenses", "training_bonuses", "vanning_expenses", "jockey_bonuses", "insurance_expenses", "vet_expenses")
        return rev - exp.sumOf { h.num(it) }
    }

    /** The member's share of a closed-out horse or group (sale price plus net proceeds). */
    private fun closeoutShare(c: Obj, m: Member): Double {
        // A horse closeout pays (sold_price + net) times the member's percent over 100. A sold
        // price of 10000, net of 2000 and a 5% share give 600.0.
        s.horse(c.int("fk_horse_id"))?.let { return round2((it.num("sold_price") + net(it)) * s.memberPercent(m.id, it.int("id")) / 100) }
        val g = s.group(c.int("fk_group_id")) ?: return 0.0
        val hs = s.horses.filter { it.int("_groupId") == g.int("id") }
        // A group closeout sums sold price and net over the group's horses, times the member's
        // shares over total_shares. A missing total_shares counts as 1.
        return round2(hs.sumOf { net(it) + it.num("sold_price") } * s.memberShares(m.id, g.int("id")) / (g.int("total_shares") ?: 1))
    }

    /**
     * A missing bound defaults to text that sorts before or after any ISO-style date text. Only
     * the first ten characters of a sent bound are used.
     */
    private fun window(r: Req): Pair<String, String> =
        (r.param("startDate")?.take(10) ?: "0000-00-00") to (r.param("endDate")?.take(10) ?: "9999-99-99")

    /**
     * The key must be present. Its text is cut to the first ten characters so it compares with the
     * window's bounds.
     */
    private fun day(o: Obj, key: String = "date") = o.str(key)!!.take(10)

    private fun tweetJson(t: Obj): Obj {
        val out = t.public()
        @Suppress("UNCHECKED_CAST") val media = (t["_media"] as? List<Obj>) ?: emptyList()
        @Suppress("UNCHECKED_CAST") val urls = (t["_urls"] as? List<String>) ?: emptyList()
        // Each url string serves as both expanded_url and url. extended_entities is added only
        // when there is media.
        val entities = mapOf("media" to media, "urls" to urls.map { mapOf("expanded_url" to it, "url" to it) })
        out["entities"] = entities
        if (media.isNotEmpty()) out["extended_entities"] = mapOf("media" to media, "urls" to emptyList<Any>())
        return out
    }

    /** A small solid PNG for an image URL of the seed, its colour taken from the name. */
    private fun placeholder(name: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        // The hue comes from the low 8 bits of the name's hashCode, so the same name always gives
        // the same colour. Saturation and brightness are fixed.
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.5f, 0.8f))
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        // The image is always encoded as PNG, even when the name ends in .jpg.
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
