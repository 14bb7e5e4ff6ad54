package wv.wasabistables.com.wasabistables

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.StubServer
import java.io.File
import java.net.URI
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User

/**
 * The stub server in-process, on one port per test sandbox, which the setting
 * "wvstables.api.url" points the app at.
 */
object TestServer {
    private var server: StubServer? = null
    private var port = 0

    /** Starts the server afresh on the seed data and returns its state. */
    fun restart(): Store {
        server?.stop()
        // Answers that the previous test's requests received late land now, before this test sets its state up
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        val store = Store.load(File("stubs/server/seed.json"))
        val started = StubServer(store)
        val url = started.start(port)
        port = URI(url).port
        System.setProperty("wvstables.api.url", url)
        server = started
        return store
    }
}

/** Runs the main looper until [condition] holds, or fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Signs the member of [token] in the way the app does after a sign-in: their token and user saved. */
fun signIn(store: Store, token: String) {
    val member = store.member(store.tokens[token]!!.memberId)!!
    saveUserToken(token)
    saveUser(Gson().run { fromJson(toJson(store.userJson(member)), User::class.java) })
}

/** The text that the TextView [id] of this screen shows. */
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Types [text] into the EditText [id] of this screen. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
