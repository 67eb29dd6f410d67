/*
 * Tracks a single expanded group by its name.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.MyGroup

internal class ToggleGroupAction(
    private val group: MyGroup,
    private val expandedGroup: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // If the name matches, the value becomes null and the group collapses; any other name
        // replaces it, so tapping B while A is open expands B.
        expandedGroup.value = if (expandedGroup.value == group.groupName) null else group.groupName
    }
}
