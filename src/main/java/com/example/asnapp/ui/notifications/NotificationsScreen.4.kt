package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AdminNotificationSettings
import com.example.asnapp.data.AdminNotificationSettingsResponse
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.ui.theme.AsnPalette
import com.example.asnapp.ui.theme.localAsnPalette
import kotlinx.coroutines.launch

@Composable
private fun SettingsTab() {
    val palette = localAsnPalette.current
    val scope = rememberCoroutineScope()
    // Track which preference group is expanded (0=Behavior, 1=Maintenance Alerts, 2=Note Alerts); -1 = all collapsed.
    var expandedGroup by remember { mutableIntStateOf(0) }
    var mobileConfig by remember { mutableStateOf<MobileAppConfig?>(null) }
    var isAdmin by remember { mutableStateOf(false) }
    var adminSettings by remember {
        mutableStateOf(
            AdminNotificationSettings(
                notifyNewMaintenance = true,
                notifyPendingChange = true,
                notifyReminder = true,
                notifyNewComment = true,
                notifyReplyComment = true,
            )
        )
    }
    var adminSettingsError by remember { mutableStateOf<String?>(null) }
    var adminSettingsLoaded by remember { mutableStateOf(false) }
    // Runs once when the tab enters composition. Loaded is set even on failure so the screen does
    // not wait forever.
    LaunchedEffect(Unit) {
        mobileConfig = AppConfigStore.get()
        runCatching { ApiClient.fetchAdminNotificationSettings() }
            .onSuccess { response: AdminNotificationSettingsResponse ->
                isAdmin = response.isAdmin
                adminSettings = response.settings
                adminSettingsError = null
            }
            .onFailure { error: Throwable ->
                isAdmin = false
                // A failure with no message leaves the error null, so no error text is shown.
                adminSettingsError = error.message
            }
        adminSettingsLoaded = true
    }
    // Recomputed only when mobileConfig changes, which happens once the config load sets it.
    val notificationToggles = remember(mobileConfig) {
        val serverCategories = mobileConfig?.notificationCategories
        val remoteToggles = serverCategories
            ?.filter { it.enabled && it.storageKey.isNotBlank() }
            ?.map {
                NotificationToggleItem(
                    key = it.storageKey,
                    label = it.label.takeIf { part -> part.isNotBlank() } ?: it.storageKey,
                    fallbackEnabled = it.defaultEnabled
                )
            }
            .orEmpty()
        // The local toggle list is used when the config is missing or has no enabled entry with a
        // non-blank key. Those local toggles default to enabled.
        if (remoteToggles.isNotEmpty()) remoteToggles else NotificationSettings.toggles.map {
            NotificationToggleItem(it.first, it.second, true)
        }
    }

    // The content lambda is remembered so LazyColumn receives a stable reference;
    // the settings state is read each time the list content runs.
    val settingsContent: LazyListScope.() -> Unit = remember(palette, notificationToggles, scope) {
        {
            settingsListContent(
                notificationToggles = notificationToggles,
                palette = palette,
                expandedGroup = expandedGroup,
                isAdmin = isAdmin,
                adminSettings = adminSettings,
                adminSettingsLoaded = adminSettingsLoaded,
                adminSettingsError = adminSettingsError,
                onExpandedGroupChange = { expandedGroup = it },
                onAdminSettingChange = { nextSettings: AdminNotificationSettings, successMessage: String ->
                    scope.launch {
                        // Settings are not changed locally first: the switches keep showing the
                        // old value until the server answers, and a failed save leaves them there.
                        val result = runCatching {
                            ApiClient.updateAdminNotificationSettings(nextSettings)
                        }
                        // The server's reply replaces both the settings and the admin flag, so a
                        // save can also revoke admin access.
                        result.onSuccess { response: AdminNotificationSettingsResponse ->
                            adminSettings = response.settings
                            isAdmin = response.isAdmin
                            adminSettingsError = null
                        }.onFailure { error: Throwable ->
                            adminSettingsError = error.message ?: "تعذر حفظ إعداد التنبيه."
                        }
                    }
                },
            )
        }
    }

    LazyColumn(
        contentPadding = PaddingValues(vertical = 8.dp),
        content = settingsContent,
    )
}

