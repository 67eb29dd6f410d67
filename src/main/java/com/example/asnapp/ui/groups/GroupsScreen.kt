/*
 * Shows the member's groups from AuthViewModel and every group fetched from ApiClient, listed
 * under region headings. Local state decides what is open: info holds the group whose detail
 * dialog is up, and form names which add dialog is shown. Joins and leaves go through
 * toggleGroupMembership with the screen's isUpdating and error holders. Creates and private
 * sign-ins end in afterGroupAdded, which refreshes myGroups; that change relaunches the effect
 * that reloads all groups and regions.
 */
package com.example.asnapp.ui.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupRegion
import com.example.asnapp.data.MyGroup
import com.example.asnapp.ui.home.toggleGroupMembership
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor
import kotlinx.coroutines.launch

/**
 * The member's groups and all groups by region. Tapping a group shows its details, from which the
 * member joins, leaves or opens it in Home; the two buttons create a group or sign in to a private one.
 */
@Composable
fun GroupsScreen(auth: AuthViewModel, modifier: Modifier = Modifier, onOpenHome: () -> Unit = {}) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    val myGroups by auth.myGroups.collectAsState()
    // Kept as a State object rather than a delegated value because toggleGroupMembership takes the
    // State itself.
    val selectedGroup = auth.selectedGroup.collectAsState()
    // Both holders are handed to toggleGroupMembership, and isUpdating also disables the Join and
    // Leave button.
    val isUpdating = remember { mutableStateOf(false) }
    val groupInfoError = remember { mutableStateOf<String?>(null) }
    var allGroups by remember { mutableStateOf<List<ASNGroup>>(emptyList()) }
    var regions by remember { mutableStateOf<List<GroupRegion>>(emptyList()) }
    var info by remember { mutableStateOf<GroupInfoPresentation?>(null) }
    // Holds null, "create" or "signin", and the when at the end maps each string to its dialog.
    var form by remember { mutableStateOf<String?>(null) }

    // Reloaded whenever the member's groups change, so counts follow a join, leave or create.
    LaunchedEffect(myGroups) {
        // Groups are fetched before regions. If fetchGroups throws, regions are not requested; if
        // fetchGroupRegions throws, the new groups are already shown.
        runCatching {
            allGroups = ApiClient.fetchGroups()
            regions = ApiClient.fetchGroupRegions()
        }.onFailure { groupInfoError.value = it.message ?: "Could not load groups." }
    }

    // After a create or a private sign-in, run by the dialog before it closes; a private group
    // becomes the selection, as ApiClient already set its cookies.
    suspend fun afterGroupAdded(name: String, isPrivate: Boolean) {
        // A failed refresh keeps the current list, and the dialog still closes.
        runCatching { ApiClient.fetchMyGroups() }.onSuccess { auth.replaceMyGroups(it) }
        // selectGroupByName receives the name as the form passed it, already trimmed.
        if (isPrivate) auth.selectGroupByName(name)
        form = null
    }

    // Closes the info dialog first, then selects the group and hands control to the caller's
    // onOpenHome.
    fun openInHome(name: String) {
        info = null
        auth.selectGroupByName(name)
        onOpenHome()
    }

    // save is true to join and false to leave. The dialog closes before the coroutine starts, and
    // toggleGroupMembership gets the error holder that the screen shows at the top.
    fun toggle(name: String, save: Boolean) {
        info = null
        scope.launch { toggleGroupMembership(isUpdating, groupInfoError, name, save, auth, selectedGroup) }
    }

    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { form = "create" },
                colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
            ) { Text("Create Group") }
            Button(
                onClick = { form = "signin" },
                colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
            ) { Text("Private Group Sign In") }
        }
        // This one error line serves both loading failures and membership changes.
        groupInfoError.value?.let { Text(it, color = dangerColor) }

        SectionTitle("My Groups")
        if (myGroups.isEmpty()) Text("You have not joined any group yet.", color = palette.mutedText)
        // Each row lists only the details that apply. A private group in North that is the current
        // selection, for example, shows "Private · North · Selected".
        myGroups.forEach { group ->
            GroupRow(
                name = group.groupName,
                details = listOfNotNull(
                    "Private".takeIf { group.isPrivate },
                    group.regionName,
                    "Selected".takeIf { group.groupName == selectedGroup.value }
                ),
                onClick = { info = group.presentation() }
            )
        }

        SectionTitle("All Groups")
        // Regions in the server's order, then any region name only the groups carry.
        val byRegion = allGroups.groupBy { it.regionName ?: "Unassigned" }
        (regions.map { it.name } + byRegion.keys).distinct().forEach { region ->
            val groups = byRegion[region] ?: return@forEach
            // With server regions North and South, and groups in South and with no region, the
            // headings come out South then Unassigned. North is skipped because byRegion has no
            // entry for it.
            Text(region, color = palette.mutedText, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
            groups.forEach { group ->
                val joined = myGroups.any { it.groupName.equals(group.name, ignoreCase = true) }
                GroupRow(
                    name = group.name,
                    details = listOfNotNull("Joined".takeIf { joined }, group.memberCount?.let { "Members: $it" }),
                    onClick = { info = group.presentation() }
                )
            }
        }
    }

    // isMember is worked out again on each recomposition, so the button switches between Join and
    // Leave as myGroups changes.
    info?.let { group ->
        val isMember = myGroups.any { it.groupName.equals(group.name, ignoreCase = true) }
        AlertDialog(
            onDismissRequest = { info = null },
            confirmButton = {
                TextButton(onClick = { openInHome(group.name) }) { Text("Open in Home", color = palette.accent) }
            },
            dismissButton = {
                Row {
                    // Passes the opposite of current membership: a member sees Leave, which calls
                    // toggle with save false.
                    TextButton(onClick = { toggle(group.name, !isMember) }, enabled = !isUpdating.value) {
                        Text(if (isMember) "Leave" else "Join")
                    }
                    TextButton(onClick = { info = null }) { Text("Close") }
                }
            },
            title = { Text(group.name) },
            text = { GroupDetails(group) }
        )
    }
    // Sign-in also opens Home after afterGroupAdded has selected the group, while create stays on
    // this screen.
    when (form) {
        "create" -> CreateGroupDialog(regions, onDismiss = { form = null }, onCreated = { name, isPrivate -> afterGroupAdded(name, isPrivate) })
        "signin" -> PrivateGroupSignInDialog(
            onDismiss = { form = null },
            onSignedIn = { name ->
                afterGroupAdded(name, isPrivate = true)
                onOpenHome()
            }
        )
    }
}

