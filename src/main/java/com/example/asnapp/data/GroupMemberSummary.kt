/*
 * Turns a member JSON object, whose keys may be camelCase or PascalCase, into a summary. It
 * derives a display label and a fallback id from whichever name fields are present. The companion
 * reads fields through str, and list keeps only object elements.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

data class GroupMemberSummary(
    val userId: String?,
    val username: String?,
    val name: String?,
    val displayName: String?,
) {
    /**
     * With all fields null this falls back to the data-class hash, so such members share one id.
     */
    val id: String
        get() = userId ?: username ?: name ?: hashCode().toString()

    val formattedName: String
        get() {
            val cleanName = name?.trim().orEmpty()
            val cleanUsername = username?.trim().orEmpty()
            val cleanDisplayName = displayName?.trim().orEmpty()
            return when {
                // Name and username are combined only when both are set and differ ignoring case:
                // "Ann" with "ann99" gives "Ann (@ann99)", while "Ann" with "ann" falls through.
                cleanName.isNotEmpty() && cleanUsername.isNotEmpty() && !cleanName.equals(cleanUsername, true) ->
                    "$cleanName (@$cleanUsername)"
                cleanDisplayName.isNotEmpty() -> cleanDisplayName
                cleanName.isNotEmpty() -> cleanName
                cleanUsername.isNotEmpty() -> "@$cleanUsername"
                else -> "Unknown member"
            }
        }

    val hasDisplayIdentity: Boolean
        get() = !name.isNullOrBlank() || !username.isNullOrBlank() || !displayName.isNullOrBlank()

    companion object {
        fun from(o: JsonObject): GroupMemberSummary =
            GroupMemberSummary(
                o.str("userId", "UserID"),
                o.str("username", "Username"),
                o.str("name", "Name"),
                o.str("displayName", "DisplayName"),
            )

        // A null array or non-object elements yield no entries rather than an error.
        fun list(a: JsonArray?): List<GroupMemberSummary> =
            a?.mapNotNull { it.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let(::from) } ?: emptyList()
    }
}
