/*
 * Stores whether the user is signed in as one boolean under key "login" in the private "matchtv"
 * preferences file.
 */
package android.matchclub.ru.matchtv.preferences

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/** The user's sign-in state, kept in SharedPreferences. */
@Singleton
class PreferenceHelper @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("matchtv", Context.MODE_PRIVATE)

    /**
     * Reads false until first set. apply writes to disk in the background, but a read right after
     * it already sees the new value.
     */
    var isLogin: Boolean
        get() = preferences.getBoolean(LOGIN, false)
        set(value) = preferences.edit().putBoolean(LOGIN, value).apply()

    private companion object {
        const val LOGIN = "login"
    }
}
