/*
 * Notification category with an enabled state and a storage key, parsed from a Gson JsonObject.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileNotificationCategory(
    val id: String,
    val label: String,
    val icon: String?,
    val color: String?,
    val defaultEnabled: Boolean,
    val enabled: Boolean,
    val storageKey: String,
) {
    companion object {
        /**
         * Both flags default to true when boolVal yields null; storageKey falls back to id, so
         * {"id":"news"} gives storageKey "news", and with neither key it is empty.
         */
        fun from(o: JsonObject): MobileNotificationCategory = MobileNotificationCategory(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            icon = o.str("icon"),
            color = o.str("color"),
            defaultEnabled = o.boolVal("defaultEnabled") ?: true,
            enabled = o.boolVal("enabled") ?: true,
            storageKey = o.str("storageKey") ?: o.str("id").orEmpty(),
        )
    }
}
