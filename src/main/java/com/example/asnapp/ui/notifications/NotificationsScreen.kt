package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * Screen with a fixed title bar, a two-way tab strip, and the body of the selected tab.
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
        // Label order must match the index check below: "Notifications" must stay at index 0.
        Segmented(listOf("Notifications", "Settings"), selected) { selected = it }
        // Only the active tab is composed, so switching to Settings drops the feed and any state
        // it remembers. onUnreadCount reaches only the feed.
        if (selected == 0) NotificationFeed(auth, onUnreadCount) else SettingsTab()
    }
}
