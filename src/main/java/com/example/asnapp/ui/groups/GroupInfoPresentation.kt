package com.example.asnapp.ui.groups

import com.example.asnapp.data.GroupMemberSummary

/**
 * memberCount and creatorName stay nullable when unknown.
 */
internal data class GroupInfoPresentation(
    val name: String,
    val description: String?,
    val creatorName: String?,
    val memberCount: Int?,
    val members: List<GroupMemberSummary>,
    val groupType: String
)
