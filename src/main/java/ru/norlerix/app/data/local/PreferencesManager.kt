/*
 * Keeps the session token, the selected child and the chosen voice in SharedPreferences; each
 * property reads the store on every get and writes on every set.
 */
package ru.norlerix.app.data.local

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreferencesManager @Inject constructor(
    private val prefs: SharedPreferences,
) {
    companion object {
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_SELECTED_CHILD = "selected_child_id"
        private const val KEY_VOICE_ID = "umka_voice_id"
        private const val KEY_VOICE_NAME = "umka_voice_name"
    }

    /**
     * Setting null removes the key, because putString with null acts as remove; apply writes to
     * disk in the background, but later gets see the new value at once.
     */
    var authToken: String?
        get() = prefs.getString(KEY_AUTH_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_AUTH_TOKEN, value).apply()

    /**
     * -1 stands for no selected child, since getInt returns it when the key is absent.
     */
    var selectedChildId: Int
        get() = prefs.getInt(KEY_SELECTED_CHILD, -1)
        set(value) = prefs.edit().putInt(KEY_SELECTED_CHILD, value).apply()

    var voiceId: String?
        get() = prefs.getString(KEY_VOICE_ID, null)
        set(value) = prefs.edit().putString(KEY_VOICE_ID, value).apply()

    var voiceName: String?
        get() = prefs.getString(KEY_VOICE_NAME, null)
        set(value) = prefs.edit().putString(KEY_VOICE_NAME, value).apply()

    /**
     * The voice settings survive this call; only the token and the selected child are removed, in
     * one apply, so afterwards selectedChildId reads back as -1.
     */
    fun clearAuth() {
        prefs.edit().remove(KEY_AUTH_TOKEN).remove(KEY_SELECTED_CHILD).apply()
    }
}
