/*
 * Builds a vote record from a Gson JsonObject, looking up each field under several alternative key
 * spellings. Nested options and comments go through VotingOption.list and PostComment.list, and a
 * null hasVoted lookup defaults to false.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class VoteDetail(
    val id: Int?, val title: String?, val creator: String?, val description: String?,
    val options: List<VotingOption>,
    val hasVoted: Boolean, val selectedOption: String?, val deadline: String?, val createdAt: String?,
    val skills: List<String>, val resources: List<String>, val knowledge: List<String>, val interests: List<String>,
    val comments: List<PostComment>,
) {
    companion object {
        /**
         * Arguments are positional, so their order must match the constructor; swapping adjacent
         * String lookups such as title and creator would still compile but put values in the wrong
         * fields.
         */
        fun from(o: JsonObject) = VoteDetail(
            o.intVal("boardId", "BoardID", "id", "ID"),
            o.str("title", "Title", "voteTitle", "VoteTitle"),
            o.str("creator", "Creator", "creatorName", "CreatorName"),
            o.str("description", "Description", "voteDescription", "VoteDescription"),
            VotingOption.list(o.arr("options", "Options")),
            o.boolVal("hasVoted", "HasVoted") ?: false,
            o.str("selectedOption", "SelectedOption"),
            o.str("deadline", "Deadline"),
            o.str("createdAt", "CreatedAt"),
            o.stringList("skills", "Skills", "HelpfulSkills"),
            o.stringList("resources", "Resources", "HelpfulResources"),
            o.stringList("knowledge", "Knowledge", "HelpfulKnowledge"),
            o.stringList("interests", "Interests", "HelpfulInterests"),
            PostComment.list(o.arr("comments", "Comments")),
        )
    }
}
