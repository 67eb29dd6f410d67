/*
 * Turns a DisplayTheme and DisplayTextSize into the app's Material 3 theme. The theme's colors
 * fill a dark or light color scheme, the base typography is scaled by the size factor, and the
 * same colors are also published as an AsnPalette through LocalAsnPalette, so content can read
 * fields like mutedText and border that the color scheme does not carry. The palette provider
 * wraps MaterialTheme, so content sees both.
 */
package com.example.asnapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

/**
 * Reads outside any provider get the OCEAN_BLUE palette. Being static, a newly provided palette
 * recomposes the whole provided subtree instead of tracking individual readers.
 */
val LocalAsnPalette = staticCompositionLocalOf { DisplayTheme.OCEAN_BLUE.toPalette() }

fun DisplayTheme.toPalette() = AsnPalette(
    accent = accent,
    soft = soft,
    surface = surface,
    text = text,
    mutedText = mutedText,
    border = border,
    isDark = isDark
)

@Composable
fun ASNAppTheme(
    theme: DisplayTheme = DisplayTheme.OCEAN_BLUE,
    textSize: DisplayTextSize = DisplayTextSize.STANDARD,
    content: @Composable () -> Unit
) {
    val palette = theme.toPalette()
    // Both branches set the same roles; isDark only decides which Material defaults fill the roles
    // left unset.
    val colorScheme = if (theme.isDark) {
        darkColorScheme(
            primary = theme.accent,
            onPrimary = Color.White,
            secondary = theme.accent,
            background = theme.soft,
            onBackground = theme.text,
            surface = theme.surface,
            onSurface = theme.text
        )
    } else {
        lightColorScheme(
            primary = theme.accent,
            onPrimary = Color.White,
            secondary = theme.accent,
            background = theme.soft,
            onBackground = theme.text,
            surface = theme.surface,
            onSurface = theme.text
        )
    }
    val scaledTypography = Typography.scaledBy(textSize.scale)

    CompositionLocalProvider(LocalAsnPalette provides palette) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = scaledTypography,
            content = content
        )
    }
}

/**
 * Multiplies font size and line height of all fifteen styles, e.g. 16sp at LARGE's 1.12 gives
 * 17.92sp; unspecified units stay unspecified, and letter spacing is untouched.
 */
private fun Typography.scaledBy(scale: Float): Typography {
    if (scale == 1f) return this
    fun TextStyle.grow(): TextStyle = copy(
        fontSize = if (fontSize.isSpecified) (fontSize.value * scale).sp else fontSize,
        lineHeight = if (lineHeight.isSpecified) (lineHeight.value * scale).sp else lineHeight,
    )
    return copy(
        displayLarge = displayLarge.grow(),
        displayMedium = displayMedium.grow(),
        displaySmall = displaySmall.grow(),
        headlineLarge = headlineLarge.grow(),
        headlineMedium = headlineMedium.grow(),
        headlineSmall = headlineSmall.grow(),
        titleLarge = titleLarge.grow(),
        titleMedium = titleMedium.grow(),
        titleSmall = titleSmall.grow(),
        bodyLarge = bodyLarge.grow(),
        bodyMedium = bodyMedium.grow(),
        bodySmall = bodySmall.grow(),
        labelLarge = labelLarge.grow(),
        labelMedium = labelMedium.grow(),
        labelSmall = labelSmall.grow(),
    )
}
