/*
 * Reads admin notification toggles from an optional JSON object.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class AdminNotificationSettings(
    val newUsers: Boolean, val contactSubmissions: Boolean,
    val profanity: Boolean, val spam: Boolean, val reports: Boolean,
) {
    companion object {
        /**
         * Each toggle is true when the object is null or boolVal yields null for its key, so
         * absent settings read as enabled.
         */
        fun from(o: JsonObject?) = AdminNotificationSettings(
            newUsers = o?.boolVal("newUsers") ?: true,
            contactSubmissions = o?.boolVal("contactSubmissions") ?: true,
            profanity = o?.boolVal("profanity") ?: true,
            spam = o?.boolVal("spam") ?: true,
            reports = o?.boolVal("reports") ?: true,
        )
    }
}
