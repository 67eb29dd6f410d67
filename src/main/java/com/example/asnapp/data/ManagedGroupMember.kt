/*
 * Builds group member records from JSON objects, passing several key spellings for each field;
 * list turns an array into members, skipping non-object elements and any object that from rejects.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class ManagedGroupMember(
    val userId: String,
    val username: String?,
    val role: String?,
    val status: String?
) {
    val id: String get() = userId

    companion object {
        fun from(o: JsonObject): ManagedGroupMember? {
            // The id is read as a string, or else as an integer converted to text; a member with
            // neither yields null, so list drops it.
            val id = o.str("userId", "UserID", "id") ?: o.intVal("userId", "UserID", "id")?.toString() ?: return null
            return ManagedGroupMember(
                userId = id,
                username = o.str("username", "Username", "name", "Name"),
                role = o.str("role", "Role"),
                status = o.str("status", "Status")
            )
        }

        fun list(a: JsonArray?): List<ManagedGroupMember> =
            a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null }.orEmpty()
    }
}
