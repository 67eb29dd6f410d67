/*
 * Renders each group as a lazy list entry made of a clickable header showing its name and member
 * count, followed by that group's member rows when it is the expanded one. The expanded group is
 * held as a single name in expandedGroup, which the header icon and the member section both
 * compare against. Member rows read isSelecting and selectedRecipients. selectOrOpenRecipient
 * either toggles a recipient in that selection map or opens the recipient directly.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.data.MyGroup
import com.example.asnapp.ui.theme.AsnPalette

private val ConversationListEntryRowPadding = 16.dp
private val ConversationListEntryRowVerticalPadding = 12.dp
private val ConversationListEntryLabelSize = 12.sp

/**
 * Keeps only members that have a display identity and a non-null userId that differs from the
 * current user's, so later non-null assertions on userId hold for every member returned.
 */
private fun otherMembers(group: MyGroup, auth: AuthViewModel): List<GroupMemberSummary> {
    return group.members.filter {
        it.hasDisplayIdentity &&
            it.userId != null &&
            it.userId != currentUserIdOf(auth)
    }
}

/**
 * Expansion is stored as one name, so tapping the open group sets it to null, and tapping another
 * group replaces it. For example, with "A" open, tapping "A" gives null and tapping "B" gives "B".
 */
private fun toggleGroupExpansion(groupName: String, expandedGroup: MutableState<String?>) {
    expandedGroup.value = if (expandedGroup.value == groupName) null else groupName
}

/**
 * In selection mode the recipient is toggled in a map keyed by userId. Otherwise onOpen is called
 * and the selection is left untouched.
 */
internal fun selectOrOpenRecipient(
    recipient: MessageRecipient,
    onOpen: (MessageRecipient) -> Unit,
    isSelecting: MutableState<Boolean>,
    selectedRecipients: MutableState<Map<String, MessageRecipient>>,
) {
    if (isSelecting.value) {
        // The state holds a read-only Map, so the code edits a mutable copy and assigns it back.
        selectedRecipients.value = selectedRecipients.value.toMutableMap().apply {
            // Because the key is userId alone, picking the same person a second time under a
            // different group removes them rather than adding a second entry.
            if (containsKey(recipient.userId)) remove(recipient.userId) else put(recipient.userId, recipient)
        }
    } else {
        onOpen(recipient)
    }
}

internal fun LazyListScope.conversationGroupItems(
    items: List<MyGroup>,
    key: (MyGroup) -> Any,
    contentType: (MyGroup) -> Any?,
    auth: AuthViewModel,
    expandedGroup: MutableState<String?>,
    palette: AsnPalette,
    onOpen: (ChatTarget) -> Unit,
    selectedRecipients: MutableState<Map<String, MessageRecipient>>,
    isSelecting: MutableState<Boolean>,
    pendingReportRecipient: MutableState<MessageRecipient?>,
) = items(
    count = items.size,
    key = conversationGroupKey(key, items),
    contentType = conversationGroupContentType(contentType, items),
) { index ->
    val group = items[index]
    // The member count and the member rows both come from this filtered list, so the current user
    // is never counted or shown.
    val otherMembers = otherMembers(group, auth)

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = ToggleGroupAction(group, expandedGroup))
                .padding(
                    horizontal = ConversationListEntryRowPadding,
                    vertical = ConversationListEntryRowVerticalPadding,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(group.groupName, color = palette.text, fontWeight = FontWeight.SemiBold)
                // With 1 other member this reads "1 member". With 0 or 3 it reads "0 members" or
                // "3 members".
                Text(
                    "${otherMembers.size} member${if (otherMembers.size == 1) "" else "s"}",
                    color = palette.mutedText,
                    fontSize = ConversationListEntryLabelSize,
                )
            }
            Icon(
                if (expandedGroup.value == group.groupName) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                tint = palette.mutedText,
            )
        }
        if (expandedGroup.value == group.groupName) {
            // An expanded group with no qualifying members shows a hint instead of an empty
            // section.
            if (otherMembers.isEmpty()) {
                Hint("No other members listed yet.")
            } else {
                otherMembers.forEach { member ->
                    val recipient = MessageRecipient(
                        member.userId!!,
                        member.formattedName,
                        group.groupName,
                    )
                    // Selection is looked up by userId, so a person chosen under one group also
                    // shows as selected in every other group that lists them.
                    MemberRow(
                        member,
                        recipient.groupName,
                        true,
                        selectedRecipients.value.containsKey(recipient.userId),
                        isSelecting.value,
                        ReportGroupRecipientAction(recipient, pendingReportRecipient),
                        OpenGroupRecipientAction(recipient, onOpen, isSelecting, selectedRecipients),
                    )
                }
            }
        }
    }
}
