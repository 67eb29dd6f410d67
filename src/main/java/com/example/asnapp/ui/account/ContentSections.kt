/*
 * Lists the member's own posts, comments and groups, each section keeping its list, a loading flag
 * and the item being edited or deleted in remembered state. The loaders from AccountLoads fill the
 * lists, and the edit and delete dialogs launch helpers that get those same states. For private
 * groups it can manage, GroupMembers fetches the member list and refetches it by bumping a version
 * counter after each member action.
 */
package com.example.asnapp.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ManagedGroupDetail
import com.example.asnapp.data.ManagedUserComment
import com.example.asnapp.data.MobileGroupAction
import com.example.asnapp.data.Post
import com.example.asnapp.data.PostType
import com.example.asnapp.data.UserGroupEntry
import kotlinx.coroutines.launch

// The member's own posts, comments and groups.

// Says "Loading…" while a list loads, or emptyText once it came back empty.
@Composable
private fun LoadNote(loading: Boolean, empty: Boolean, emptyText: String) {
    // Loading wins over empty; a loaded non-empty list shows no note.
    if (loading) Muted("Loading…") else if (empty) Muted(emptyText)
}

/** The member's posts in the selected group: edit title and description, or delete. */
@Composable
internal fun MyPostsSection(auth: AuthViewModel) {
    val scope = rememberCoroutineScope()
    // Collected as state, so a change of selected group recomposes and restarts the load below.
    val groupName by auth.selectedGroup.collectAsState()
    val posts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<Post?>(null) }
    val deleting = remember { mutableStateOf<Post?>(null) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // Keyed on the group, so switching groups reloads; an empty group name loads nothing.
    LaunchedEffect(groupName) { if (groupName.isNotEmpty()) loadPosts(groupName, loading, posts) }

    if (groupName.isEmpty()) {
        Muted("Select a group to see your posts in it.")
        return
    }
    Muted("Your posts in $groupName")
    LoadNote(loading.value, posts.value.isEmpty(), "No posts yet.")
    posts.value.forEach { post ->
        ItemRow(post.title ?: "Untitled", PostType.label(post.type)) {
            SmallAction("Edit") {
                // The fields are filled from the post before opening, so the dialog shows current
                // values.
                title.value = post.title.orEmpty()
                description.value = post.description.orEmpty()
                editing.value = post
            }
            SmallAction("Delete", danger = true) { deleting.value = post }
        }
    }
    // The trailing lambda is onConfirm; the dialog stays open until editing is cleared.
    editing.value?.let { post ->
        FieldsDialog(
            title = "Edit post",
            fields = listOf("Title" to title, "Description" to description),
            confirmText = "Save",
            onDismiss = { editing.value = null },
        ) { scope.launch { updatePostAndReload(post, title.value, description.value, editing, groupName, loading, posts) } }
    }
    deleting.value?.let { post ->
        ConfirmDialog("Delete \"${post.title ?: "Untitled"}\"?", confirmText = "Delete post", onDismiss = { deleting.value = null }) {
            scope.launch { deletePostAndReload(post, deleting, groupName, loading, posts) }
        }
    }
}

/**
 * The member's comments, each editable in a single-field dialog.
 */
@Composable
internal fun MyCommentsSection() {
    val scope = rememberCoroutineScope()
    val comments = remember { mutableStateOf<List<ManagedUserComment>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<ManagedUserComment?>(null) }
    val text = remember { mutableStateOf("") }
    // Loads once each time the section opens, since a closed card drops this content.
    LaunchedEffect(Unit) { loadComments(loading, comments) }

    LoadNote(loading.value, comments.value.isEmpty(), "No comments yet.")
    comments.value.forEach { comment ->
        ItemRow(comment.text.orEmpty(), listOfNotNull(comment.displayKind, comment.contextLabel).joinToString(" · ")) {
            SmallAction("Edit") {
                text.value = comment.text.orEmpty()
                editing.value = comment
            }
        }
    }
    editing.value?.let { comment ->
        FieldsDialog(
            title = "Edit comment",
            fields = listOf("Comment" to text),
            confirmText = "Save",
            onDismiss = { editing.value = null },
        ) { scope.launch { editCommentAndReload(comment, text.value, editing, loading, comments) } }
    }
}

/** Groups the member created or manages: edit, delete, and the members of a private one. */
@Composable
internal fun MyGroupsSection(groupActions: List<MobileGroupAction>) {
    val scope = rememberCoroutineScope()
    val groups = remember { mutableStateOf<List<UserGroupEntry>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<UserGroupEntry?>(null) }
    val deleting = remember { mutableStateOf<UserGroupEntry?>(null) }
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // Holds the id of one group whose members are shown; tapping Members again closes it.
    var managing by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { loadGroups(loading, groups) }

    LoadNote(loading.value, groups.value.isEmpty(), "You manage no groups.")
    groups.value.forEach { group ->
        ItemRow(group.groupName, listOfNotNull(group.groupType, group.description).joinToString(" · ")) {
            // canManage is nullable, so null counts as not manageable.
            if (group.isPrivate && group.canManage == true) {
                SmallAction("Members") { managing = if (managing == group.id) null else group.id }
            }
            SmallAction("Edit") {
                name.value = group.groupName
                description.value = group.description.orEmpty()
                editing.value = group
            }
            SmallAction("Delete", danger = true) { deleting.value = group }
        }
        // The member list is composed right under its group's row.
        if (managing == group.id) GroupMembers(group, groupActions)
    }
    editing.value?.let { group ->
        FieldsDialog(
            title = "Edit group",
            fields = listOf("Name" to name, "Description" to description),
            confirmText = "Save",
            onDismiss = { editing.value = null },
        ) { scope.launch { updateGroupAndReload(group, name.value.trim(), description.value.trim(), editing, loading, groups) } }
    }
    deleting.value?.let { group ->
        ConfirmDialog("Delete the group \"${group.groupName}\"?", confirmText = "Delete group", onDismiss = { deleting.value = null }) {
            scope.launch { DeleteGroupTask(group, deleting, loading, groups).run() }
        }
    }
}

/** A private group's members, each with the actions the config offers. */
@Composable
private fun GroupMembers(group: UserGroupEntry, actions: List<MobileGroupAction>) {
    val scope = rememberCoroutineScope()
    // A group with no type is fetched and updated as "private".
    val type = group.groupType ?: "private"
    val detail = remember { mutableStateOf<ManagedGroupDetail?>(null) }
    // Incrementing version reruns the LaunchedEffect and so refetches the members.
    var version by remember { mutableStateOf(0) }
    LaunchedEffect(version) {
        // A failed fetch keeps the previous detail; while it is null no members show.
        runCatching { ApiClient.fetchManagedGroup(group.groupName, type) }.onSuccess { detail.value = it }
    }
    Column(modifier = Modifier.padding(start = 16.dp)) {
        detail.value?.members?.forEach { member ->
            ItemRow(member.username ?: member.userId, listOfNotNull(member.role, member.status).joinToString(" · ")) {
                actions.forEach { action ->
                    SmallAction(action.label, danger = action.destructive) {
                        scope.launch {
                            // A failed update is ignored, and version is bumped either way so the
                            // list refetches.
                            runCatching { ApiClient.updateGroupMember(group.groupName, type, member.userId, action.id) }
                            version++
                        }
                    }
                }
            }
        }
    }
}
