package com.example.asnapp.ui.notifications

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AdminNotificationSettings
import com.example.asnapp.data.ApiClient
import com.example.asnapp.ui.theme.AsnPalette
import kotlinx.coroutines.launch

// Applies the settings locally and, only if the gate is set, saves them through the API.
private fun saveAdminSettings(
    scope: kotlinx.coroutines.CoroutineScope,
    settingsState: androidx.compose.runtime.MutableState<AdminNotificationSettings>,
    adminGate: androidx.compose.runtime.MutableState<Boolean>,
    isAdminState: androidx.compose.runtime.MutableState<Boolean>,
    errorState: androidx.compose.runtime.MutableState<String?>,
    settings: AdminNotificationSettings
) {
    // Local state changes before the gate check, so the toggle moves at once. When the gate is
    // off, the change stays local and nothing is sent.
    setAdminSettings(settingsState, settings)
    if (!readAdminGate(adminGate)) return
    // Each call starts its own request, so quick toggles can overlap, and whichever response
    // arrives last sets the final settings.
    scope.launch {
        runCatching { ApiClient.updateAdminNotificationSettings(settings) }
            .onSuccess {
                // The response can clear admin status, and then the admin section is left out the
                // next time settingsItems builds the list.
                setIsAdmin(isAdminState, it.isAdmin)
                // The server's saved settings replace the local copy. On failure the local value
                // stays and only the error is set.
                setAdminSettings(settingsState, it.settings)
                // A successful save clears any error left by an earlier failed one.
                setAdminError(errorState, null)
            }
            .onFailure { setAdminError(errorState, it.message ?: "Could not save admin settings.") }
    }
}

/**
 * Adds the intro text, the user toggles and, for admins only, the admin toggles with their error
 * line to a lazy list. Every admin toggle saves through saveAdminSettings.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.settingsItems(
    list: List<NotificationToggleItem>,
    palette: AsnPalette,
    selectedIndex: androidx.compose.runtime.MutableIntState,
    isAdminState: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    settingsState: androidx.compose.runtime.MutableState<AdminNotificationSettings>,
    adminGate: androidx.compose.runtime.MutableState<Boolean>,
    errorState: androidx.compose.runtime.MutableState<String?>
) {
    item {
        // Text above the toggle list explains what the settings control.
        Text(
            "Choose which activity sends you a notification and appears in your feed. Changes save automatically.",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = palette.mutedText,
            fontSize = 12.sp
        )
    }
    item {
        // Displays the "NOTIFY ME ABOUT" heading above the first section of settings items.
        Text(
            "NOTIFY ME ABOUT",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = palette.mutedText,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
    // Keys come from item.key, and lazy lists reject duplicate keys, so each key must be unique in
    // the list.
    items(list, key = { it.key }) { item ->
        // Draws each notification toggle through the shared row helper.
        NotificationItemContent(item, selectedIndex, palette)
    }
    // This is read while the list is built, so a change in admin state only shows once this scope
    // runs again.
    if (readIsAdmin(isAdminState)) {
        item {
            // Header that introduces the admin-only toggle section.
            Text(
                "ADMIN ALERTS",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = palette.mutedText,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // All admin toggles and the error text share one lazy item, so they scroll and recompose
        // as one unit.
        item {
            // Toggle that decides if admin users get notified about new user accounts.
            val newUsers = getAdminSettings(settingsState).newUsers
            // The lambda is remembered per scope and outlives recompositions. It reads the current
            // settings when called, so changes other toggles made after it was created are kept.
            val onNewUsers = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminGate,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(newUsers = on)
                    )
                }
            }
            AdminToggle(
                label = "New user accounts",
                checked = newUsers,
                onCheckedChange = onNewUsers
            )
            // Toggle for contact form submissions.
            val contactSubmissions = getAdminSettings(settingsState).contactSubmissions
            // Same pattern as onNewUsers: only contactSubmissions changes, and the other fields
            // come from the current state.
            val onContactSubmissions = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminGate,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(contactSubmissions = on)
                    )
                }
            }
            AdminToggle(
                label = "Contact submissions",
                checked = contactSubmissions,
                onCheckedChange = onContactSubmissions
            )
            // Toggle for posts flagged with profanity.
            val profanity = getAdminSettings(settingsState).profanity
            val onProfanity = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminGate,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(profanity = on)
                    )
                }
            }
            AdminToggle(
                label = "Profanity in posts",
                checked = profanity,
                onCheckedChange = onProfanity
            )
            // Toggle for posts that look like spam.
            val spam = getAdminSettings(settingsState).spam
            val onSpam = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminGate,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(spam = on)
                    )
                }
            }
            AdminToggle(
                label = "Spam posting",
                checked = spam,
                onCheckedChange = onSpam
            )
            // Toggle for content reports.
            val reports = getAdminSettings(settingsState).reports
            val onReports = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminGate,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(reports = on)
                    )
                }
            }
            AdminToggle(
                label = "Content reports",
                checked = reports,
                onCheckedChange = onReports
            )
            // Shows the admin settings error message, if there is one.
            getAdminError(errorState)?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = Color(0xFFD32F2F),
                    fontSize = 12.sp
                )
            }
        }
    }
}
