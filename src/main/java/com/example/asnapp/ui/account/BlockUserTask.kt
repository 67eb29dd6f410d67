/*
 * Blocks one user on the server and then reloads the blocked-user list into the shared Compose
 * state, from a coroutine.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupMemberSummary

internal class BlockUserTask(
    private val id: String,
    private val blockedState: MutableState<List<GroupMemberSummary>>
) {
    suspend fun run() {
        // A failed block call is ignored, so the list still refreshes.
        runCatching { ApiClient.setUserBlocked(id, true) }
        val result = runCatching { ApiClient.fetchBlockedUsers() }
        // Keep the current list when the refresh fails
        val fallback = blockedState.value
        blockedState.value = result.getOrElse { fallback }
    }
}
