/*
 * Builds the notifications screen: a title bar, a two-segment selector, and either the
 * notification feed or the settings tab below it. The feed helpers change notifications in
 * NotificationStore first. They then copy NotificationStore.items() back into a shared list state
 * and increment a refresh counter, so the screen picks up the change. The settings tab fetches the
 * app config and the admin notification settings once each time it enters composition. It builds
 * the member toggles from server categories or from the built-in NotificationSettings pairs, and
 * sends admin changes back through ApiClient. State holders are created in the composables and
 * passed down as MutableState, so lazy list builders and plain functions can both read and write
 * them.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AdminNotificationSettings
import com.example.asnapp.data.AdminNotificationSettingsResponse
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.AppNotification
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.ui.theme.AsnPalette
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the screen, passing auth and onUnreadCount straight to the feed; the chosen tab lives in
 * plain remember, so it lasts across recompositions but is not saved.
 */
@Composable
fun NotificationsScreen(
    auth: AuthViewModel,
    modifier: Modifier = Modifier,
    onUnreadCount: (Int) -> Unit,
) {
    val palette = LocalAsnPalette.current
    // 0 shows the notification feed, any other index the settings tab
    var selected by remember { mutableStateOf(0) }
    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(palette.surface)
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("Notifications", color = palette.text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        // Segment indexes follow the list order, so index 0 is the feed and index 1 is the
        // settings tab, which matches the check below.
        Segmented(listOf("Notifications", "Settings"), selected) { selected = it }
        // Each time the settings tab is chosen, SettingsTab enters composition afresh, so its
        // remembered state starts over and its config and admin fetch run again.
        if (selected == 0) NotificationFeed(auth, onUnreadCount) else SettingsTab()
    }
}

/**
 * Deletes one notification and brings the screen states in line. The list is reloaded from the
 * store rather than filtered locally, the selected notification is cleared to null, and the
 * refresh counter goes up by one.
 */
internal fun deleteNotification(
    notification: AppNotification,
    notificationsState: MutableState<List<AppNotification>>,
    selectedNotificationState: MutableState<AppNotification?>,
    refreshKeyState: MutableIntState
) {
    // The delegated locals read and write the passed-in state objects, so the assignments below
    // update the caller's states directly.
    var notifications by notificationsState
    var selectedNotification by selectedNotificationState
    var refreshKey by refreshKeyState
    // The store changes first, so items() on the next line already leaves out the deleted id.
    NotificationStore.delete(notification.id)
    notifications = NotificationStore.items()
    selectedNotification = null
    refreshKey++
}

/**
 * Fills an open dropdown with one item per filter: the fixed "unread" and "all" options first,
 * then one per type in NotificationStore.allTypes. With two types in allTypes, the menu has four
 * items. Choosing an item stores its value and closes the menu, and only the current value shows a
 * check icon.
 */
@Composable
internal fun ColumnScope.filterMenuContent(
    selectedFilterState: MutableState<String>,
    menuExpandedState: MutableState<Boolean>,
    palette: AsnPalette
) {
    var selectedFilter by selectedFilterState
    var menuExpanded by menuExpandedState
    // The stored values are the same strings emptyNotificationText handles: "unread", "all", or a
    // type, which it passes to typeDisplayName.
    val options = listOf("unread" to "Unread", "all" to "All") + NotificationStore.allTypes.map {
        it to NotificationStore.typeDisplayName(it)
    }
    options.forEach { (value, label) ->
        DropdownMenuItem(
            text = { Text(label) },
            onClick = { selectedFilter = value; menuExpanded = false },
            leadingIcon = {
                if (selectedFilter == value) Icon(Icons.Filled.Check, contentDescription = null, tint = palette.accent)
            }
        )
    }
}

/**
 * Adds the feed rows to a lazy list: an optional mark-all row, one row per entry in list, then the
 * retention hint. The rows draw list, while notificationsState receives the store's full list
 * after each change.
 */
