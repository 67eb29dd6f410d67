/*
 * Composes the Home tab from state held in remembered holders, which it hands to top-level suspend
 * helpers such as loadHomePosts that write results back and so drive recomposition. A change of
 * the selected group restarts the first-page load. An open post or a create form replaces the
 * whole tab through an early return, and leaving either one loads the first page again. Otherwise
 * one LazyColumn shows, in order, the header, an optional join row and info panel, the filter
 * chips, a status line, the filtered posts with report flags and a paging footer, with the report
 * dialog drawn over it.
 */
package com.example.asnapp.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.Post
import com.example.asnapp.data.PostType
import com.example.asnapp.ui.components.ReportContentDialog
import com.example.asnapp.ui.components.ReportContentTarget
import com.example.asnapp.ui.groups.GroupInfoPresentation
import com.example.asnapp.ui.post.PostDetailScreen
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch


/**
 * The Home tab: the selected group's header, info and membership, the feed filter and the merged
 * feed (likes, read markers, reports, paging). An open post or a create form replaces the feed.
 */
@Composable
fun HomeScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // Kept as a State object, not unwrapped, because the load helpers read the group through
    // readSelectedGroup when they run, so a load started from a callback uses the group selected
    // at that moment.
    val selectedGroup = auth.selectedGroup.collectAsState()
    val myGroups by auth.myGroups.collectAsState()
    val currentUser by auth.currentUser.collectAsState()
    // Empty when nothing is selected; the isEmpty checks below hide the group actions and posts in
    // that case.
    val group = readSelectedGroup(selectedGroup)

    // These holders are passed by reference so the helpers can write them from coroutines; none is
    // keyed on the group, so their values carry over a group switch until a load writes them.
    val posts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Null means no further page: loadHomePosts sets it to offset + HOME_PAGE_SIZE only while the
    // page reports hasMore, and an append returns at once while it is null.
    val nextOffset = remember { mutableStateOf<Int?>(null) }
    // Maps a post id to liked; loadHomePosts seeds an entry from LikeTracker for each post of
    // every page it loads.
    val likeState = remember { mutableStateMapOf<String, Boolean>() }
    // A counter read as a key of the visible list's remember, so writing a new value makes
    // filterFeed run again on the same posts.
    val stateVersion = remember { mutableIntStateOf(0) }
    val openPost = remember { mutableStateOf<Post?>(null) }
    val reportTarget = remember { mutableStateOf<ReportContentTarget?>(null) }
    val isUpdating = remember { mutableStateOf(false) }
    // Keyed on the group, so an error from joining or leaving one group is gone once another group
    // is selected.
    val groupInfoError = remember(group) { mutableStateOf<String?>(null) }
    // Keyed on the username, so another signed-in user starts from the stored AppPrefs filter;
    // chip taps write it back.
    var filter by remember(currentUser?.username) { mutableStateOf(AppPrefs.feedFilter) }
    var showInfo by remember { mutableStateOf(false) }
    var showTypeMenu by remember { mutableStateOf(false) }
    var creating by remember { mutableStateOf<PostType?>(null) }
    val listState = rememberLazyListState()
    // Fetched once; while it is still null, creatableTypes offers every post type.
    val config by produceState<MobileAppConfig?>(null) { value = AppConfigStore.get() }
    // Recomputed when the group or the member's groups change, so joining or leaving switches the
    // info between the own-groups source and the public list; null shows as unavailable details.
    val groupInfo by produceState<GroupInfoPresentation?>(null, group, myGroups) { value = loadGroupInfo(group, myGroups) }
    // Matches names ignoring case, as loadGroupInfo does; it chooses whether the join row shows
    // and which label and target the panel's button has.
    val isMember = myGroups.any { it.groupName.equals(group, ignoreCase = true) }

    // Keyed on the group: a switch cancels the running load, whose CancellationException
    // loadHomePosts rethrows instead of reporting it, and starts a load for the new group.
    LaunchedEffect(group) {
        initialPostsLoad(error, selectedGroup, posts, loading, likeState, nextOffset)
    }
    // Enabled only while a post or a form covers the feed; at other times back is left to other
    // handlers.
    BackHandler(enabled = openPost.value != null || creating != null) {
        setOpenPost(openPost, null)
        creating = null
    }

    val open = openPost.value
    val createType = creating
    // The open post is checked first, so it wins if a form type is also set; the report dialog
    // below is skipped while either one covers the tab.
    if (open != null) {
        Box(modifier) {
            PostDetailScreen(
                post = open,
                currentUserId = currentUser?.id,
                currentUsername = currentUser?.username,
                currentDisplayName = currentUser?.displayName,
                onBack = {
                    setOpenPost(openPost, null)
                    // Loading the first page again drops a post deleted from the detail screen.
                    scope.launch { initialPostsLoad(error, selectedGroup, posts, loading, likeState, nextOffset) }
                }
            )
        }
        return
    }
    if (createType != null) {
        CreatePostForm(
            type = createType,
            config = config,
            onCreated = {
                creating = null
                // The new post shows once the first page is loaded again.
                scope.launch { initialPostsLoad(error, selectedGroup, posts, loading, likeState, nextOffset) }
            },
            onCancel = { creating = null },
            modifier = modifier
        )
        return
    }

    // The version bump of a like or an open refilters, so a post read now leaves the unread view.
    val visible = remember(posts.value, filter, readStateVersion(stateVersion)) { filterFeed(posts.value, filter) }
    // Built from the filtered list, so the row at index i and its report flag both refer to
    // visible[i].
    val postItem = PostItemContent(visible, likeState, scope, stateVersion, openPost)
    // Two fixed keys come first, then one chip per post type keyed by its key; filterFeed treats
    // any key other than "unread" and "all" as a type to match exactly.
    val filters = listOf("unread" to "Unread", "all" to "All") + PostType.entries.map { it.key to it.label }

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    group.ifEmpty { "No group selected" },
                    color = palette.text,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Info and New post need a group, so a create form is never opened without one.
                if (group.isNotEmpty()) {
                    TextButton(onClick = { showInfo = !showInfo }) {
                        Text(if (showInfo) "Hide info" else "Group info", color = palette.accent)
                    }
                    Box {
                        Button(
                            onClick = { showTypeMenu = true },
                            colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
                        ) { Text("New post") }
                        DropdownMenu(expanded = showTypeMenu, onDismissRequest = { showTypeMenu = false }) {
                            // With no config, or a config with no postTypes, every type is
                            // offered; otherwise only types whose key has an enabled entry.
                            creatableTypes(config).forEach { type ->
                                DropdownMenuItem(
                                    text = { Text(type.label) },
                                    onClick = {
                                        showTypeMenu = false
                                        creating = type
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        // isMember comes only from myGroups, so this row stays until the member's groups include
        // the selected group.
        if (group.isNotEmpty() && !isMember) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("You are not a member of this group.", color = palette.mutedText, modifier = Modifier.weight(1f))
                    TextButton(onClick = { scope.launch { joinSelectedGroup(auth, selectedGroup) } }) {
                        Text("Join", color = palette.accent)
                    }
                }
            }
        }
        if (showInfo && group.isNotEmpty()) {
            item {
                // The toggle asks for the opposite of the current membership (!isMember), so a
                // member's tap leaves and anyone else's joins; the panel disables its button while
                // isUpdating is true.
                GroupInfoPanel(
                    info = groupInfo,
                    isMember = isMember,
                    isUpdating = isUpdating.value,
                    error = groupInfoError.value,
                    onToggleMembership = {
                        scope.launch { toggleGroupMembership(isUpdating, groupInfoError, group, !isMember, auth, selectedGroup) }
                    }
                )
            }
        }
        item {
            // Scrolls sideways because there are two chips plus one for each post type.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A tap sets the filter for this screen and also stores it, so the next visit
                // starts on it.
                filters.forEach { (key, label) ->
                    FilterChip(
                        selected = filter == key,
                        onClick = {
                            filter = key
                            AppPrefs.feedFilter = key
                        },
                        label = { Text(label) }
                    )
                }
            }
        }
        // Checked in this order, so the first match wins: an empty group hides everything else, an
        // error outranks loading, and loading shows no text since the spinner sits at the bottom.
        // With posts loaded but every one already read under the unread filter, posts is non-empty
        // and visible is empty, which gives the filter message.
        val message = when {
            group.isEmpty() -> "Select a group in the Groups tab to see its posts."
            error.value != null -> error.value
            loading.value -> null
            posts.value.isEmpty() -> "No posts in this group yet."
            visible.isEmpty() -> "No posts match this filter."
            else -> null
        }
        message?.let {
            // An error shows in the danger colour; the other messages are muted.
            item { Text(it, color = if (it == error.value) dangerColor else palette.mutedText) }
        }
        // Keys join type and id; loadHomePosts keeps each type and id pair only once when it
        // appends, so the keys stay unique across pages.
        items(
            count = visible.size,
            key = PostItemKey({ (it as Post).type + ":" + it.id }, visible),
            contentType = PostItemContentType(NullPostContentType, visible)
        ) { index ->
            val itemScope = this
            Box {
                postItem(itemScope, index)
                // postReportTarget falls back to the selected group when the post names none, and
                // to "Untitled" when it has no title.
                IconButton(
                    onClick = { setReportTarget(reportTarget, postReportTarget(visible[index], group)) },
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(Icons.Filled.Flag, contentDescription = "Report post", tint = palette.mutedText, modifier = Modifier.size(18.dp))
                }
            }
        }
        // While loading, the spinner takes the footer's place, so Load more cannot be tapped until
        // the running load ends.
        if (loading.value) {
            item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = palette.accent) } }
        } else if (nextOffset.value != null) {
            // Shown only when a next offset exists: after a first page with hasMore the offset is
            // 20, so a tap loads offset 20 and, if that page has more too, sets 40.
            item {
                TextButton(
                    onClick = {
                        scope.launch { loadHomePosts(error, selectedGroup, posts, loading, likeState, nextOffset, append = true) }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Load more", color = palette.accent) }
            }
        }
    }

    // Drawn after the list so it sits above it; dismissing clears the target, which removes the
    // dialog.
    reportTarget.value?.let { target ->
        ReportContentDialog(
            target = target,
            onDismiss = { setReportTarget(reportTarget, null) },
            onSubmit = { category, details ->
                scope.launch { submitReportedContent(target, category, details, reportTarget) }
            }
        )
    }
}

