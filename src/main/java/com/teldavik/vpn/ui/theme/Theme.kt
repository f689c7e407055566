/*
 * Builds a dark and a light Material 3 color scheme plus one typography set from the palette
 * constants, and exposes TeldavikTheme, which wraps content in MaterialTheme with the scheme
 * picked by a single flag. Composables inside that content can read these colors and text styles
 * through MaterialTheme instead of the raw constants.
 */
package com.teldavik.vpn.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Roles not named here keep the defaults supplied by darkColorScheme.
 */
private val DarkScheme: ColorScheme = darkColorScheme(
    primary = russianRed,
    onPrimary = Color.White,
    secondary = russianGold,
    onSecondary = darkBackground,
    tertiary = goldLight,
    background = darkBackground,
    onBackground = textPrimary,
    surface = cardBackground,
    onSurface = textPrimary,
    surfaceVariant = surfaceLight,
    onSurfaceVariant = textSecondary,
)

/**
 * Unlike the dark scheme, onSecondary is white here, so text on the gold secondary color is white
 * rather than the dark background shade.
 */
private val LightScheme: ColorScheme = lightColorScheme(
    primary = russianRed,
    onPrimary = Color.White,
    secondary = russianGold,
    onSecondary = Color.White,
    tertiary = goldLight,
    background = lightBackground,
    onBackground = lightTextPrimary,
    surface = lightSurface,
    onSurface = lightTextPrimary,
    surfaceVariant = lightSurfaceVariant,
    onSurfaceVariant = lightTextSecondary,
)

/**
 * Only four text styles are set; every other Typography slot keeps its Material 3 default.
 */
private val TeldavikTypography = Typography(
    headlineLarge = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Bold, fontSize = 32.sp, letterSpacing = 1.sp),
    titleLarge = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold, fontSize = 22.sp),
    bodyLarge = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 16.sp),
    bodyMedium = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 14.sp),
)

/**
 * darkTheme defaults to true, so callers get the dark scheme unless they pass false; nothing here
 * reads the system dark-mode setting.
 */
@Composable
fun TeldavikTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkScheme else LightScheme,
        typography = TeldavikTypography,
        content = content
    )
}
