/*
 * Provides lenient readers over Gson objects. Each accessor tries its keys in order and returns
 * the first value it can convert, so callers can pass several spellings of one field. Keys that
 * hold null or the wrong JSON kind are skipped rather than failing.
 */
package com.example.asnapp.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Blank pieces are dropped, so " a, ,b " yields [a, b].
 */
fun parseCsv(s: String?): List<String> {
    if (s.isNullOrEmpty()) return emptyList()
    return s.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}

fun JsonObject.str(vararg keys: String): String? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        // A number or boolean primitive is returned in its string form, so 5 becomes "5".
        if (!e.isJsonNull && e.isJsonPrimitive) return e.asString
    }
    return null
}

fun JsonObject.intVal(vararg keys: String): Int? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonNull || !e.isJsonPrimitive) continue
        val p = e.asJsonPrimitive
        when {
            p.isNumber -> return p.asInt
            // A string that is not an integer, such as "abc", moves on to the next key instead of
            // ending the search.
            p.isString -> p.asString.toIntOrNull()?.let { return it }
        }
    }
    return null
}

fun JsonObject.doubleVal(vararg keys: String): Double? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonNull || !e.isJsonPrimitive) continue
        val p = e.asJsonPrimitive
        when {
            p.isNumber -> return p.asDouble
            p.isString -> p.asString.toDoubleOrNull()?.let { return it }
        }
    }
    return null
}

fun JsonObject.boolVal(vararg keys: String): Boolean? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonNull || !e.isJsonPrimitive) continue
        val p = e.asJsonPrimitive
        when {
            p.isBoolean -> return p.asBoolean
            // Any non-zero number counts as true. Strings are matched after trimming and
            // lowercasing, and unknown text such as "maybe" moves on to the next key.
            p.isNumber -> return p.asInt != 0
            p.isString -> when (p.asString.trim().lowercase()) {
                "true", "1", "yes" -> return true
                "false", "0", "no" -> return false
            }
        }
    }
    return null
}

fun JsonObject.stringList(vararg keys: String): List<String> {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonNull) continue
        when {
            // For an array, only trimmed, non-blank primitive elements are kept. The first key
            // holding an array or a string wins, even if its result is empty.
            e.isJsonArray -> return e.asJsonArray.mapNotNull { if (it.isJsonPrimitive) it.asString.trim() else null }.filter { it.isNotEmpty() }
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> return parseCsv(e.asString)
        }
    }
    return emptyList()
}

fun JsonObject.objOrNull(vararg keys: String): JsonObject? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonObject) return e.asJsonObject
    }
    return null
}

fun JsonObject.arr(vararg keys: String): JsonArray? {
    for (k in keys) {
        val e = this.get(k) ?: continue
        if (e.isJsonArray) return e.asJsonArray
    }
    return null
}
