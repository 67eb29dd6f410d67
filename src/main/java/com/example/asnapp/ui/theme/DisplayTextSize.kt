/*
 * Text size options, each with a lookup key, label and font scale; from falls back to STANDARD for
 * null or unknown keys.
 */
package com.example.asnapp.ui.theme

enum class DisplayTextSize(val key: String, val title: String, val scale: Float) {
    COMPACT("compact", "Compact", 0.90f),
    STANDARD("standard", "Standard", 1.00f),
    LARGE("large", "Large", 1.12f),
    EXTRA_LARGE("extraLarge", "Extra Large", 1.25f);

    companion object {
        fun from(key: String?): DisplayTextSize =
            entries.firstOrNull { it.key == key } ?: STANDARD
    }
}
