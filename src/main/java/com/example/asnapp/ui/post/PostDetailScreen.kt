/*
 * Shows one post in full: the type is normalized once, loadDetail fetches the type's detail and
 * comments in a LaunchedEffect keyed on the post id and reloadKey, and the results land in
 * remembered state. Each composition takes the title, creator and description from whichever
 * detail class arrived, falling back to the feed Post's own fields. It then draws a block for that
 * type, the post's like, report and delete actions, and, for every type but threads, the nested
 * comment list with its reply, edit, like, delete and report controls. Actions run in the screen's
 * coroutine scope and then call reload with reloadKey, so finishing an action leads back into the
 * LaunchedEffect fetch. Two dialogs follow the column: delete confirmation, driven by
 * confirmDelete, and reporting, driven by reportTarget.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ApiException
import com.example.asnapp.data.CollabDetail
import com.example.asnapp.data.EventDetail
import com.example.asnapp.data.GiveawayDetail
import com.example.asnapp.data.MessageThreadDetail
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.Post
import com.example.asnapp.data.PostComment
import com.example.asnapp.data.PostType
import com.example.asnapp.data.RequestDetail
import com.example.asnapp.data.ThreadMessage
import com.example.asnapp.data.VoteDetail
import com.example.asnapp.ui.components.ReportContentDialog
import com.example.asnapp.ui.components.ReportContentTarget
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

// The default action: a post opened from the feed offers no notification action.
private val noNotificationAction: () -> Unit = {}

// Fetches the type's detail and, for every type but threads, its comments.
private suspend fun loadDetail(type: String, id: String): Pair<Any, List<PostComment>> = when (type) {
    "request" -> ApiClient.fetchRequestDetail(id).let { it to it.comments }
    "collaborations" -> ApiClient.fetchCollabDetail(id) to ApiClient.fetchCollabComments(id)
    "event" -> ApiClient.fetchEventDetail(id).let { it to it.comments }
    "giveaway" -> ApiClient.fetchGiveawayDetail(id).let { it to it.comments }
    "voting" -> ApiClient.fetchVoteDetail(id).let { it to it.comments }
    "thread" -> ApiClient.fetchMessageThreadDetail(id) to emptyList()
    else -> throw ApiException("Unknown post type.")
}

// Comments with their replies flattened in order, each with its nesting depth.
private fun flatComments(list: List<PostComment>, depth: Int = 0): List<Pair<PostComment, Int>> =
    list.flatMap { listOf(it to depth) + flatComments(it.replies, depth + 1) }

// Thread messages with their replies flattened in order, each with its nesting depth.
private fun flatMessages(list: List<ThreadMessage>, depth: Int = 0): List<Pair<ThreadMessage, Int>> =
    list.flatMap { listOf(it to depth) + flatMessages(it.replies, depth + 1) }

// One "label: value" line, left out when the value is blank.
@Composable
private fun InfoLine(label: String, value: String?) {
    // Null, empty and whitespace-only values all draw nothing. For example, "  " shows no line,
    // while "Park" under "Location" shows "Location: Park".
    value?.takeIf { it.isNotBlank() }?.let { Text("$label: $it", color = LocalAsnPalette.current.text, fontSize = 14.sp) }
}

// The connector tags, one line per non-empty kind.
@Composable
private fun ConnectorTags(skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>) {
    // An empty list joins to "", which InfoLine drops as blank, so a kind with no tags draws no
    // line. For example, listOf("Python", "Design") shows "Skills: Python, Design".
    InfoLine("Skills", skills.joinToString(", "))
    InfoLine("Resources", resources.joinToString(", "))
    InfoLine("Knowledge", knowledge.joinToString(", "))
    InfoLine("Interests", interests.joinToString(", "))
}

/**
 * The current user's id, username and display name feed only mine(), which decides whether delete
 * and edit controls appear. onNotificationAction is compared by identity with the private default,
 * so any lambda a caller passes, even an empty one, shows the notification button.
 */
