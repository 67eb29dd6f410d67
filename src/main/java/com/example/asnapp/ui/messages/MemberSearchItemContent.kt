/*
 * Renders one member-search row in a lazy list. It builds a MessageRecipient from the member at
 * the given index and hands it to MemberRow with report and tap handlers. Selection state and the
 * pending report are MutableStates passed in by the caller, so the row reads their current values
 * on each composition.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.asnapp.data.GroupMemberSummary

/**
 * Renders one member search result row, wrapping the member as a MessageRecipient so selecting, opening
 * and reporting all use one type.
 */
internal class MemberSearchItemContent(
    private val items: List<*>,
    private val onOpen: (ChatTarget) -> Unit,
    private val selectedRecipients: MutableState<Map<String, MessageRecipient>>,
    private val isSelecting: MutableState<Boolean>,
    private val pendingReportRecipient: MutableState<MessageRecipient?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index] as GroupMemberSummary
        // userId!! throws NullPointerException for a member with no userId, and the same id is the
        // key looked up in selectedRecipients.
        val recipient = MessageRecipient(
            userId = member.userId!!,
            name = member.formattedName,
            groupName = "User Search"
        )
        // The row counts as selected when the map read from selectedRecipients holds this userId.
        val selected = readSelectedRecipients(selectedRecipients).containsKey(recipient.userId)
        MemberRow(
            member = member,
            groupName = recipient.groupName,
            isSelected = selected,
            isSelecting = readIsSelecting(isSelecting),
            onReport = ReportRecipientAction(recipient, pendingReportRecipient),
            onTap = OpenRecipientAction(recipient, onOpen, isSelecting, selectedRecipients),
        )
    }
}
