/*
 * Reads one account section from JSON; a missing id or label becomes an empty string, so parsing
 * always yields a section.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileAccountSection(
    val id: String,
    val label: String,
    val enabled: Boolean
) {
    companion object {
        fun from(o: JsonObject): MobileAccountSection = MobileAccountSection(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            // Sections are enabled unless the payload says otherwise
            enabled = o.boolVal("enabled") ?: true
        )
    }
}