@Composable
fun PostDetailScreen(post: Post, currentUserId: String?, currentUsername: String?, currentDisplayName: String?, onBack: () -> Unit, onNotificationAction: () -> Unit = noNotificationAction, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // The normalized key drives loadDetail's when, the type label, the post's report contentType
    // and the new-comment call. A key that loadDetail does not list makes it throw "Unknown post
    // type.", and that message ends up in error.
    val type = NotificationStore.normalizedPostType(post.type)
    // Only a change of this counter's value restarts the LaunchedEffect below, so every action
    // that should refresh the screen hands it to reload.
    val reloadKey = remember { mutableIntStateOf(0) }
    val onReload = { reload(reloadKey) }
    // Holds one of the six detail classes as Any, and stays null until the first successful load.
    // The when blocks below branch on its runtime class.
    val detail = remember { mutableStateOf<Any?>(null) }
    val comments = remember { mutableStateOf<List<PostComment>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val newComment = remember { mutableStateOf("") }
    // replyingTo and editing store a comment's Int id, so at most one comment has an open reply
    // box and at most one has an open editor at a time.
    val replyingTo = remember { mutableStateOf<Int?>(null) }
    val replyText = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<Int?>(null) }
    val editText = remember { mutableStateOf("") }
    // voteChoice is the radio selection only. castOption is set when the vote button is pressed
    // and hands the choice to CastVote, and from then on the options are locked.
    val voteChoice = remember { mutableStateOf<String?>(null) }
    val castOption = remember { mutableStateOf<String?>(null) }
    // Holds a thread message's String id. It is shared with SendMessageBox, which gets this state
    // object itself, not just its value.
    val replyToMessage = remember { mutableStateOf<String?>(null) }
    val confirmDelete = remember { mutableStateOf(false) }
    // A non-null value opens ReportContentDialog. Thread messages, the post and comments all write
    // their own spec into this one slot.
    val reportTarget = remember { mutableStateOf<ReportTargetSpec?>(null) }

    // Runs again on each reload; the last detail stays shown while it loads.
    LaunchedEffect(post.id, reloadKey.intValue) {
        // On failure only error changes, so after an earlier success the old detail and comments
        // stay on screen under the error text. NotificationStore ingestion runs in onSuccess,
        // outside the runCatching.
        runCatching { loadDetail(type, post.id) }
            .onSuccess { (loadedDetail, loadedComments) ->
                detail.value = loadedDetail
                comments.value = loadedComments
                error.value = null
                // Threads are skipped because loadDetail always pairs a thread with an empty
                // comment list.
                if (type != "thread") NotificationStore.ingestPostComments(post, loadedComments)
            }
            .onFailure { error.value = it.message ?: "Could not load this post." }
    }

    // An id match needs a non-null id, so a null id never equals a null currentUserId. The name is
    // checked against both the username and the display name. For example, a comment with authorId
    // null and author "sam" counts as mine when currentUsername is "sam".
    fun mine(id: String?, name: String?) = (id != null && id == currentUserId) ||
        (name != null && (name == currentUsername || name == currentDisplayName))

    // Copied into a local val so the when branches below can smart-cast it to each detail class.
    val postDetail = detail.value
    // The else branch covers the null detail before the first load, which leaves all three values
    // to the Post fallbacks.
    val (title, creator, description) = when (postDetail) {
        is RequestDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        is CollabDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        is EventDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        is GiveawayDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        is VoteDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        is MessageThreadDetail -> Triple(postDetail.title, postDetail.creator, postDetail.description)
        else -> Triple(null, null, null)
    }
    // The fallback order is the detail's title, then the feed post's title, then "Untitled".
    val shownTitle = title ?: post.title ?: "Untitled"
    // The detail's creator is only a name, so the second check passes null for the id and matches
    // on name alone. Either check alone is enough to offer delete.
    val ownPost = mine(post.creatorId, post.creatorName) || mine(null, creator)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                Spacer(Modifier.width(4.dp))
                Text("Back")
            }
            Spacer(Modifier.weight(1f))
            // This is reference equality with the private default lambda, not a comparison of
            // behaviour.
            if (onNotificationAction !== noNotificationAction) {
                TextButton(onClick = onNotificationAction) { Text("Delete notification") }
            }
        }
        Text(PostType.label(type), color = palette.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(shownTitle, color = palette.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        (creator ?: post.creatorName)?.let { Text("By $it", color = palette.mutedText, fontSize = 13.sp) }
        (description ?: post.description)?.let { Text(it, color = palette.text) }
        error.value?.let { Text(it, color = Color(0xFFC62828)) }
        // Shown only before the first result and without an error. A reload over an existing
        // detail keeps showing the old content instead.
        if (postDetail == null && error.value == null) Text("Loading…", color = palette.mutedText)

        when (postDetail) {
            is RequestDetail -> {
                ConnectorTags(postDetail.skills, postDetail.resources, postDetail.knowledge, postDetail.interests)
                InfoLine("Notes", postDetail.notes)
            }
            is CollabDetail -> {
                InfoLine("Benefits", postDetail.benefitWho)
                ConnectorTags(postDetail.skills, postDetail.resources, postDetail.knowledge, postDetail.interests)
            }
            is EventDetail -> {
                InfoLine("Date", postDetail.date)
                InfoLine("Location", postDetail.location)
                ConnectorTags(postDetail.skills, postDetail.resources, postDetail.knowledge, postDetail.interests)
            }
            is GiveawayDetail -> {
                InfoLine("Location", postDetail.location)
                ConnectorTags(postDetail.skills, postDetail.resources, postDetail.knowledge, postDetail.interests)
            }
            is VoteDetail -> {
                InfoLine("Deadline", postDetail.deadline)
                postDetail.options.forEach { option ->
                    val open = !postDetail.hasVoted && castOption.value == null
                    Row(
                        modifier = Modifier.selectable(selected = voteChoice.value == option.value, enabled = open) { voteChoice.value = option.value },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (open) RadioButton(selected = voteChoice.value == option.value, onClick = null)
                        Text("${option.value}: ${option.count}", color = palette.text)
                    }
                }
                val cast = castOption.value
                // hasVoted is checked first, so the server's answer wins over a local cast.
                // Pressing the button with "Yes" chosen sets castOption to "Yes", and the next
                // composition renders CastVote with reloadKey in place of the button.
                when {
                    postDetail.hasVoted -> Text("Your vote: ${postDetail.selectedOption.orEmpty()}", color = palette.accent)
                    cast != null -> CastVote(post, cast, reloadKey)
                    else -> TextButton(
                        onClick = { castOption.value = voteChoice.value },
                        enabled = voteChoice.value != null,
                        content = PostDetailLabels.voteLabel
                    )
                }
                ConnectorTags(postDetail.skills, postDetail.resources, postDetail.knowledge, postDetail.interests)
            }
            is MessageThreadDetail -> {
                // Depth-first order puts each reply right after its parent. Indentation is 16dp
                // per level, so a reply to a reply sits at 32dp.
                flatMessages(postDetail.messages).forEach { (msg, depth) ->
                    Column(Modifier.padding(start = (depth * 16).dp)) {
                        // Missing parts are dropped before joining: "ana · 10:02" with both
                        // present, or just "ana" without a timestamp.
                        Text(listOfNotNull(msg.author, msg.timestamp).joinToString(" · "), color = palette.mutedText, fontSize = 12.sp)
                        Text(msg.text.orEmpty(), color = palette.text)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            LikeMessageButton(msg, onReload)
                            TextButton(onClick = { replyToMessage.value = msg.id }, content = PostDetailLabels.replyToMessageLabel)
                            // Messages are reported as "thread_message" under their String id,
                            // with the post's group attached.
                            TextButton(
                                onClick = {
                                    reportTarget.value = ReportTargetSpec(
                                        contentType = "thread_message", contentId = msg.id,
                                        title = "Message by ${msg.author ?: "member"}", context = msg.text,
                                        reportedUserId = msg.authorId, reportedUserName = msg.author, groupName = post.group
                                    )
                                },
                                content = PostDetailLabels.reportMessageLabel
                            )
                        }
                    }
                }
                // The parent is found by flattening the tree again. If no message has that id, for
                // example after a reload dropped it, the label falls back to "message".
                replyToMessage.value?.let { parentId ->
                    val parent = flatMessages(postDetail.messages).firstOrNull { it.first.id == parentId }?.first
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Replying to ${parent?.author ?: "message"}", color = palette.mutedText, fontSize = 12.sp)
                        TextButton(onClick = { replyToMessage.value = null }, content = PostDetailLabels.messageReplyCancelLabel)
                    }
                }
                // The reply target is cleared before reload runs, so the next message is not sent
                // as a reply again.
                SendMessageBox(threadId = post.id, onReload = { replyToMessage.value = null; reload(reloadKey) }, replyToState = replyToMessage)
            }
        }

        // The post's own actions: like, report, and delete for its author.
        Row(verticalAlignment = Alignment.CenterVertically) {
            LikeChip(post)
            // The post's report uses its normalized type as contentType and prefers the detail's
            // description as context.
            ReportButton(
                spec = ReportTargetSpec(
                    contentType = type, contentId = post.id, title = shownTitle, context = description ?: post.description,
                    reportedUserId = post.creatorId, reportedUserName = creator ?: post.creatorName, groupName = post.group
                ),
                reportTarget = reportTarget
            )
            // This only raises confirmDelete; the actual delete happens in the dialog below.
            if (ownPost) TextButton(onClick = { confirmDelete.value = true }, content = PostDetailLabels.deletePostLabel)
        }

        // The section waits for a loaded detail and is never shown for threads, whose replies are
        // drawn above instead.
        if (postDetail != null && postDetail !is MessageThreadDetail) {
            HorizontalDivider(color = palette.border)
            // The count includes nested replies: 2 top-level comments with 3 replies between them
            // show "Comments (5)".
            Text("Comments (${flatComments(comments.value).size})", color = palette.text, fontWeight = FontWeight.SemiBold)
            flatComments(comments.value).forEach { (comment, depth) ->
                val ownComment = mine(comment.authorId, comment.author)
                Column(Modifier.padding(start = (depth * 16).dp)) {
                    Text(listOfNotNull(comment.author, comment.timestamp).joinToString(" · "), color = palette.mutedText, fontSize = 12.sp)
                    if (editing.value == comment.id) {
                        OutlinedTextField(value = editText.value, onValueChange = { editText.value = it }, modifier = Modifier.fillMaxWidth())
                        Row {
                            TextButton(onClick = { editing.value = null }, content = PostDetailLabels.commentCancelLabel)
                            // The callback that closes the editor and reloads is handed to
                            // editCommentAndReload, so the editor stays open until that call runs
                            // it.
                            TextButton(onClick = {
                                scope.launch { editCommentAndReload(comment, editText.value) { editing.value = null; reload(reloadKey) } }
                            }) { Text("Save") }
                        }
                    } else {
                        Text(comment.text.orEmpty(), color = palette.text)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The icon is filled only when likedByUser is exactly true, so null shows
                        // the outline. A null likes count shows 0.
                        TextButton(onClick = { scope.launch { toggleCommentLike(comment.id, onReload) } }) {
                            Icon(
                                if (comment.likedByUser == true) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                                contentDescription = "Like comment",
                                modifier = Modifier.size(14.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text((comment.likes ?: 0).toString(), fontSize = 12.sp)
                        }
                        // Opening a reply box clears replyText, so moving from one comment's reply
                        // to another's discards the draft.
                        TextButton(onClick = { replyingTo.value = comment.id; replyText.value = "" }, content = PostDetailLabels.replyToCommentLabel)
                        if (ownComment) {
                            // The editor starts from the comment's current text, with null shown
                            // as empty.
                            TextButton(onClick = { editing.value = comment.id; editText.value = comment.text.orEmpty() }, content = PostDetailLabels.editCommentLabel)
                            TextButton(onClick = { scope.launch { deleteCommentAndReload(comment, onReload) } }, content = PostDetailLabels.deleteCommentLabel)
                        } else {
                            // A comment's Int id is sent as a String contentId under the type
                            // "comment".
                            ReportButton(
                                spec = ReportTargetSpec(
                                    contentType = "comment", contentId = comment.id.toString(),
                                    title = "Comment by ${comment.author ?: "member"}", context = comment.text,
                                    reportedUserId = comment.authorId, reportedUserName = comment.author, groupName = post.group
                                ),
                                reportTarget = reportTarget
                            )
                        }
                    }
                    // The reply box opens under the one comment whose id matches replyingTo.
                    if (replyingTo.value == comment.id) {
                        OutlinedTextField(value = replyText.value, onValueChange = { replyText.value = it }, modifier = Modifier.fillMaxWidth())
                        Row {
                            TextButton(onClick = { replyingTo.value = null }, content = PostDetailLabels.commentCancelLabel)
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        // Closing the box and reloading are passed as a callback,
                                        // so the box and its text stay until submitCommentReply
                                        // runs it.
                                        submitCommentReply(comment, replyText.value) { replyingTo.value = null; reload(reloadKey) }
                                    }
                                },
                                content = PostDetailLabels.sendReplyLabel
                            )
                        }
                    }
                }
            }
            // The new-comment row sits below the whole list and posts a top-level comment on the
            // post.
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newComment.value,
                    onValueChange = { newComment.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = PostDetailLabels.commentPlaceholder
                )
                // The field is cleared at once; sendCommentAndUpdateState puts the draft back if it fails.
                TextButton(
                    onClick = {
                        val text = newComment.value
                        newComment.value = ""
                        scope.launch { sendCommentAndUpdateState(type, post.id, text, onReload, newComment) }
                    },
                    content = PostDetailLabels.sendCommentLabel
                )
            }
        }
    }

    // Dismissing or cancelling only clears confirmDelete; the post stays untouched.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            icon = PostDetailLabels.deletePostIcon,
            title = PostDetailLabels.deletePostTitle,
            text = PostDetailLabels.deletePostText,
            // DeletePostButton sends the delete; once it went through, Back returns to the list.
            confirmButton = { DeletePostButton(post) { confirmDelete.value = false; onBack() } },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }, content = PostDetailLabels.deletePostCancelLabel) }
        )
    }

    // The spec is copied field by field into ReportContentTarget, so both types must stay in step.
    reportTarget.value?.let { target ->
        ReportContentDialog(
            target = ReportContentTarget(
                contentType = target.contentType,
                contentId = target.contentId,
                title = target.title,
                context = target.context,
                reportedUserId = target.reportedUserId,
                reportedUserName = target.reportedUserName,
                groupName = target.groupName,
            ),
            onDismiss = { reportTarget.value = null },
            // sendReport clears reportTarget, closing this dialog, only once the report went through.
            onSubmit = { category, details -> sendReport(scope, target, category, details, reportTarget) },
        )
    }
}
