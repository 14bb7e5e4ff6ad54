package wv.wasabistables.com.wasabistables.buy

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.jaredrummler.materialspinner.MaterialSpinner
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.view.BuyHorseActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyHorseTest {
    private lateinit var store: Store

    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    private fun signIn(email: String) {
        val m = store.memberByEmail(email)!!
        saveUserToken(store.issueToken(m))
        saveUser(Gson().fromJson(Gson().toJson(store.userJson(m)), User::class.java))
    }

    /** The horse profile of [id], loaded; its purchase button tapped. */
    private fun tapPurchaseOnProfile(id: Int): HorseProfileActivity {
        val profile = Robolectric.buildActivity(HorseProfileActivity::class.java,
            Intent().putExtra("horse", Horse(id = id))).setup().get()
        val button = profile.findViewById<View>(R.id.purchaseHorse)
        waitUntil { button.hasOnClickListeners() && profile.findViewById<View>(R.id.purchaseContainerHorse).visibility == View.VISIBLE }
        button.performClick()
        return profile
    }

    /** The buy screen as the profile starts it, with the member's data and cards loaded. */
    private fun openBuy(id: Int): BuyHorseActivity {
        val intent = shadowOf(tapPurchaseOnProfile(id)).nextStartedActivity
        assertEquals(BuyHorseActivity::class.java.name, intent.component?.className)
        val buy = Robolectric.buildActivity(BuyHorseActivity::class.java, intent).setup().get()
        waitUntil { buy.text(R.id.totalPriceValueTextViewBuyHorse).isNotEmpty() }
        return buy
    }

    private fun BuyHorseActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun BuyHorseActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Terms and agreement on, then Purchase; waits out the presenter's delay and the answer. */
    private fun BuyHorseActivity.agreeAndPurchase() {
        tap(R.id.termsSwitchBuyHorse)
        tap(R.id.agreementSwitchBuyHorse)
        assertEquals(true, findViewById<Button>(R.id.purchaseButtonBuyHorse).isEnabled)
        tap(R.id.purchaseButtonBuyHorse)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    }

    @Test
    fun buyHorseShare() {
        signIn("bob@example.com")
        val buy = openBuy(1)
        waitUntil { buy.findViewById<View>(R.id.cardsSpinnerBuyHorse).isEnabled }
        assertEquals("0.5%", buy.text(R.id.percentValueTextViewBuyHorse))
        assertEquals("$624.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.agreeAndPurchase()
        waitUntil { buy.findViewById<View>(R.id.purchaseSuccessfulViewBuyHorse).visibility == View.VISIBLE }
        assertEquals(0.5, store.memberPercent(2, 1), 0.0)
        assertEquals(624.0, store.purchases.last().amount, 0.0)
    }
}
