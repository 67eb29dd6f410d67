/*
 * A click handler that marks a post as read, bumps the shared state version, then stores the post
 * as the one to open.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.asnapp.data.Post
import com.example.asnapp.data.ReadTracker

internal class OpenPostAction(private val post: Post, private val stateVersion: MutableIntState, private val openPost: MutableState<Post?>) : () -> Unit {
    override fun invoke() {
        ReadTracker.markRead(post.id)
        writeStateVersion(stateVersion, readStateVersion(stateVersion) + 1)
        setOpenPost(openPost, post)
    }
}
