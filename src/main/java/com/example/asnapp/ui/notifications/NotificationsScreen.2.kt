package com.example.asnapp.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AppNotification
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.ui.theme.AsnPalette

internal fun deleteNotification(
    notification: AppNotification,
    notificationsState: MutableState<List<AppNotification>>,
    selectedNotificationState: MutableState<AppNotification?>,
    refreshKeyState: MutableIntState
) {
    var notifications by notificationsState
    var selectedNotification by selectedNotificationState
    var refreshKey by refreshKeyState
    NotificationStore.delete(notification.id)
    // The store is changed first and the list is then re-read from it, so the UI shows what the
    // store holds.
    notifications = NotificationStore.items()
    // The selection is cleared so it cannot keep pointing at the deleted notification.
    selectedNotification = null
    // This always changes, even when the re-read list compares equal to the old one.
    refreshKey++
}

@Composable
internal fun ColumnScope.filterMenuContent(
    selectedFilterState: MutableState<String>,
    menuExpandedState: MutableState<Boolean>,
    palette: AsnPalette
) {
    var selectedFilter by selectedFilterState
    var menuExpanded by menuExpandedState
    // "unread" and "all" always come first, then one entry per type from the store. The first
    // value is the filter key and the second is the label.
    val options = listOf("unread" to "Unread", "all" to "All") + NotificationStore.getAllTypes().map {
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
    var selectedNotification by selectedNotificationState
    // The mark-all row is left out when nothing is unread.
    if (unreadCount > 0) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Only the ids in the list passed in are marked, so under a type filter
                        // the hidden unread notifications stay unread.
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

    // Lazy list keys must be unique or Compose throws. Type "alert" with id 7 gives "alert_7", so
    // the same id under two types is still two items.
    items(
        items = list,
        key = { it.type + "_" + it.id }
    ) { notification ->
        NotificationCard(
            notification = notification,
            uriHandler = uriHandler,
            onClick = {
                NotificationStore.markAsRead(notification.id)
                notifications = NotificationStore.items()
                refreshKey++
                selectedNotification = notification
            }
        )
    }

    // The retention hint is always the last item, even when the list is empty.
    item { HistoryRetentionHint() }
}
