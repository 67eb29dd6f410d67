/*
 * Stores read state as boolean flags under "read.<id>" keys in one private preferences file;
 * isRead answers false before init, but the mark methods need init to have run first.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/** Read/unread tracking by id (SharedPreferences). */
object ReadTracker {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // Repeat calls keep the first preferences instance, and taking the application context
        // keeps no activity alive through this object.
        if (!::prefs.isInitialized) {
            prefs = context.applicationContext.getSharedPreferences("asn_reads", Context.MODE_PRIVATE)
        }
    }

    fun isRead(id: String): Boolean = ::prefs.isInitialized && prefs.getBoolean("read.$id", false)

    fun markRead(id: String) = prefs.edit().putBoolean("read.$id", true).apply()
    fun markUnread(id: String) = prefs.edit().remove("read.$id").apply()

    fun markAllRead(ids: List<String>) {
        val e = prefs.edit(); ids.forEach { e.putBoolean("read.$it", true) }; e.apply()
    }
}
