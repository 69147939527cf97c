/*
 * UmkaTheme reads the window's width class, turns it into adaptive dimensions and provides them
 * through LocalAdaptiveDimens, then wraps the content in MaterialTheme with the one fixed dark
 * colour scheme and UmkaTypography. No light scheme or dynamic colour is ever chosen, so every
 * screen gets the same palette. Only the dimensions vary, and they vary with the window width
 * alone.
 */
package ru.norlerix.app.presentation.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * The app is always dark: space backgrounds, neon accents and TextMain on every surface.
 */
private val UmkaColorScheme = darkColorScheme(
    primary = PurpleNeon,
    onPrimary = TextMain,
    primaryContainer = PurpleNeonDark,
    onPrimaryContainer = TextMain,
    secondary = CyanNeon,
    onSecondary = SpaceDark0,
    secondaryContainer = CyanNeonDark,
    onSecondaryContainer = TextMain,
    tertiary = AmberNeon,
    onTertiary = SpaceDark0,
    tertiaryContainer = AmberNeonDark,
    onTertiaryContainer = TextMain,
    error = RoseNeon,
    onError = TextMain,
    errorContainer = RoseNeonDark,
    onErrorContainer = TextMain,
    background = SpaceDark0,
    onBackground = TextMain,
    surface = SpaceDark1,
    onSurface = TextMain,
    surfaceVariant = SpaceDark3,
    onSurfaceVariant = TextMuted,
    surfaceContainerLowest = SpaceDark0,
    surfaceContainerLow = SpaceDark1,
    surfaceContainer = SpaceDark2,
    surfaceContainerHigh = SpaceDark3,
    surfaceContainerHighest = SpaceDark4,
    inverseSurface = TextMain,
    inverseOnSurface = SpaceDark1,
    inversePrimary = PurpleNeonDark,
    outline = SpaceDark4,
    outlineVariant = SpaceDark3,
)

/**
 * Needs LocalWindowSizeClass provided above it; the adaptive dimensions follow the window width.
 */
@Composable
fun UmkaTheme(content: @Composable () -> Unit) {
    // Reading the local subscribes this composable to it, so a new width class (after a resize or
    // rotation) recomposes here and yields new dimensions.
    val adaptiveDimens = adaptiveDimensFor(LocalWindowSizeClass.current.widthSizeClass)
    // The provider wraps MaterialTheme, so the theme and all of its content can read
    // LocalAdaptiveDimens.
    CompositionLocalProvider(LocalAdaptiveDimens provides adaptiveDimens) {
        // The colours come from the file-level scheme, not from the window or the system setting.
        MaterialTheme(
            colorScheme = UmkaColorScheme,
            typography = UmkaTypography,
            content = content,
        )
    }
}
