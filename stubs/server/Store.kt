// The stub server's state: everything held in memory, seeded from seed.json by Store.load.
//
// Seeded accounts (e-mail / password):
// - ann@example.com / secret123: member 1, two saved cards (Visa 4242 default, Mastercard 4444),
//   $350 credit, horse and group purchases, two invoices (one to pay, one to take a payout), two
//   closeouts (one available, one complete), settlement sheets, a device; her tokens are
//   "token-ann" (valid) and "token-ann-expired" (expired).
// - bob@example.com / secret123: member 2, plain: one card, no credit, no purchases.
// - carl@example.com / secret123: member 3, a small holding (leaderboard, member map).
// Card tokens of the Stripe stand-in: tok_<brand>_<last4>_<MM>_<YYYY>, e.g. tok_visa_4242_12_2030.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A JSON object as Gson reads it (numbers are Doubles). */
typealias Obj = MutableMap<String, Any?>

fun Obj.num(key: String): Double = (this[key] as? Number)?.toDouble() ?: (this[key] as? String)?.toDoubleOrNull() ?: 0.0

fun Obj.int(key: String): Int? = (this[key] as? Number)?.toInt()

fun Obj.str(key: String): String? = this[key]?.toString()

/** A copy of this object less its seed-only keys (those starting with "_"). */
fun Obj.public(): Obj = filterKeys { !it.startsWith("_") }.toMutableMap()

fun round2(v: Double) = Math.round(v * 100) / 100.0

/** An ISO 8601 UTC date [days] (fractional) from now, as the app's date parser reads it. */
fun isoDays(days: Double): String = iso(Instant.now().plusSeconds((days * 86400).toLong()))

fun iso(t: Instant): String = DateTimeFormatter.ISO_INSTANT.format(t.truncatedTo(java.time.temporal.ChronoUnit.SECONDS))

/** A saved card, read from a Stripe stand-in token. */
class Card(val id: String, var brand: String, var last4: String, var expMonth: Int, var expYear: Int,
           var isDefault: Boolean = false, var firstName: String? = null, var lastName: String? = null) {
    fun json() = mapOf("id" to id, "brand" to brand, "last4" to last4, "expMonth" to expMonth,
        "expYear" to expYear, "isDefault" to isDefault, "firstName" to firstName, "lastName" to lastName)

    companion object {
        private val TOKEN = Regex("tok_([a-z]+)_(\\d{4})_(\\d{1,2})_(\\d{4})")
        private val BRANDS = mapOf("visa" to "Visa", "mastercard" to "MasterCard", "amex" to "American Express",
            "discover" to "Discover", "jcb" to "JCB", "diners" to "Diners Club", "unionpay" to "UnionPay")

        /** The card of a token `tok_<brand>_<last4>_<M or MM>_<YYYY>` (the Stripe stand-in writes no leading zero), or null for any other text. */
        fun fromToken(id: String, token: String?): Card? {
            val m = TOKEN.matchEntire(token ?: return null) ?: return null
            val (brand, last4, month, year) = m.destructured
            val b = BRANDS[brand] ?: return null
            return if (month.toInt() in 1..12) Card(id, b, last4, month.toInt(), year.toInt()) else null
        }
    }
}

class Device(val deviceId: Int, val token: String, val type: String)

/** A purchase of [percent] of a horse or [shares] of a group; [amount] in dollars. */
class Purchase(val id: Int, val memberId: Int, val horseId: Int?, val groupId: Int?, val percent: Double,
               val shares: Int, val amount: Double, val date: String)

class Member(val id: Int, var password: String, val profile: Obj, var credit: Double,
             val cards: MutableList<Card>, val devices: MutableList<Device>, val lat: Double?, val lng: Double?) {
    val email get() = profile.str("email") ?: ""
}

class Token(val memberId: Int, val expires: Instant)

class Store {
    val members = ArrayList<Member>()
    val tokens = HashMap<String, Token>()
    val horses = ArrayList<Obj>()
    val groups = ArrayList<Obj>()
    val purchases = ArrayList<Purchase>()
    val races = ArrayList<Obj>()
    val events = ArrayList<Obj>()
    val posts = ArrayList<Obj>()
    val tweets = ArrayList<Obj>()
    val invoices = ArrayList<Obj>()
    val closeouts = ArrayList<Obj>()
    /** Gifts made: membership, co-ownership (they hold percent of a horse) and gift cards. */
    val gifts = ArrayList<Obj>()
    val passwordResets = ArrayList<String>()
    /** Uploaded and generated files, served under `files/<name>`. */
    val files = HashMap<String, ByteArray>()
    private var nextId = 1000

    fun newId() = ++nextId

    fun member(id: Int?) = members.firstOrNull { it.id == id }

    fun memberByEmail(email: String?) = members.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    fun horse(id: Int?) = horses.firstOrNull { it.int("id") == id }

