/*
 * Defines a fixed set of selectable color themes, each pairing a lookup key, a display title and
 * description with a dark flag and five colors. A stored key string is turned back into an entry
 * through from, which falls back to OCEAN_BLUE when the key is null or matches no entry. border is
 * derived from isDark and accent each time it is read.
 */
package com.example.asnapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * from matches on key, so keys must stay distinct; if two entries shared one, firstOrNull would
 * return the one declared earlier. Title and detail play no part in lookup.
 */
enum class DisplayTheme(
    val key: String,
    val title: String,
    val detail: String,
    val isDark: Boolean,
    val accent: Color,
    val soft: Color,
    val surface: Color,
    val text: Color,
    val mutedText: Color,
) {
    /**
     * Returned by from as the fallback, so removing or replacing it changes what unknown or
     * missing keys resolve to.
     */
    OCEAN_BLUE(
        key = "oceanBlue",
        title = "Ocean Blue",
        detail = "Light blue styling with ocean accents",
        isDark = false,
        accent = Color(0xFF0D8CD1),
        soft = Color(0xFFE8F7FF),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    LIGHT(
        key = "light",
        title = "Light",
        detail = "Clean neutral light styling",
        isDark = false,
        accent = Color(0xFF245CA3),
        soft = Color(0xFFF5F7FC),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    SKY(
        key = "sky",
        title = "Sky",
        detail = "Airy blue styling with soft contrast",
        isDark = false,
        accent = Color(0xFF057AC7),
        soft = Color(0xFFEBF7FF),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    MINT(
        key = "mint",
        title = "Mint",
        detail = "Light green-blue styling",
        isDark = false,
        accent = Color(0xFF058C7A),
        soft = Color(0xFFE8FCF7),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    SAGE(
        key = "sage",
        title = "Sage",
        detail = "Muted green styling with a calm feel",
        isDark = false,
        accent = Color(0xFF3D7A57),
        soft = Color(0xFFF0FAEE),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    LAVENDER(
        key = "lavender",
        title = "Lavender",
        detail = "Soft purple styling without going dark",
        isDark = false,
        accent = Color(0xFF7D63BF),
        soft = Color(0xFFF5F0FF),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    ROSE(
        key = "rose",
        title = "Rose",
        detail = "Light rose accents with neutral surfaces",
        isDark = false,
        accent = Color(0xFFC4406E),
        soft = Color(0xFFFFEFF5),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    CORAL(
        key = "coral",
        title = "Coral",
        detail = "Warm coral accents on light surfaces",
        isDark = false,
        accent = Color(0xFFD15C42),
        soft = Color(0xFFFFF2EB),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    SLATE(
        key = "slate",
        title = "Soft Slate",
        detail = "Quiet gray-blue styling",
        isDark = false,
        accent = Color(0xFF476382),
        soft = Color(0xFFF0F5FA),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    SUNRISE(
        key = "sunrise",
        title = "Sunrise",
        detail = "Light golden accents with soft warmth",
        isDark = false,
        accent = Color(0xFFC7730F),
        soft = Color(0xFFFFF7E3),
        surface = Color(0xFFFFFFFF),
        text = Color(0xFF1A2638),
        mutedText = Color(0xFF647387),
    ),
    /**
     * The only entry with isDark set to true, which makes border a translucent white instead of a
     * tinted accent. The ten light entries all share the same surface, text and mutedText values,
     * and this entry differs in each.
     */
    DARK(
        key = "dark",
        title = "Dark",
        detail = "Force dark mode",
        isDark = true,
        accent = Color(0xFF52A3F5),
        soft = Color(0xFF14202E),
        surface = Color(0xFF1F2938),
        text = Color(0xFFE6EFFA),
        mutedText = Color(0xFFA8B8CC),
    );

    /**
     * Computed on every read rather than stored: a dark theme gets white at 12% opacity and a
     * light theme gets its own accent at 20% opacity, so ROSE yields its accent with alpha 0.2.
     */
    val border: Color
        get() = if (isDark) Color.White.copy(alpha = 0.12f) else accent.copy(alpha = 0.2f)

    companion object {
        // Uses exact, case-sensitive equality over entries in declaration order, so null or a
        // differently cased key such as "Dark" matches nothing and yields OCEAN_BLUE.
        fun from(key: String?): DisplayTheme {
            return entries.firstOrNull { it.key == key } ?: OCEAN_BLUE
        }
    }
}
