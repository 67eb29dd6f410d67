package com.example.asnapp.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Fetches a single page from every post type in parallel and merges the results, newest first.
 */
internal suspend fun CoroutineScope.fetchAllPostsPage(
    group: String,
    limit: Int,
    offset: Int
): ApiClient.FeedPage {
    // The group cookie is set once before the parallel fetches so every type request shares it.
    ApiClient.setGroupCookie(group)
    val pages = PostType.entries.map { type ->
        async {
            // A failing type contributes an empty list, so the merged page may silently lack that
            // type.
            try {
                ApiClient.fetchPostsForType(type, group, limit, offset)
            } catch (_: Throwable) {
                // One failed tab should not make the entire feed unavailable.
                emptyList()
            }
        }
    }.awaitAll()
    // More pages exist if any type filled its limit; e.g. limit 20 and one type returning 20 keeps
    // paging.
    return ApiClient.FeedPage(
        posts = pages.flatten().sortedByDescending { ApiClient.parseTimestamp(it.timestamp) },
        hasMore = pages.any { it.size >= limit }
    )
}
