package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The stub server started in-process on a free port: sign-in, the token rules and one purchase. */
class StubServerSmokeTest {
    private lateinit var server: StubServer
    private lateinit var base: String
    private val client = OkHttpClient()

    @Before
    fun start() {
        server = StubServer(Store.load(File("stubs/server/seed.json")))
        base = server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun call(path: String, token: String? = null, vararg parts: Pair<String, String>): JsonObject {
        val request = Request.Builder().url(if (path.startsWith("http")) path else base + path)
        if (token != null) request.header("authtoken", token)
        if (parts.isNotEmpty()) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            parts.forEach { body.addFormDataPart(it.first, it.second) }
            request.post(body.build())
        }
        return client.newCall(request.build()).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    private fun error(o: JsonObject) = o["errors"].asJsonArray[0].asString

    @Test
    fun signInAndTokens() {
        assertEquals("InvalidUserCredentials", error(call("login", null, "email" to "ann@example.com", "password" to "wrong")))
        val login = call("login", null, "email" to "ann@example.com", "password" to "secret123")
        assertEquals("ann@example.com", login["user"].asJsonObject["email"].asString)
        assertTrue(call("user", login["authCode"].asString)["success"].asBoolean)
        assertEquals("BadAuthToken", error(call("user", "no-such-token")))
        assertEquals("ExpiredAuthToken", error(call("user", "token-ann-expired")))
    }

    @Test
    fun purchaseLowersAvailablePercent() {
        val before = call("horses/1", "token-ann")["horse"].asJsonObject
        // Ann holds 2% of horse 1: (1099 - 99) x 1% + the $25 donation, no admin fee again
        val bought = call("horses/purchase", "token-ann", "horseId" to "1", "percent" to "1.0", "cardId" to "card_1",
            "includeDonation" to "true", "totalAmount" to "1025.0", "isFirstHorse" to "0")
        assertTrue(bought.toString(), bought["success"].asBoolean)
        val after = call("horses/1", "token-ann")["horse"].asJsonObject
        assertEquals(before["available_percent"].asDouble - 1, after["available_percent"].asDouble, 0.001)
        assertEquals(3.0, after["memberPercentage"].asDouble, 0.001)
        assertEquals("TotalOwnershipCantBeGreaterThan5Percent", error(call("horses/purchase", "token-ann",
            "horseId" to "1", "percent" to "2.5", "cardId" to "card_1", "totalAmount" to "2500.0")))
        // Retrofit encodes the "|" of the statuses filter
        val url = HttpUrl.parse(base + "horses")!!.newBuilder().addQueryParameter("statuses", "1|8|11|13").build()
        val statuses = call(url.toString())["horses"].asJsonArray.map { it.asJsonObject["available"].asInt }.toSet()
        assertEquals(setOf(1, 8, 11, 13), statuses)
    }
}
