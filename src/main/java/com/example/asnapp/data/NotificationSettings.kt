package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-event notification toggles and match category filters, persisted
 * locally on this device.
 *
 * Keys are scoped to the configured username (`ASN.notif.<username>.<key>`).
 */
object NotificationSettings {

    private const val PREFS_NAME = "asn_notif_settings"
    private var prefs: SharedPreferences? = null

    /**
     * Only the first call opens the preferences, and later calls keep that instance. Until then
     * get returns the default.
     */
    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * This is empty until configure is called. Reads then use the key "ASN.notif..<key>", while
     * set is skipped entirely.
     */
    private var username: String = ""

    /** Scopes settings to the signed-in user. */
    fun configure(username: String) { this.username = username }

    /**
     * For example, user "ann" and key "events" give "ASN.notif.ann.events", so each user's toggles
     * are kept separate.
     */
    private fun key(toggleKey: String): String = "ASN.notif.$username.$toggleKey"

    /** Whether notifications for [toggleKey] are enabled (defaults to enabled). */
    fun get(toggleKey: String, defaultValue: Boolean = true): Boolean =
        prefs?.getBoolean(key(toggleKey), defaultValue) ?: defaultValue

    /**
     * Writes are dropped silently when init has not run or no user is configured, so a toggle made
     * too early does not persist.
     */
    fun set(toggleKey: String, value: Boolean) {
        val p = prefs ?: return
        if (username.isNotEmpty()) p.edit().putBoolean(key(toggleKey), value).apply()
    }

    /**
     * Whether a request should appear given which match categories it
     * matched. Only matches in the user's *enabled* categories count —
     * a match in a disabled category is ignored.
     */
    fun allowsMatch(
        skills: List<String>?,
        resources: List<String>?,
        knowledge: List<String>?,
        interests: List<String>?,
    ): Boolean {
        // A category counts only when its toggle is on and it has at least one term. A null or
        // empty list never qualifies, and with every toggle off this returns false.
        if (get("skillMatches") && !skills.isNullOrEmpty()) return true
        if (get("resourceMatches") && !resources.isNullOrEmpty()) return true
        if (get("knowledgeMatches") && !knowledge.isNullOrEmpty()) return true
        if (get("interestMatches") && !interests.isNullOrEmpty()) return true
        return false
    }

    /**
     * The matched terms to display, limited to the user's *enabled*
     * categories.
     */
    fun enabledMatches(
        skills: List<String>?,
        resources: List<String>?,
        knowledge: List<String>?,
        interests: List<String>?,
    ): List<String> {
        // Terms keep category order: skills, resources, knowledge, then interests. Duplicates are
        // not removed, so a term matched in two categories appears twice.
        val out = mutableListOf<String>()
        if (get("skillMatches")) out += (skills ?: emptyList())
        if (get("resourceMatches")) out += (resources ?: emptyList())
        if (get("knowledgeMatches")) out += (knowledge ?: emptyList())
        if (get("interestMatches")) out += (interests ?: emptyList())
        return out
    }

    /** Flat list of every toggle's (key, label) pair. */
    val toggles: List<Pair<String, String>> = listOf(
        "newPosts" to "New posts in my groups",
        "requestPosts" to "Service request alerts",
        "collaborationPosts" to "Collaboration alerts",
        "comments" to "Comments on my posts",
        "commentsOnLikedPosts" to "Comments on posts I liked",
        "replies" to "Replies to my posts",
        "skillMatches" to "Skill matches",
        "resourceMatches" to "Resource matches",
        "knowledgeMatches" to "Knowledge matches",
        "interestMatches" to "Interest matches",
        "events" to "Event alerts",
        "giveaways" to "Giveaway alerts",
        "voting" to "Voting board updates",
        "threads" to "Message thread activity",
    )
}
