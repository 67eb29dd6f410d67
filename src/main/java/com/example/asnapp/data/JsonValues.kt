/*
 * Gson extensions that return an empty string or false instead of failing on mismatched elements.
 */
package com.example.asnapp.data

import com.google.gson.JsonElement

// --- helpers to decode JSON elements ---

internal fun JsonElement.asStringOrEmpty(): String = if (isJsonPrimitive && asJsonPrimitive.isString) asString else ""

/**
 * True only for a JSON boolean primitive holding true; a string "true" or a number gives false.
 */
internal fun JsonElement.asBooleanOrFalse(): Boolean = isJsonPrimitive && asJsonPrimitive.isBoolean && asBoolean
