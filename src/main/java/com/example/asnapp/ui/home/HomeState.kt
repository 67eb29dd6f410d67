/*
 * Wraps each read and write of the home screen's remembered states in a plain function, so the
 * screen and its suspend handlers go through one named call per holder; each writer only assigns,
 * and Compose then recomposes whatever reads that state.
 */
package com.example.asnapp.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.asnapp.data.Post
import com.example.asnapp.ui.components.ReportContentTarget

// Small readers and writers of the home screen's states, shared by its handlers.

/** No selection reads as an empty name. */
internal fun readSelectedGroup(selectedGroup: State<String?>): String = selectedGroup.value.orEmpty()

/**
 * Read during composition, so HomeScreen recomposes and refilters whenever writeStateVersion
 * stores a new value.
 */
internal fun readStateVersion(stateVersion: MutableIntState): Int = stateVersion.intValue

internal fun writeStateVersion(stateVersion: MutableIntState, value: Int) {
    stateVersion.intValue = value
}

internal fun setOpenPost(openPost: MutableState<Post?>, post: Post?) {
    openPost.value = post
}

internal fun setReportTarget(reportTarget: MutableState<ReportContentTarget?>, target: ReportContentTarget?) {
    reportTarget.value = target
}

internal fun setUpdatingGroupMembership(isUpdating: MutableState<Boolean>, value: Boolean) {
    isUpdating.value = value
}

internal fun setGroupInfoError(groupInfoError: MutableState<String?>, message: String?) {
    groupInfoError.value = message
}
