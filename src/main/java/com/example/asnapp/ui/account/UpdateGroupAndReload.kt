/*
 * Sends one group edit, identified by the group's old name, and refreshes local state only after
 * that call returns without throwing.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.UserGroupEntry

/**
 * Persists an edited group name/description and, on success, closes the
 * editor and reloads the managed-groups list.
 */
suspend fun updateGroupAndReload(
    managedGroup: UserGroupEntry,
    newName: String,
    newDescription: String,
    editingGroup: MutableState<UserGroupEntry?>,
    groupsLoading: MutableState<Boolean>,
    managedGroupsState: MutableState<List<UserGroupEntry>>,
) {
    runCatching {
        // originalName locates the existing group, so a rename still finds it; a null groupType is
        // sent as "public".
        ApiClient.updateGroup(
            originalName = managedGroup.groupName,
            name = newName,
            description = newDescription,
            groupType = managedGroup.groupType ?: "public",
        )
    }.onSuccess {
        // Clearing editingGroup closes the editor before the list reload starts.
        editingGroup.value = null
        loadGroups(groupsLoading, managedGroupsState)
    }
}
