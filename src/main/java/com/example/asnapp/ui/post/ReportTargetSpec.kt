/*
 * Describes one report target: content type, id, title and context, plus optional user and group
 * names.
 */
package com.example.asnapp.ui.post

data class ReportTargetSpec(
    val contentType: String,
    val contentId: String,
    val title: String,
    val context: String?,
    val reportedUserId: String? = null,
    val reportedUserName: String? = null,
    val groupName: String? = null,
)
