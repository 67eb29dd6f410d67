package com.example.asnapp.data

/** The six post types the app renders, with the endpoint path segment each uses. */
enum class PostType(val key: String, val label: String, val pluralPath: String) {
    /**
     * key is the post type's key and pluralPath the endpoint segment; label(key) matches on key,
     * so the two must not be swapped.
     */
    REQUEST("request", "Request", "requests"),
    COLLABORATION("collaborations", "Collaboration", "collaborations"),
    EVENT("event", "Event", "events"),
    GIVEAWAY("giveaway", "Giveaway", "giveaways"),
    VOTING("voting", "Voting Board", "votingboards"),
    THREAD("thread", "Message Thread", "messagethreads");

    companion object {
        /** The types the home feed merges: every type. */
        val dashboardTypes: List<PostType> = entries.toList()

        /** Human label for a type key; unknown keys get their first character upper-cased, e.g. "draft" → "Draft". */
        fun label(key: String): String = entries.firstOrNull { it.key == key }?.label
            ?: key.replaceFirstChar { it.uppercase() }
    }
}
