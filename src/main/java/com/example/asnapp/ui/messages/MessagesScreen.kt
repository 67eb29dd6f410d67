/*
 * Shows the Messages tab as either the list or one chat, chosen by whether chatTarget holds a
 * target; MessageChat keeps its own state for the chat it shows. State lives in remembered holders
 * that are passed to top-level helpers and row builders, which write their results back. From the
 * list the member can open a conversation, search members or browse their groups, and in selection
 * mode gather several recipients into one new chat, with dialogs for delete, block and report
 * drawn over the list. In a chat, replies, likes, deletes, blocks and reports follow the same
 * pattern, and errors show in one line above the composer.
 */
package com.example.asnapp.ui.messages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectConversation
import com.example.asnapp.data.DirectMessageItem
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.ui.components.ReportContentDialog
import com.example.asnapp.ui.components.ReportContentTarget
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor

/**
 * The Messages tab: the conversation list with member search and groups to start new messages,
 * or, once a conversation or recipient is opened, the chat with them.
 */
@Composable
fun MessagesScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    val myGroups by auth.myGroups.collectAsState()
    // Null shows the list; an Existing, Multi or New target shows that chat instead.
    var chatTarget by remember { mutableStateOf<ChatTarget?>(null) }
    // Filled by the fetch each time the list shows, and passed to the delete and block helpers so
    // they can change it.
    val conversations = remember { mutableStateOf<List<DirectConversation>>(emptyList()) }
    val pendingDelete = remember { mutableStateOf<DirectConversation?>(null) }
    val pendingBlock = remember { mutableStateOf<DirectConversation?>(null) }
    val pendingReportRecipient = remember { mutableStateOf<MessageRecipient?>(null) }
    // The key of the group expanded in the groups section; it holds a single value, so at most one
    // group is open at a time.
    val expandedGroup = remember { mutableStateOf<String?>(null) }
    // A map, so each key holds one recipient however often they are picked; it empties whenever
    // selection mode turns on or off and when a multi chat opens.
    val selectedRecipients = remember { mutableStateOf<Map<String, MessageRecipient>>(emptyMap()) }
    val isSelecting = remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // One open action shared by conversation rows, search results and group members, so every kind
    // of row reaches a chat the same way.
    val onOpen: (ChatTarget) -> Unit = { chatTarget = it }

    // The chat replaces the list and returns early, so the effects below leave the composition and
    // run again when the list comes back; back only closes the chat here.
    chatTarget?.let { target ->
        BackHandler { chatTarget = null }
        MessageChat(auth = auth, target = target, modifier = modifier, onBack = { chatTarget = null })
        return
    }

    // Runs each time the list shows, so it is fresh after a chat.
    LaunchedEffect(Unit) {
        // A failed fetch keeps the last list and shows no error.
        runCatching { ApiClient.fetchDirectConversations() }.onSuccess { conversations.value = it }
    }
    // Searches only from 2 characters; a newer query cancels the running search.
    LaunchedEffect(query) {
        // Trimmed first, so " a " counts as one character: the results clear, searching stops and
        // no search is made.
        val q = query.trim()
        if (q.length < 2) {
            results = emptyList()
            searching = false
            return@LaunchedEffect
        }
        searching = true
        // A failed search shows as no results.
        results = runCatching { ApiClient.searchUsers(q) }.getOrElse { emptyList() }
        searching = false
    }

    LazyColumn(modifier = modifier) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Messages",
                    color = palette.text,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                val selected = readSelectedRecipients(selectedRecipients)
                // Several selected recipients start one conversation together.
                if (readIsSelecting(isSelecting) && selected.isNotEmpty()) {
                    // Opens one chat with the picked recipients sorted by name, then leaves
                    // selection mode with nothing picked.
                    TextButton(
                        onClick = {
                            onOpen(ChatTarget.Multi(selected.values.sortedWith(RecipientNameComparator())))
                            isSelecting.value = false
                            selectedRecipients.value = emptyMap()
                        },
                    ) { Text("Message (${selected.size})", color = palette.accent) }
                }
                // Both ways the selection is cleared, so Done drops any picks that were not
                // messaged.
                TextButton(
                    onClick = {
                        isSelecting.value = !isSelecting.value
                        selectedRecipients.value = emptyMap()
                    },
                ) { Text(if (isSelecting.value) "Done" else "Select", color = palette.accent) }
            }
        }

        item(content = conversationsSectionLabel)
        val listed = conversations.value
        // The hint also shows while the first fetch is pending or after it failed, since both
        // leave the list empty.
        if (listed.isEmpty()) {
            item(content = noConversationsHint)
        } else {
            val row = ConversationItemContent(
                items = listed,
                onOpen = onOpen,
                palette = palette,
                pendingDelete = pendingDelete,
                pendingBlock = pendingBlock,
            )
            // Rows are called through the row object's own invoke: the Compose compiler does not bridge a
            // class's composable invoke to the function type, so passing the row object itself fails at run time.
            items(
                count = listed.size,
                key = ConversationItemKey(key = { "conversation:${(it as DirectConversation).conversationId}" }, items = listed),
                contentType = ConversationItemContentType(contentType = NullConversationContentType, items = listed),
            ) { index -> row.invoke(this, index) }
        }

        item(content = findMembersSectionLabel)
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = searchMembersPlaceholder,
                singleLine = true,
            )
        }
        // Read once, so the row builder and the items below use the same list.
        val found = results
        val memberRow = MemberSearchItemContent(
            items = found,
            onOpen = onOpen,
            selectedRecipients = selectedRecipients,
            isSelecting = isSelecting,
            pendingReportRecipient = pendingReportRecipient,
        )
        // Order matters: a non-blank query under two trimmed characters shows the length hint, a
        // running search shows progress, and otherwise the results show; a blank query falls
        // through to the empty results the effect set, so no rows appear.
        when {
            query.isNotBlank() && query.trim().length < 2 -> item(content = searchMinLengthHint)
            searching -> item(content = searchingUsersHint)
            else -> items(
                count = found.size,
                key = ItemKeyFunction(key = { "member:${(it as GroupMemberSummary).id}" }, items = found),
                contentType = MemberItemContentType(contentType = NullMemberContentType, items = found),
            ) { index -> memberRow.invoke(this, index) }
        }

        item(content = groupsSectionLabel)
        if (myGroups.isEmpty()) {
            item(content = noGroupsHint)
        } else {
            // Group rows get the same open, selection and report holders as the search rows, so
            // picking or reporting a member from a group works as it does from search.
            conversationGroupItems(
                items = myGroups,
                key = { "group:${it.groupName}" },
                contentType = DefaultItemContentType,
                auth = auth,
                expandedGroup = expandedGroup,
                palette = palette,
                onOpen = onOpen,
                selectedRecipients = selectedRecipients,
                isSelecting = isSelecting,
                pendingReportRecipient = pendingReportRecipient,
            )
        }
    }

    // The holder is cleared before the delete starts, so the dialog closes at once while the
    // delete runs.
    pendingDelete.value?.let { conversation ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete.value = null
                        scope.launch { deleteConversation(conversation, conversations) }
                    },
                    content = deleteConversationConfirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }, content = deleteConversationCancelLabel) },
            title = deleteConversationTitle,
            text = deleteConversationText,
        )
    }

    // The picker lists every other member of the conversation, so one of several can be blocked.
    pendingBlock.value?.let { conversation ->
        val targets = conversationRecipients(conversation, currentUserIdOf(auth))
        // Lists everyone except the current user, so in a conversation with several others the
        // member picks which one to block.
        AlertDialog(
            onDismissRequest = { pendingBlock.value = null },
            confirmButton = { TextButton(onClick = { pendingBlock.value = null }, content = blockUserPickerCancelLabel) },
            title = blockUserPickerTitle,
            text = {
                Column {
                    // With nobody to pick, a disabled entry says so and only Cancel or dismissing
                    // closes the dialog.
                    if (targets.isEmpty()) TextButton(onClick = {}, enabled = false, content = noUserAvailableLabel)
                    // Each choice closes the picker first, then hands blockUser the recipient, the
                    // conversations holder, the conversation and the whole target list.
                    targets.forEach { recipient ->
                        TextButton(
                            onClick = {
                                pendingBlock.value = null
                                scope.launch { blockUser(recipient, conversations, conversation, targets) }
                            },
                        ) { Text(recipient.name, color = palette.text) }
                    }
                }
            },
        )
    }

    // A user report uses the user id as both the content and the reported user; recipients taken
    // from a conversation carry an empty group name.
    pendingReportRecipient.value?.let { recipient ->
        ReportContentDialog(
            target = ReportContentTarget(
                contentType = "user",
                contentId = recipient.userId,
                title = "User Profile",
                context = recipient.name,
                reportedUserId = recipient.userId,
                reportedUserName = recipient.name,
                groupName = recipient.groupName,
            ),
            onDismiss = { pendingReportRecipient.value = null },
            onSubmit = { reason, notes ->
                scope.launch { submitUserReport(recipient, reason, notes, pendingReportRecipient) }
            },
        )
    }
}

