package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AppNotification
import com.example.asnapp.ui.theme.LocalAsnPalette

// Draws one notification card: its background (tinted while unread), click
// handling, sender line, title, body, matched tags and the read and delete buttons.
@Composable
private fun NotificationCard(
    notification: AppNotification,
    onClick: () -> Unit,
    onToggleRead: () -> Unit,
    onDelete: () -> Unit,
) {
    val p = LocalAsnPalette.current
    // Modifier order matters here. The outer padding is a margin outside the tint, so neighbouring
    // cards stay apart. The click area covers only the tinted box, and the inner 14dp padding sits
    // inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 5.dp)
            .background(if (notification.isRead) p.surface else p.accent.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!notification.isRead) {
                // An 8dp box with 4dp corners is drawn as a circle.
                Box(Modifier.size(8.dp).background(p.accent, RoundedCornerShape(4.dp)))
            }
            // The group is appended as " • name" only when it is non-null and not blank, e.g. "
            // Ann • Team". The two leading spaces separate the text from the unread dot.
            Text(
                "  " + notification.displayName + (notification.groupName?.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty()),
                color = p.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(notification.title, color = p.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // A blank body is skipped so that spacedBy adds no empty gap. A long body is cut to three
        // lines.
        if (notification.body.isNotBlank()) {
            Text(notification.body, color = p.mutedText, fontSize = 14.sp, maxLines = 3)
        }
        if (notification.matched.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // At most six tags are shown. The row scrolls sideways instead of wrapping.
                notification.matched.take(6).forEach { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .background(p.accent.copy(alpha = 0.10f), RoundedCornerShape(7.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = p.accent,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onToggleRead) {
                cardToggleLabel(notification = notification, palette = p)
            }
            TextButton(onClick = onDelete) {
                Text("Delete")
            }
        }
    }
}
