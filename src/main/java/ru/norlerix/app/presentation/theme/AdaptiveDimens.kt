package ru.norlerix.app.presentation.theme

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adaptive spacing and sizing tokens that change per window width size class.
 *
 * Reference values:
 *   COMPACT  — phones portrait
 *   MEDIUM   — phones landscape, small tablets
 *   EXPANDED — tablets, foldables, desktop
 */
data class AdaptiveDimens(
    /** Maximum content width for full-screen scrollable pages. */
    val screenMaxWidth: Dp,
    /** Maximum content width for the chat screen. */
    val chatMaxWidth: Dp,
    /** Maximum card width for forms. */
    val formMaxWidth: Dp,
    /** Number of columns in the badge grid. */
    val badgeGridColumns: Int,
    /** Content padding for dashboard containers. */
    val dashboardContentPadding: Dp,
    /** Fraction of available width a chat bubble may occupy (0f..1f). */
    val chatBubbleMaxWidthFraction: Float,
    /** Size of the large avatar. */
    val avatarSizeLarge: Dp,
    /** Total size of the report ring. */
    val reportRingSize: Dp,
    /** Maximum width for conversation bubbles. */
    val conversationBubbleMaxWidth: Dp,
    /** Page arrangement for screens that lay out differently per width. */
    val layoutVariant: LayoutVariant,
    /** Horizontal padding of full-screen pages. */
    val screenPadding: Dp,
)

/** Page arrangement matching the window width size class. */
enum class LayoutVariant { COMPACT, MEDIUM, EXPANDED }

/**
 * Dp.Infinity leaves the width caps unbounded, so compact pages fill the whole window.
 */
val CompactDimens = AdaptiveDimens(
    screenMaxWidth = Dp.Infinity,
    chatMaxWidth = Dp.Infinity,
    formMaxWidth = Dp.Infinity,
    badgeGridColumns = 3,
    dashboardContentPadding = 20.dp,
    chatBubbleMaxWidthFraction = 0.75f,
    avatarSizeLarge = 140.dp,
    reportRingSize = 56.dp,
    conversationBubbleMaxWidth = 300.dp,
    layoutVariant = LayoutVariant.COMPACT,
    screenPadding = 20.dp,
)

val MediumDimens = AdaptiveDimens(
    screenMaxWidth = 640.dp,
    chatMaxWidth = 640.dp,
    formMaxWidth = 480.dp,
    badgeGridColumns = 4,
    dashboardContentPadding = 32.dp,
    chatBubbleMaxWidthFraction = 0.7f,
    avatarSizeLarge = 160.dp,
    reportRingSize = 64.dp,
    conversationBubbleMaxWidth = 400.dp,
    layoutVariant = LayoutVariant.MEDIUM,
    screenPadding = 24.dp,
)

/**
 * Chat and form caps match MediumDimens; only the page cap widens.
 */
val ExpandedDimens = AdaptiveDimens(
    screenMaxWidth = 720.dp,
    chatMaxWidth = 640.dp,
    formMaxWidth = 480.dp,
    badgeGridColumns = 5,
    dashboardContentPadding = 48.dp,
    chatBubbleMaxWidthFraction = 0.65f,
    avatarSizeLarge = 180.dp,
    reportRingSize = 72.dp,
    conversationBubbleMaxWidth = 480.dp,
    layoutVariant = LayoutVariant.EXPANDED,
    screenPadding = 32.dp,
)

/**
 * Maps a [WindowWidthSizeClass] to the corresponding [AdaptiveDimens] set.
 */
fun adaptiveDimensFor(widthSizeClass: WindowWidthSizeClass): AdaptiveDimens = when (widthSizeClass) {
    WindowWidthSizeClass.Expanded -> ExpandedDimens
    WindowWidthSizeClass.Medium   -> MediumDimens
    else                          -> CompactDimens
}

/**
 * Compact is the default when no provider is set; a static local recomposes everything under the
 * provider whenever the value changes.
 */
val LocalAdaptiveDimens: ProvidableCompositionLocal<AdaptiveDimens> = staticCompositionLocalOf { CompactDimens }
