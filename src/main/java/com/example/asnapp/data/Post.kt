/*
 * Turns loosely shaped JSON objects from the server into one flat Post model. from reads each
 * field through JsonObject helpers that are given several alternative key spellings, so
 * differently named payloads map onto the same properties. list applies from to every object
 * element of an array. withType then fills in a type when the payload carried none.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

// ── Post — normalized model ──────────────────────────────────────────────────

data class Post(
    val id              : String,
    val type            : String,
    val title           : String? = null,
    val description     : String? = null,
    val creatorName     : String? = null,
    val creatorId       : String? = null,
    val group           : String? = null,
    val timestamp       : String? = null,
    val location        : String? = null,
    val eventDate       : String? = null,
    val latitude        : Double? = null,
    val longitude       : Double? = null,
    val likes           : Int? = null,
    val skills          : List<String>? = null,   // from HelpfulSkills
    val resources       : List<String>? = null,   // from HelpfulResources
    val knowledge       : List<String>? = null,   // from HelpfulKnowledge
    val interests       : List<String>? = null    // from HelpfulInterests
) {
    /** A missing like count reads as zero. */
    val likeCount: Int get() = likes ?: 0

    companion object {
        /**
         * The id tries the string keys first, then the same keys as an integer turned into text,
         * and last a random UUID. A post with no id therefore gets a different id each time it is
         * parsed. A missing type becomes the empty string, which withType treats as unset. The
         * four Helpful lists become null when empty, so callers see null both when the key is
         * absent and when it holds no strings.
         */
        fun from(o: JsonObject) = Post(
            id          = o.str("ID","id","RequestID","CollabID","EventID","GiveawayID","BoardID","ThreadID")
                            ?: o.intVal("ID","id","RequestID","CollabID","EventID","GiveawayID","BoardID","ThreadID")?.toString()
                            ?: UUID.randomUUID().toString(),
            type        = o.str("type") ?: "",
            title       = o.str("Title","title","RequestTitle","CollabTitle"),
            description = o.str("Description","description","RequestDescription","CollabDescription"),
            creatorName = o.str("CreatorName","creatorName","creator"),
            creatorId   = o.str("CreatorID","creatorID","creatorId"),
            group       = o.str("Group","SelectedGroup"),
            timestamp   = o.str("Timestamp","CreatedAt","createdAt"),
            location    = o.str("Location"),
            eventDate   = o.str("Date"),
            latitude    = o.doubleVal("Latitude"),
            longitude   = o.doubleVal("Longitude"),
            likes       = o.intVal("Likes"),
            skills      = o.stringList("HelpfulSkills").takeIf { it.isNotEmpty() },
            resources   = o.stringList("HelpfulResources").takeIf { it.isNotEmpty() },
            knowledge   = o.stringList("HelpfulKnowledge").takeIf { it.isNotEmpty() },
            interests   = o.stringList("HelpfulInterests").takeIf { it.isNotEmpty() }
        )

        /**
         * A null array gives an empty list, and elements that are not JSON objects are skipped
         * rather than failing.
         */
        fun list(a: JsonArray?): List<Post> =
            a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null } ?: emptyList()
    }

    /**
     * Only an empty type is filled: a post of type "event" passed withType("request") keeps
     * "event", while one parsed with type "" becomes "request".
     */
    fun withType(t: String) = if (type.isNotEmpty()) this else copy(type = t)
}
