package com.example.asnapp.ui.home

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.MyGroup
import com.example.asnapp.data.Post
import com.example.asnapp.data.PostType
import com.example.asnapp.data.ReadTracker
import com.example.asnapp.ui.components.ReportContentTarget
import com.example.asnapp.ui.groups.GroupInfoPresentation

/** The feed filter (AppPrefs.feedFilter): "unread", "all", or one post type's key. */
internal fun filterFeed(posts: List<Post>, filter: String): List<Post> = when (filter) {
    "all" -> posts
    "unread" -> posts.filter { !ReadTracker.isRead(it.id) }
    else -> posts.filter { it.type == filter }
}

/** The types a post can be created in: those the config's postTypes enables, all without a list. */
internal fun creatableTypes(config: MobileAppConfig?): List<PostType> {
    val configured = config?.postTypes.orEmpty()
    // With no config, or an empty postTypes, every type is offered. Once the list has entries, a
    // type missing from it is hidden.
    if (configured.isEmpty()) return PostType.entries
    // A type is offered only if an entry with its key is also enabled.
    return PostType.entries.filter { type -> configured.any { it.id == type.key && it.enabled } }
}

/** The selected group's info: from the member's own groups, else from the list of public groups. */
internal suspend fun loadGroupInfo(group: String, myGroups: List<MyGroup>): GroupInfoPresentation? {
    // With no group selected there is no lookup and no network call.
    if (group.isEmpty()) return null
    // Names are compared ignoring case, the same way HomeScreen decides isMember.
    myGroups.firstOrNull { it.groupName.equals(group, ignoreCase = true) }?.let {
        return GroupInfoPresentation(
            name = it.groupName, description = it.description, creatorName = it.creatorName,
            memberCount = it.memberCount, members = it.members, groupType = it.groupType
        )
    }
    // A failed fetch and a missing group both give null, which the panel shows as unavailable.
    val found = runCatching { ApiClient.fetchGroups() }.getOrNull()
        ?.firstOrNull { it.name.equals(group, ignoreCase = true) } ?: return null
    // This path always sets groupType to "public".
    return GroupInfoPresentation(
        name = found.name, description = found.description, creatorName = found.creatorName,
        memberCount = found.memberCount, members = found.members, groupType = "public"
    )
}

/** What a report of a feed post names: the post, its author and its group. */
internal fun postReportTarget(post: Post, group: String) = ReportContentTarget(
    contentType = post.type,
    contentId = post.id,
    title = post.title ?: "Untitled",
    context = post.description,
    reportedUserId = post.creatorId,
    reportedUserName = post.creatorName,
    groupName = post.group ?: group
)
