// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// TwitterCore, its session manager and the API clients registered with it. No one signs in to
// Twitter here, so there is never an active session and the callers use the guest client.
package com.twitter.sdk.android.core

/** A signed-in Twitter user's session. */
class TwitterSession

/** Holds the signed-in session; none is ever signed in with this stand-in. */
class SessionManager {
    val activeSession: TwitterSession? = null
}

/** The entry point: the session manager and the API clients in use. */
class TwitterCore private constructor() {

    val sessionManager = SessionManager()

    private val apiClients = HashMap<TwitterSession, TwitterApiClient>()
    private var guestApiClient: TwitterApiClient? = null

    /** Registers the client to use for [session]. */
    fun addApiClient(session: TwitterSession, client: TwitterApiClient) {
        apiClients[session] = client
    }

    /** Registers the client to use when no one is signed in. */
    fun addGuestApiClient(client: TwitterApiClient) {
        guestApiClient = client
    }

    companion object {
        private val core by lazy { TwitterCore() }

        @JvmStatic
        fun getInstance(): TwitterCore = core
    }
}