// The other members of a conversation, by name; a conversation without participants gives its other user.
private fun conversationRecipients(conversation: DirectConversation, me: String?): List<MessageRecipient> =
    conversation.participants
        .filter { it.hasDisplayIdentity && it.userId != null && it.userId != me }
        .map { MessageRecipient(userId = it.userId!!, name = it.formattedName, groupName = "") }
        .ifEmpty {
            // When the participant filter leaves nobody, for example in a conversation that lists
            // only the current user, the other user id with the conversation's display name is
            // used; without that id the list is empty. Sorting runs on either result.
            listOfNotNull(
                conversation.otherUserId?.let {
                    MessageRecipient(userId = it, name = conversation.displayName, groupName = "")
                }
            )
        }
        .sortedWith(RecipientNameComparator())

/**
 * One chat: its messages with likes and a per-message menu, and the composer. A new chat (one
 * member, or several selected) gets its conversation id from the first message sent.
 */
@Composable
private fun MessageChat(auth: AuthViewModel, target: ChatTarget, modifier: Modifier, onBack: () -> Unit) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // May be null; it decides which messages count as mine and which participants are left out of
    // the recipients.
    val me = currentUserIdOf(auth)
    // Not keyed, so it lives as long as this chat; it starts empty for Multi and New targets and
    // is passed to sendMessage and blockSender as a holder they can update.
    val conversationId = remember {
        mutableStateOf((target as? ChatTarget.Existing)?.conversation?.conversationId.orEmpty())
    }
    val messages = remember { mutableStateOf<List<DirectMessageItem>>(emptyList()) }
    val draft = remember { mutableStateOf("") }
    // An empty string means no error; the error line shows only when it is non-empty.
    val errorMessage = remember { mutableStateOf("") }
    // The id of the message whose menu is open; a menu expands only when this equals its message
    // id, so opening one closes any other.
    val menuFor = remember { mutableStateOf<String?>(null) }
    val messageToReport = remember { mutableStateOf<DirectMessageItem?>(null) }
    var replyTo by remember { mutableStateOf<DirectMessageItem?>(null) }
    var pendingDeleteMessage by remember { mutableStateOf<DirectMessageItem?>(null) }
    var pendingBlockSender by remember { mutableStateOf<DirectMessageItem?>(null) }
    // A New chat has a single recipient with no group; an Existing one takes the conversation's
    // other members.
    val recipients = when (target) {
        is ChatTarget.Existing -> conversationRecipients(target.conversation, me)
        is ChatTarget.Multi -> target.recipients
        is ChatTarget.New -> listOf(MessageRecipient(userId = target.userId, name = target.name, groupName = ""))
    }
    // Sender labels by user id; associate keeps the last name for a repeated id.
    val names = recipients.associate { it.userId to it.name }

    // Runs once for each chat shown, using whatever id the chat starts with.
    LaunchedEffect(Unit) { loadMessages(conversationId, messages) }

    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = palette.text)
            }
            Text(
                if (target is ChatTarget.Existing) target.conversation.displayName else recipients.joinToString { it.name },
                color = palette.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        val shown = messages.value
        // Weighted so the list takes the space that is left and the composer stays at the bottom.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp)) {
            items(
                count = shown.size,
                key = ItemKeyFunction(key = { (it as DirectMessageItem).id }, items = shown),
                contentType = ItemContentTypeFunction(contentType = DefaultItemContentType, items = shown),
            ) { index ->
                val message = shown[index]
                val mine = message.senderId == me
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
                ) {
                    // Own messages read You; a sender missing from names reads Member.
                    Text(if (mine) "You" else names[message.senderId] ?: "Member", color = palette.mutedText, fontSize = 12.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            message.body,
                            color = if (mine) Color.White else palette.text,
                            // Shrinks on narrow screens so the like and menu buttons stay in view.
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .widthIn(max = 260.dp)
                                .background(if (mine) palette.accent else palette.surface, RoundedCornerShape(12.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                        )
                        IconButton(
                            onClick = {
                                scope.launch {
                                    // The result is handed to writeMessages; a failure only sets
                                    // the error line and leaves the messages as they were.
                                    runCatching { ApiClient.toggleDirectMessageLike(message.id) }
                                        .onSuccess { writeMessages(messages, it) }
                                        .onFailure { writeErrorMessage(errorMessage, it.message ?: "Could not like message.") }
                                }
                            },
                        ) {
                            Icon(
                                if (message.likedByUser) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                contentDescription = "Like",
                                tint = palette.accent,
                            )
                        }
                        // The count shows only when it is above zero.
                        if (message.likes > 0) Text("${message.likes}", color = palette.mutedText, fontSize = 12.sp)
                        Box {
                            IconButton(onClick = SetMenuForMessageAction(message, menuFor)) {
                                Icon(Icons.Filled.MoreVert, contentDescription = "Message options", tint = palette.mutedText)
                            }
                            DropdownMenu(expanded = menuFor.value == message.id, onDismissRequest = ClearMenuForAction(menuFor)) {
                                // Replying only sets replyTo; the quote is added to the text when
                                // the next message is sent.
                                DropdownMenuItem(
                                    text = replyMenuText,
                                    leadingIcon = replyMenuIcon,
                                    onClick = { replyTo = message; writeMenuFor(menuFor, null) },
                                )
                                // Others' messages can be reported and their sender blocked; one's own deleted.
                                if (!mine) {
                                    DropdownMenuItem(
                                        text = reportMenuText,
                                        leadingIcon = reportMenuIcon,
                                        onClick = { writeMessageToReport(messageToReport, message); writeMenuFor(menuFor, null) },
                                    )
                                    // Blocking first asks for confirmation through
                                    // pendingBlockSender.
                                    DropdownMenuItem(
                                        text = blockUserMenuText,
                                        leadingIcon = blockUserMenuIcon,
                                        onClick = { pendingBlockSender = message; writeMenuFor(menuFor, null) },
                                    )
                                } else {
                                    // Deleting also goes through a confirmation dialog first.
                                    DropdownMenuItem(
                                        text = deleteMenuText,
                                        onClick = { pendingDeleteMessage = message; writeMenuFor(menuFor, null) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        if (errorMessage.value.isNotEmpty()) {
            Text(errorMessage.value, color = dangerColor, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // The quoted body is cut to one line here; Cancel drops the quote without touching the
        // draft.
        replyTo?.let { quoted ->
            Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Replying to: ${quoted.body}",
                    color = palette.mutedText,
                    fontSize = 12.sp,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = { replyTo = null }, content = composerCancelLabel)
            }
        }
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = draft.value,
                onValueChange = { writeDraft(draft, it) },
                modifier = Modifier.weight(1f),
                placeholder = messagePlaceholder,
                maxLines = 4,
            )
            // Disabled for a blank draft, so only text with non-space characters is sent. When
            // replying, the text starts with a quoted line: replying to "hi" with " ok " sends ">
            // hi" and "ok" on two lines, while rawText keeps the untrimmed draft for putting it
            // back.
            IconButton(
                enabled = draft.value.isNotBlank(),
                onClick = {
                    // The draft clears at once; sendMessage puts it back if sending fails.
                    val rawText = draft.value
                    val text = replyTo?.let { "> ${it.body}\n" }.orEmpty() + rawText.trim()
                    writeDraft(draft, "")
                    writeErrorMessage(errorMessage, "")
                    replyTo = null
                    scope.launch {
                        // recipientId is set for a New chat or for an Existing chat's other user,
                        // and is null for a Multi chat; recipientIds lists every recipient.
                        sendMessage(
                            recipientId = (target as? ChatTarget.New)?.userId
                                ?: (target as? ChatTarget.Existing)?.conversation?.otherUserId,
                            recipientIds = recipients.map { it.userId },
                            text = text,
                            conversationId = conversationId,
                            messages = messages,
                            rawText = rawText,
                            draft = draft,
                            errorMessage = errorMessage,
                        )
                    }
                },
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = palette.accent)
            }
        }
    }

    // Closes before deleting; the helper gets the error and messages holders so it can report a
    // failure or update the list.
    pendingDeleteMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { pendingDeleteMessage = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDeleteMessage = null
                        scope.launch { deleteMessage(message, errorMessage, messages) }
                    },
                    content = deleteMessageConfirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { pendingDeleteMessage = null }, content = deleteMessageCancelLabel) },
            title = deleteMessageTitle,
            text = deleteMessageText,
        )
    }

    // Blocking the sender also passes the conversation id holder and the messages, so the chat can
    // be updated after the block.
    pendingBlockSender?.let { message ->
        AlertDialog(
            onDismissRequest = { pendingBlockSender = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingBlockSender = null
                        scope.launch { blockSender(message, errorMessage, conversationId, messages) }
                    },
                    content = blockUserConfirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { pendingBlockSender = null }, content = blockUserCancelLabel) },
            title = blockUserTitle,
            text = blockUserText,
        )
    }

    // A message report names the message and its sender's id; no group and no sender name are
    // passed.
    messageToReport.value?.let { message ->
        ReportContentDialog(
            target = ReportContentTarget(
                contentType = "direct_message",
                contentId = message.id,
                title = "Direct Message",
                context = message.body,
                reportedUserId = message.senderId,
            ),
            onDismiss = { writeMessageToReport(messageToReport, null) },
            onSubmit = { reason, notes ->
                scope.launch { reportMessage(message, reason, notes, messageToReport, errorMessage) }
            },
        )
    }
}
