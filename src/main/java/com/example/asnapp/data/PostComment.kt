/*
 * Builds a tree of comments from JSON, where each comment can carry nested replies parsed by the
 * same code. Comments lacking an integer id are dropped.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class PostComment(
    val id             : Int,
    val author         : String?,
    val authorId       : String?,
    val text           : String?,
    val timestamp      : String?,
    val likes          : Int?,
    val likedByUser    : Boolean?,
    val replies        : List<PostComment>
) {
    companion object {
        fun from(o: JsonObject): PostComment? {
            // Without an integer id under any of the listed keys this returns null, which list
            // then filters out.
            val id = o.intVal("commentId","CommentID","id","ID") ?: return null
            return PostComment(
                id          = id,
                author      = o.str("author","Author","creator","Creator","username","Username","name","Name"),
                authorId    = o.str("authorId","AuthorID","creatorId","CreatorID","userId","UserID")
                                ?: o.intVal("authorId","AuthorID","creatorId","CreatorID","userId","UserID")?.toString(),
                text        = o.str("text","Text","content","Content","comment","Comment"),
                timestamp   = o.str("timestamp","Timestamp","createdAt","CreatedAt"),
                likes       = o.intVal("likes","Likes"),
                likedByUser = o.boolVal("likedByUser","LikedByUser","isLiked","IsLiked"),
                replies     = list(o.arr("replies","Replies"))
            )
        }
        /**
         * from calls this for replies and this calls from again, so parsing recurses to any depth.
         * A null replies array gives an empty list, and non-object entries are ignored at every
         * level.
         */
        fun list(a: JsonArray?): List<PostComment> =
            a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null } ?: emptyList()
    }
}
