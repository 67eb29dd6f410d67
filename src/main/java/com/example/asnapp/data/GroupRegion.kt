/*
 * Maps a region object to its name, using "Unassigned" when neither key holds a primitive, plus an
 * optional description.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject

data class GroupRegion(val name: String, val description: String?) {
    companion object {
        fun from(o: JsonObject): GroupRegion = GroupRegion(
            o.str("name", "RegionName") ?: "Unassigned",
            o.str("description", "Description"),
        )
    }
}
