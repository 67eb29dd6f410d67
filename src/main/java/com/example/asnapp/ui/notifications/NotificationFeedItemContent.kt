/*
 * Renders one notification row of a lazy list as a NotificationCard and connects its open,
 * read-toggle and delete actions to NotificationStore. Each action first writes to the store, then
 * reloads the whole list into itemsState and increments versionState so observers recompose.
 * Opening a non-admin item also stores it in selectedNotificationState.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import com.example.asnapp.data.AppNotification
import com.example.asnapp.data.NotificationStore

internal class NotificationFeedItemContent(
    private val items: List<AppNotification>,
    private val uriHandler: UriHandler,
    private val itemsState: MutableState<List<AppNotification>>,
    private val versionState: MutableIntState,
    private val selectedNotificationState: MutableState<AppNotification?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val notification = items[index]
        // Remembered with notification and uriHandler as keys, so recompositions reuse the same
        // lambda until either key changes.
        val onOpen: () -> Unit = remember(notification, uriHandler) {
            {
                NotificationStore.markRead(notification.id)
                // The list is re-read from the store after the write so itemsState matches it, and
                // the version bump follows.
                itemsState.value = NotificationStore.items()
                versionState.intValue = versionState.intValue + 1
                // An admin item whose actionUrl is null is only marked read, and nothing opens.
                if (notification.isAdmin) {
                    // Admin notifications open their action URL instead of the in-app card.
                    notification.actionUrl?.let { uriHandler.openUri(it) }
                } else {
                    selectedNotificationState.value = notification
                }
            }
        }
        val onToggleRead: () -> Unit = remember(notification) {
            {
                // Which way this flips depends on the isRead value of the notification that keyed
                // the remember.
                if (notification.isRead) NotificationStore.markUnread(notification.id)
                else NotificationStore.markRead(notification.id)
                itemsState.value = NotificationStore.items()
                versionState.intValue = versionState.intValue + 1
            }
        }
        val onDelete: () -> Unit = remember(notification) {
            {
                NotificationStore.delete(notification.id)
                itemsState.value = NotificationStore.items()
                versionState.intValue = versionState.intValue + 1
            }
        }
        NotificationCard(
            notification,
            onOpen,
            onToggleRead,
            onDelete,
        )
    }
}
