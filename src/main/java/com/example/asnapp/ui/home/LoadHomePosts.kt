package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.Post
import com.example.asnapp.data.fetchAllPostsPage
import kotlinx.coroutines.coroutineScope

/** Size of one page of the merged feed. */
internal const val HOME_PAGE_SIZE = 20

/**
 * Loads the first page of the selected group's feed into posts and seeds likeState from
 * LikeTracker; without a selected group the feed is empty.
 */
internal suspend fun loadHomePosts(
    error: MutableState<String?>,
    selectedGroup: State<String?>,
    posts: MutableState<List<Post>>,
    loading: MutableState<Boolean>,
    likeState: SnapshotStateMap<String, Boolean>
) {
    val group = readSelectedGroup(selectedGroup)
    error.value = null
    if (group.isEmpty()) {
        posts.value = emptyList()
        return
    }
    loading.value = true
    runCatching { coroutineScope { fetchAllPostsPage(group, HOME_PAGE_SIZE, 0) } }
        .onSuccess { page ->
            page.posts.forEach { likeState[it.id] = LikeTracker.isLiked(it.id) }
            posts.value = page.posts
        }
        .onFailure { error.value = it.message ?: "Could not load posts." }
    loading.value = false
}
