/*
 * Parses voting options from JSON, pairing each option's text with its vote count, which defaults
 * to 0.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

data class VotingOption(val value: String, val count: Int) {
    companion object {
        fun from(o: JsonObject): VotingOption? {
            val v = o.str("value", "Value", "optionValue", "OptionValue", "text", "Text") ?: return null
            return VotingOption(v, o.intVal("count", "Count", "votes", "Votes") ?: 0)
        }
        /**
         * Non-object elements and objects without a value are skipped, and a null array yields an
         * empty list.
         */
        fun list(a: JsonArray?) = a?.mapNotNull { if (it.isJsonObject) from(it.asJsonObject) else null } ?: emptyList()
    }
}
