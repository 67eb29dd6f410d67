package com.example.asnapp.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.Post
import com.example.asnapp.data.PostType
import com.example.asnapp.data.ReadTracker
import com.example.asnapp.ui.theme.LocalAsnPalette

/**
 * One feed row: type, title, a short description and the author; tapping opens the post and the
 * thumb toggles the like at once; the count is the server's, as of the last load. A post not
 * yet opened (ReadTracker) carries a dot; opening one leaves the feed, so it is redrawn on return.
 */
@Composable
fun PostCard(post: Post, liked: Boolean, onLike: () -> Unit, onOpen: () -> Unit) {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface, RoundedCornerShape(12.dp))
            .border(1.dp, palette.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(PostType.label(post.type), color = palette.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // ReadTracker is checked on each draw. The marker is a 6dp gap followed by an 8dp
            // accent circle.
            if (!ReadTracker.isRead(post.id)) {
                Spacer(Modifier.width(6.dp))
                // The dot has no text, so the semantics label gives screen readers "Unread".
                Spacer(
                    Modifier
                        .size(8.dp)
                        .background(palette.accent, CircleShape)
                        .semantics { contentDescription = "Unread" }
                )
            }
        }
        // A null title reads "Untitled".
        Text(post.title ?: "Untitled", color = palette.text, fontWeight = FontWeight.SemiBold)
        // A null or blank description takes no space. A long one stops at three lines with an
        // ellipsis.
        post.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = palette.mutedText, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Missing parts are dropped, so a post with only a creator shows just the name, with
            // no separator. The weight fills the row and pushes the like button to the end.
            Text(
                listOfNotNull(post.creatorName, post.timestamp).joinToString(" · "),
                color = palette.mutedText,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = onLike) {
                // The filled icon marks a liked post. The description names what the tap will do.
                Icon(
                    if (liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (liked) "Unlike" else "Like",
                    tint = palette.accent,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(4.dp))
                // Shown as given; liked does not change the number here.
                Text(post.likeCount.toString(), color = palette.accent, fontSize = 13.sp)
            }
        }
    }
}
