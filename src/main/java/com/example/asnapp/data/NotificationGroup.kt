/*
 * Gathers a notification's service requests and collaborations under one group name, reading each
 * key in camelCase or PascalCase form.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

// ── Group block ────────────────────────────────────────────────────────────
data class NotificationGroup(
    val groupName:        String?,
    val matchCount:       Int?,
    val serviceRequests:  List<NotificationRequest>,
    val collaborations:   List<NotificationCollab>,
) {
    /**
     * Counts only the items that were parsed, so it can differ from matchCount as read from the
     * JSON.
     */
    val total get() = serviceRequests.size + collaborations.size

    companion object {
        /**
         * Array entries that are not objects are skipped, and an absent array yields an empty list
         * rather than null.
         */
        fun from(o: JsonObject) = NotificationGroup(
            groupName       = o.str("groupName",        "GroupName"),
            matchCount      = o.intVal("matchCount",    "MatchCount"),
            serviceRequests = o.arr("serviceRequests",  "ServiceRequests")
                ?.mapNotNull { if (it.isJsonObject) NotificationRequest.from(it.asJsonObject) else null }
                ?: emptyList(),
            collaborations  = o.arr("collaborations",   "Collaborations")
                ?.mapNotNull { if (it.isJsonObject) NotificationCollab.from(it.asJsonObject) else null }
                ?: emptyList(),
        )
    }
}
