/*
 * Reads a like-toggle response, leaving each field null when the object is null or lacks its keys.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class LikeToggleResult(val likes: Int?, val likedByUser: Boolean?) {
    companion object {
        fun from(o: JsonObject?): LikeToggleResult = LikeToggleResult(
            o?.intVal("likes", "Likes"),
            o?.boolVal("likedByUser", "LikedByUser", "isLiked", "IsLiked"),
        )
    }
}
