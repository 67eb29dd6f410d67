/*
 * Turns one JSON object describing a giveaway into an immutable GiveawayDetail value, using the
 * same shape as EventDetail but with createdAt in place of an event date. Title is looked up under
 * giveawayItem spellings as well as title ones. Scalars stay nullable, lists are non-null, and the
 * comments array is passed to PostComment.list.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

/**
 * Snapshot of a giveaway, parsed from a JSON object.
 */
data class GiveawayDetail(
    val id: Int?,
    val title: String?,            // giveawayItem
    val creator: String?,
    val description: String?,
    val location: String?,
    val createdAt: String?,
    val latitude: Double?,
    val longitude: Double?,
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>,
    val comments: List<PostComment>
) {
    /**
     * The factory sits in the companion, so callers write GiveawayDetail.from(json) without an
     * instance.
     */
    companion object {
        /**
         * createdAt is the only field given just two spellings and no giveaway-prefixed variant,
         * while the skill, resource, knowledge and interest lists also name Helpful-prefixed keys,
         * exactly as in EventDetail.
         */
        fun from(o: JsonObject): GiveawayDetail = GiveawayDetail(
            id = o.intVal("giveawayId", "GiveawayID", "id", "ID"),
            title = o.str("title", "Title", "giveawayItem", "GiveawayItem"),
            creator = o.str("creator", "Creator", "creatorName", "CreatorName"),
            description = o.str("description", "Description", "giveawayDescription", "GiveawayDescription"),
            location = o.str("location", "Location", "giveawayLocation", "GiveawayLocation"),
            createdAt = o.str("createdAt", "CreatedAt"),
            latitude = o.doubleVal("latitude", "lat", "giveawayLatitude", "Latitude", "GiveawayLatitude"),
            longitude = o.doubleVal("longitude", "lng", "giveawayLongitude", "Longitude", "GiveawayLongitude"),
            skills = o.stringList("skills", "Skills", "HelpfulSkills"),
            resources = o.stringList("resources", "Resources", "HelpfulResources"),
            knowledge = o.stringList("knowledge", "Knowledge", "HelpfulKnowledge"),
            interests = o.stringList("interests", "Interests", "HelpfulInterests"),
            comments = PostComment.list(o.arr("comments", "Comments"))
        )
    }
}
