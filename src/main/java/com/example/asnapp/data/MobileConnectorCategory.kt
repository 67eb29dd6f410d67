/*
 * Maps one JSON object to a connector category: a missing id, label or endpoint becomes an empty
 * string, icon stays nullable, and multiSelect defaults to true.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileConnectorCategory(
    val id: String,
    val label: String,
    val endpoint: String,
    val icon: String?,
    val multiSelect: Boolean
) {
    companion object {
        fun from(o: JsonObject): MobileConnectorCategory = MobileConnectorCategory(
            id = o.str("id") ?: "",
            label = o.str("label") ?: "",
            endpoint = o.str("endpoint") ?: "",
            icon = o.str("icon"),
            multiSelect = o.boolVal("multiSelect") ?: true
        )
    }
}
