/*
 * Parses the admin notification settings reply, whose JSON may be absent.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class AdminNotificationSettingsResponse(
    val isAdmin: Boolean,
    val settings: AdminNotificationSettings
) {
    companion object {
        /**
         * A null json gives isAdmin false and passes null to AdminNotificationSettings.from.
         */
        fun from(json: JsonObject?): AdminNotificationSettingsResponse = AdminNotificationSettingsResponse(
            isAdmin = json?.boolVal("isAdmin") ?: false,
            settings = AdminNotificationSettings.from(json?.objOrNull("settings"))
        )
    }
}
