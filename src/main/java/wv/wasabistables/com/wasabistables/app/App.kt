package wv.wasabistables.com.wasabistables.app

import android.app.Application
import android.content.Context
import wv.wasabistables.com.wasabistables.api.ErrorHandler

/**
 * The application: keeps the application context for the code that has no other, and fills the
 * server error texts that [ErrorHandler] hands out.
 */
class App : Application() {

    companion object {
        /**
         * The application context, set in [onCreate].
         */
        @get:JvmName("getAppContext")
        lateinit var context: Context

        /**
         * The application context, set in [onCreate].
         */
        @JvmStatic
        fun getContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        ErrorHandler.initErrorMap(this)
    }
}
