package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.Post
import kotlin.coroutines.cancellation.CancellationException

/** Posts asked for per type on one page of the merged feed, and the per-type offset step. */
internal const val HOME_PAGE_SIZE = 20

/**
 * Loads a page of the selected group's feed into posts (the first page, or with append the page at
 * nextOffset after the loaded ones) and seeds likeState from LikeTracker. nextOffset becomes the
 * next page's per-type offset while the page says hasMore, else null. Without a selected group the
 * feed is empty.
 */
internal suspend fun loadHomePosts(
    error: MutableState<String?>,
    selectedGroup: State<String?>,
    posts: MutableState<List<Post>>,
    loading: MutableState<Boolean>,
    likeState: SnapshotStateMap<String, Boolean>,
    nextOffset: MutableState<Int?>,
    append: Boolean = false
) {
    val group = readSelectedGroup(selectedGroup)
    // An append with no next page returns without touching any state.
    val offset = if (append) nextOffset.value ?: return else 0
    // Cleared before the group check, so an empty selection also drops an old error.
    error.value = null
    if (group.isEmpty()) {
        posts.value = emptyList()
        nextOffset.value = null
        return
    }
    // Set only after the empty-group path, so that path never shows the spinner.
    loading.value = true
    // ApiClient's page fails as a whole when a type fails, so a failed load says so.
    runCatching { ApiClient.fetchAllPostsPage(group, HOME_PAGE_SIZE, offset) }
        .onSuccess { page ->
            page.posts.forEach { likeState[it.id] = LikeTracker.isLiked(it.id) }
            // A post shifted across pages by a new one would repeat; the list keys must be unique.
            posts.value = if (append) (posts.value + page.posts).distinctBy { it.type to it.id } else page.posts
            // With offset 20 and hasMore set, the next page asks from 40.
            nextOffset.value = if (page.hasMore) offset + HOME_PAGE_SIZE else null
            // The store only primes on a group's first batch and notifies for others' later posts.
            NotificationStore.ingestFeedPosts(page.posts, group)
        }
        .onFailure {
            // A load cancelled by a group switch is no failure.
            if (it is CancellationException) throw it
            // The message comes from the exception, or this fallback if it has none.
            error.value = it.message ?: "Could not load posts."
        }
    loading.value = false
}
