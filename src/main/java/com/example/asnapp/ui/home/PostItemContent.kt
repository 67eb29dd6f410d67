/*
 * Renders one feed entry as a PostCard. It reads the entry's liked flag from the shared like map
 * and builds like and open handlers that receive the same state counter.
 */
package com.example.asnapp.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.asnapp.data.Post
import com.example.asnapp.ui.components.PostCard

import kotlinx.coroutines.CoroutineScope

class PostItemContent(
    private val items: List<Any?>,
    private val likeState: SnapshotStateMap<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val stateVersion: MutableIntState,
    private val openPost: MutableState<Post?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Casts without checking, so each index passed must point at a Post; any other item throws
        // a ClassCastException.
        val post = items[index] as Post
        // Posts with no entry in the map show as not liked.
        val liked = likeState[post.id] ?: false
        // Remembered per post and scope, so recomposition reuses the same handler instead of
        // creating a new one.
        val onLike = remember(post, coroutineScope) {
            LikeToggleAction(likeState, post, coroutineScope, stateVersion)
        }
        val onOpen = remember(post) {
            OpenPostAction(post, stateVersion, openPost)
        }
        PostCard(
            post,
            liked,
            onLike,
            onOpen,
        )
    }
}
