/*
 * Turns Gson group objects into immutable entries. A missing name falls back to "Group", and the
 * entry derives a key and a privacy flag from its fields.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class UserGroupEntry(
    val groupName: String,
    val groupType: String?,
    val description: String?,
    val regionName: String?,
    val role: String?,
    val canManage: Boolean?,
    val postCount: Int?
) {
    /**
     * Joins type and name, so a null type with name "Dev" gives "group:Dev". Entries with the same
     * type and name get the same id.
     */
    val id: String
        get() = "${groupType ?: "group"}:${groupName}"

    /**
     * A null groupType compares unequal to "private", so untyped groups count as not private.
     */
    val isPrivate: Boolean
        get() = groupType.equals("private", ignoreCase = true)

    companion object {
        fun from(o: JsonObject) = UserGroupEntry(
            groupName = o.str("name", "GroupName") ?: "Group",
            groupType = o.str("groupType", "GroupType"),
            description = o.str("description"),
            regionName = o.str("regionName", "RegionName"),
            role = o.str("role"),
            canManage = o.boolVal("canManage"),
            postCount = o.intVal("postCount", "PostCount")
        )

        // A null array yields an empty list, and elements that are not objects are skipped.
        fun list(a: JsonArray?): List<UserGroupEntry> =
            (a ?: JsonArray()).mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null }
    }
}
