/*
 * Joins the currently selected group, then refreshes the user's group list.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.State
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

internal suspend fun joinSelectedGroup(auth: AuthViewModel, selectedGroup: State<String?>) {
    // A failed join is swallowed, so the refresh below still runs.
    runCatching { ApiClient.toggleMyGroup(readSelectedGroup(selectedGroup), true) }
    auth.refreshMyGroups()
}
