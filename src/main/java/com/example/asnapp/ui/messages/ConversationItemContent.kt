/*
 * Renders one row of a lazy list of direct conversations, given the list and an item index. It
 * casts the item at that index to DirectConversation and shows its name, plus its last message
 * when that is not blank. It then wires three handlers: a row click built from onOpen, and delete
 * and block buttons built around the pendingDelete and pendingBlock states. The caller passes
 * those states in, so the handlers reach state held outside the row.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.data.DirectConversation
import com.example.asnapp.ui.theme.AsnPalette

internal class ConversationItemContent(
    private val items: List<*>,
    private val onOpen: (ChatTarget) -> Unit,
    private val palette: AsnPalette,
    private val pendingDelete: MutableState<DirectConversation?>,
    private val pendingBlock: MutableState<DirectConversation?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a DirectConversation, and index
        // must lie within the bounds of items.
        val conversation = items[index] as DirectConversation
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = OpenConversationAction(onOpen, conversation))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the two icon buttons, which
            // keeps the buttons at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    conversation.displayName,
                    color = palette.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // A null, empty or whitespace-only last message, such as "  ", adds no second
                // line, and maxLines = 1 limits the preview to one line.
                conversation.lastMessage?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it,
                        color = palette.mutedText,
                        fontSize = 14.sp,
                        maxLines = 1
                    )
                }
            }
            IconButton(
                onClick = DeleteConversationAction(conversation, pendingDelete),
                content = { DeleteIcon(palette) }
            )
            IconButton(
                onClick = BlockConversationAction(conversation, pendingBlock),
                content = { BlockIcon(palette) }
            )
        }
    }
}
