package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ManagedUserComment
import com.example.asnapp.data.Post
import com.example.asnapp.data.UserGroupEntry
import com.example.asnapp.ui.post.backendType

// Loaders of the account tab's lists: a failed load keeps the list as it was.

/** The type name /deletepost and /updatepost take. */
internal fun backendPostType(type: String): String = backendType(type)

/** Loads the member's own posts in groupName. */
suspend fun loadPosts(groupName: String, postsLoading: MutableState<Boolean>, postsState: MutableState<List<Post>>) {
    // The flag is cleared whether the call succeeded or failed; a failure leaves postsState
    // unchanged and is not reported.
    postsLoading.value = true
    runCatching { ApiClient.fetchUserPosts(groupName) }.onSuccess { postsState.value = it }
    postsLoading.value = false
}

/** Loads the groups the member created or manages. */
suspend fun loadGroups(groupsLoading: MutableState<Boolean>, managedGroupsState: MutableState<List<UserGroupEntry>>) {
    // Same pattern: a failed fetch keeps the groups shown before.
    groupsLoading.value = true
    runCatching { ApiClient.fetchUserGroups() }.onSuccess { managedGroupsState.value = it }
    groupsLoading.value = false
}

/** Loads the member's own comments. */
suspend fun loadComments(commentsLoading: MutableState<Boolean>, commentsState: MutableState<List<ManagedUserComment>>) {
    // Same pattern: a failed fetch keeps the comments shown before.
    commentsLoading.value = true
    runCatching { ApiClient.fetchUserComments() }.onSuccess { commentsState.value = it }
    commentsLoading.value = false
}
