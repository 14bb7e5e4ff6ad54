package wv.wasabistables.com.wasabistables.flow.auth.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isFirstLaunch
import wv.wasabistables.com.wasabistables.common.extensions.setFirstLaunch
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.forgotpassword.ForgotPasswordFragment
import wv.wasabistables.com.wasabistables.flow.auth.interfaces.LoginListener
import wv.wasabistables.com.wasabistables.flow.auth.signin.view.SignInFragment
import wv.wasabistables.com.wasabistables.flow.auth.signup.view.SignUpFragment
import wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader.WebViewLoader
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity

class LoginActivity : BaseActivity(), ToolbarChangeListener, LoginListener {

    private var mModeTheme: Int? = 0

    /**
     * Added on top with a back stack entry, so back removes it and uncovers the previous fragment.
     */
    override fun loadWebViewLoader(url: String) {
        supportFragmentManager
                .beginTransaction()
                .add(
                        R.id.main_container,
                        WebViewLoader.newInstance(url),
                        WebViewLoader.TAG)
                .addToBackStack(WebViewLoader.TAG)
                .commit()
    }

    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, color))
    }

    override fun loadSignInFragment(mode: Int) {
        if (mModeTheme != null) {
            val fragment = SignInFragment.newInstance(mode)
            fragment?.let {
                supportFragmentManager
                        .beginTransaction()
                        .replace(
                                R.id.main_container,
                                fragment,
                                SignInFragment.TAG
                        )
                        .commit()
            }
        }
    }

    override fun loadSignUpFragment(addToBackStack: Boolean, showSkip: Boolean, rcCode: String?) {
        // Without a back stack entry, the sign-up fragment stays as the container's base, and back
        // leaves the activity.
        if (addToBackStack) {
            supportFragmentManager
                    .beginTransaction()
                    .add(
                            R.id.main_container,
                            SignUpFragment.newInstance(showSkip, rcCode),
                            SignUpFragment.TAG
                    )
                    .addToBackStack(SignUpFragment.TAG)
                    .commit()
        } else {
            supportFragmentManager
                    .beginTransaction()
                    .add(
                            R.id.main_container,
                            SignUpFragment.newInstance(showSkip, rcCode),
                            SignUpFragment.TAG
                    )
                    .commit()
        }
    }

    override fun loadForgotPasswordFragment() {
        supportFragmentManager
                .beginTransaction()
                .add(
                        R.id.main_container,
                        ForgotPasswordFragment.newInstance(),
                        ForgotPasswordFragment.TAG)
                .addToBackStack(ForgotPasswordFragment.TAG)
                .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        setContentView(R.layout.activity_login)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Defaults to LIGHT_THEME when the "mode" extra is absent. It is null only when there is no intent.
        mModeTheme = intent?.getIntExtra("mode", Constants.LIGHT_THEME)

        // The key's presence alone picks launchMode. A null or unrecognised value then matches
        // neither branch, and no fragment is loaded.
        if (intent?.extras?.containsKey("loginMode") == true) {
            val mode = intent?.extras?.getString("loginMode")
            val rc = intent?.extras?.getString(Constants.RC)
            launchMode(mode, rc)
        } else {
            launch()
        }
    }

    /**
     * Arranque del activity cuando fue lanzado mediante un intent en modo
     * "sigin" o "signup"
     */
    private fun launchMode(mode: String?, rcCode: String?) {
        // Clearing the flag here means a later normal launch without a token goes straight to
        // MainActivity instead of sign-in.
        setFirstLaunch(false)
        when (mode) {
            "mode_sign_in" -> {
                setupToolbar()
                loadSignInFragment(Constants.LIGHT_THEME)
                setupBackStackListener()
            }
            "mode_sign_up" -> {
                setupToolbar()
                loadSignUpFragment(false, false, rcCode)
                setupBackStackListener()
            }
        }
    }

    /**
     * Arranque normal del activity
     */
    private fun launch() {
        val token = getUserToken()

        // Si hay una sesion activa, va directamente al menu principal
        if (!token.isNullOrEmpty()) {
            startMainActivity()
            // Finishing keeps back from MainActivity from returning to this screen.
            finish()
        } else {
            if(mModeTheme == null){
                mModeTheme = Constants.LIGHT_THEME
            }
            // De lo contrario carga el fragment
            setupToolbar()
            // This overwrites both the intent value and the default above: DARK_THEME on first
            // launch, LIGHT_THEME afterwards.
            mModeTheme = if(isFirstLaunch()) {
                Constants.DARK_THEME
            }else{
                Constants.LIGHT_THEME
            }
            // Only a first launch shows sign-in. Any later launch without a token still opens
            // MainActivity.
            if (isFirstLaunch()) {
                if(mModeTheme != null) {
                    loadSignInFragment(mModeTheme!!)
                }
            }else {
                startMainActivity()
                finish()
            }
            setupBackStackListener()
        }
    }

    /**
     * Abre ventana MainActivity
     */
    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Must follow startActivity directly to apply to that transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * Pone un listener que llama a onResume del fragment visible cuando cambia la pila de fragments
     */
    private fun setupBackStackListener() {
        // Fragments stacked with add() stay resumed underneath and get no lifecycle call when
        // uncovered. This re-runs onResume on whichever one is now on top.
        supportFragmentManager.addOnBackStackChangedListener {
            val currentVisibleFragment = supportFragmentManager.findFragmentById(R.id.main_container)
            currentVisibleFragment?.onResume()
        }
    }

    /**
     * Arma el toolbar, para poder usarlo desde el activity
     */
    private fun setupToolbar() {
        val toolbarT = findViewById<Toolbar>(R.id.toolbar)!!
        toolbarT.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        setSupportActionBar(toolbarT)
        // Non-null because setSupportActionBar was just called with a toolbar.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Implementacion de interfaz [ToolbarChangeListener]
     * Cambia el titulo del toolbar
     */
    override fun onTitleChanged(title: String) {
        findViewById<Toolbar>(R.id.toolbar)?.title = title
    }

    /**
     * Implementacion de interfaz [ToolbarChangeListener]
     * Cambia estado de boton de toolbar
     */
    override fun setBackButtonEnabled(state: Boolean) {
        if (state)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        else
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Implementacion de interfaz [ToolbarChangeListener]
     * Indica si el fragment visible tiene el tag [tag]
     */
    override fun isLastOnBackStack(tag: String?): Boolean {
        val currentVisibleFragment = supportFragmentManager.findFragmentById(R.id.main_container)
        // When the container is empty, this returns true only for a null tag.
        return currentVisibleFragment?.tag == tag
    }

    /**
     * Implementacion de interfaz [ToolbarChangeListener]
     * Cambia subtitulo del toolbar si su tag coincide con [tag]
     */
    override fun changeSubtitle(subTitle: String?, tag: String?) {
        // The subtitle changes only for the fragment currently on top, so hidden fragments cannot
        // overwrite it.
        if (supportActionBar != null && isLastOnBackStack(tag)) {
            supportActionBar!!.subtitle = subTitle
        }
    }

    override fun changeTitleColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(color)
    }

    override fun hideActionBar(hide: Boolean) {
        if(hide){
            supportActionBar?.hide()
        }else{
            supportActionBar?.show()
        }
    }

    /**
     * Comportamiento en back pressed si se esta en un backstack de fragments
     * se va hacia atras en la pila de fragments
     */
    override fun onBackPressed() {
        if (fragmentManager.backStackEntryCount > 0 ) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
