/*
 * Keeps per-item liked flags in a private preferences file, keyed by "like." plus the item id.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Tracks, on this device, which items the current user has liked.
 */
object LikeTracker {
    private lateinit var prefs: SharedPreferences

    /**
     * Only the first call takes effect, and it uses the application context.
     */
    fun init(context: Context) {
        if (!::prefs.isInitialized) {
            prefs = context.applicationContext.getSharedPreferences("asn_likes", Context.MODE_PRIVATE)
        }
    }

    /**
     * Reports false before init has run.
     */
    fun isLiked(id: String): Boolean = ::prefs.isInitialized && prefs.getBoolean("like.$id", false)

    /**
     * Flips the stored flag and returns its new state. init must have been called first.
     */
    fun toggle(id: String): Boolean {
        val liked = !isLiked(id)
        prefs.edit().putBoolean("like.$id", liked).apply()
        return liked
    }
}
