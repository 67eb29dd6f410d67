/*
 * Runs the first load of the home feed by handing the error, selected group, posts, loading flag,
 * like map and next offset state unchanged to loadHomePosts.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.asnapp.data.Post

internal suspend fun initialPostsLoad(error: MutableState<String?>, selectedGroup: State<String?>, posts: MutableState<List<Post>>, loading: MutableState<Boolean>, likeState: SnapshotStateMap<String, Boolean>, nextOffset: MutableState<Int?>) {
    loadHomePosts(error, selectedGroup, posts, loading, likeState, nextOffset)
}
