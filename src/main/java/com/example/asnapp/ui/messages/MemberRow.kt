package com.example.asnapp.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.ui.theme.LocalAsnPalette

// A bold muted heading over a section of the Messages list.
@Composable
internal fun SectionLabel(text: String) {
    // Top padding is larger than bottom so each label sits closer to the rows it heads.
    Text(
        text,
        color = LocalAsnPalette.current.mutedText,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

// A muted line telling the member what a section holds or needs.
@Composable
internal fun Hint(text: String) {
    // Same 16.dp side padding as SectionLabel, so hints align with headings.
    Text(
        text,
        color = LocalAsnPalette.current.mutedText,
        fontSize = 14.sp,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * One member who can be messaged: a tap opens or (in selection mode) selects them, the flag reports
 * them. Rows nested under a group are indented and leave out the group name their header shows.
 */
@Composable
internal fun MemberRow(
    member: GroupMemberSummary,
    groupName: String,
    nested: Boolean = false,
    isSelected: Boolean,
    isSelecting: Boolean,
    onReport: () -> Unit,
    onTap: () -> Unit,
) {
    val palette = LocalAsnPalette.current
    // The flag button handles its own clicks, so reporting does not also fire the row's onTap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onTap)
            .padding(start = if (nested) 32.dp else 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null, so the checkbox only shows the state; the row's onTap does the
        // toggling.
        if (isSelecting) Checkbox(checked = isSelected, onCheckedChange = null)
        // The 8.dp gap appears only when the checkbox is there.
        Column(modifier = Modifier.weight(1f).padding(start = if (isSelecting) 8.dp else 0.dp)) {
            Text(member.formattedName, color = palette.text)
            if (!nested) Text(groupName, color = palette.mutedText, fontSize = 12.sp)
        }
        IconButton(onClick = onReport) {
            Icon(Icons.Filled.Flag, contentDescription = "Report User", tint = palette.mutedText)
        }
    }
}
