package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

/**
 * Deletes a post, then closes the confirmation and reloads the group's post
 * list whether or not the deletion succeeded.
 */
suspend fun deletePostAndReload(
    post: Post,
    deletingPost: MutableState<Post?>,
    groupName: String,
    postsLoading: MutableState<Boolean>,
    postsState: MutableState<List<Post>>,
) {
    runCatching {
        ApiClient.deletePost(postId = post.id, postType = backendPostType(post.type))
    }
    // Runs even when deletion failed, so the confirmation always closes and the list shows the
    // real server state.
    deletingPost.value = null
    loadPosts(groupName, postsLoading, postsState)
}
