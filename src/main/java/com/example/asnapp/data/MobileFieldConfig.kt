/*
 * Field definition for a form, parsed from a Gson JsonObject by its companion factory.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileFieldConfig(
    val id: String,
    val label: String,
    val type: String,
    val required: Boolean,
    val categories: List<String>,
) {
    companion object {
        /**
         * When str yields null, id and label become empty strings and type becomes "text"; a null
         * boolVal makes required false.
         */
        fun from(o: JsonObject): MobileFieldConfig = MobileFieldConfig(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            type = o.str("type") ?: "text",
            required = o.boolVal("required") ?: false,
            categories = o.stringList("categories"),
        )
    }
}
