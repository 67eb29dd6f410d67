package com.example.asnapp.ui.components

/**
 * Only contentType, contentId, title and context are required; the reported user's id and name
 * and the group default to null.
 */
data class ReportContentTarget(
    val contentType: String,
    val contentId: String,
    val title: String,
    val context: String?,
    val reportedUserId: String? = null,
    val reportedUserName: String? = null,
    val groupName: String? = null
)
