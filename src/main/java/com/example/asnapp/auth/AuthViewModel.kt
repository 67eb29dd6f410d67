/*
 * Keeps the signed-in session, the user's groups, the selected group and the display preferences
 * as state flows that the UI observes. On creation it verifies a stored session if one exists.
 * Both checkSession and login end in hydrate, which sets up per-user local stores from the
 * profile, restores theme and text size, loads groups and picks the first one when none is
 * selected. Group choices go to ApiClient as well as to the flow, while theme and text size go to
 * AppPrefs. logout clears the server session, the local stores and the user, group and display
 * flows.
 */
package com.example.asnapp.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.MyGroup
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.UserProfile
import com.example.asnapp.ui.theme.DisplayTextSize
import com.example.asnapp.ui.theme.DisplayTheme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the signed-in session + UI preferences so the whole app can react to
 * "who is logged in" / "what theme is selected" / "which group is active".
 */
class AuthViewModel : ViewModel() {

    // --- Auth ---------------------------------------------------------------
    private val _isChecking = MutableStateFlow(true)
    private val _isLoggedIn = MutableStateFlow(false)
    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    private val _myGroups = MutableStateFlow<List<MyGroup>>(emptyList())
    /**
     * An empty string means no group is selected; hydrate and clearSelectedGroup both rely on
     * this.
     */
    private val _selectedGroup = MutableStateFlow("")

    private val _theme = MutableStateFlow(DisplayTheme.OCEAN_BLUE)
    private val _textSize = MutableStateFlow(DisplayTextSize.STANDARD)
    /**
     * Null means no error to show, and login clears it before each attempt.
     */
    private val _loginError = MutableStateFlow<String?>(null)

    val isChecking = _isChecking.asStateFlow()
    val isLoggedIn = _isLoggedIn.asStateFlow()
    val currentUser = _currentUser.asStateFlow()
    val myGroups = _myGroups.asStateFlow()
    val selectedGroup = _selectedGroup.asStateFlow()
    val theme = _theme.asStateFlow()
    val textSize = _textSize.asStateFlow()
    val loginError = _loginError.asStateFlow()

    init {
        // If there's a stored session, verify it on startup.
        if (ApiClient.hasStoredSession()) {
            checkSession()
        } else {
            _isChecking.value = false
        }
    }

    fun checkSession() {
        _isChecking.value = true
        viewModelScope.launch {
            // Any exception during the check counts as an invalid session, so the user ends up
            // logged out instead of the coroutine failing.
            val valid = runCatching { ApiClient.checkSession() }.getOrElse { false }
            if (valid) {
                _isLoggedIn.value = true
                // isLoggedIn turns true before hydrate finishes, so observers can briefly see a
                // logged-in state with a null currentUser while isChecking is still true.
                hydrate()
            } else {
                _isLoggedIn.value = false
            }
            _isChecking.value = false
        }
    }

    fun login(username: String, password: String) {
        _loginError.value = null
        _isChecking.value = true
        viewModelScope.launch {
            try {
                ApiClient.login(username, password)
                _isLoggedIn.value = true
                hydrate()
            } catch (error: Exception) {
                // Falls back to a fixed message when the exception carries none.
                _loginError.value = error.message ?: "Sign in failed."
                _isLoggedIn.value = false
            } finally {
                // Runs on both success and failure, so the checking flag never stays stuck at
                // true.
                _isChecking.value = false
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // A failed signout is ignored so that local state is still reset.
            runCatching { ApiClient.signout() }
            AppPrefs.reset()
            _isLoggedIn.value = false
            _currentUser.value = null
            _myGroups.value = emptyList()
            _selectedGroup.value = ""
            _theme.value = DisplayTheme.OCEAN_BLUE
            _textSize.value = DisplayTextSize.STANDARD
            NotificationStore.reset()
        }
    }

    private suspend fun hydrate() {
        val profile = runCatching { ApiClient.fetchProfile() }.getOrNull()
        // Configure user-scoped local stores (notifications, prefs) and restore
        // theme/text size.
        val handle = profile?.username ?: profile?.name ?: "guest"
        AppPrefs.configure(handle)
        NotificationSettings.configure(handle)
        NotificationStore.configure(
            handle,
            profile?.id,
            listOf(profile?.username, profile?.name, profile?.email),
        )
        // These reads come after AppPrefs.configure, so they return the values stored for this
        // handle.
        _theme.value = AppPrefs.displayTheme
        _textSize.value = AppPrefs.textSize

        // A failed fetch gives an empty list instead of an error.
        val groups = runCatching { ApiClient.fetchMyGroups() }.getOrElse { emptyList() }
        _myGroups.value = groups
        // The profile is published after the groups, so the tabs never see a member without groups
        // that are still loading (and ask them to join one).
        _currentUser.value = profile
        // Keeps a selection that already exists, for example after a session recheck; otherwise
        // the first group becomes selected.
        if (_selectedGroup.value.isEmpty()) {
            groups.firstOrNull()?.let { selectGroup(it) }
        }
    }

    fun refreshProfile() {
        viewModelScope.launch {
            val profile = runCatching { ApiClient.fetchProfile() }.getOrNull()
            if (profile != null) _currentUser.value = profile
        }
    }

    fun refreshMyGroups() {
        viewModelScope.launch {
            // On failure the previous list is kept.
            _myGroups.value = runCatching { ApiClient.fetchMyGroups() }.getOrElse { _myGroups.value }
        }
    }

    fun replaceMyGroups(groups: List<MyGroup>) {
        _myGroups.value = groups
    }

    fun selectGroup(group: MyGroup) {
        // Tell the API client which group is selected, as private or public.
        if (group.isPrivate) {
            ApiClient.setPrivateGroupSelection(group.groupName)
        } else {
            ApiClient.setPublicGroupSelection(group.groupName)
        }
        _selectedGroup.value = group.groupName
        // The touch call runs in the background after the local state has been updated.
        viewModelScope.launch { ApiClient.touchMyGroup(group.groupName) }
    }

    fun selectGroupByName(name: String) {
        val match = myGroups.value.firstOrNull { it.groupName == name }
        if (match != null) {
            selectGroup(match)
        } else {
            // Not among the user's groups: select it as a public group.
            ApiClient.setPublicGroupSelection(name)
            // Unlike selectGroup, this path makes no touch call.
            _selectedGroup.value = name
        }
    }

    fun clearSelectedGroup() {
        ApiClient.clearGroupSelection()
        _selectedGroup.value = ""
    }

    fun setTheme(theme: DisplayTheme) {
        _theme.value = theme
        // Saved so that hydrate restores it at the next sign-in under the same handle.
        AppPrefs.displayTheme = theme
    }

    fun setTextSize(size: DisplayTextSize) {
        _textSize.value = size
        AppPrefs.textSize = size
    }
}
