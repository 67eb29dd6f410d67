/*
 * Builds a user profile from a Gson object, passing each lookup both camel-case and Pascal-case
 * key names, and derives a display name with fallbacks.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class UserProfile(
    val id: String?,
    val username: String?,
    val name: String?,
    val email: String?,
    val accountVisibility: String,
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>
) {
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: username ?: "Member"

    companion object {
        fun from(o: JsonObject) = UserProfile(
            id = o.str("id") ?: o.intVal("id")?.toString(),
            username = o.str("username", "Username"),
            name = o.str("name", "Name"),
            email = o.str("email", "Email"),
            accountVisibility = (o.str("accountVisibility", "visibility", "AccountVisibility") ?: "public")
                .lowercase(),
            skills = o.stringList("skills", "Skills"),
            resources = o.stringList("resources", "Resources"),
            knowledge = o.stringList("knowledge", "Knowledge"),
            interests = o.stringList("interests", "Interests")
        )
    }
}
