/*
 * Shares the window size class down the composition tree and adds checks that compare only the
 * width class, so the height class never changes their result.
 */
package ru.norlerix.app.presentation.theme

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal providing current WindowSizeClass to the entire composable tree.
 */
val LocalWindowSizeClass = staticCompositionLocalOf<WindowSizeClass> {
    // Reading this local with no value provided above throws IllegalStateException.
    error("WindowSizeClass not provided")
}

/** Compact-width window. */
fun WindowSizeClass.isCompactWidth(): Boolean =
    widthSizeClass == WindowWidthSizeClass.Compact

/** Medium-width window. */
fun WindowSizeClass.isMediumWidth(): Boolean =
    widthSizeClass == WindowWidthSizeClass.Medium

/** Expanded-width window. */
fun WindowSizeClass.isExpandedWidth(): Boolean =
    widthSizeClass == WindowWidthSizeClass.Expanded
