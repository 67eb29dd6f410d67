/*
 * Builds a group's name, type and members from JSON, defaulting to "Group" and "public". The
 * members array, or null when neither key holds one, goes to ManagedGroupMember.list.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class ManagedGroupDetail(
    val groupName: String,
    val groupType: String,
    val members: List<ManagedGroupMember>,
) {
    companion object {
        fun from(o: JsonObject): ManagedGroupDetail = ManagedGroupDetail(
            o.str("groupName", "GroupName") ?: "Group",
            o.str("groupType", "GroupType") ?: "public",
            ManagedGroupMember.list(o.arr("members", "Members")),
        )
    }
}
