/*
 * Maps one request's JSON object into a detail record, looking up each field under several key
 * spellings (camelCase, PascalCase and Helpful-prefixed list names) through the str, stringList
 * and arr helpers. Comments come from the comments array, parsed by PostComment.list.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

/** Request detail; accepts several key spellings, including the Helpful* list fields and `comments`. */
data class RequestDetail(
    val id: String?, val title: String?, val creator: String?, val description: String?,
    val skills: List<String>, val resources: List<String>, val knowledge: List<String>, val interests: List<String>,
    val notes: String?, val comments: List<PostComment>,
) {
    companion object {
        /**
         * The id is tried as a string first and, failing that, as an integer turned into text, so
         * a numeric RequestID of 42 becomes "42"; with neither present it stays null.
         */
        fun from(o: JsonObject) = RequestDetail(
            id = o.str("requestId", "RequestID") ?: o.intVal("requestId", "RequestID")?.toString(),
            title = o.str("title", "Title", "requestTitle", "RequestTitle"),
            creator = o.str("creator", "Creator", "creatorName", "CreatorName"),
            description = o.str("description", "Description", "requestDescription", "RequestDescription"),
            skills = o.stringList("skills", "Skills", "HelpfulSkills"),
            resources = o.stringList("resources", "Resources", "HelpfulResources"),
            knowledge = o.stringList("knowledge", "Knowledge", "HelpfulKnowledge"),
            interests = o.stringList("interests", "Interests", "HelpfulInterests"),
            notes = o.str("additionalNotes", "notes", "AdditionalNotes", "Notes"),
            comments = PostComment.list(o.arr("comments", "Comments")),
        )
    }
}
