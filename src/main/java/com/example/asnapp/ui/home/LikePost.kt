/*
 * Sends a like for a post to the API and ignores any failure.
 */
package com.example.asnapp.ui.home

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

internal suspend fun likePost(post: Post) {
    runCatching { ApiClient.addLike(post.id, post.type) }
}