// What the group info panel shows of one of the member's groups.
private fun MyGroup.presentation() = GroupInfoPresentation(
    name = groupName, description = description, creatorName = creatorName, memberCount = memberCount,
    members = members, groupType = groupType, postCount = postCount
)

// All groups are listed as public: ASNGroup carries no type.
private fun ASNGroup.presentation() = GroupInfoPresentation(
    name = name, description = description, creatorName = creatorName, memberCount = memberCount,
    members = members, groupType = "public", postCount = postCount
)

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = LocalAsnPalette.current.text, fontWeight = FontWeight.Bold, fontSize = 18.sp)
}

// A tappable group entry with its details on one line.
@Composable
private fun GroupRow(name: String, details: List<String>, onClick: () -> Unit) {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(palette.surface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(name, color = palette.text, fontWeight = FontWeight.SemiBold)
        // Details are joined with a middle dot, and a row with no details shows only its name.
        if (details.isNotEmpty()) Text(details.joinToString(" · "), color = palette.mutedText, fontSize = 12.sp)
    }
}

// The body of the group info dialog: type, description, counts and members.
@Composable
private fun GroupDetails(group: GroupInfoPresentation) {
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Only a type of "private", in any letter case, adds the label. Every group from the All
        // Groups list is built with "public", so the label can appear only for groups opened from
        // My Groups.
        if (group.groupType.equals("private", ignoreCase = true)) Text("Private group", color = palette.accent)
        Text(group.description?.takeIf { it.isNotBlank() } ?: "No description.", color = palette.text)
        group.creatorName?.let { Text("Created by $it", color = palette.mutedText) }
        // Posts come before members, and when neither count is known this line is empty.
        Text(
            listOfNotNull(group.postCount?.let { "Posts: $it" }, group.memberCount?.let { "Members: $it" })
                .joinToString(" · "),
            color = palette.mutedText
        )
        // Members without hasDisplayIdentity are left out of the list.
        group.members.filter { it.hasDisplayIdentity }.forEach { Text(it.formattedName, fontSize = 13.sp) }
    }
}
