/*
 * Deletes the managed group on the server, clears the pending-deletion state and reloads the group
 * list through loadGroups.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.UserGroupEntry

internal class DeleteGroupTask(
    private val managedGroup: UserGroupEntry,
    private val deletingGroup: MutableState<UserGroupEntry?>,
    private val groupsLoading: MutableState<Boolean>,
    private val managedGroupsState: MutableState<List<UserGroupEntry>>
) {
    suspend fun run() {
        // Errors from the delete are dropped, so the state below is still reset.
        runCatching {
            ApiClient.deleteGroup(
                name = managedGroup.groupName,
                groupType = managedGroup.groupType ?: "public"
            )
        }
        deletingGroup.value = null
        loadGroups(groupsLoading, managedGroupsState)
    }
}
