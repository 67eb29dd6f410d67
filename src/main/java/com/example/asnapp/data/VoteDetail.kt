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
         * Each field accepts several key spellings, camelCase and PascalCase, plus alternate
         * names; the helpers are given keys in priority order. Ids, title and dates stay null when
         * no key matches, while lists fall back to their list helpers.
         */
        fun from(o: JsonObject) = VoteDetail(
            intVal(o, "boardId", "BoardID", "id", "ID"),
            str(o, "title", "Title", "voteTitle", "VoteTitle"),
            str(o, "creator", "Creator", "creatorName", "CreatorName"),
            str(o, "description", "Description", "voteDescription", "VoteDescription"),
            VotingOption.list(arr(o, "options", "Options")),
            boolVal(o, "hasVoted", "HasVoted") ?: false,
            str(o, "selectedOption", "SelectedOption"),
            str(o, "deadline", "Deadline"),
            str(o, "createdAt", "CreatedAt"),
            stringList(o, "skills", "Skills", "HelpfulSkills"),
            stringList(o, "resources", "Resources", "HelpfulResources"),
            stringList(o, "knowledge", "Knowledge", "HelpfulKnowledge"),
            stringList(o, "interests", "Interests", "HelpfulInterests"),
            PostComment.list(arr(o, "comments", "Comments")),
        )
    }
}