/** The selected group's name, description, creator and members, with Join or Leave and its error. */
@Composable
private fun GroupInfoPanel(
    info: GroupInfoPresentation?,
    isMember: Boolean,
    isUpdating: Boolean,
    error: String?,
    onToggleMembership: () -> Unit
) {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Null when the group is in neither the member's groups nor the public list, or when the
        // public fetch failed.
        if (info == null) {
            Text("Group details are unavailable.", color = palette.mutedText)
        } else {
            Text(info.name, color = palette.text, fontWeight = FontWeight.SemiBold)
            info.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = palette.text, fontSize = 14.sp) }
            info.creatorName?.let { Text("Created by $it", color = palette.mutedText, fontSize = 13.sp) }
            // The reported count wins; without one, the size of the member list is shown, so a
            // null count with three members reads "Members: 3".
            Text("Members: ${info.memberCount ?: info.members.size}", color = palette.mutedText, fontSize = 13.sp)
            if (info.members.isNotEmpty()) {
                Text(info.members.joinToString(", ") { it.formattedName }, color = palette.mutedText, fontSize = 13.sp)
            }
        }
        // Shown even without details, so membership can still change when the info failed to load.
        Button(
            onClick = onToggleMembership,
            enabled = !isUpdating,
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
        ) { Text(if (isMember) "Leave group" else "Join group") }
        error?.let { Text(it, color = dangerColor, fontSize = 13.sp) }
    }
}
