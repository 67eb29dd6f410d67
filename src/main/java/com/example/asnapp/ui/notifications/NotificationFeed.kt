/*
 * Shows the notification feed, or the detail of one selected notification in its place. On first
 * composition it fetches two notification sources through ApiClient, each guarded on its own,
 * hands any results to NotificationStore, and then copies the store's items into local state. A
 * selected notification either opens its action link, for admin notifications, or replaces the
 * whole feed with PostDetailScreen until onBack clears the selection. The chosen filter, the item
 * list and a revision counter together key the filtered list and the unread-count report. The
 * helper functions receive the same state holders, so they can change the list, the revision or
 * the selection.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppNotification
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.ui.components.LoadingState
import com.example.asnapp.ui.post.PostDetailScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * Keeps the feed state, loads notifications, shows a selected notification's detail,
 * and lays out the header, filter menu and the list or an empty message.
 */
@Composable
internal fun NotificationFeed(
    auth: AuthViewModel,
    onUnreadCount: (Int) -> Unit,
) {
    val palette = LocalAsnPalette.current
    val uriHandler = LocalUriHandler.current
    // Seeded from the store synchronously, so the header counts already reflect stored
    // notifications while the fetch runs.
    val items = remember { mutableStateOf(NotificationStore.items()) }
    val loading = remember { mutableStateOf(true) }
    // Holds "unread", "all", or any other string, which is matched against each notification's
    // type.
    val selectedFilter = remember { mutableStateOf("unread") }
    val menuOpen = remember { mutableStateOf(false) }
    // Keys both the filtered list and the unread-count effect, so bumping it forces a recompute
    // even when items.value still holds the same list.
    val revision = remember { mutableIntStateOf(0) }
    val selectedNotification = remember { mutableStateOf<AppNotification?>(null) }

    // Placed before the early return below, so opening a detail view does not remove this effect
    // from composition and the fetch keeps running.
    LaunchedEffect(Unit) {
        loading.value = true
        // A failed fetch leaves the stored notifications as they are
        runCatching { ApiClient.fetchNotifications() }.getOrNull()?.let(NotificationStore::ingestSkillMatches)
        // Each fetch is caught separately, so a failure of the first still lets admin
        // notifications load, and the reverse.
        runCatching { ApiClient.fetchAdminNotifications() }.getOrNull()?.let(NotificationStore::ingestAdminNotifications)
        // Re-read from the store after ingesting, so the list reflects whatever the two ingest
        // calls merged.
        items.value = NotificationStore.items()
        loading.value = false
    }

    val openedNotification = selectedNotification.value
    if (openedNotification != null) {
        // The cookie is set for both admin and post notifications, and a null or blank group name
        // skips it.
        openedNotification.groupName?.takeIf { it.isNotBlank() }?.let {
            ApiClient.setGroupCookie(it)
        }
        if (openedNotification.isAdmin) {
            openedNotification.actionUrl?.let { uriHandler.openUri(it) }
            // Clearing the selection during this same pass lets the next recomposition show the
            // feed, instead of calling openUri again on every recomposition.
            selectedNotification.value = null
        } else {
            PostDetailScreen(
                post = openedNotification.asPost(),
                currentUserId = auth.currentUser.value?.id,
                currentUsername = auth.currentUser.value?.username,
                currentDisplayName = auth.currentUser.value?.name,
                onBack = { selectedNotification.value = null },
                onNotificationAction = { deleteNotification(openedNotification, items, selectedNotification, revision) }
            )
        }
        // While a detail is shown, nothing below is composed, including the unread-count effect.
        return
    }

    // The header counts the local list, while the callback below reports
    // NotificationStore.unreadCount().
    val unreadCount = items.value.count { !it.isRead }
    LaunchedEffect(items.value, revision.intValue) {
        onUnreadCount(NotificationStore.unreadCount())
    }
    val filter = selectedFilter.value
    val filterLabel = when (filter) {
        "unread" -> "Unread"
        "all" -> "All"
        else -> NotificationStore.typeDisplayName(filter)
    }
    // Under "all" the same list instance is returned, unfiltered. For example, a filter of
    // "mention" keeps only items whose type equals "mention" exactly.
    val filteredItems = remember(items.value, filter, revision.intValue) {
        when (filter) {
            "unread" -> items.value.filter { !it.isRead }
            "all" -> items.value
            else -> items.value.filter { it.type == filter }
        }
    }

    // Header with the unread/total summary and the filter menu
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Notifications", fontWeight = FontWeight.SemiBold, color = palette.text)
            // With 3 unread out of 10 this reads "3 unread • 10 total". With none unread the
            // prefix is dropped, giving "10 total".
            val summaryText = (if (unreadCount == 0) "" else "$unreadCount unread • ") +
                "${items.value.size} total"
            Text(
                summaryText,
                color = palette.mutedText,
                fontSize = 12.sp
            )
        }
        Box {
            Row(
                modifier = Modifier
                    .background(palette.soft, RoundedCornerShape(8.dp))
                    .clickable { menuOpen.value = !menuOpen.value }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.FilterList, contentDescription = null, tint = palette.accent)
                Text(" $filterLabel", color = palette.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            // Anchored to the enclosing Box, so the menu opens beside the filter chip. Tapping the
            // chip toggles it open or closed.
            DropdownMenu(
                expanded = menuOpen.value,
                onDismissRequest = { menuOpen.value = false }
            ) {
                filterMenuContent(selectedFilter, menuOpen, palette)
            }
        }
    }

    HorizontalDivider(color = palette.border)

    // The loading state wins over the empty message, so an empty list only shows its message once
    // both fetches have finished.
    if (loading.value) {
        LoadingState()
    } else if (filteredItems.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                Icons.Filled.NotificationsOff,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = palette.mutedText
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(emptyNotificationText(filter), color = palette.mutedText)
        }
    } else {
        LazyColumn(contentPadding = PaddingValues(vertical = 6.dp)) {
            notificationItems(unreadCount, filteredItems, items, revision, palette, uriHandler, selectedNotification)
        }
    }
}
