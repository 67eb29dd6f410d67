package com.example.asnapp.ui.groups

import com.example.asnapp.data.GroupMemberSummary

/**
 * A group's details as GroupsScreen shows them; counts and creatorName stay nullable when unknown.
 */
internal data class GroupInfoPresentation(
    val name: String,
    val description: String?,
    val creatorName: String?,
    val memberCount: Int?,
    val postCount: Int?,
    val members: List<GroupMemberSummary>,
    val groupType: String
)
