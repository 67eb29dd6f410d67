/*
 * Action attached to a group, parsed from a Gson JsonObject by its companion factory.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class MobileGroupAction(
    val id: String,
    val label: String,
    val endpoint: String?,
    val destructive: Boolean,
) {
    companion object {
        /**
         * Only endpoint can stay null; id and label fall back to empty strings, and destructive is
         * false unless boolVal returns a value.
         */
        fun from(o: JsonObject): MobileGroupAction = MobileGroupAction(
            id = o.str("id").orEmpty(),
            label = o.str("label").orEmpty(),
            endpoint = o.str("endpoint"),
            destructive = o.boolVal("destructive") ?: false,
        )
    }
}
