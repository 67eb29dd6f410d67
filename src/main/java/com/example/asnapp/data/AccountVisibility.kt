/*
 * Defines public and private account visibility, each with a raw value and display text.
 */
package com.example.asnapp.data

enum class AccountVisibility(val raw: String, val title: String, val detail: String) {
    PUBLIC("public", "Public", "People in shared groups can find you in member searches."),
    PRIVATE("private", "Private", "You are hidden from searches; start conversations yourself when needed.");

    companion object {
        /**
         * Lowercases the input before matching, so "Private" gives PRIVATE, while null or unknown
         * text such as "hidden" gives PUBLIC.
         */
        fun from(raw: String?): AccountVisibility {
            val lower = (raw ?: "").lowercase()
            return entries.firstOrNull { it.raw == lower } ?: PUBLIC
        }
    }
}
