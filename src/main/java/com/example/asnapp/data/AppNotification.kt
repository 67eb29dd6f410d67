/*
 * Holds one notification record and derives from its fields whether it is an admin report or
 * alert, a display label for its type, and a Post.
 */
package com.example.asnapp.data

data class AppNotification(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val timestamp: Long,
    val postId: String?,
    val postType: String?,
    val groupName: String? = null,
    val isRead: Boolean = false,
    val creatorId: String? = null,
    val matched: List<String> = emptyList(),
    val actionUrl: String? = null
) {
    val isAdmin: Boolean get() = type == NotificationStore.TYPE_ADMIN_REPORT || type == NotificationStore.TYPE_ADMIN_ALERT

    val displayName: String get() = NotificationStore.typeDisplayName(type)

    /**
     * Falls back to the notification's own id when postId is null, and passes the raw postType
     * through NotificationStore.normalizedPostType.
     */
    fun asPost(): Post = Post(
        id = postId ?: id,
        type = NotificationStore.normalizedPostType(postType),
        title = title,
        description = body,
        creatorId = creatorId,
        group = groupName
    )
}
