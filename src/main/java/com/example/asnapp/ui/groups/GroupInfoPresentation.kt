package com.example.asnapp.ui.groups

import com.example.asnapp.data.GroupMemberSummary

/**
 * Private, so only this file can build it; memberCount and creatorName stay nullable when unknown.
 */
private data class GroupInfoPresentation(
    val name: String,
    val description: String?,
    val creatorName: String?,
    val memberCount: Int?,
    val members: List<GroupMemberSummary>,
    val groupType: String
)