    fun group(id: Int?) = groups.firstOrNull { it.int("id") == id }

    /** A new token for [m], good for 30 days. */
    fun issueToken(m: Member): String {
        val token = "tk" + java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[token] = Token(m.id, Instant.now().plusSeconds(30L * 86400))
        return token
    }

    // --- Holdings, computed from purchases and gifts ---

    fun memberPercent(memberId: Int?, horseId: Int?) =
        purchases.filter { it.memberId == memberId && it.horseId == horseId }.sumOf { it.percent }

    fun memberPaid(memberId: Int?, horseId: Int?) =
        round2(purchases.filter { it.memberId == memberId && it.horseId == horseId }.sumOf { it.amount })

    fun memberShares(memberId: Int?, groupId: Int?) =
        purchases.filter { it.memberId == memberId && it.groupId == groupId }.sumOf { it.shares }

    /** The percent of a horse still for sale (only the four available statuses): what the club offers less what members bought or were given. */
    fun availablePercent(h: Obj): Double {
        if (h.int("available") !in setOf(1, 8, 11, 13) || h["_groupId"] != null) return 0.0
        val id = h.int("id")
        val sold = purchases.filter { it.horseId == id }.sumOf { it.percent } +
            gifts.filter { it.int("horseId") == id }.sumOf { it.num("percent") }
        return maxOf(0.0, round2(h.num("_offered") - sold))
    }

    fun availableShares(g: Obj) = maxOf(0, (g.int("total_shares") ?: 0) - purchases.filter { it.groupId == g.int("id") }.sumOf { it.shares })

    /** Horses the member holds a percent of (by purchase). */
    fun memberHorses(m: Member) = horses.filter { memberPercent(m.id, it.int("id")) > 0 }

    fun memberGroups(m: Member) = groups.filter { memberShares(m.id, it.int("id")) > 0 }

    // --- Races ---

    fun pastRaces() = races.filter { it.num("_days") <= 0 }.sortedByDescending { it.num("_days") }

    fun raceStats(list: List<Obj>): Map<String, Any> {
        val starts = list.size
        val wins = list.count { it.num("finish") == 1.0 }
        val inMoney = list.count { it.num("finish") in 1.0..3.0 }
        // Fractions of the starts (5 in 12 is 0.4167), which the app shows times 100
        fun pct(n: Int) = if (starts == 0) 0.0 else round2(n * 100.0 / starts) / 100
        return mapOf("starts" to starts, "wins" to wins, "places" to list.count { it.num("finish") == 2.0 },
            "shows" to list.count { it.num("finish") == 3.0 }, "winsPercent" to pct(wins),
            "inTheMoneyPercent" to pct(inMoney), "timesInMoney" to inMoney, "timesInMoneyPercent" to pct(inMoney))
    }

    // --- JSON as the app's models read it ---

