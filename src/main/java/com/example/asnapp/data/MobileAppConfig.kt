/*
 * Builds the mobile app's configuration from a Gson JsonObject and supplies a default for each
 * field, so a partial payload still produces an object. Scalar fields fall back to fixed values,
 * and maps and lists fall back to empty collections. Each list element that is a JSON object goes
 * to its element type's own from factory, and any other element is dropped.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileAppConfig(
    val schemaVersion: Int,
    val configVersion: String,
    val cacheTtlSeconds: Int,
    val features: Map<String, Boolean>,
    val tabs: List<MobileTabConfig>,
    val connectorCategories: List<MobileConnectorCategory>,
    val postTypes: List<MobilePostTypeConfig>,
    val notificationCategories: List<MobileNotificationCategory>,
    val accountSections: List<MobileAccountSection>,
    val groupActions: List<MobileGroupAction>,
    val serverActions: Map<String, String>
) {
    companion object {
        /**
         * Wherever a lookup helper yields null, the field takes a default: a missing schemaVersion
         * gives 1, configVersion gives "unknown", and cacheTtlSeconds gives 300.
         */
        fun from(o: JsonObject): MobileAppConfig = MobileAppConfig(
            schemaVersion = o.intVal("schemaVersion") ?: 1,
            configVersion = o.str("configVersion") ?: "unknown",
            cacheTtlSeconds = o.intVal("cacheTtlSeconds") ?: 300,
            features = o.objOrNull("features")?.entrySet()?.associate { it.key to it.value.asBooleanOrFalse() } ?: emptyMap(),
            tabs = o.arr("tabs")?.mapNotNull { if (it.isJsonObject) MobileTabConfig.from(it.asJsonObject) else null } ?: emptyList(),
            connectorCategories = o.arr("connectorCategories")?.mapNotNull {
                if (it.isJsonObject) MobileConnectorCategory.from(it.asJsonObject) else null
            } ?: emptyList(),
            postTypes = o.arr("postTypes")?.mapNotNull {
                if (it.isJsonObject) MobilePostTypeConfig.from(it.asJsonObject) else null
            } ?: emptyList(),
            notificationCategories = o.arr("notificationCategories")?.mapNotNull {
                if (it.isJsonObject) MobileNotificationCategory.from(it.asJsonObject) else null
            } ?: emptyList(),
            accountSections = o.arr("accountSections")?.mapNotNull {
                if (it.isJsonObject) MobileAccountSection.from(it.asJsonObject) else null
            } ?: emptyList(),
            groupActions = o.arr("groupActions")?.mapNotNull {
                if (it.isJsonObject) MobileGroupAction.from(it.asJsonObject) else null
            } ?: emptyList(),
            serverActions = o.objOrNull("serverActions")?.entrySet()?.associate {
                it.key to it.value.asStringOrEmpty()
            } ?: emptyMap()
        )
    }
}