internal fun LazyListScope.notificationItems(
    unreadCount: Int,
    list: List<AppNotification>,
    notificationsState: MutableState<List<AppNotification>>,
    refreshKeyState: MutableIntState,
    palette: AsnPalette,
    uriHandler: UriHandler,
    selectedNotificationState: MutableState<AppNotification?>
) {
    var notifications by notificationsState
    var refreshKey by refreshKeyState
    // The mark-all row appears only for a positive unreadCount; a count of zero leaves it out.
    if (unreadCount > 0) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Only the ids in list are marked. If list holds 3 of 10 stored
                        // notifications, just those 3 change. The state is then reloaded and the
                        // counter bumped, as in deleteNotification.
                        NotificationStore.markAllRead(list.map { it.id })
                        notifications = NotificationStore.items()
                        refreshKey++
                    }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.MarkEmailRead, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.mutedText)
                Spacer(modifier = Modifier.size(6.dp))
                Text("Mark All as Read", color = palette.mutedText, fontSize = 14.sp)
            }
        }
    }

    // One row object is built each time this builder runs and serves every index; it gets the list
    // and the three states so rows can update them. Keys join type and id with an underscore, so
    // type T with id 42 gives "T_42". Two entries sharing both type and id would produce the same
    // key, which a lazy list does not accept.
    val row = NotificationFeedItemContent(list, uriHandler, notificationsState, refreshKeyState, selectedNotificationState)
    // Rows are drawn through the row object's own invoke: the Compose compiler does not bridge a class's
    // composable invoke to the function type, so passing the row object itself fails at run time.
    items(
        count = list.size,
        key = NotificationFeedKeyLookup({ (it as AppNotification).type + "_" + it.id }, list),
        contentType = NotificationFeedContentTypeLookup(NullNotificationContentType, list)
    ) { index -> row.invoke(this, index) }

    // The hint is always the last item, whether or not list is empty.
    item { HistoryRetentionHint() }
}

