/*
 * Builds a group record from a JSON object, passing each field both PascalCase and camelCase
 * candidate key names.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class ASNGroup(
    val name: String, val description: String?, val regionName: String?,
    val creatorId: String?, val creatorName: String?,
    val postCount: Int?, val memberCount: Int?, val members: List<GroupMemberSummary>,
) {
    companion object {
        /**
         * Only name has a fallback ("Group"), so the other scalar fields stay null when nothing
         * matches, and members is always built through GroupMemberSummary.list.
         */
        fun from(o: JsonObject) = ASNGroup(
            name = o.str("Name", "name") ?: "Group",
            description = o.str("Description", "description"),
            regionName  = o.str("RegionName", "regionName"),
            creatorId   = o.str("CreatorID", "creatorID", "creatorId"),
            creatorName = o.str("CreatorName", "creatorName", "CreatorUsername", "creatorUsername"),
            postCount   = o.intVal("PostCount", "postCount"),
            memberCount = o.intVal("MemberCount", "memberCount"),
            members     = GroupMemberSummary.list(o.arr("Members", "members")),
        )
    }
}
