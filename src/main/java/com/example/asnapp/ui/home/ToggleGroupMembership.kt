/*
 * Joins or leaves a group through the API while the updating flag is raised and the old error is
 * cleared. On success the returned group list replaces the user's groups; on failure its message,
 * or a join or leave default, is stored.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

internal suspend fun toggleGroupMembership(isUpdating: MutableState<Boolean>, groupInfoError: MutableState<String?>, targetGroup: String, save: Boolean, auth: AuthViewModel, selectedGroup: State<String?>) {
    setUpdatingGroupMembership(isUpdating, true)
    setGroupInfoError(groupInfoError, null)
    runCatching {
        ApiClient.toggleMyGroup(targetGroup, save)
    }.onSuccess { updatedGroups ->
        auth.replaceMyGroups(updatedGroups)
        // Leaving the selected group (names compared case-insensitively) moves the selection to
        // the first other group, or clears it when none is left.
        if (!save && readSelectedGroup(selectedGroup).equals(targetGroup, ignoreCase = true)) {
            val fallbackGroup = updatedGroups.firstOrNull { !it.groupName.equals(targetGroup, ignoreCase = true) }
            if (fallbackGroup != null) {
                auth.selectGroup(fallbackGroup)
            } else {
                auth.clearSelectedGroup()
            }
        }
    }.onFailure { error ->
        setGroupInfoError(
            groupInfoError,
            error.message ?: if (save) "Could not join this group." else "Could not leave this group."
        )
    }
    // Reached after either outcome, because runCatching keeps errors from escaping.
    setUpdatingGroupMembership(isUpdating, false)
}