// Says how long the feed keeps notifications: the store holds them on this device until deleted.
@Composable
private fun HistoryRetentionHint() {
    Text(
        "Notifications are kept on this device until you delete them.",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        color = LocalAsnPalette.current.mutedText,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

// Label of a card's read toggle: what tapping it will do.
@Composable
private fun cardToggleLabel(notification: AppNotification, palette: AsnPalette) {
    Text(if (notification.isRead) "Mark as Unread" else "Mark as Read", color = palette.accent)
}

// Draws one notification card: its background (tinted while unread), click
// handling, sender line, title, body, matched tags and the read and delete buttons.
@Composable
internal fun NotificationCard(
    notification: AppNotification,
    onClick: () -> Unit,
    onToggleRead: () -> Unit,
    onDelete: () -> Unit,
) {
    val palette = LocalAsnPalette.current
    // Modifier order sets the layout. The outer padding sits outside the rounded background, so
    // cards are 10dp apart vertically. The click area covers the background shape, and the 14dp
    // padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 5.dp)
            .background(if (notification.isRead) palette.surface else palette.accent.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!notification.isRead) {
                // An 8dp box with 4dp corners draws a round dot, so read cards have no dot and
                // their sender line starts further left.
                Box(Modifier.size(8.dp).background(palette.accent, RoundedCornerShape(4.dp)))
            }
            // The group name is added after a bullet only when it is non-null and not blank.
            // Sender "Name" with group "Group" gives "  Name • Group"; a blank group gives "
            // Name".
            Text(
                "  " + notification.displayName + (notification.groupName?.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty()),
                color = palette.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(notification.title, color = palette.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Blank bodies add no text row; other bodies are cut off after three lines.
        if (notification.body.isNotBlank()) {
            Text(notification.body, color = palette.mutedText, fontSize = 14.sp, maxLines = 3)
        }
        if (notification.matched.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the first six matched tags are drawn, so a seventh or later tag never
                // appears; the row scrolls sideways when the tags are wider than the card.
                notification.matched.take(6).forEach { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .background(palette.accent.copy(alpha = 0.10f), RoundedCornerShape(7.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = palette.accent,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons only call the caller's callbacks. The card changes no state itself, so
            // the label flips only when the caller passes a notification whose isRead has changed.
            TextButton(onClick = onToggleRead) {
                cardToggleLabel(notification = notification, palette = palette)
            }
            TextButton(onClick = onDelete) {
                Text("Delete")
            }
        }
    }
}

// One member toggle: its stored key, its label and the value used while nothing is stored.
internal data class NotificationToggleItem(val key: String, val label: String, val fallbackEnabled: Boolean)

/**
 * Shows the settings list. It loads the config and admin settings once, derives the member
 * toggles, and hands every state holder to settingsItems inside a LazyColumn.
 */
@Composable
private fun SettingsTab() {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // Bumped by each member toggle so the rows re-read the stored settings.
    val toggleVersion = remember { mutableIntStateOf(0) }
    var mobileConfig by remember { mutableStateOf<MobileAppConfig?>(null) }
    // The states themselves are handed to settingsItems; the delegates below write them here.
    val isAdminState = remember { mutableStateOf(false) }
    var isAdmin by isAdminState
    /**
     * All five admin categories start enabled. The same successful fetch that can set isAdmin to
     * true also replaces these values, so the admin switches never display the defaults.
     */
    val adminSettingsState = remember {
        mutableStateOf(
            AdminNotificationSettings(
                newUsers = true,
                contactSubmissions = true,
                profanity = true,
                spam = true,
                reports = true,
            )
        )
    }
    var adminSettings by adminSettingsState
    val adminSettingsErrorState = remember { mutableStateOf<String?>(null) }
    var adminSettingsError by adminSettingsErrorState
    val adminSettingsLoadedState = remember { mutableStateOf(false) }
    var adminSettingsLoaded by adminSettingsLoadedState
    /**
     * Keyed on Unit, this runs once per entry into composition. A failed fetch clears isAdmin and
     * keeps the exception message; either way the loaded flag turns true afterwards, marking that
     * the fetch has finished.
     */
    LaunchedEffect(Unit) {
        // The config is read before the admin request, so toggles built from it can appear while
        // that request is still pending.
        mobileConfig = AppConfigStore.get()
        runCatching { ApiClient.fetchAdminNotificationSettings() }
            .onSuccess { response: AdminNotificationSettingsResponse ->
                isAdmin = response.isAdmin
                adminSettings = response.settings
                adminSettingsError = null
            }
            .onFailure { error: Throwable ->
                isAdmin = false
                // A failure whose exception has no message leaves the error state null, so no
                // error text is shown.
                adminSettingsError = error.message
            }
        adminSettingsLoaded = true
    }
    /**
     * This is recomputed only when mobileConfig changes. A server category becomes a toggle when
     * it is enabled and has a non-blank storage key, and a blank label falls back to that key. If
     * none qualify, or the config is null, the built-in pairs are used with every fallback set to
     * true. For example, three categories where one is disabled and one has a blank key yield one
     * toggle.
     */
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
        if (remoteToggles.isNotEmpty()) remoteToggles else NotificationSettings.toggles.map {
            NotificationToggleItem(it.first, it.second, true)
        }
    }

    // The content lambda is remembered so LazyColumn receives a stable reference;
    // the settings state is read each time the list content runs.
    val settingsContent: LazyListScope.() -> Unit = remember(palette, notificationToggles, scope) {
        {
            // The state holders come from remember and are never replaced, so they need not be
            // keys. Only palette, the toggle list and scope can give this lambda a new identity.
            settingsItems(
                list = notificationToggles,
                palette = palette,
                toggleVersion = toggleVersion,
                isAdminState = isAdminState,
                scope = scope,
                settingsState = adminSettingsState,
                adminSettingsLoadedState = adminSettingsLoadedState,
                errorState = adminSettingsErrorState,
            )
        }
    }

    LazyColumn(
        contentPadding = PaddingValues(vertical = 8.dp),
        content = settingsContent,
    )
}

// An unused second layout of the settings list; SettingsTab shows settingsItems instead.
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
        // Tapping the open group's header passes -1, which closes it; tapping a closed header
        // passes its index. At most one group is open at a time.
        SettingsGroupHeader(
            palette = palette,
            title = "⚙️ السلوك",
            expanded = expandedGroup == 0,
            onClick = { onExpandedGroupChange(if (expandedGroup == 0) -1 else 0) },
        )
    }
    // Rows for this group exist only while it is open, so closing it removes them from the list.
    if (expandedGroup == 0) {
        notificationToggles.forEach { toggle ->
            item(key = "behavior_${toggle.key}") {
                // rememberSaveable keyed on the storage key keeps the switch position across
                // recreation. The first value comes from NotificationSettings, with the toggle's
                // fallback used when nothing is stored.
                var checked by rememberSaveable(toggle.key) { mutableStateOf(NotificationSettings.get(toggle.key, toggle.fallbackEnabled)) }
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
                        color = palette.text,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    // The switch updates its own state and the stored setting together; no other
                    // row rereads the store, so other rows stay as they are.
                    Switch(
                        checked = checked,
                        onCheckedChange = {
                            checked = it
                            NotificationSettings.set(toggle.key, it)
                        },
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = palette.accent),
                    )
                }
            }
        }
    }

    // ── Preference group 2: رسائل تنبيه الملاحظات ────────────────────────────
    item(key = "comment_header") {
        // Follows the same open and close rule as the first group, with index 2; no header here
        // uses index 1.
        SettingsGroupHeader(
            palette = palette,
            title = "💬 رسائل تنبيه الملاحظات",
            expanded = expandedGroup == 2,
            onClick = { onExpandedGroupChange(if (expandedGroup == 2) -1 else 2) },
        )
    }
    if (expandedGroup == 2) {
        item(key = "comment_helper") {
            // One of two fixed helper texts is shown, chosen only by isAdmin.
            Text(
                if (isAdmin) "تعطيل رسالة يوقف تخزينها وإظهارها داخل موقع الأدمن وأجهزة الأندرويد." else "تظهر خيارات الأدمن هنا عندما يكون حسابك ضمن allowed_admin_usernames.",
                color = palette.mutedText,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            )
        }
        // A null or blank error adds no item, so no empty error row appears.
        adminSettingsError?.takeIf { it.isNotBlank() }?.let { message ->
            item(key = "comment_error") {
                // Uses a fixed colour rather than the dangerColor that settingsItems uses for the
                // same kind of message.
                Text(message, color = Color(0xFFB42318), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    // The spacer is always added as the last item, whichever group is open.
    item(key = "settings_spacer") { Spacer(Modifier.height(8.dp)) }
}

// Reads and writes of the states the admin section shares with SettingsTab.
private fun getAdminSettings(state: MutableState<AdminNotificationSettings>) = state.value
private fun setAdminSettings(state: MutableState<AdminNotificationSettings>, value: AdminNotificationSettings) { state.value = value }
private fun readAdminSettingsLoaded(state: MutableState<Boolean>) = state.value
private fun readIsAdmin(state: MutableState<Boolean>) = state.value
private fun setIsAdmin(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getAdminError(state: MutableState<String?>) = state.value
private fun setAdminError(state: MutableState<String?>, value: String?) { state.value = value }

// Applies the settings locally and, only once the admin settings have loaded, saves them through the API.
private fun saveAdminSettings(
    scope: CoroutineScope,
    settingsState: MutableState<AdminNotificationSettings>,
    adminSettingsLoadedState: MutableState<Boolean>,
    isAdminState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    settings: AdminNotificationSettings
) {
    // Local state changes before the loaded check, so the toggle moves at once. Before the settings
    // have loaded, the change stays local and nothing is sent.
    setAdminSettings(settingsState, settings)
    if (!readAdminSettingsLoaded(adminSettingsLoadedState)) return
    // The request sends the whole settings object, not just the changed field. On success the
    // server's reply replaces both isAdmin and the settings, so a reply with isAdmin false removes
    // the admin section. On failure the switch keeps its local value, and the error text is set,
    // with a fixed message when the exception has none.
    scope.launch {
        runCatching { ApiClient.updateAdminNotificationSettings(settings) }
            .onSuccess {
                setIsAdmin(isAdminState, it.isAdmin)
                setAdminSettings(settingsState, it.settings)
                setAdminError(errorState, null)
            }
            .onFailure { setAdminError(errorState, it.message ?: "Could not save admin settings.") }
    }
}

/**
 * Builds the settings list in order: intro text, a heading, one row per member toggle, and then,
 * only while isAdmin is true, an admin heading and a single item holding the five admin switches
 * and any error.
 */
private fun LazyListScope.settingsItems(
    list: List<NotificationToggleItem>,
    palette: AsnPalette,
    toggleVersion: MutableIntState,
    isAdminState: MutableState<Boolean>,
    scope: CoroutineScope,
    settingsState: MutableState<AdminNotificationSettings>,
    adminSettingsLoadedState: MutableState<Boolean>,
    errorState: MutableState<String?>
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
    // As in the feed, one row object serves every index and is called through its own invoke. Keys
    // are the storage keys, so two toggles with the same key would clash.
    val row = SettingsTabItemContent(list, toggleVersion, palette)
    items(
        count = list.size,
        key = SettingsTabKeyLookup({ (it as NotificationToggleItem).key }, list),
        contentType = SettingsTabContentTypeLookup(NullToggleContentType, list)
    ) { index ->
        // Draws each notification toggle through the shared row helper.
        row.invoke(this, index)
    }
    // isAdmin is read while the list is built, so the admin section appears or disappears when the
    // fetch or a save changes that state.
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
        // The five switches and the error share one lazy item, so they compose and scroll as one
        // block.
        item {
            // Toggle that decides if admin users get notified about new user accounts.
            val newUsers = getAdminSettings(settingsState).newUsers
            // Each handler is remembered per scope and reads the settings when it is called, not
            // the value read above, so copy() starts from the latest state. If newUsers was
            // switched off and spam is then switched off, newUsers stays off in the saved object.
            val onNewUsers = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminSettingsLoadedState,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(newUsers = on)
                    )
                }
            }
            AdminToggle(
                label = "New user accounts",
                checked = newUsers,
                onChange = onNewUsers
            )
            // Toggle for contact form submissions.
            val contactSubmissions = getAdminSettings(settingsState).contactSubmissions
            val onContactSubmissions = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminSettingsLoadedState,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(contactSubmissions = on)
                    )
                }
            }
            AdminToggle(
                label = "Contact submissions",
                checked = contactSubmissions,
                onChange = onContactSubmissions
            )
            // Toggle for posts flagged with profanity.
            val profanity = getAdminSettings(settingsState).profanity
            val onProfanity = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminSettingsLoadedState,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(profanity = on)
                    )
                }
            }
            AdminToggle(
                label = "Profanity in posts",
                checked = profanity,
                onChange = onProfanity
            )
            // Toggle for posts that look like spam.
            val spam = getAdminSettings(settingsState).spam
            val onSpam = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminSettingsLoadedState,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(spam = on)
                    )
                }
            }
            AdminToggle(
                label = "Spam posting",
                checked = spam,
                onChange = onSpam
            )
            // Toggle for content reports.
            val reports = getAdminSettings(settingsState).reports
            val onReports = remember(scope) {
                { on: Boolean ->
                    saveAdminSettings(
                        scope,
                        settingsState,
                        adminSettingsLoadedState,
                        isAdminState,
                        errorState,
                        getAdminSettings(settingsState).copy(reports = on)
                    )
                }
            }
            AdminToggle(
                label = "Content reports",
                checked = reports,
                onChange = onReports
            )
            // Shows the admin settings error message, if there is one.
            getAdminError(errorState)?.let {
                // A null error adds nothing; a blank message still gets a row here.
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = dangerColor,
                    fontSize = 12.sp
                )
            }
        }
    }
}

