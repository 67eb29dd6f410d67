/*
 * Sends a post edit in which only the title and description come from the user, while the event
 * date, location and coordinates are resent unchanged from the existing post. UI state changes
 * only when the update call does not throw.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

/**
 * Persists an edited post and, on success, closes the editor and reloads the
 * group's post list.
 */
suspend fun updatePostAndReload(
    post: Post,
    newTitle: String,
    newDescription: String,
    editingPost: MutableState<Post?>,
    groupName: String,
    postsLoading: MutableState<Boolean>,
    postsState: MutableState<List<Post>>,
) {
    // A thrown error is swallowed, so editingPost stays set and the editor keeps the typed text.
    runCatching {
        ApiClient.updatePost(
            postId = post.id,
            postType = backendPostType(post.type),
            title = newTitle,
            description = newDescription,
            eventDate = post.eventDate,
            eventLocation = post.location,
            eventLatitude = post.latitude,
            eventLongitude = post.longitude,
        )
    }.onSuccess {
        editingPost.value = null
        loadPosts(groupName, postsLoading, postsState)
    }
}
