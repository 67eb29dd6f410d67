/*
 * Turns one JSON object describing an event into an immutable EventDetail value. Scalar fields
 * stay nullable and list fields are non-null, so callers must handle a missing title or
 * coordinates but can iterate skills or comments directly. Each field is filled by one JsonObject
 * helper call given several spellings of its key, and the comments array is handed to
 * PostComment.list.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

/**
 * Snapshot of an event, parsed from a JSON object.
 */
data class EventDetail(
    val id: Int?,
    val title: String?,
    val creator: String?,
    val description: String?,
    val date: String?,
    val location: String?,
    val latitude: Double?,
    val longitude: Double?,
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>,
    val comments: List<PostComment>
) {
    /**
     * The factory sits in the companion, so callers write EventDetail.from(json) without an
     * instance.
     */
    companion object {
        /**
         * Key lists pair camelCase and PascalCase spellings with event-prefixed variants, such as
         * eventTime for date, and the coordinates also list lat and lng; a new spelling is added
         * by appending it to the matching list.
         */
        fun from(o: JsonObject): EventDetail = EventDetail(
            id = o.intVal("eventId", "EventID", "id", "ID"),
            title = o.str("title", "Title", "eventTitle", "EventTitle"),
            creator = o.str("creator", "Creator", "creatorName", "CreatorName"),
            description = o.str("description", "Description", "eventDescription", "EventDescription"),
            date = o.str("date", "Date", "eventTime", "EventTime"),
            location = o.str("location", "Location", "eventLocation", "EventLocation"),
            latitude = o.doubleVal("latitude", "lat", "eventLatitude", "Latitude", "EventLatitude"),
            longitude = o.doubleVal("longitude", "lng", "eventLongitude", "Longitude", "EventLongitude"),
            skills = o.stringList("skills", "Skills", "HelpfulSkills"),
            resources = o.stringList("resources", "Resources", "HelpfulResources"),
            knowledge = o.stringList("knowledge", "Knowledge", "HelpfulKnowledge"),
            interests = o.stringList("interests", "Interests", "HelpfulInterests"),
            comments = PostComment.list(o.arr("comments", "Comments"))
        )
    }
}
