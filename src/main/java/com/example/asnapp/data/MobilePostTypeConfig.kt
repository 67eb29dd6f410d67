/*
 * Post type with its nested field list, parsed from a Gson JsonObject that delegates each field to
 * MobileFieldConfig.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobilePostTypeConfig(
    val id: String,
    val label: String,
    val icon: String?,
    val color: String?,
    val createEndpoint: String?,
    val enabled: Boolean,
    val fields: List<MobileFieldConfig>,
) {
    companion object {
        /**
         * Only object entries of "fields" are parsed, so [{...}, "x", {...}] yields two fields; a
         * missing array gives an empty list, and enabled defaults to true.
         */
        fun from(o: JsonObject): MobilePostTypeConfig = MobilePostTypeConfig(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            icon = o.str("icon"),
            color = o.str("color"),
            createEndpoint = o.str("createEndpoint"),
            enabled = o.boolVal("enabled") ?: true,
            fields = o.arr("fields")?.mapNotNull { if (it.isJsonObject) MobileFieldConfig.from(it.asJsonObject) else null } ?: emptyList(),
        )
    }
}
