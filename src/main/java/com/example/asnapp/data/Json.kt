/*
 * Parses raw text with Gson and turns any parse failure into null instead of throwing.
 */
package com.example.asnapp.data

import com.google.gson.JsonElement
import com.google.gson.JsonParser

object Json {
    fun parse(raw: String): JsonElement? = try {
        JsonParser.parseString(raw)
    } catch (e: Exception) {
        null
    }
}
