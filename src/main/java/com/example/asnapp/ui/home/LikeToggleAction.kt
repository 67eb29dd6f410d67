/*
 * A click handler that flips a post's like status in the local map, bumps the shared state
 * version, then sends the like in the background.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.Post
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LikeToggleAction(private val likeState: SnapshotStateMap<String, Boolean>, private val post: Post, private val scope: CoroutineScope, private val stateVersion: MutableIntState) : () -> Unit {
    override fun invoke() {
        likeState[post.id] = LikeTracker.toggle(post.id)
        writeStateVersion(stateVersion, readStateVersion(stateVersion) + 1)
        // The request is launched after the local change, so the new like status shows before the
        // network answers.
        scope.launch { likePost(post) }
    }
}
