/*
 * Builds a collab record from a JSON object whose fields may appear under different casings or
 * alternate names, passing several candidate keys to each extraction helper.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

/** Collab details parsed from a JSON object. */
data class CollabDetail(
    val id: String?,
    val title: String?,
    val creator: String?,
    val description: String?,
    val benefitWho: String?,
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>
) {
    companion object {
        fun from(o: JsonObject): CollabDetail {
            // A text id is tried first; if that yields null, a numeric id under the same keys is
            // converted to a string, so id is null only when neither lookup finds a value.
            val id = o.str("collabId", "CollabID") ?: o.intVal("collabId", "CollabID")?.toString()
            return CollabDetail(
                id = id,
                title = o.str("title", "Title", "collabTitle", "CollabTitle"),
                creator = o.str("creator", "Creator", "creatorName", "CreatorName"),
                description = o.str("description", "Description", "collabDescription", "CollabDescription"),
                benefitWho = o.str("benefitWho", "BenefitWho"),
                skills = o.stringList("skills", "Skills", "HelpfulSkills"),
                resources = o.stringList("resources", "Resources", "HelpfulResources"),
                knowledge = o.stringList("knowledge", "Knowledge", "HelpfulKnowledge"),
                interests = o.stringList("interests", "Interests", "HelpfulInterests")
            )
        }
    }
}
