/*
 * Holds one request that matched the user's terms. It is built from a JSON object by reading keys
 * by name, keeps the four match lists separate, and joins them only when matchedAll is read.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

/** A request that matched one or more of the user's service categories/keywords. */
data class NotificationRequest(
    val requestId: String?,
    val creatorId: String?,
    val requestTitle: String?,
    val requestDescription: String?,
    val matchedSkills: List<String>,
    val matchedResources: List<String>,
    val matchedKnowledge: List<String>,
    val matchedInterests: List<String>,
) {
    /** Union of all matched terms. */
    val matchedAll: List<String>
        get() = matchedSkills + matchedResources + matchedKnowledge + matchedInterests

    companion object {
        /**
         * Each ID is taken as a string when str returns one; otherwise the integer from intVal is
         * turned into its decimal text. Either JSON shape therefore gives the same String field,
         * and the ID is null only when both reads return null.
         */
        fun from(o: JsonObject) = NotificationRequest(
            requestId = o.str("RequestID") ?: o.intVal("RequestID")?.toString(),
            creatorId = o.str("CreatorID") ?: o.intVal("CreatorID")?.toString(),
            requestTitle = o.str("RequestTitle"),
            requestDescription = o.str("RequestDescription"),
            matchedSkills = o.stringList("MatchedSkills"),
            matchedResources = o.stringList("MatchedResources"),
            matchedKnowledge = o.stringList("MatchedKnowledge"),
            matchedInterests = o.stringList("MatchedInterests"),
        )
    }
}
