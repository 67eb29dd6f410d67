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
    val results = PostType.entries.map { type ->
        async {
            // A failing type contributes an empty list, so the merged page may silently lack that
            // type.
            runCatching { ApiClient.fetchPostsForType(type, group, limit, offset) }
        }
    }.awaitAll()
    // One failed tab should not make the entire feed unavailable, but when every type fails
    // (an outage or a cancellation) the first error is thrown.
    if (results.none { it.isSuccess }) results.first().getOrThrow()
    val pages = results.map { it.getOrDefault(emptyList()) }
    // More pages exist if any type filled its limit; e.g. limit 20 and one type returning 20 keeps
    // paging.
    return ApiClient.FeedPage(
        posts = pages.flatten().sortedByDescending { ApiClient.parseTimestamp(it.timestamp) },
        hasMore = pages.any { it.size >= limit }
    )
}