    /** The Horse model; with [m], the member's percent and what they paid. */
    fun horseJson(h: Obj, m: Member?, withGroup: Boolean = true): Obj {
        val out = h.public()
        out["available_percent"] = availablePercent(h)
        out["memberPercentage"] = memberPercent(m?.id, h.int("id"))
        if (m != null && memberPaid(m.id, h.int("id")) > 0) out["memberTotalPaid"] = memberPaid(m.id, h.int("id"))
        out["stats"] = raceStats(pastRaces().filter { it.int("horseId") == h.int("id") })
        val nextRace = races.filter { it.int("horseId") == h.int("id") && it.num("_days") > 0 }.minByOrNull { it.num("_days") }
        if (nextRace != null) {
            out["next_race"] = LocalDate.parse(nextRace.str("date")!!.take(10)).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))
            out["next_track"] = nextRace["track"]
        }
        if (withGroup) group(h.int("_groupId"))?.let { out["horseGroup"] = groupJson(it, m, false) }
        return out
    }

    /** The HorseGroup model; with [m], the member's shares. */
    fun groupJson(g: Obj, m: Member?, withHorses: Boolean = true): Obj {
        val out = g.public()
        out["available_shares"] = availableShares(g)
        // Once members hold every share, the offering is closed: the group races on as "Active".
        if (out["available_shares"] == 0 && g.str("state").equals("available", true)) out["state"] = "Active"
        out["memberShares"] = memberShares(m?.id, g.int("id"))
        if (withHorses) out["horses"] = horses.filter { it.int("_groupId") == g.int("id") }.map { horseJson(it, m, false) }
        return out
    }

    /** The User model, with the member's holdings. */
    fun userJson(m: Member): Obj {
        val out = m.profile.toMutableMap()
        val held = memberHorses(m)
        out["id"] = m.id.toString()
        out["credit"] = round2(m.credit)
        out["loggedIn"] = true
        out["numberOfHorses"] = held.size
        out["percentage"] = round2(held.sumOf { memberPercent(m.id, it.int("id")) })
        return out
    }

    /** A purchase; a group purchase's payment in cents, as the app reads it. */
    fun purchaseJson(p: Purchase, m: Member): Obj = mutableMapOf("id" to p.id, "date" to p.date,
        "payment_amount" to (if (p.groupId != null) round2(p.amount * 100) else p.amount), "percent" to p.percent, "shares" to p.shares,
        "horse" to horse(p.horseId)?.let { horseJson(it, m) }, "horseGroup" to group(p.groupId)?.let { groupJson(it, m) })

    /** A past race as the Race model. */
    fun raceJson(r: Obj): Obj {
        val out = r.public()
        out["horse"] = horse(r.int("horseId"))?.let { horseJson(it, null, false) }
        return out
    }

    companion object {
        private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

        /** Reads the seed file; dates are given in days from now ("_days") and made absolute here. */
        fun load(file: File): Store {
            val type = object : TypeToken<MutableMap<String, Any?>>() {}.type
            val seed: Obj = gson.fromJson(file.readText(), type)
            fun list(key: String): List<Obj> = (seed[key] as? List<*>)?.map {
                @Suppress("UNCHECKED_CAST") (it as Obj)
            } ?: emptyList()

            val s = Store()
            for (o in list("members")) {
                val cards = (o["cards"] as? List<*>)?.map {
                    @Suppress("UNCHECKED_CAST") val c = it as Obj
                    Card(c.str("id")!!, c.str("brand")!!, c.str("last4")!!, c.int("expMonth")!!, c.int("expYear")!!,
                        c["isDefault"] == true, c.str("firstName"), c.str("lastName"))
                }?.toMutableList() ?: ArrayList()
                val devices = (o["devices"] as? List<*>)?.map {
                    @Suppress("UNCHECKED_CAST") val d = it as Obj
                    Device(d.int("deviceId")!!, d.str("token")!!, "android")
                }?.toMutableList() ?: ArrayList()
                val profile = (o["profile"] as Obj).toMutableMap()
                val m = Member(o.int("id")!!, o.str("password")!!, profile, o.num("credit"), cards, devices,
                    (o["lat"] as? Number)?.toDouble(), (o["lng"] as? Number)?.toDouble())
                s.members.add(m)
                for (t in (o["tokens"] as? List<*>) ?: emptyList<Any>()) {
                    @Suppress("UNCHECKED_CAST") val tk = t as Obj
                    s.tokens[tk.str("token")!!] = Token(m.id, Instant.now().plusSeconds((tk.num("days") * 86400).toLong()))
                }
                for (p in (o["purchases"] as? List<*>) ?: emptyList<Any>()) {
                    @Suppress("UNCHECKED_CAST") val pp = p as Obj
                    s.purchases.add(Purchase(s.newId(), m.id, pp.int("horseId"), pp.int("groupId"), pp.num("percent"),
                        pp.int("shares") ?: 0, pp.num("amount"), isoDays(pp.num("_days"))))
                }
            }
            s.horses.addAll(list("horses"))
            s.groups.addAll(list("groups"))
            // A horse's "_days_<field>": <days from now> becomes "<field>": <that date>.
            for (h in s.horses + s.groups) h.keys.filter { it.startsWith("_days_") }.forEach { k ->
                h[k.removePrefix("_days_")] = LocalDate.now().plusDays(h.num(k).toLong()).toString()
            }
            for (r in list("races")) {
                r["date"] = isoDays(r.num("_days"))
                s.races.add(r)
            }
            for (e in list("events")) {
                e["startDate"] = isoDays(e.num("_days"))
                s.events.add(e)
            }
            for (p in list("posts")) {
                p["date"] = isoDays(-p.num("_hoursAgo") / 24)
                p["createdDate"] = p["date"]
                p["modifiedDate"] = p["date"]
                s.posts.add(p)
            }
            val twitterDate = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC)
            for (t in list("tweets")) {
                t["created_at"] = twitterDate.format(Instant.now().minusSeconds((t.num("_hoursAgo") * 3600).toLong()))
                s.tweets.add(t)
            }
            for (i in list("invoices")) {
                i["created_date"] = isoDays(i.num("_days"))
                i["modified_date"] = i["created_date"]
                // The statement is of the quarter before the invoice's date
                val d = LocalDate.now().plusDays(i.num("_days").toLong()).minusMonths(3)
                i["year"] = d.year
                i["quarter"] = ((d.monthValue - 1) / 3 + 1).toString()
                s.invoices.add(i)
            }
            for (c in list("closeouts")) {
                c["created_at"] = isoDays(c.num("_days"))
                if (c["_paidDays"] != null) c["payout_date"] = isoDays(c.num("_paidDays"))
                s.closeouts.add(c)
            }
            return s
        }
    }
}
