/*
 * Turns admin notification JSON into records, with empty strings for missing text fields and null
 * for optional ones.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

data class AdminNotificationItem(
    val id: String, val type: String, val title: String, val body: String,
    val actorName: String?, val target: String?, val reportId: String?,
    val details: String?, val ipAddress: String?, val timestamp: String?,
) {
    companion object {
        /**
         * The id is tried as a string, then as an integer turned to text, then a random UUID, so
         * every item has an id that may differ between parses.
         */
        fun from(o: JsonObject) = AdminNotificationItem(
            id = o.str("id") ?: o.intVal("id")?.toString() ?: UUID.randomUUID().toString(),
            type = o.str("type") ?: "",
            title = o.str("title") ?: "",
            body = o.str("body") ?: "",
            actorName = o.str("actorName"),
            target = o.str("target"),
            reportId = o.str("reportId"),
            details = o.str("details"),
            ipAddress = o.str("ipAddress"),
            timestamp = o.str("timestamp"),
        )
        /**
         * Non-object elements are skipped, and a null array gives an empty list.
         */
        fun list(a: JsonArray?): List<AdminNotificationItem> =
            a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null } ?: emptyList()
    }
}