private fun LazyListScope.settingsListContent(
    notificationToggles: List<NotificationToggleItem>,
    palette: AsnPalette,
    expandedGroup: Int,
    isAdmin: Boolean,
    adminSettings: AdminNotificationSettings,
    adminSettingsLoaded: Boolean,
    adminSettingsError: String?,
    onExpandedGroupChange: (Int) -> Unit,
    onAdminSettingChange: (AdminNotificationSettings, String) -> Unit,
) {
    // ── Preference group 0: السلوك (collapsible) ──────────
    item(key = "behavior_header") {
        SettingsGroupHeader(
            palette = palette,
            title = "⚙️ السلوك",
            expanded = expandedGroup == 0,
            onClick = { onExpandedGroupChange(if (expandedGroup == 0) -1 else 0) },
        )
    }
    // Rows of a collapsed group are not emitted at all, so their saved switch state is looked up
    // again from the stored preference when reopened.
    if (expandedGroup == 0) {
        // Item keys come from storage keys, and LazyColumn rejects duplicate keys. The server list
        // must not repeat a storage key among its enabled entries.
        notificationToggles.forEach { toggle ->
            item(key = "behavior_${toggle.key}") {
                // Initial state comes from the stored preference and is kept across configuration
                // changes per key. A change is written both to this state and to
                // NotificationSettings.
                var checked by rememberSaveable(toggle.key) { mutableStateOf(NotificationSettings.isEnabled(toggle.key, toggle.fallbackEnabled)) }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(palette.surface)
                        .border(1.dp, palette.border, RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        toggle.label,
                        color = palette.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = checked,
                        onCheckedChange = {
                            checked = it
                            NotificationSettings.setEnabled(toggle.key, it)
                        },
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = palette.accent),
                    )
                }
            }
        }
    }

    // ── Preference group 1: رسائل تنبيه الصيانة ──────────────────────────────
    item(key = "maintenance_header") {
        SettingsGroupHeader(
            palette = palette,
            title = "📣 رسائل تنبيه الصيانة",
            expanded = expandedGroup == 1,
            onClick = { onExpandedGroupChange(if (expandedGroup == 1) -1 else 1) },
        )
    }
    if (expandedGroup == 1) {
        // The third argument is true unless the first fetch has finished and the account is an
        // admin, so these switches stay locked while loading and after a failed fetch.
        AdminNotificationSwitch("جديدة", adminSettings.notifyNewMaintenance, !isAdmin || !adminSettingsLoaded, palette) { checked ->
            onAdminSettingChange(adminSettings.copy(notifyNewMaintenance = checked), "تم تحديث لوحة تنبيه الصيانة الجديدة.")
        }
        AdminNotificationSwitch("موافقة معلقة", adminSettings.notifyPendingChange, !isAdmin || !adminSettingsLoaded, palette) { checked ->
            onAdminSettingChange(adminSettings.copy(notifyPendingChange = checked), "تم تحديث لوحة الموافقات المعلقة.")
        }
        AdminNotificationSwitch("تذكير بالموعد", adminSettings.notifyReminder, !isAdmin || !adminSettingsLoaded, palette) { checked ->
            onAdminSettingChange(adminSettings.copy(notifyReminder = checked), "تم تحديث تذكير الموعد.")
        }
    }

    // ── Preference group 2: رسائل تنبيه الملاحظات ────────────────────────────
    item(key = "comment_header") {
        SettingsGroupHeader(
            palette = palette,
            title = "💬 رسائل تنبيه الملاحظات",
            expanded = expandedGroup == 2,
            onClick = { onExpandedGroupChange(if (expandedGroup == 2) -1 else 2) },
        )
    }
    if (expandedGroup == 2) {
        AdminNotificationSwitch("جديدة", adminSettings.notifyNewComment, !isAdmin || !adminSettingsLoaded, palette) { checked ->
            onAdminSettingChange(adminSettings.copy(notifyNewComment = checked), "تم تحديث لوحة تنبيه الملاحظة الجديدة.")
        }
        AdminNotificationSwitch("ردود الإدمن", adminSettings.notifyReplyComment, !isAdmin || !adminSettingsLoaded, palette) { checked ->
            onAdminSettingChange(adminSettings.copy(notifyReplyComment = checked), "تم تحديث لوحة ردود الإدمن.")
        }
        item(key = "comment_helper") {
            // The text depends on the admin flag. Non-admins see how to gain the options, and
            // admins see the effect of turning a message off.
            Text(
                if (isAdmin) "تعطيل رسالة يوقف تخزينها وإظهارها داخل موقع الأدمن وأجهزة الأندرويد." else "تظهر خيارات الأدمن هنا عندما يكون حسابك ضمن allowed_admin_usernames.",
                color = palette.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            )
        }
        // A null or blank error shows nothing.
        adminSettingsError?.takeIf { it.isNotBlank() }?.let { message ->
            item(key = "comment_error") {
                Text(message, color = Color(0xFFB42318), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    item(key = "settings_spacer") { Spacer(Modifier.height(8.dp)) }
}
