/*
 * Routes app start to either onboarding or login, depending on showOnboarding(), then closes
 * itself.
 */
package wv.wasabistables.com.wasabistables.flow.onboarding

import android.content.Intent
import android.os.Bundle

import tm.charlie.expandabletextview.hideOnboarding
import tm.charlie.expandabletextview.showOnboarding

import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (showOnboarding()) {

            val intent = Intent(this, OnBoardingActivity::class.java)
            startActivity(intent)
            hideOnboarding()
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here; hideOnboarding() runs only on the onboarding path.
        finish()
    }
}
