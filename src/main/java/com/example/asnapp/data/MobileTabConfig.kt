/*
 * Tab entry parsed from a Gson JsonObject by its companion factory.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileTabConfig(
    val id: String,
    val label: String,
    val icon: String?,
    val enabled: Boolean,
) {
    companion object {
        /**
         * id and label default to empty strings, icon stays nullable, and enabled defaults to
         * true.
         */
        fun from(o: JsonObject): MobileTabConfig = MobileTabConfig(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            icon = o.str("icon"),
            enabled = o.boolVal("enabled") ?: true,
        )
    }
}
