package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.ui.theme.LocalAsnPalette

// Helpers for the notifications screen: the admin toggle row, the segmented
// selector and the empty-state text.

@Composable
private fun AdminToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val p = LocalAsnPalette.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the label take the spare width, pushing the switch to the row's end.
        Text(label, color = p.text, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

// Row of equally wide segments; the one at index `selected` is highlighted.
@Composable
private fun Segmented(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val p = LocalAsnPalette.current
    // Modifier order matters: the outer padding keeps the soft track off the screen edges, and the
    // inner 3dp inset leaves a rim of track visible around the segments.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).background(p.soft, RoundedCornerShape(9.dp)).padding(3.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
        // A `selected` outside the option indices highlights no segment.
        options.forEachIndexed { i, label ->
            val selectedSeg = i == selected
            // clickable comes before the vertical padding, so the whole padded segment is
            // tappable, not just the text.
            Box(Modifier.weight(1f).background(if (selectedSeg) p.surface else Color.Transparent, RoundedCornerShape(7.dp)).clickable { onSelect(i) }.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                Text(label, color = if (selectedSeg) p.accent else p.mutedText, fontSize = 14.sp, fontWeight = if (selectedSeg) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

/**
 * Any tab other than "unread" or "all" is taken as a notification type key.
 */
private fun emptyNotificationText(tab: String): String = when (tab) {
    "unread" -> "All caught up. No unread notifications."
    "all" -> "No notifications yet."
    else -> "No ${NotificationStore.typeDisplayName(tab).lowercase()} notifications."
}
