/*
 * Holds one collaboration match inside a notification, built from a Gson object that uses
 * PascalCase keys only, with four separate lists of matched items.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class NotificationCollab(
    val collabId:           String?,
    val creatorId:          String?,
    val collabTitle:        String?,
    val collabDescription:  String?,
    val matchedSkills:      List<String>,
    val matchedResources:   List<String>,
    val matchedKnowledge:   List<String>,
    val matchedInterests:   List<String>,
) {
    /**
     * Concatenates the lists in a fixed order (skills, resources, knowledge, interests) and keeps
     * any duplicates that appear across lists.
     */
    val matchedAll get(): List<String> =
        matchedSkills + matchedResources + matchedKnowledge + matchedInterests

    companion object {
        /**
         * When str yields null for an ID, the intVal result is converted to text, so a CollabID of
         * 42 becomes "42".
         */
        fun from(o: JsonObject) = NotificationCollab(
            collabId          = o.str("CollabID") ?: o.intVal("CollabID")?.toString(),
            creatorId         = o.str("CreatorID") ?: o.intVal("CreatorID")?.toString(),
            collabTitle       = o.str("CollabTitle"),
            collabDescription = o.str("CollabDescription"),
            matchedSkills     = o.stringList("MatchedSkills"),
            matchedResources  = o.stringList("MatchedResources"),
            matchedKnowledge  = o.stringList("MatchedKnowledge"),
            matchedInterests  = o.stringList("MatchedInterests"),
        )
    }
}
