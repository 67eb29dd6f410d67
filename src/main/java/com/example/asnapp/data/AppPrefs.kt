package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences
import com.example.asnapp.ui.theme.DisplayTextSize
import com.example.asnapp.ui.theme.DisplayTheme

/** Per-user app preferences: display theme, text size and feed filter.
 *  Keys are scoped by username. Call [init] before use. */
object AppPrefs {
    private lateinit var prefs: SharedPreferences
    /**
     * Until configure runs, the scoped keys end with no user suffix, so every unconfigured session
     * reads and writes the same entries.
     */
    private var username: String = ""

    fun init(context: Context) {
        // Repeat calls are ignored, so the first context wins. The application context is used so
        // no activity is held.
        if (::prefs.isInitialized) return
        prefs = context.applicationContext.getSharedPreferences("asn_prefs", Context.MODE_PRIVATE)
    }

    /** Set the active username. */
    fun configure(username: String) { this.username = username }

    /** Clear the active username. */
    fun reset() { username = "" }

    private fun themeKey(): String = "ASN.displayTheme.$username"
    private fun textSizeKey(): String = "ASN.textSize.$username"
    private fun feedFilterKey(): String = "ASN.feedFilter.$username"
    /**
     * The user key is lowercased, so differently cased names share one prompt flag, unlike the
     * username-scoped keys above.
     */
    private fun firstGroupPromptKey(userKey: String): String =
        "asn.firstGroupPromptShown.${userKey.lowercase()}"

    /**
     * An unset key passes null to from, which picks the fallback.
     */
    var displayTheme: DisplayTheme
        get() = DisplayTheme.from(prefs.getString(themeKey(), null))
        set(value) { prefs.edit().putString(themeKey(), value.key).apply() }

    var textSize: DisplayTextSize
        get() = DisplayTextSize.from(prefs.getString(textSizeKey(), null))
        set(value) { prefs.edit().putString(textSizeKey(), value.key).apply() }

    /** Last feed tab selection, scoped per user. */
    var feedFilter: String
        get() = prefs.getString(feedFilterKey(), "unread") ?: "unread"
        set(value) { prefs.edit().putString(feedFilterKey(), value).apply() }

    /** True if the first-group prompt has already been shown to this user. */
    fun hasShownFirstGroupPrompt(userKey: String): Boolean =
        prefs.getBoolean(firstGroupPromptKey(userKey), false)

    /** Mark the first-group prompt as shown for this user. */
    fun markFirstGroupPromptShown(userKey: String) {
        // apply writes asynchronously; an immediate read still sees the new value in memory.
        prefs.edit().putBoolean(firstGroupPromptKey(userKey), true).apply()
    }
}
