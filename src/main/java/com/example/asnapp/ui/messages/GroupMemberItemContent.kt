package com.example.asnapp.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.asnapp.data.GroupMemberSummary

/**
 * Renders one group member row, wrapping the member as a MessageRecipient so selecting, opening
 * and reporting all use one type.
 */
internal class GroupMemberItemContent(
    private val items: List<*>,
    private val onOpen: (ChatTarget) -> Unit,
    private val selectedRecipients: MutableState<Map<String, MessageRecipient>>,
    private val isSelecting: MutableState<Boolean>,
    private val pendingReportRecipient: MutableState<MessageRecipient?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index] as GroupMemberSummary
        val recipient = MessageRecipient(
            userId = member.userId!!,
            name = member.formattedName,
            groupName = "User Search"
        )
        val groupName = recipient.groupName
        // A row is selected when its userId is a key in the selection map.
        val selected = conversationListSelectedRecipients(selectedRecipients).containsKey(recipient.userId)
        MemberRow(
            member = member,
            groupName = groupName,
            isSelected = selected,
            isSelecting = conversationListIsSelecting(isSelecting),
            onReport = ReportRecipientAction(recipient, pendingReportRecipient),
            onTap = OpenRecipientAction(recipient, onOpen, isSelecting, selectedRecipients),
        )
    }
}
