/*
 * Models a group the user belongs to and builds it from Gson JSON in either of two shapes. A bare
 * string primitive becomes a public group that has only a name. An object is read field by field,
 * with each field trying its camelCase key before its PascalCase key, and its members are parsed
 * by GroupMemberSummary.list.
 */
package com.example.asnapp.data

import com.google.gson.JsonElement

// ─────────────────────────────────────────────────
// ── MY GROUPS ─────────────────────────────────────────────────────────────
// ─────────────────────────────────────────────────

data class MyGroup(
    val groupName:    String,
    val description:  String?,
    val regionName:   String?,
    val groupType:    String,   // public | private
    val creatorName:  String?,
    val postCount:    Int?,
    val memberCount:  Int?,
    val members:      List<GroupMemberSummary>,
) {
    /**
     * The comparison ignores case, so "PRIVATE" also counts as private, and any other value,
     * including an unexpected one, is treated as not private.
     */
    val isPrivate get() = groupType.equals("private", ignoreCase = true)

    companion object {
        fun from(el: JsonElement): MyGroup {
            // Accept either a plain string (just a group name) or a full object
            if (el.isJsonPrimitive) return MyGroup(
                groupName = el.asString, description = null, regionName = null,
                groupType = "public", creatorName = null,
                postCount = null, memberCount = null, members = emptyList(),
            )
            val o = el.asJsonObject
            // A missing name falls back to "Group" and a missing type to "public", and the type is
            // lowercased. creatorName also accepts username keys as a last resort.
            return MyGroup(
                groupName   = o.str("groupName",   "GroupName")            ?: "Group",
                description = o.str("description", "Description"),
                regionName  = o.str("regionName",  "RegionName"),
                groupType   = (o.str("groupType",  "GroupType") ?: "public").lowercase(),
                creatorName = o.str("creatorName", "CreatorName", "creatorUsername", "CreatorUsername"),
                postCount   = o.intVal("postCount",   "PostCount"),
                memberCount = o.intVal("memberCount", "MemberCount"),
                members     = GroupMemberSummary.list(o.arr("members", "Members")),
            )
        }
    }
}
