/*
 * Fixed text and icon content for the messages screen, held as top-level composable lambdas so
 * callers pass a stored value instead of writing the lambda inline. Each value's receiver type
 * decides where it fits: LazyItemScope values go to a lazy list item, RowScope values go to a
 * button's content slot, and values with no receiver go to plain slots such as dialog titles,
 * placeholders and menu text or icons. Each is a top-level val, so it is built once and every use
 * shares that instance.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.asnapp.ui.theme.dangerColor

/**
 * The LazyItemScope receiver matches the content parameter of LazyListScope.item, so this value
 * can be passed there directly.
 */
internal val conversationsSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Conversations")
}

internal val noConversationsHint: @Composable LazyItemScope.() -> Unit = {
    Hint("No conversations yet.")
}

internal val findMembersSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Find Members")
}

/**
 * With no receiver, this fits a text field's placeholder slot.
 */
internal val searchMembersPlaceholder: @Composable () -> Unit = {
    Text("Search members")
}

/**
 * The 2 here is only text and is not linked to any value, so a change to the search minimum must
 * be copied into this string by hand.
 */
internal val searchMinLengthHint: @Composable LazyItemScope.() -> Unit = {
    Hint("Type at least 2 characters to search users.")
}

internal val searchingUsersHint: @Composable LazyItemScope.() -> Unit = {
    Hint("Searching users...")
}

internal val groupsSectionLabel: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("Groups")
}

internal val noGroupsHint: @Composable LazyItemScope.() -> Unit = {
    Hint("Join or create a group to message members.")
}

/**
 * RowScope matches the content slot of material3 buttons.
 */
internal val deleteConversationConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = dangerColor)
}

internal val deleteConversationCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * Title and body pairs like this one match the title and text slots of an AlertDialog.
 */
internal val deleteConversationTitle: @Composable () -> Unit = {
    Text("Delete conversation?")
}

internal val deleteConversationText: @Composable () -> Unit = {
    Text("This will remove the conversation from your list.")
}

internal val blockUserPickerTitle: @Composable () -> Unit = {
    Text("Block User")
}

internal val noUserAvailableLabel: @Composable RowScope.() -> Unit = {
    Text("No User Available")
}

internal val blockUserPickerCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val replyMenuText: @Composable () -> Unit = {
    Text("Reply")
}

/**
 * A null contentDescription gives screen readers no label for the icon. The AutoMirrored variant
 * flips in right-to-left layouts.
 */
internal val replyMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Reply,
        contentDescription = null
    )
}

internal val reportMenuText: @Composable () -> Unit = {
    Text("Report")
}

internal val reportMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Flag,
        contentDescription = null
    )
}

internal val blockUserMenuText: @Composable () -> Unit = {
    Text("Block User")
}

internal val blockUserMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PersonOff,
        contentDescription = null
    )
}

internal val deleteMenuText: @Composable () -> Unit = {
    Text("Delete")
}

internal val composerCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val messagePlaceholder: @Composable () -> Unit = {
    Text("Message...")
}

internal val deleteMessageTitle: @Composable () -> Unit = {
    Text("Delete this message?")
}

internal val deleteMessageText: @Composable () -> Unit = {
    Text("This removes your message from the conversation.")
}

/**
 * dangerColor sets the destructive confirm buttons apart. The same color is used for deleting a
 * conversation and blocking a user, while the cancel labels keep the default color.
 */
internal val deleteMessageConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = dangerColor)
}

internal val deleteMessageCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val blockUserTitle: @Composable () -> Unit = {
    Text("Block this user?")
}

internal val blockUserText: @Composable () -> Unit = {
    Text("This user will no longer be able to message you or see you in searches.")
}

internal val blockUserConfirmLabel: @Composable RowScope.() -> Unit = {
    Text("Block", color = dangerColor)
}

internal val blockUserCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val reportTitle: @Composable () -> Unit = {
    Text("Submit Report")
}

internal val reportDetailsPlaceholder: @Composable () -> Unit = {
    Text("Add details for review")
}

internal val reportSubmitLabel: @Composable RowScope.() -> Unit = {
    Text("Submit")
}

internal val reportCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * These four repeat the first report set's text but are separate instances, so editing one set
 * leaves the other unchanged.
 */
internal val secondReportTitle: @Composable () -> Unit = {
    Text("Submit Report")
}

internal val secondReportDetailsPlaceholder: @Composable () -> Unit = {
    Text("Add details for review")
}

internal val secondReportSubmitLabel: @Composable RowScope.() -> Unit = {
    Text("Submit")
}

internal val secondReportCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}