// Helpers for the notifications screen: the admin toggle row, the segmented
// selector and the empty-state text.

@Composable
private fun AdminToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes the remaining width, so the switch sits at the right edge; this switch keeps
    // the default colours, unlike the styled switches in settingsListContent.
    val palette = LocalAsnPalette.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = palette.text, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

// Header of a collapsible settings group; the arrow shows whether it is open.
@Composable
private fun SettingsGroupHeader(palette: AsnPalette, title: String, expanded: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, color = palette.text, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        Text(if (expanded) "▲" else "▼", color = palette.mutedText)
    }
}

// Row of equally wide segments; the one at index `selected` is highlighted.
@Composable
private fun Segmented(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val palette = LocalAsnPalette.current
    // The outer row paints the track in palette.soft. Its 3dp inner padding and 3dp spacing leave
    // a margin around the selected segment's surface colour. Each segment gets an equal weight, so
    // two options take half the width each.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).background(palette.soft, RoundedCornerShape(9.dp)).padding(3.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
        options.forEachIndexed { i, label ->
            val selectedSeg = i == selected
            // Only the index equal to selected is highlighted; a selected value outside the range
            // highlights no segment.
            Box(Modifier.weight(1f).background(if (selectedSeg) palette.surface else Color.Transparent, RoundedCornerShape(7.dp)).clickable { onSelect(i) }.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                Text(label, color = if (selectedSeg) palette.accent else palette.mutedText, fontSize = 14.sp, fontWeight = if (selectedSeg) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

/**
 * Gives the empty-feed text for a filter value. Any value other than "unread" and "all" is treated
 * as a type and shown by its display name in lower case, so a display name of "Comments" gives "No
 * comments notifications."
 */
internal fun emptyNotificationText(tab: String): String = when (tab) {
    "unread" -> "All caught up. No unread notifications."
    "all" -> "No notifications yet."
    else -> "No ${NotificationStore.typeDisplayName(tab).lowercase()} notifications."
}
