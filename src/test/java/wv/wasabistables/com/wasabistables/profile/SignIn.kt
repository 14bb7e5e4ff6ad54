package wv.wasabistables.com.wasabistables.profile

import com.google.gson.Gson
import stubserver.Store
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User

/** Signs the member of [token] in the way the app does after a sign-in: their token and user saved. */
fun signIn(store: Store, token: String) {
    val member = store.member(store.tokens[token]!!.memberId)!!
    saveUserToken(token)
    saveUser(Gson().run { fromJson(toJson(store.userJson(member)), User::class.java) })
}
